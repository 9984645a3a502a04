// Stand-in for the Firebase Kotlin entry point (com.google.firebase.ktx.Firebase): the receiver
// of the `Firebase.analytics` and `Firebase.auth` stand-ins.
package com.google.firebase.ktx

object Firebase
