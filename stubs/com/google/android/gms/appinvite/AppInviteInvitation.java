package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/** Stand-in for App Invites: the builder makes the invitation intent for the invite screen. */
public class AppInviteInvitation {

    public static final class IntentBuilder {

        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        /**
         * No length check here; the library's setMessage throws IllegalArgumentException for a
         * message over 100 characters.
         */
        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            intent.putExtra("com.google.android.gms.appinvite.CUSTOM_IMAGE", imageUri);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
