// Stand-in for com.google.firebase.firestore.ServerTimestamp (firebase-firestore is not served here).
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A Timestamp/Date property left null is filled with the write's time by the store. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ServerTimestamp {
}
