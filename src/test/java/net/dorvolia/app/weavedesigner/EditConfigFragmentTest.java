/*
 * Tests the config form's input checks by filling its four fields through submit and reading the
 * toast each OK press shows. Each refused submission has exactly one bad field, so its message is
 * the one checked; a null toast means the form took the values.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.idle;
import static net.dorvolia.app.weavedesigner.TestSupport.load;
import static net.dorvolia.app.weavedesigner.TestSupport.menu;
import static net.dorvolia.app.weavedesigner.TestSupport.open;
import static net.dorvolia.app.weavedesigner.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * The config form's checks, opened from the weave editor's toolbar on a stored textile.
 */
@RunWith(RobolectricTestRunner.class)
public class EditConfigFragmentTest {
    private EditActivity activity;
    private String id;

    @Before
    public void setUp() {
        id = store(Textile.getInstance(4, 2, 2, 4).setTitle("Form")).getStoreId();
        activity = open(id);
        menu(activity, R.id.menu_config);
    }

    /** Fills the form, presses OK and gives the toast it showed, or null. */
    private String submit(String title, String width, String heddles, String pedals) {
        // Reset so a submission that shows no toast gives null, not an earlier toast.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_heddle_width)).setText(width);
        ((EditText) activity.findViewById(R.id.et_heddle_count)).setText(heddles);
        ((EditText) activity.findViewById(R.id.et_pedal_count)).setText(pedals);
        activity.findViewById(R.id.btn_ok).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void titleLengthAndNumberChecks() {
        // Exactly 30 characters; one more is refused, and at 30 the title passes, so the later
        // messages come from the numbers.
        String title30 = "abcdefghijklmnopqrstuvwxyz0123";
        assertEquals("Title: at most 30 characters.", submit(title30 + "4", "4", "2", "2"));
        // A minus sign makes the width not a whole number rather than out of range.
        assertEquals("Warp threads must be a whole number.", submit(title30, "-4", "2", "2"));
        assertEquals("Heddles must be a whole number.", submit(title30, "4", "2.5", "2"));
    }

    @Test
    public void rangeChecks() {
        // Both values lie just outside 1 to 50.
        assertEquals("Warp threads must be from 1 to 50.", submit("T", "0", "2", "2"));
        assertEquals("Warp threads must be from 1 to 50.", submit("T", "51", "2", "2"));
        assertEquals("Heddles must be from 1 to 12.", submit("T", "4", "13", "2"));
        // Past the int range
        assertEquals("Pedals must be from 1 to 12.", submit("T", "4", "2", "99999999999"));
    }

    @Test
    public void boundaryValuesAreTakenAndTheWeaveIsBuiltAtThem() {
        // Every field at its upper limit is accepted with no toast, and the weave editor comes
        // back.
        assertEquals(null, submit("abcdefghijklmnopqrstuvwxyz0123", "50", "12", "12"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditWeaveFragment);

        menu(activity, R.id.menu_save);
        Textile saved = load(id);
        // Warp threads set the cloth's columns, heddles the tie-up's rows and pedals the pedal
        // grid's columns.
        assertEquals(50, saved.getMatrix().getCols());
        assertEquals(12, saved.getTieup().getMatrix().getRows());
        assertEquals(12, saved.getPedal().getMatrix().getCols());
    }
}
