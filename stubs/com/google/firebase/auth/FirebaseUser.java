// Stand-in for Firebase Auth's FirebaseUser (not the real library): a locally signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
