package com.oblevia.database;

import android.a.c.b.e;

import com.oblevia.database.dao.SavedStoriesDao;

public abstract class DBInitializer extends e {

    /**
     * Each abstract accessor here returns a DAO over this database's tables.
     */
    public abstract SavedStoriesDao savedStoriesDao();

}
