package net.dorvolia.app.weavedesigner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * Shared steps of the tests: the main looper, the store as the app uses it, the editor, and taps.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Textile store(Textile textile) {
        new AppStoreHelper(null).storeTextile(textile, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            }
        });
        idle();
        return textile;
    }

    /** The stored textile with this id, or null when there is none. */
    static Textile load(String id) {
        final Textile[] loaded = new Textile[1];
        new AppStoreHelper(null).getTextile(id, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.getResult().exists()) {
                    loaded[0] = Textile.getInstance(task.getResult().toObject(Textile.StoreData.class));
                }
            }
        });
        idle();
        return loaded[0];
    }

    /** The stored textiles' ids, as the list asks for them: newest first. */
    static List<String> storedIds() {
        final List<String> ids = new ArrayList<>();
        new AppStoreHelper(null).getTextiles(new HashMap<String, Object>(), new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                    ids.add((String) document.get("store_id"));
                }
            }
        });
        idle();
        return ids;
    }

    /** The editor as the list opens it, on a stored textile. */
    static ActivityController<EditActivity> editor(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(EditActivity.EXTRA_STORE_ID, storeId);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        return controller;
    }

    static EditActivity open(String storeId) {
        return editor(storeId).get();
    }

    static EditActivity open(Textile textile) {
        return open(store(textile).getStoreId());
    }

    /** Picks an action of the editor's toolbar. */
    static void menu(EditActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the middle of a cell of a grid that shows its number strips. */
    static void tapCell(MatrixGridView grid, int row, int col) {
        int pitch = grid.getGridSize() + grid.getGridMargin();
        float half = grid.getGridMargin() + grid.getGridSize() / 2f;
        tap(grid, pitch * (col + 1) + half, pitch * (row + 1) + half);
    }
}
