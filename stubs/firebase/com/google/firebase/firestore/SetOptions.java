// Stand-in for Cloud Firestore's write options: see FirebaseFirestore.
package com.google.firebase.firestore;

public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    // A set that keeps the document's other fields.
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
