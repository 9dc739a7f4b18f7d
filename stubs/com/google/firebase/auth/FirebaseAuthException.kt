// Stand-in for firebase-auth's exceptions (not served): the ones the app catches and the stand-in
// throws (account collision, wrong password or bad email, unknown user, weak password).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuthUserCollisionException(code: String, message: String) : FirebaseAuthException(code, message)

open class FirebaseAuthInvalidCredentialsException(code: String, message: String) : FirebaseAuthException(code, message)

class FirebaseAuthWeakPasswordException(code: String, message: String) : FirebaseAuthInvalidCredentialsException(code, message)

class FirebaseAuthInvalidUserException(code: String, message: String) : FirebaseAuthException(code, message)
