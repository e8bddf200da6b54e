// Stand-in for Cloud Firestore, which is not served here: a small document store held in memory
// for the life of the app's process. Documents live by path (users/{uid}/textiles/{id}) and
// results come as Tasks whose listeners run on the main thread.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Documents by their whole path; sorted, so that a collection lists its documents by id.
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
