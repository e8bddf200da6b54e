/*
 * Starts the app by reading the user document and, on the first run, sends the user to help
 * instead; otherwise it lists stored textiles and opens the editor on a tapped row, or on a new
 * textile from the New button. The textiles list is owned here and shared with the adapter, and
 * onResume refills it from the store each time the screen shows.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * The start: help on a user's first run, then the list of saved textiles, newest first.
 */
public class MainActivity extends AppCompatActivity {

    private AppStoreHelper db;
    /**
     * The adapter holds this same list, so it is refilled in place and never replaced.
     */
    private final List<Textile> textiles = new ArrayList<>();
    private MainTextileRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = new AppStoreHelper(this);

        RecyclerView list = findViewById(R.id.textile_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Overrides the adapter's empty click hook to open the tapped textile.
        adapter = new MainTextileRecyclerAdapter(this, textiles) {
            @Override
            public void onTextileClick(View v, Textile textile) {
                openEditor(textile.getStoreId());
            }
        };
        list.setAdapter(adapter);

        findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(null);
            }
        });

        // Help shows once per user; its Close comes back here.
        db.getUser(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read keeps this screen. A missing or false flag counts as unread, and
                // the flag is written before help starts, so help shows once.
                if (task.isSuccessful()
                        && !Boolean.TRUE.equals(task.getResult().getBoolean(AppStoreHelper.KEY_HELP_READ))) {
                    db.setHelpRead();
                    startActivity(new Intent(MainActivity.this, HelpActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * The list is read again each time the screen comes back, so the editor's saves and deletes
     * show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The read is asynchronous; until it completes, the previously loaded rows stay on screen.
        db.getTextiles(new HashMap<String, Object>(), new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed read leaves those rows as they were.
                if (!task.isSuccessful()) {
                    return;
                }
                // Cleared before refilling, or each resume would add the rows again.
                textiles.clear();
                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                    textiles.add(Textile.getInstance(document.toObject(Textile.StoreData.class)));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the editor on the stored textile with this id, or on a new one for null.
     */
    private void openEditor(String storeId) {
        Intent intent = new Intent(this, EditActivity.class);
        if (storeId != null) {
            intent.putExtra(EditActivity.EXTRA_STORE_ID, storeId);
        }
        startActivity(intent);
    }
}
