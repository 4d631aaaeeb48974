/*
 * Gson model of a category list; each entry has a name and a numeric id.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {

    @SerializedName("categories")
    private ArrayList<Category> categories;

    public class Category {

        @SerializedName("category_name")
        private String name;
        @SerializedName("cat_id")
        private int id;

        public int getId() {
            return id;
        }

        /**
         * The category shows as its name when rendered as text; this is null if category_name was
         * missing.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
