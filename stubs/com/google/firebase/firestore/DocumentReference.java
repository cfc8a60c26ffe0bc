// Stand-in for Cloud Firestore's DocumentReference (not the real library): a path to one
// document in the local JSON document store. get() reads the document's file as it is now and
// set() replaces it; both run on a background thread and complete a play-services Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /**
     * Unlike Cloud Firestore, which rejects an empty or malformed path with
     * IllegalArgumentException, this stub joins any string into the path without checking it.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        FirebaseFirestore.IO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(read());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public Task<Void> set(final Map<String, ?> data) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseFirestore.IO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(data);
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private DocumentSnapshot read() throws Exception {
        File file = FirebaseFirestore.documentFile(path);
        if (!file.isFile()) {
            return new DocumentSnapshot(null);
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new DocumentSnapshot(new JSONObject(new String(bytes.toByteArray(), "UTF-8")));
        } finally {
            in.close();
        }
    }

    // Replaces the whole document. Every field is stored as a String; null values leave the
    // field out.
    private void write(Map<String, ?> data) throws Exception {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            if (entry.getValue() != null) {
                json.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        File file = FirebaseFirestore.documentFile(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Could not create folder " + folder);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.toString(2).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
