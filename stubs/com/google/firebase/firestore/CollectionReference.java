// Stand-in for Firestore's CollectionReference (com.google.firebase:firebase-firestore, not served
// by any registry): a collection path in the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // Unchecked path; Firestore rejects one that names no document.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
