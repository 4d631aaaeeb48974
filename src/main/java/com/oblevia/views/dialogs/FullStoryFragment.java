/*
 * Shows a story's title and text in a dialog with no title bar, with a bottom navigation bar to
 * read the story aloud and change the text size. onCreate takes the title and text from the
 * "title" and "story" arguments, and onCreateView sets them after bindViews, which also creates
 * the TextToSpeech engine. onInit sets the engine's language once it reports back. Navigation and
 * cancel listeners are active between onStart and onStop, and onDestroy stops and shuts down the
 * engine.
 */
package com.oblevia.views.dialogs;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.BottomNavigationView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevia.R;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.util.LogUtils;

import java.util.Locale;

public class FullStoryFragment extends android.support.v4.app.DialogFragment implements TextToSpeech.OnInitListener, BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private View rootView;
    private BottomNavigationView bottomNav;
    private TextView storyView;
    private TextViewBoldComponent titleView;
    private ImageView cancelButton;
    private String storyText, storyTitle;
    private TextToSpeech tts;
    /**
     * Flipped by the speaker item. It reflects only what that item last did.
     */
    private boolean isSpeaking;
    /**
     * Text size in sp for both the title and the story, starting at 18.
     */
    private int fontSize = 18;

    private void populateViews() {
        storyView.setText(storyText);
        titleView.setText(storyTitle);
    }

    private void speakStory() {
        // QUEUE_FLUSH drops anything already queued and reads the whole story from the start.
        tts.speak(storyText, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_full_story, null, false);

        bindViews();
        populateViews();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        storyText = args.getString("story");
        storyTitle = args.getString("title");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.speaker:
                // The speaker item alternates: the first press starts reading and the next press
                // stops it.
                if (isSpeaking) {
                    tts.stop();
                    isSpeaking = false;
                } else {
                    speakStory();
                    isSpeaking = true;
                }
                return true;

            case R.id.zoom_in:
                // Zooming in has no upper limit; each press adds 1 sp to both views.
                fontSize++;
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                storyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                LogUtils.logError("zoom in", "" + fontSize);
                return true;

            case R.id.zoom_out:
                // Decrements only while fontSize is at least 14, so the smallest reachable size is
                // 13. At 14 a press gives 13, and later presses change nothing.
                if (fontSize >= 14) {
                    fontSize--;
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    storyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    LogUtils.logError("zoom out", "" + fontSize);
                }

                return true;
        }

        return false;
    }

    public void bindViews() {

        bottomNav = (BottomNavigationView) rootView.findViewById(R.id.bottom_navigation);
        storyView = (TextView) rootView.findViewById(R.id.full_story);
        titleView = (TextViewBoldComponent) rootView.findViewById(R.id.full_story_title);
        cancelButton = (ImageView) rootView.findViewById(R.id.common_toolbar_cancel);
        // The engine is created with this fragment as its init listener, so onInit receives the
        // setup result.
        tts = new TextToSpeech(getActivity(), this);

    }

    @Override
    public void onStart() {
        super.onStart();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeListeners();
    }

    @Override
    public void onDestroy() {
        // tts is created only in bindViews, so it is null if no view was ever created.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    public void setListeners() {

        cancelButton.setOnClickListener(this);
        bottomNav.setOnNavigationItemSelectedListener(this);

    }

    public void removeListeners() {

        cancelButton.setOnClickListener(null);
        bottomNav.setOnNavigationItemSelectedListener(null);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // Uses the device's default locale. If its data is missing or it is not supported, a
            // toast is shown and the engine is kept.
            int result = tts.setLanguage(Locale.getDefault());

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                Toast.makeText(getActivity(), "Language is not installed in your system", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
