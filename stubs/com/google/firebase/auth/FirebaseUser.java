// Stand-in for Firebase Auth's FirebaseUser (not the real library): a locally signed-in user.
// delete() signs the user out of the local sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public Task<Void> delete() {
        synchronized (auth) {
            if (auth.currentUser == this) {
                auth.currentUser = null;
            }
        }
        return Tasks.forResult(null);
    }
}
