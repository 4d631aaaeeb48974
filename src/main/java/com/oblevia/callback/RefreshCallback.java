/*
 * Single-method callback; implementers react when onRefresh is invoked, with no arguments passed.
 */
package com.oblevia.callback;

public interface RefreshCallback {

    void onRefresh();
}
