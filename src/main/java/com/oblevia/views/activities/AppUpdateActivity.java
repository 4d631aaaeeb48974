/*
 * Shows the update screen. onCreate fills the notes and version text from remote config. onStart
 * may then replace the version with the one stored in SessionPrefs. The download button opens the
 * store link from string resources, and its listener is attached in onStart and detached in
 * onStop, so taps only count while the screen is visible.
 */
package com.oblevia.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.analytics.AnalyticsLogger;

public class AppUpdateActivity extends AppCompatActivity
implements View.OnClickListener{


    private TextViewComponent contentView;
    private ButtonComponent downloadButton;
    private TextViewComponent versionView;

    public void initViews(){

        contentView = (TextViewComponent)findViewById(R.id.new_content);
        downloadButton = (ButtonComponent)findViewById(R.id.download_update);
        versionView = (TextViewComponent)findViewById(R.id.version_number);
    }

    public void registerClickListener(){

        downloadButton.setOnClickListener(this);
    }

    public void unregisterClickListener(){

        downloadButton.setOnClickListener(null);
    }

    private void showVersion(){

        SessionPrefs prefs = new SessionPrefs();
        String highlights = prefs.getUpdateHighlights();
        String version = prefs.getUpdateVer();
        String updateLink = prefs.getUpdate();
        if(version !=null && highlights!=null && updateLink!=null) {
            // This runs after onCreate, so when all three stored values exist, this "V"-prefixed
            // stored version replaces the remote config text; for example "1.4" shows as "V1.4".
            versionView.setText("V".concat(version));
        }

    }



    @Override
    public void onClick(View v) {

        // Logs whatever version text is on screen at the moment of the tap.
        AnalyticsLogger.logContentSelected("app_update_button_clicked",versionView.getText().toString(),null);
        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
        startActivity(appStoreIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        initViews();
        AnalyticsLogger.logContentSelected("app_update_screen_opened",versionView.getText().toString(),null);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String content = firebaseRemoteConfig.getString("update_content");
        // the remote update notes are a comma separated list
        String[] contentArray = content.split(",");
        Log.v("update_contents len", contentArray.length+"");
        // Each item is followed by a blank line, so "a,b" becomes "a\n \nb\n \n". An empty
        // update_content still splits into one empty item, so a single separator is appended.
        for (int i=0;i < contentArray.length;i++){
            contentView.append(contentArray[i]);
            contentView.append("\n \n");
        }
        versionView.setText(firebaseRemoteConfig.getString("update_version"));

    }



    @Override
    protected void onStart() {
        super.onStart();
        registerClickListener();
        showVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterClickListener();
    }
}
