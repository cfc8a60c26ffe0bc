// Stand-in for Cloud Firestore's DocumentSnapshot (not the real library): the fields of one
// document as read from the local JSON document store, or no document at all.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject data;

    // data is null when the document does not exist.
    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    // Null when the document or the field is missing; a field that is not a String is an error.
    public String getString(String field) {
        if (data == null || !data.has(field) || data.isNull(field)) {
            return null;
        }
        Object value = data.opt(field);
        if (!(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a String");
        }
        return (String) value;
    }
}
