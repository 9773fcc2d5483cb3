package com.jalvetra.linkaive.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

/**
 * Neither callback stores the token or acts on the message. Each only formats a log line with no
 * format arguments.
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Called for every incoming remote message; it is only logged.
    @Override
    public void onMessageReceived(RemoteMessage it) {
        String str = "Firebase remoteMessage: " + it;
        Object[] objArr = new Object[0];
        Timber.d(str, objArr);
    }

    // Called when a new registration token is issued; it is only logged.
    @Override
    public void onNewToken(String token) {
        String str = "Firebase token: " + token;
        Object[] objArr = new Object[0];
        Timber.d(str, objArr);
    }
}
