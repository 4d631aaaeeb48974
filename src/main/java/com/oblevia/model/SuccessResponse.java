/*
 * Holds the success string, or null when the key is absent.
 */
package com.oblevia.model;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    String success;

    public String getSuccess() {
        return success;
    }
}
