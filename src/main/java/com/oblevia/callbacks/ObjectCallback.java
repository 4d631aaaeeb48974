/*
 * Single-method callback that receives one untyped result object from a task.
 */
package com.oblevia.callbacks;

public interface ObjectCallback {

    void onResult(Object object);

}
