// Stand-in for Firebase's too-many-requests exception (com.google.firebase), part of Firebase
// Auth's error set, which is not served. Its base, FirebaseException, is the real class from
// play-services-basement.
package com.google.firebase

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
