package com.jalvetra.linkaive.services;

import com.google.firebase.messaging.FirebaseMessagingService;

import d.e.c.a0.u;

import o.a.a;

/**
 * Neither callback stores the token or acts on the message. Each only formats a log line with no
 * format arguments.
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Called for every incoming remote message; it is only logged.
    @Override
    public void e(u it) {
        String str = "Firebase remoteMessage: " + it;
        Object[] objArr = new Object[0];
        a.d_5.a(str, objArr);
    }

    // Called when a new registration token is issued; it is only logged.
    @Override
    public void g(String token) {
        String str = "Firebase token: " + token;
        Object[] objArr = new Object[0];
        a.d_5.a(str, objArr);
    }
}
