// Stand-in for Firestore's DocumentReference (com.google.firebase:firebase-firestore, not served by
// any registry): set replaces the document with the object's fields (a null @ServerTimestamp field
// gets the write time), get reads it, delete removes only this document (its subcollections stay,
// as in Firestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Date;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        JsonObject data = firestore.documents.get(path);
        return firestore.completeOnMainThread(new DocumentSnapshot(firestore, data == null ? null : data.deepCopy()));
    }

    public Task<Void> set(Object data) {
        // Gson maps the object by its declared fields, so Firestore's @PropertyName and @Exclude
        // are ignored and getters are not read, as Firestore's own mapper would read them.
        JsonElement tree = firestore.gson.toJsonTree(data);
        if (!tree.isJsonObject()) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        Date now = new Date();
        for (Class<?> type = data.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ServerTimestamp.class) && readField(field, data) == null) {
                    tree.getAsJsonObject().add(field.getName(), firestore.gson.toJsonTree(now, Date.class));
                }
            }
        }
        firestore.documents.put(path, tree.getAsJsonObject());
        return firestore.completeOnMainThread(null);
    }

    public Task<Void> delete() {
        firestore.documents.remove(path);
        return firestore.completeOnMainThread(null);
    }

    private static Object readField(Field field, Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
