package com.oblevia.listener;

public interface PageChangeListener {
    void onConnecting(int status);

    void onConnected(int status);

    /**
     * status is an integer code that is passed through unchanged.
     */
    void onDisconnected(int status);

}
