/*
 * Single-method callback taking one untyped result object; same shape as ObjectCallback.
 */
package com.oblevia.callbacks;

public interface ValueCallback {

    void onResult(Object object);

}
