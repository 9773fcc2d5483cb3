// Stand-in for Firestore's FirebaseFirestoreSettings (com.google.firebase:firebase-firestore, not
// served by any registry): the two settings the app sets, compared by value.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;
    private final long cacheSizeBytes;

    private FirebaseFirestoreSettings(Builder builder) {
        persistenceEnabled = builder.persistenceEnabled;
        cacheSizeBytes = builder.cacheSizeBytes;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FirebaseFirestoreSettings)) {
            return false;
        }
        FirebaseFirestoreSettings settings = (FirebaseFirestoreSettings) other;
        return persistenceEnabled == settings.persistenceEnabled && cacheSizeBytes == settings.cacheSizeBytes;
    }

    @Override
    public int hashCode() {
        return 31 * (persistenceEnabled ? 1 : 0) + Long.hashCode(cacheSizeBytes);
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;
        private long cacheSizeBytes = 100L * 1024 * 1024;

        public Builder setPersistenceEnabled(boolean value) {
            persistenceEnabled = value;
            return this;
        }

        public Builder setCacheSizeBytes(long value) {
            // Any value is stored here, unlike Firestore's Builder, which throws
            // IllegalArgumentException for a size below 1 MB unless it is CACHE_SIZE_UNLIMITED.
            cacheSizeBytes = value;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
