/*
 * Shows a color picker with saturation and value bars above a grid of the textile's palette
 * colors, and reports live changes, Save and Cancel to the hosting context. newInstance puts the
 * target id, target number and default color into the arguments bundle, and onCreate reads them
 * back. The textile is handed over through setTextile and must be set before onCreateView, which
 * reads its palette. onAttach requires the host to implement OnColorInteractionListener. The
 * picker, the palette taps and the two buttons all route through that one listener, and every call
 * is skipped once onDetach has cleared it.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.List;

import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * This fragment shows color picker dialog.
 */
public class EditColorPickerFragment extends Fragment implements ColorPicker.OnColorChangedListener {
    private static final String TAG = "EditColorPickerFragment";

    /**
     * Bundle keys that newInstance writes and onCreate reads, so the three ints live in the
     * fragment's arguments.
     */
    private static final String ARG_TARGET_ID = "id";
    private static final String ARG_TARGET_NUMBER = "number";
    private static final String ARG_DEFAULT_COLOR = "color";

    /**
     * Passed unchanged to the change and commit callbacks, so the host can tell which object the
     * color belongs to.
     */
    private int target_id;
    private int target_number;
    /**
     * Sets the picker's starting and old center color, and is the value returned on cancel.
     */
    private int default_color;
    /**
     * Not part of the arguments bundle; set directly by newInstance through setTextile and read
     * only for its palette.
     */
    private Textile textile;

    private View view;
    private ColorPicker picker;
    private SVBar svBar;
    private SaturationBar saturationBar;
    private ValueBar valueBar;

    /**
     * Assigned in onAttach and nulled in onDetach; every callback checks it for null first.
     */
    private OnColorInteractionListener interactionListener;
    private Context context;


    /**
     * Factory method of fragment for Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param textile Current textile to edit.
     * @param target_id Id of target object.
     * @param target_number Number of object to be showed.
     * @param default_color Default color.
     * @return A new instance of fragment EditColorPickerFragment.
     */
    public static EditColorPickerFragment newInstance(Textile textile, int target_id, int target_number, int default_color) {
        // The ints go into the arguments bundle, while the textile is assigned straight to the
        // field.
        EditColorPickerFragment fragment = new EditColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TARGET_ID, target_id);
        args.putInt(ARG_TARGET_NUMBER, target_number);
        args.putInt(ARG_DEFAULT_COLOR, default_color);
        fragment.setArguments(args);

        fragment.setTextile(textile);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their default of 0.
        if (getArguments() != null) {
            target_id = getArguments().getInt(ARG_TARGET_ID);
            target_number = getArguments().getInt(ARG_TARGET_NUMBER);
            default_color = getArguments().getInt(ARG_DEFAULT_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_color_picker, container, false);

        // Color picker and its bars
        picker = view.findViewById(R.id.picker);
        svBar = view.findViewById(R.id.sv_bar);
        saturationBar = view.findViewById(R.id.saturation_bar);
        valueBar = view.findViewById(R.id.value_bar);

        // Attach the bars to the picker
        picker.addSVBar(svBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        // Start from the default color and keep it as the old color
        picker.setColor(default_color);
        // The default is also set as the old center color, so it stays on show as the reference
        // while a new color is chosen.
        picker.setOldCenterColor(default_color);
        // Listen for color changes
        picker.setOnColorChangedListener(this);

        // Color pallet
        List<Integer> pallet = textile.getColorPallet();

        RecyclerView grid = view.findViewById(R.id.color_pallet);
        // Ten swatches per row; for example, a palette of 23 colors fills two rows and puts 3 in a
        // third.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 10);
        // Overrides the adapter's empty click hook so that tapping a swatch loads its color into
        // the picker.
        EditColorPickerPalletRecyclerAdapter adapter = new EditColorPickerPalletRecyclerAdapter(getContext(), pallet){
            @Override
            public void onColorClick(View v, int color) {
                super.onColorClick(v, color);
                picker.setColor(color);
            }
        };
        grid.setAdapter(adapter);
        grid.setLayoutManager(manager);

        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSave();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (context instanceof OnColorInteractionListener) {
            interactionListener = (OnColorInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        interactionListener = null;
    }

    /**
     * Sends the picker's current color, not the argument, tagged with the target id and number
     * from the arguments.
     */
    public void onColorChanged(int color) {
        if(interactionListener != null) {
            interactionListener.onColorPickerChanged(target_id, target_number, picker.getColor());
        }
    }

    public void setTextile(Textile textile) {
        this.textile = textile;
    }

    /**
     * Called by the Save button; commits whatever color the picker holds now.
     */
    public void onSave() {
        if(interactionListener != null) {
            interactionListener.onColorPickerCommit(target_id, target_number, picker.getColor());
        }
    }
    /**
     * Returns the starting color so the host can undo any live preview it applied from
     * onColorPickerChanged.
     */
    public void onCancel() {
        if(interactionListener != null) {
            interactionListener.onColorPickerCancel(default_color);
        }
    }

    /**
     * The hosting context must implement this, or onAttach throws. Changed fires on each picker
     * change, commit fires on Save, and cancel fires with the original color.
     */
    public interface OnColorInteractionListener {
        void onColorPickerChanged(int target_id, int target_number, int color);
        void onColorPickerCommit(int target_id, int target_number, int color);
        void onColorPickerCancel(int old_color);
    }
}
