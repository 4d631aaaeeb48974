/*
 * Room database declaration exposing one DAO accessor, for saved stories.
 */
package com.oblevia.database;

import android.arch.persistence.room.RoomDatabase;

import com.oblevia.database.dao.SavedStoriesDao;

public abstract class DBInitializer extends RoomDatabase {

    public abstract SavedStoriesDao savedStoriesDao();

}
