/*
 * Holds one flag from the recorded key; it is false when the key is absent.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class RecordedResponse {

    @SerializedName("recorded")
    private boolean recorded;

    public boolean isRecorded() {
        return recorded;
    }
}
