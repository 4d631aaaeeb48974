/*
 * Callback with separate success and failure paths, each given one untyped object.
 */
package com.oblevia.callbacks;

public interface ResultCallback {

    void onSuccess(Object object);
    void onFailure(Object object);

}
