// Stand-in for Firebase Auth's AuthResult (not the real library): the result type of a local
// sign-in; the app uses only the type, so it carries nothing.
package com.google.firebase.auth;

public class AuthResult {
}
