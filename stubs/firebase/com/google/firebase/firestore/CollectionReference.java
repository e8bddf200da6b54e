// Stand-in for Cloud Firestore's collection reference: see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, null, Direction.ASCENDING);
    }

    // A new document with a unique id, not written until it is set.
    public DocumentReference document() {
        return document(UUID.randomUUID().toString().replace("-", ""));
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }
}
