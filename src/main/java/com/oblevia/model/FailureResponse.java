package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

/**
 * failure is null when the response carries no failure key.
 */
public class FailureResponse {

    @SerializedName("failure")
    String failure;

    public String getFailure() {
        return failure;
    }
}
