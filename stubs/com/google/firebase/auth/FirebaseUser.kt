// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served): a signed-in
// account kept in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth

open class FirebaseUser(
    val uid: String,
    val isAnonymous: Boolean,
    val email: String?,
)
