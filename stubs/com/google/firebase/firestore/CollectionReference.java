// Stand-in for Cloud Firestore's CollectionReference (not the real library): a path to a
// collection in the local JSON document store; it only hands out document references.
package com.google.firebase.firestore;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
