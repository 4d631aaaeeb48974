package com.oblevia.database.dao;

import com.oblevia.database.session.UserSession;

import java.util.List;

public interface SavedStoriesDao {
    List<UserSession> getAll();

    // Only the sid column of the returned rows is filled in
    List<UserSession> getSidsByUser(String userId);

    /**
     * Returns the long result produced by the insertion adapter.
     */
    long insert(UserSession savedStory);

    void delete(long id);

    void deleteAll();

    List<UserSession> getById(long id);

    /**
     * Rows match only when both userId and id agree.
     */
    long update(String title, String story, String catId, String userId, String savedAt, long id);
}
