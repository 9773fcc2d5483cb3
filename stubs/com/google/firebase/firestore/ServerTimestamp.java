// Stand-in for Firestore's @ServerTimestamp (com.google.firebase:firebase-firestore, not served by
// any registry): a Date field left null is filled with the write time when the object is set.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}
