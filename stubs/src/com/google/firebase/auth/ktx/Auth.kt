// Stand-in for the Firebase Auth Kotlin extension (com.google.firebase.auth.ktx):
// `Firebase.auth` gives the phone sign-in stand-in's FirebaseAuth.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
