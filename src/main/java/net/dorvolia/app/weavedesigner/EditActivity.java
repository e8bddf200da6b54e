/*
 * Runs the textile editor: it opens a stored textile by id or starts a new one, and swaps the
 * weave editor and the config form in one container while a colour picker comes and goes in a
 * second. Every fragment reports back through the three listener interfaces, and every change
 * lands on the one textile field, which is retained across configuration changes and is what each
 * store call writes. A new textile has an empty store id until its first store, and that decides
 * whether the config form or the weave editor shows and what Cancel does. Loading, storing and
 * deleting go through AppStoreHelper callbacks, so screens change only when those complete.
 */
package net.dorvolia.app.weavedesigner;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.File;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.libs.TextilePdfAsyncTask;
import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * The editor: hosts the weave editor or the config form, and the colour picker below them.
 */
public class EditActivity extends AppCompatActivity implements
        EditWeaveFragment.onWeaveInteractionListener,
        EditConfigFragment.onConfigInteractionListener,
        EditColorPickerFragment.OnColorInteractionListener {

    // The store id of the textile to open; without it the editor starts a new textile.
    public static final String EXTRA_STORE_ID = "store_id";

    private AppStoreHelper db;
    private Textile textile;
    private EditWeaveFragment weaveFragment;
    private EditColorPickerFragment pickerFragment;
    /**
     * Which grid and which column or row the open picker edits, set when it opens; Cancel's
     * callback gives only the old colour, so the restore goes through these.
     */
    private int pickerTarget;
    private int pickerNumber;

    /**
     * Shared by close and delete: the editor finishes only when the store reports success, so a
     * failed write leaves it open with the textile.
     */
    private final OnSuccessListener<Void> closeOnSuccess = new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void result) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built anew below, with the textile; the system's copies would have none.
        super.onCreate(null);
        setContentView(R.layout.activity_edit);

        db = new AppStoreHelper(this);
        String storeId = getIntent().getStringExtra(EXTRA_STORE_ID);
        // A textile kept over a configuration change comes back with its unsaved edits.
        textile = (Textile) getLastCustomNonConfigurationInstance();
        // A retained textile with an empty store id was never stored, so it is still being created
        // and the config form returns; any other textile returns to the weave editor.
        if (textile != null) {
            if (textile.getStoreId().isEmpty()) {
                onOpenConfig();
            } else {
                showWeave();
            }
        } else if (storeId == null) {
            // Sizes that the config form accepts; the form comes first and its OK reads Create.
            textile = Textile.getInstance(8, 4, 4, 8);
            onOpenConfig();
        } else {
            // The container stays empty until the read completes.
            load(storeId);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return textile;
    }

    private void load(String storeId) {
        db.getTextile(storeId, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read, or a document that no longer exists, closes the editor.
                if (!task.isSuccessful() || !task.getResult().exists()) {
                    finish();
                    return;
                }
                textile = Textile.getInstance(task.getResult().toObject(Textile.StoreData.class));
                showWeave();
            }
        });
    }

    /**
     * A weave editor that is showing is rebuilt in place: a second one would attach before the
     * first detaches, and the first would then clear the shared toolbar.
     */
    private void showWeave() {
        // The picker edits a row or column of the textile being shown, so it goes first.
        closePicker();
        if (weaveFragment != null && weaveFragment.isAdded()) {
            weaveFragment.setTextile(textile);
            weaveFragment.viewUpdate();
            return;
        }
        weaveFragment = EditWeaveFragment.newInstance(textile);
        // replace also takes the config form out of the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, weaveFragment).commit();
    }

    private void closePicker() {
        if (pickerFragment != null) {
            // Clearing the field makes a second close do nothing.
            getSupportFragmentManager().beginTransaction().remove(pickerFragment).commit();
            pickerFragment = null;
        }
    }

    /**
     * TEXTILE_HOLIZONTAL means a column colour; any other direction sets a row colour. The redraw
     * after each call is what makes picker drags show live, and it needs weaveFragment already set
     * by showWeave.
     */
    private void setColor(int direction, int number, int color) {
        if (direction == EditWeaveFragment.TEXTILE_HOLIZONTAL) {
            textile.setColColor(number, color);
        } else {
            textile.setRowColor(number, color);
        }
        weaveFragment.viewUpdate();
    }

    // Config form

    @Override
    public void onConfigChanged() {
        // A new textile is stored first, which gives it its store id, and the weave editor appears
        // only on success; if the store fails the form stays. A stored textile is rewoven to the
        // new sizes and shown, but not written until the user saves.
        if (textile.getStoreId().isEmpty()) {
            db.storeTextile(textile, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    showWeave();
                }
            });
        } else {
            textile.weave();
            showWeave();
        }
    }

    @Override
    public void onConfigCanceled() {
        if (textile.getStoreId().isEmpty()) {
            // With nothing stored there is no weave to go back to, so Cancel leaves the editor.
            finish();
        } else {
            showWeave();
        }
    }

    @Override
    public void onOpenConfig() {
        // The replaced weave editor stays in weaveFragment but is no longer added, so the next
        // showWeave builds a new one.
        closePicker();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EditConfigFragment.newInstance(textile)).commit();
    }

    // Colour picker

    @Override
    public void onOpenColorPicker(int direction, int number, int color) {
        pickerTarget = direction;
        pickerNumber = number;
        // A picker already open is replaced, and the target fields move to the new row or column.
        pickerFragment = EditColorPickerFragment.newInstance(textile, direction, number, color);
        getSupportFragmentManager().beginTransaction().replace(R.id.picker_container, pickerFragment).commit();
    }

    @Override
    public void onColorPickerChanged(int target_id, int target_number, int color) {
        setColor(target_id, target_number, color);
    }

    @Override
    public void onColorPickerCommit(int target_id, int target_number, int color) {
        setColor(target_id, target_number, color);
        closePicker();
    }

    @Override
    public void onColorPickerCancel(int old_color) {
        // Puts back the colour from when the picker opened, undoing every live change.
        setColor(pickerTarget, pickerNumber, old_color);
        closePicker();
    }

    @Override
    public void onColorReset() {
        textile.initColors();
        weaveFragment.viewUpdate();
    }

    // Toolbar

    @Override
    public void onSaveTextile() {
        // Saving keeps the editor open, so success needs no action.
        db.storeTextile(textile, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            }
        });
    }

    @Override
    public void onCloseEditor() {
        db.storeTextile(textile, closeOnSuccess);
    }

    @Override
    public void onNoSave() {
        // Leaves without storing; edits since the last save are lost.
        finish();
    }

    @Override
    public void onReOpen() {
        // Reading the stored copy again throws away unsaved edits; showWeave then rebuilds the
        // showing editor in place with the loaded textile.
        load(textile.getStoreId());
    }

    @Override
    public void onDeleteTextile() {
        db.deleteTextile(textile.getStoreId(), closeOnSuccess);
    }

    /**
     * The PDF goes to the cache folder that the FileProvider's paths cover.
     */
    @Override
    public void onCreatePDF() {
        File folder = new File(getCacheDir(), "pdf");
        folder.mkdirs();
        // A '/' in the title would name a subfolder, so it becomes '_': a title "A/B" writes
        // A_B.pdf. mkdirs does nothing when the folder already exists.
        new TextilePdfAsyncTask(this, textile).execute(new File(folder, textile.getTitle().replace('/', '_') + ".pdf"));
    }
}
