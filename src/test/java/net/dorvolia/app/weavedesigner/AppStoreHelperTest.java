/*
 * Checks AppStoreHelper against the store through TestSupport's store, load and storedIds helpers,
 * calling idle after its own asynchronous calls before reading results. It covers the round trip
 * of a textile, how created and modified times move, list order and deletion, and the help flag on
 * the user document.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.idle;
import static net.dorvolia.app.weavedesigner.TestSupport.load;
import static net.dorvolia.app.weavedesigner.TestSupport.store;
import static net.dorvolia.app.weavedesigner.TestSupport.storedIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.objects.GridMatrix;
import net.dorvolia.app.weavedesigner.objects.Textile;

@RunWith(RobolectricTestRunner.class)
public class AppStoreHelperTest {

    /**
     * One mark in each of the heddle, tie-up and pedal grids, plus a column colour and a row
     * colour at index -1, so the round trip carries non-default data in every part.
     */
    private static Textile twill() {
        Textile textile = Textile.getInstance(6, 3, 2, 5).setTitle("Twill");
        textile.toggleHeddle(new GridMatrix.Position(1, 2));
        textile.toggleTieup(new GridMatrix.Position(1, 1));
        textile.togglePedal(new GridMatrix.Position(3, 1));
        textile.setColColor(2, Color.RED);
        textile.setRowColor(-1, Color.BLUE);
        return textile;
    }

    @Test
    public void storeGivesNewTextileIdAndTimesAndReadsBackEqual() {
        Textile textile = store(twill());

        assertFalse(textile.getStoreId().isEmpty());
        // The first store stamps created and modified with one time.
        assertTrue(textile.getCreated() > 0);
        assertEquals(textile.getCreated(), textile.getModified());
        Textile loaded = load(textile.getStoreId());
        // Title, sizes, times, the three matrices and both colour lists, then the cloth woven again
        assertEquals(textile.toHashMap(), loaded.toHashMap());
        // The three grid marks weave a single cell, in the fourth of five rows of six; rows are
        // separated by '|'.
        assertEquals("000000|000000|000000|001000|000000", loaded.getMatrix().toString());
    }

    @Test
    public void secondStoreKeepsCreatedAndMovesModified() throws InterruptedException {
        Textile textile = store(twill());
        long created = textile.getCreated();
        // The pause lets the clock move, so a later modified time can be told apart from created.
        Thread.sleep(5);

        store(textile);

        Textile loaded = load(textile.getStoreId());
        assertEquals(created, (long) loaded.getCreated());
        assertTrue(loaded.getModified() > created);
    }

    @Test
    public void getTextilesListsNewestFirstAndDeleteRemoves() throws InterruptedException {
        // The pauses keep both creation times distinct from each other and from earlier tests, so
        // newest-first order is strict.
        Thread.sleep(2);
        Textile older = store(twill());
        Thread.sleep(2);
        Textile newer = store(twill());

        List<String> ids = storedIds();
        assertEquals(newer.getStoreId(), ids.get(0));
        assertEquals(older.getStoreId(), ids.get(1));

        // A helper built with no context and an empty success callback; the checks wait on idle
        // instead.
        new AppStoreHelper(null).deleteTextile(older.getStoreId(), new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            }
        });
        idle();
        // load gives null for a deleted id.
        assertNull(load(older.getStoreId()));
        assertFalse(storedIds().contains(older.getStoreId()));
    }

    @Test
    public void setHelpReadMarksUserDocument() {
        AppStoreHelper db = new AppStoreHelper(null);
        db.setHelpRead();
        idle();

        // An array cell, so the anonymous listener can write the result out.
        final Boolean[] read = new Boolean[1];
        // A new helper, as a new start makes, keeps the mark
        new AppStoreHelper(null).getUser(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // getBoolean gives null when the field is unset, which would fail the TRUE check.
                read[0] = task.getResult().getBoolean(AppStoreHelper.KEY_HELP_READ);
            }
        });
        idle();
        assertEquals(Boolean.TRUE, read[0]);
    }
}
