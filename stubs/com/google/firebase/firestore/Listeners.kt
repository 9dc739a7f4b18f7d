// Stand-in for com.google.firebase.firestore's EventListener, ListenerRegistration and
// FirebaseFirestoreException (firebase-firestore is not served here).
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
