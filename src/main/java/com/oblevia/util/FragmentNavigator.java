/*
 * Each method begins a transaction on the given manager, replaces the container's fragment and
 * commits; the back-stack variant also tags the fragment.
 */
package com.oblevia.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentNavigator {

    /**
     * Holds only the most recently begun transaction.
     */
    private static FragmentTransaction transaction;

    public static void replaceFragment(int fragmentId, Fragment fragment, FragmentManager manager) {
        transaction = manager.beginTransaction();
        transaction.replace(fragmentId, fragment);
        transaction.commit();
    }

    public static void replaceFragmentWithBackStack(int fragmentId, Fragment fragment,
                                                    FragmentManager manager, String tag) {
        transaction = manager.beginTransaction();
        transaction.replace(fragmentId, fragment, tag);
        // With this entry, pressing back undoes the replace.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
