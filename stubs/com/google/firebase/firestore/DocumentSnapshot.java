// Stand-in for Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore, not served by
// any registry): a copy of the document read from the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final FirebaseFirestore firestore;
    private final JsonObject data;

    DocumentSnapshot(FirebaseFirestore firestore, JsonObject data) {
        this.firestore = firestore;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document's fields put into a new valueType object, or null when there is no document. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : firestore.gson.fromJson(data, valueType);
    }
}
