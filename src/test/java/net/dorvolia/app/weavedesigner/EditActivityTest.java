/*
 * Drives EditActivity under Robolectric the way a user would: the config form for a new textile,
 * recreation, taps on the four grids, the colour picker, popups from the cloth's number strips and
 * blank corner, the toolbar actions and PDF export. Most tests save through the menu and then read
 * the textile back with load, so they check what was stored rather than what is drawn. Matrix
 * strings give rows top to bottom separated by '|', and tapCell's two numbers pick the row and
 * column in that order.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.editor;
import static net.dorvolia.app.weavedesigner.TestSupport.idle;
import static net.dorvolia.app.weavedesigner.TestSupport.load;
import static net.dorvolia.app.weavedesigner.TestSupport.menu;
import static net.dorvolia.app.weavedesigner.TestSupport.open;
import static net.dorvolia.app.weavedesigner.TestSupport.store;
import static net.dorvolia.app.weavedesigner.TestSupport.storedIds;
import static net.dorvolia.app.weavedesigner.TestSupport.tap;
import static net.dorvolia.app.weavedesigner.TestSupport.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.dorvolia.app.weavedesigner.objects.Textile;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * The container holds the weave editor once it shows; while the config form shows, the cast
     * fails.
     */
    private static EditWeaveFragment weave(EditActivity activity) {
        return (EditWeaveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void popupClick(EditWeaveFragment weave, int id) {
        // The popup opened by a tap on the cloth; idle runs the click's work before returning.
        weave.mPopup.getContentView().findViewById(id).performClick();
        idle();
    }

    /** Taps the number strip above a column, counted from 1, and picks its colour. */
    private static void openColumnPicker(EditWeaveFragment weave, int column) {
        MatrixGridView cloth = weave.mTextileView;
        // One step is a cell plus its margin. The number strip is cell 0 on both axes, so column
        // c's strip cell is centred at x = pitch * c + pitch / 2, y = pitch / 2; with pitch 22 and
        // column 2 that is (55, 11).
        int pitch = cloth.getGridSize() + cloth.getGridMargin();
        tap(cloth, pitch * column + pitch / 2f, pitch / 2f);
        popupClick(weave, R.id.btn_picker);
    }

    @Test
    public void newTextileConfigRefusesEmptyThenCreatesAndOpensWeave() throws InterruptedException {
        // No store id in the intent: the config form shows first, with a Create button.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
        Button ok = activity.findViewById(R.id.btn_ok);
        assertEquals(activity.getString(R.string.btn_create), ok.getText().toString());

        // The empty title is refused with a toast, and no weave editor has filled the toolbar menu
        // yet.
        ok.performClick();
        assertEquals(activity.getString(R.string.err_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());

        // The pause gives this textile the newest time, so storedIds().get(0) finds it.
        Thread.sleep(2);
        ((EditText) activity.findViewById(R.id.et_title)).setText("Created");
        ((EditText) activity.findViewById(R.id.et_heddle_width)).setText("6");
        ok.performClick();
        idle();

        Textile created = load(storedIds().get(0));
        assertEquals("Created", created.getTitle());
        assertEquals(6, created.getHeddle().getWidth());
        assertTrue(weave(activity) != null);
        // The weave editor's toolbar carries six menu items.
        assertEquals(6, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
    }

    @Test
    public void recreatedEditorShowsItsScreenAgain() {
        ActivityController<EditActivity> created = Robolectric.buildActivity(EditActivity.class).setup();
        idle();
        // Recreating a new editor brings the config form back, since the retained textile has no
        // store id.
        created.recreate();
        idle();
        Button ok = created.get().findViewById(R.id.btn_ok);
        assertEquals(created.get().getString(R.string.btn_create), ok.getText().toString());

        String id = store(Textile.getInstance(4, 2, 2, 4).setTitle("Turned")).getStoreId();
        ActivityController<EditActivity> opened = editor(id);
        EditWeaveFragment weave = weave(opened.get());
        tapCell(weave.mHeddleView, 0, 0);
        openColumnPicker(weave, 2);
        // Recreated with the picker open; the save that follows writes the retained textile.
        opened.recreate();
        idle();
        menu(opened.get(), R.id.menu_save);
        // The tap before the turn is kept, though it was not saved
        assertEquals("1000|0000", load(id).getHeddle().getMatrix().toString());
    }

    @Test
    public void tapsOnTheFourGridsChangeTheTextile() {
        Textile textile = store(Textile.getInstance(4, 2, 2, 4).setTitle("Grids"));
        EditActivity activity = open(textile.getStoreId());
        EditWeaveFragment weave = weave(activity);

        // The first three taps mark heddle row 0 on column 0, tie it to pedal 0 and press pedal 0
        // on row 0, weaving cell (0, 0); the cloth tap then fills row 1 and column 1 of each grid.
        tapCell(weave.mHeddleView, 0, 0);
        tapCell(weave.mTiupView, 0, 0);
        tapCell(weave.mPedalView, 0, 0);
        // Column 1 has no heddle and row 1 no pedal: the least used heddle and pedal are tied
        tapCell(weave.mTextileView, 1, 1);
        menu(activity, R.id.menu_save);

        Textile saved = load(textile.getStoreId());
        assertEquals("1000|0100", saved.getHeddle().getMatrix().toString());
        assertEquals("10|01", saved.getTieup().getMatrix().toString());
        assertEquals("10|01|00|00", saved.getPedal().getMatrix().toString());
        assertEquals("1000|0100|0000|0000", saved.getMatrix().toString());
    }

    @Test
    public void columnColourPickedThenCancelledComesBack() {
        Textile textile = store(Textile.getInstance(4, 2, 2, 4).setTitle("Colours"));
        EditActivity activity = open(textile.getStoreId());
        openColumnPicker(weave(activity), 2);
        ((ColorPicker) activity.findViewById(R.id.picker)).setColor(Color.RED);
        idle();
        menu(activity, R.id.menu_save);
        // Column 2 as the strip counts it is index 1 in the textile; the live change is stored
        // though the picker is still open.
        assertEquals(Color.RED, load(textile.getStoreId()).getColColor(1));

        // Cancel puts back the colour the column had when the picker opened, grey for this new
        // textile, and closes the picker.
        activity.findViewById(R.id.picker_container).findViewById(R.id.btn_cancel).performClick();
        idle();
        menu(activity, R.id.menu_save);
        assertEquals(Color.GRAY, load(textile.getStoreId()).getColColor(1));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.picker_container));
    }

    @Test
    public void blankAreaPopupSetsBaseColourAndResetsColours() {
        Textile textile = Textile.getInstance(4, 2, 2, 4).setTitle("Bases");
        textile.setColColor(0, Color.RED);
        EditActivity activity = open(textile);
        EditWeaveFragment weave = weave(activity);
        // Centre of the top-left cell, where the two number strips meet, which opens the
        // blank-area popup.
        float corner = (weave.mTextileView.getGridSize() + weave.mTextileView.getGridMargin()) / 2f;

        tap(weave.mTextileView, corner, corner);
        popupClick(weave, R.id.btn_row_picker);
        ((ColorPicker) activity.findViewById(R.id.picker)).setColor(Color.BLUE);
        // Save commits the colour and closes the picker.
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.picker_container));
        menu(activity, R.id.menu_save);
        assertEquals(Color.BLUE, load(textile.getStoreId()).getRowColors().getBase());

        tap(weave.mTextileView, corner, corner);
        // Reset returns the red column to grey and the blue row base to white.
        popupClick(weave, R.id.btn_color_reset);
        menu(activity, R.id.menu_save);
        Textile saved = load(textile.getStoreId());
        assertEquals(Color.GRAY, saved.getColColor(0));
        assertEquals(Color.WHITE, saved.getRowColors().getBase());
    }

    @Test
    public void rowRulerPopupDeletesTheRow() {
        // Three rows pressing pedal 1, pedal 2 and both.
        Textile textile = Textile.getInstance(4, 2, 2, 3).setTitle("Rows");
        textile.getPedal().getMatrix().setMatrix("10|01|11");
        EditActivity activity = open(textile);
        EditWeaveFragment weave = weave(activity);
        MatrixGridView cloth = weave.mTextileView;
        int pitch = cloth.getGridSize() + cloth.getGridMargin();

        // The number strip left of row 2
        tap(cloth, pitch / 2f, pitch * 2 + pitch / 2f);
        popupClick(weave, R.id.btn_delete);
        menu(activity, R.id.menu_save);

        // Deleting row 2 removes "01", leaving the two rows "10|11" and a two-row cloth.
        Textile saved = load(textile.getStoreId());
        assertEquals(2, saved.getPedal().getSteps());
        assertEquals("10|11", saved.getPedal().getMatrix().toString());
        assertEquals(2, saved.getMatrix().getRows());
    }

    @Test
    public void saveReOpenCloseWithoutSavingCloseAndDelete() {
        String id = store(Textile.getInstance(4, 2, 2, 4).setTitle("Kept")).getStoreId();
        EditActivity activity = open(id);

        // This tap is never saved; re-open reads the stored copy over it.
        tapCell(weave(activity).mHeddleView, 0, 0);
        menu(activity, R.id.menu_re_open);
        tapCell(weave(activity).mHeddleView, 0, 1);
        menu(activity, R.id.menu_save);
        assertEquals("0100|0000", load(id).getHeddle().getMatrix().toString());
        assertFalse(activity.isFinishing());

        tapCell(weave(activity).mHeddleView, 1, 2);
        // Leaving without saving drops the (1, 2) tap, so the store still holds the first save.
        menu(activity, R.id.menu_no_save);
        assertTrue(activity.isFinishing());
        assertEquals("0100|0000", load(id).getHeddle().getMatrix().toString());

        activity = open(id);
        tapCell(weave(activity).mHeddleView, 1, 3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicking the toolbar's image-button children closes the editor, storing first, as the
        // stored "0100|0001" shows.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("0100|0001", load(id).getHeddle().getMatrix().toString());

        activity = open(id);
        // Delete removes the document, then the editor finishes.
        menu(activity, R.id.menu_delete);
        assertTrue(activity.isFinishing());
        assertNull(load(id));
    }

    @Test
    public void pdfIsWrittenAndOpenedInAViewer() throws Exception {
        // AsyncTasks run inline, so the file and the started activity exist when checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditActivity activity = open(Textile.getInstance(4, 2, 2, 4).setTitle("Printed"));
        // A viewer for application/pdf is registered so the view intent can resolve.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfViewer");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, filter);

        menu(activity, R.id.menu_pdf);

        File file = new File(activity.getCacheDir(), "pdf/Printed.pdf");
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // One page with an A4 media box, 595 by 842 points.
        assertTrue(pdf.contains("/Count 1 "));
        assertTrue(pdf.contains("/MediaBox [0 0 595 842]"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file goes out as a content URI through the FileProvider's pdf path, not as a file
        // path.
        assertEquals(Uri.parse("content://net.dorvolia.app.weavedesigner.fileprovider/pdf/Printed.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }
}
