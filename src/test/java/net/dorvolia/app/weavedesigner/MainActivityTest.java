/*
 * Drives MainActivity with Robolectric through its first-run redirect to help, its newest-first
 * list of stored textiles and its buttons that open EditActivity. Each test sets the user's state
 * in the store through start before the activity is built, because the activity reads that state
 * on launch. The title helper lays the list out so that its rows exist before they are read.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.idle;
import static net.dorvolia.app.weavedesigner.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.objects.Textile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * True marks help as read for the current user; false deletes the user's document so the
     * launch sees a new user. setup runs the activity up to resume, and idle then delivers the
     * store's results, which arrive on the main looper.
     */
    private static ActivityController<MainActivity> start(boolean helpRead) {
        if (helpRead) {
            new AppStoreHelper(null).setHelpRead();
        } else {
            // A new user has no user document yet
            FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).delete();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * RecyclerView creates its rows only during layout, so the list is measured and laid out at a
     * fixed 480 by 800 px first. row is a child index, which matches the list position only while
     * the list is unscrolled.
     */
    private static String title(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void newUserGetsHelpOnceAndHelpReadIsSet() {
        MainActivity first = start(false).get();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The second launch skips the deletion, so it stays open only if the first launch stored
        // that help was read.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }

    @Test
    public void listShowsSavedNewestFirstRereadsOnReturnAndTapOpensEditor() throws InterruptedException {
        // Each 2 ms sleep keeps the textiles' store times apart, so the newest-first order under
        // test cannot tie.
        Thread.sleep(2);
        store(Textile.getInstance(4, 2, 2, 4).setTitle("Older"));
        Thread.sleep(2);
        Textile newer = store(Textile.getInstance(4, 2, 2, 4).setTitle("Newer"));
        ActivityController<MainActivity> controller = start(true);
        RecyclerView list = controller.get().findViewById(R.id.textile_list);
        assertEquals("Newer", title(list, 0));
        assertEquals("Older", title(list, 1));

        list.getChildAt(0).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getStoreId(), edit.getStringExtra(EditActivity.EXTRA_STORE_ID));

        // What the editor saved shows when the list comes back
        Thread.sleep(2);
        store(Textile.getInstance(4, 2, 2, 4).setTitle("Saved in editor"));
        // The textile stored just before plays the part of what the editor saved; pausing and
        // resuming must reread the store for it to show on top.
        controller.pause().resume();
        idle();
        assertEquals("Saved in editor", title(list, 0));
    }

    @Test
    public void newOpensEditorForNewTextile() {
        MainActivity activity = start(true).get();
        activity.findViewById(R.id.btn_new).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.hasExtra(EditActivity.EXTRA_STORE_ID));
    }
}
