/*
 * Stores and reads the signed-in user's data in Firestore. The constructor records the current
 * user in the users collection and keeps that user's document as db. Textiles live in a textiles
 * subcollection under that document, so each user sees only their own. Every other method reads or
 * writes through db, so they all need a constructor that ran while a user was signed in. Results
 * come back asynchronously through the listener passed to each call.
 */
package net.dorvolia.app.weavedesigner.libs;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import net.dorvolia.app.weavedesigner.objects.Textile;

public class AppStoreHelper {
    // Tables
    private static final String T_USER = "users";
    private static final String T_TEXTILE = "textiles";
    private static final String T_CONDITION = "condition";
    // Keys
    public static final String KEY_HELP_READ = "help_read";
    // References
    private String identity;
    /**
     * Reference to users/<uid>; it stays null when nobody was signed in at construction.
     */
    private DocumentReference db;
    private Context context;
    private static final String TAG = "AppStoreHelper";
    public AppStoreHelper(@Nullable Context context) {
        this.context = context;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        identity = user.getUid();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // Initialize user
        Map<String, Object> userData = new HashMap<>();
        userData.put("time", System.currentTimeMillis());
        userData.put("uid", identity);
        userData.put("name", user.getDisplayName());
        // Merge refreshes time, uid and name on each construction and keeps other fields already
        // in the document, such as help_read.
        store.collection(T_USER).document(identity).set(userData, SetOptions.merge());
        db = store.collection(T_USER).document(identity);
    }

    // User methods
    public void getUser(OnCompleteListener<DocumentSnapshot> callback) {
        db.get().addOnCompleteListener(callback);
    }
    public void getUserCondition(OnCompleteListener<DocumentSnapshot> callback) {

    }
    public void setHelpRead() {
        // update changes only this one field and leaves the rest of the user document as it is.
        db.update(KEY_HELP_READ, true);
    }
    // Textiles methods
    public void storeTextile(Textile textile, OnSuccessListener<Void> callback) {
        // An empty store id marks a textile that has not been saved yet, and getStoreId must not
        // return null here.
        if (textile.getStoreId().isEmpty()) {
            // document() with no path makes a new reference with a generated id. That id is
            // written back to the textile before toHashMap, so the stored map carries it, and
            // created and modified start equal.
            DocumentReference textileRef = db.collection(T_TEXTILE).document();
            textile.setStoreId(textileRef.getId());
            textile.setCreated(System.currentTimeMillis());
            textile.setModified(textile.getCreated());
            textileRef.set(textile.toHashMap()).addOnSuccessListener(callback);
        } else {
            textile.setModified(System.currentTimeMillis());
            // set without merge replaces the stored document with the current map; created
            // survives only because the textile still holds it.
            db.collection(T_TEXTILE).document(textile.getStoreId()).set(textile.toHashMap()).addOnSuccessListener(callback);
        }
    }
    public void getTextile(String id, OnCompleteListener<DocumentSnapshot> callback) {
        db.collection(T_TEXTILE).document(id).get().addOnCompleteListener(callback);
    }
    public void deleteTextile(String id, OnSuccessListener<Void> callback) {
        db.collection(T_TEXTILE).document(id).delete().addOnSuccessListener(callback);
    }
    public void getTextiles(HashMap<String, Object> where, OnCompleteListener<QuerySnapshot> callback) {
        CollectionReference reference = db.collection(T_TEXTILE);
        // orderBy returns a new query, so the ordered query must be kept
        Query query = reference;
        // With where null the collection is read unordered. Otherwise a missing order key sorts by
        // created, newest first. An order key sorts by that field, descending only when desc
        // equals the string "1". For example, {order: "title", desc: "1"} sorts by title
        // descending, and {order: "title"} sorts by title ascending.
        if (where != null) {
            if (where.get("order") == null) {
                query = reference.orderBy("created", Query.Direction.DESCENDING);
            } else {
                if (where.get("desc") == null || !where.get("desc").equals("1")) {
                    query = reference.orderBy((String)where.get("order"));
                } else {
                    query = reference.orderBy((String)where.get("order"), Query.Direction.DESCENDING);
                }
            }
        }
        query.get().addOnCompleteListener(callback);
    }
}
