package com.google.firebase.messaging;

/** Stand-in for Firebase Messaging's message type; the app uses it only as a type. */
public final class RemoteMessage {
}
