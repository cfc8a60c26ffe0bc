// Stand-in for Firebase Auth's FirebaseAuth (not the real library): a local sign-in service.
// signInAnonymously() always succeeds and makes a new user current; there is no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // Read and written only while holding this object's lock.
    FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // Null when nobody is signed in.
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Keeps an already signed-in user, otherwise signs in a new one.
    public Task<AuthResult> signInAnonymously() {
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser();
            }
        }
        return Tasks.forResult(new AuthResult());
    }

    // Nobody is signed in afterwards.
    public synchronized void signOut() {
        currentUser = null;
    }
}
