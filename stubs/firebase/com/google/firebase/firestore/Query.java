// Stand-in for Cloud Firestore's query over one collection: see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String path;
    private final String field;
    private final Direction direction;

    Query(FirebaseFirestore store, String path, String field, Direction direction) {
        this.store = store;
        this.path = path;
        this.field = field;
        this.direction = direction;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        // A second orderBy replaces the first here, whereas Firestore adds it as a further order.
        return new Query(store, path, field, direction);
    }

    // The collection's documents; ordered by a field, only those that have it, as Firestore does.
    public Task<QuerySnapshot> get() {
        String prefix = path + "/";
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : store.documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0
                    && (field == null || entry.getValue().get(field) != null)) {
                documents.add(new DocumentSnapshot(key, new HashMap<>(entry.getValue())));
            }
        }
        if (field != null) {
            Collections.sort(documents, new Comparator<DocumentSnapshot>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    // Values of different types in the field throw here, while Firestore orders
                    // them by type.
                    int order = ((Comparable<Object>) a.get(field)).compareTo(b.get(field));
                    return direction == Direction.DESCENDING ? -order : order;
                }
            });
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
