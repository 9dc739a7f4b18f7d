// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served): the result of a
// sign-in, holding the signed-in user.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser?)
