package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

/**
 * failure is null when the response carries no failure key.
 */
public class FailureResponse {

    @SerializedName("failure")
    String failure;

    public FailureResponse() {
    }

    /**
     * A failure made on the device, when no answer came from the server.
     */
    public FailureResponse(String failure) {
        this.failure = failure;
    }

    public String getFailure() {
        return failure;
    }
}
