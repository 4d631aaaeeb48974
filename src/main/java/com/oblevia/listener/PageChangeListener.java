package com.oblevia.listener;

public interface PageChangeListener {
    void onPageScrolled(int position);

    void onPageSelected(int position);

    /**
     * state is an integer code that is passed through unchanged.
     */
    void onPageStateChanged(int state);

}
