/*
 * Carries success and failure strings; either or both may be null, so callers test each one.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName("success")
    private String success;
    @SerializedName("failure")
    private String failure;

    public String getSuccess() {
        return success;
    }

    public String getFailure() {
        return failure;
    }

}
