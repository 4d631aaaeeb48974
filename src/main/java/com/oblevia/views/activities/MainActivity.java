/*
 * Hosts the sign-in flow in fragment_container, starting on SignInFragment. Back on the sign-up
 * screen returns to sign-in, and back on sign-in asks whether to exit.
 */
package com.oblevia.views.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblevia.R;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.auth.SignInFragment;
import com.oblevia.views.auth.SignUpFragment;
import com.oblevia.views.dialogs.ExitConfirmDialog;

public class MainActivity extends AppCompatActivity {

    private void showWelcomeFragment(){
        FragmentNavigator.replaceFragment(R.id.fragment_container, new SignInFragment(), getFragmentManager());

    }

    public void setupViews(){


    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getFragmentManager();
        Fragment current = manager.findFragmentById(R.id.fragment_container);
        // Pops the sign-up entry, then places a new SignInFragment in the container.
        if(current instanceof SignUpFragment) {
            manager.popBackStack();
            showWelcomeFragment();
        }
        else if(current instanceof SignInFragment){
            // On sign-in, back asks for confirmation; for any other fragment the key does nothing,
            // since super.onBackPressed is never called.
            ExitConfirmDialog dialog = new ExitConfirmDialog();
            dialog.show(manager, "Exit");
            AnalyticsLogger.logContentSelected("app_exit_from_signin", "exit", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();
        // A recreated activity keeps the screen that the saved state brings back.
        if (savedInstanceState == null) {
            showWelcomeFragment();
        }



    }
}
