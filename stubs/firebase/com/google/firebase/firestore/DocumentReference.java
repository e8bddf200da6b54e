// Stand-in for Cloud Firestore's document reference: see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    // Replaces the document.
    public Task<Void> set(Map<String, Object> data) {
        return set(data, null);
    }

    // With SetOptions.merge(), keeps the fields that data does not name.
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> document = new HashMap<>();
        Map<String, Object> old = store.documents.get(path);
        // A merge here keeps only whole top-level fields, while Firestore merges nested maps field
        // by field.
        if (options != null && options.merge && old != null) {
            document.putAll(old);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            document.put(entry.getKey(), stored(entry.getValue()));
        }
        store.documents.put(path, document);
        // The returned Task is already complete, while Firestore writes asynchronously.
        return Tasks.forResult(null);
    }

    // Changes one field of a document that exists, and fails for one that doesn't.
    public Task<Void> update(String field, Object value) {
        Map<String, Object> document = store.documents.get(path);
        if (document == null) {
            return Tasks.forException(new IllegalStateException("No document to update: " + path));
        }
        document.put(field, stored(value));
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> document = store.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(path, document == null ? null : new HashMap<>(document)));
    }

    public Task<Void> delete() {
        store.documents.remove(path);
        return Tasks.forResult(null);
    }

    // Firestore keeps whole numbers as 64-bit integers.
    private static Object stored(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
