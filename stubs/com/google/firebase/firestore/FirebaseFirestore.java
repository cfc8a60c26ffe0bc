// Stand-in for Cloud Firestore's FirebaseFirestore (not the real library): a small local
// document store. Each document is one JSON file at its path under the folder named by the
// system property "firestore.root" (default "target/firestore", relative to the working
// directory), e.g. <root>/ssLesson/Quarter 1.json. File work runs on one background thread.
package com.google.firebase.firestore;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // One daemon thread, so reads and writes happen in the order they were issued.
    static final Executor IO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "firestore-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    // The JSON file that holds the document at the given slash-separated path.
    static File documentFile(String documentPath) {
        File root = new File(System.getProperty("firestore.root", "target/firestore"));
        return new File(root, documentPath + ".json");
    }
}
