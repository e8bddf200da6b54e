/*
 * Edits a textile's title, heddle width, heddle count, pedal count and zoom through a form filled
 * in from that textile. The textile comes through newInstance or setTextile and must be set before
 * onCreateView reads it. onAttach stores the context used for the keyboard service and toasts, and
 * requires the host to implement onConfigInteractionListener. On OK, onSave checks each field in
 * turn and stops at the first failure with a toast. Only if every check passes does it write the
 * values into the textile and call onConfigChanged. Cancel leaves the textile untouched and calls
 * onConfigCanceled.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.dorvolia.app.weavedesigner.libs.AppStoreHelper;
import net.dorvolia.app.weavedesigner.objects.Textile;

public class EditConfigFragment extends Fragment{
    private static final String TAG = "EditConfigFragment";

    private onConfigInteractionListener interactionListener;
    private Context context;

    private View view;
    private EditText et_title;
    private EditText et_heddle_width;
    private EditText et_heddle_count;
    private EditText et_pedal_count;
    private Spinner sp_zoom;

    private Textile textile;
    private InputMethodManager imm;
    /**
     * Holds a value from the zoom_values array, not a spinner position. It starts from the
     * textile, is updated on each spinner selection and is written back on save.
     */
    private int zoom;

    public EditConfigFragment() {
    }

    public static EditConfigFragment newInstance(@NonNull Textile textile) {
        EditConfigFragment fragment = new EditConfigFragment();
        fragment.setTextile(textile);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_config, container, false);

        // Uses the context stored in onAttach, which runs before onCreateView.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Title
        et_title = view.findViewById(R.id.et_title);
        et_title.setText(textile.getTitle());

        // Heddle width, heddle count and pedal count
        et_heddle_width = view.findViewById(R.id.et_heddle_width);
        et_heddle_width.setText(Integer.toString(textile.getHeddle().getWidth()));
        et_heddle_count = view.findViewById(R.id.et_heddle_count);
        et_heddle_count.setText(Integer.toString(textile.getHeddle().getCount()));
        et_pedal_count = view.findViewById(R.id.et_pedal_count);
        et_pedal_count.setText(Integer.toString(textile.getPedal().getCount()));

        // Zoom
        sp_zoom = view.findViewById(R.id.sp_zoom);
        // Turns the textile's stored zoom into a spinner position before the listener is attached.
        setZoom(textile.getZoom());
        sp_zoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the zoom_values array, so spinner entries must follow the
                // same order; for example, position 1 gives zoom_values[1].
                int[] zoom_values = getResources().getIntArray(R.array.zoom_values);
                if((zoom_values.length - 1) < position){
                    zoom = 2;
                }
                zoom = zoom_values[position];
                Log.d("Spinner", String.format("%s, %d", zoom, position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
                zoom = 2;
            }
        });

        // An empty store id means the textile has not been stored yet, so the OK button is
        // labelled as create.
        if(textile.getStoreId().isEmpty()){
            ((Button)view.findViewById(R.id.btn_ok)).setText(R.string.btn_create);
        }

        // OK
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSave();
            }
        });
        // Cancel
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });

        return view;
    }

    /**
     * Finds the first index whose value equals zoom by a linear search. If no value matches,
     * position 0 is selected while the field keeps the given zoom.
     */
    private void setZoom(int zoom){
        this.zoom = zoom;
        int[] zoom_values = getResources().getIntArray(R.array.zoom_values);
        int position = 0;
        for(int i = 0; i < zoom_values.length; i++){
            if(zoom_values[i] == zoom){
                position = i;
                break;
            }
        }
        sp_zoom.setSelection(position);
    }

    public void onSave() {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String title = String.valueOf(et_title.getText());
        String heddle_width = String.valueOf(et_heddle_width.getText());
        String heddle_count = String.valueOf(et_heddle_count.getText());
        String pedal_count = String.valueOf(et_pedal_count.getText());

        // Blank fields are rejected first with one shared message, before any check on a single
        // field.
        if(title.isEmpty() || heddle_count.isEmpty() || heddle_width.isEmpty() || pedal_count.isEmpty()){
            showToast(R.string.err_empty);
            return;
        }

        // Check for form Title
        if(!in_length(30, title)){
            showToast(String.format(getString(R.string.err_length), getString(R.string.hint_label), 30));
            return;
        }
        // Check for form Heddle width
        if(!is_number(heddle_width)){
            showToast(String.format(getString(R.string.err_number), getString(R.string.tx_heddle_width)));
            return;
        }
        if(!in_term(1, 50, heddle_width)){
            showToast(String.format(getString(R.string.err_term), getString(R.string.tx_heddle_width), 1, 50));
            return;
        }
        // Check for form Heddle count
        if(!is_number(heddle_count)){
            showToast(String.format(getString(R.string.err_number), getString(R.string.tx_heddle_count)));
            return;
        }
        if(!in_term(1, 12, heddle_count)){
            showToast(String.format(getString(R.string.err_term), getString(R.string.tx_heddle_count), 1, 12));
            return;
        }
        // Check for form Pedal count
        if(!is_number(pedal_count)){
            showToast(String.format(getString(R.string.err_number), getString(R.string.tx_pedal_count)));
            return;
        }
        if(!in_term(1, 12, pedal_count)){
            showToast(String.format(getString(R.string.err_term), getString(R.string.tx_pedal_count), 1, 12));
            return;
        }

        // MAIN
        AppStoreHelper db = new AppStoreHelper(context);
        // Each number was already checked against a small range, so these parseInt calls get only
        // in-range digit strings.
        textile.setTitle(title);
        textile.setHeddleWidth(Integer.parseInt(heddle_width));
        textile.setHeddleCount(Integer.parseInt(heddle_count));
        textile.setPedalCount(Integer.parseInt(pedal_count));
        // Zoom comes from the spinner and is not checked here.
        textile.setZoom(zoom);

        // The textile has been changed in place by now; the host is only told that it changed.
        if(interactionListener != null) {
            interactionListener.onConfigChanged();
        }
    }

    public boolean in_length(int maxLength, String input){
        return input.length() <= maxLength;
    }
    public boolean is_number(String input){
        // Accepts one or more ASCII digits only, with no sign or spaces; "12a", " 5" and "" all
        // fail.
        Pattern p = Pattern.compile("^[0-9]+$");
        return p.matcher(input).matches();
    }
    /**
     * Both bounds are inclusive: in_term(1, 12, 12) is true and in_term(1, 12, 13) is false.
     */
    public boolean in_term(int min, int max, int input){
        if(input < min){
            return false;
        }else if(input > max){
            return false;
        }
        return true;
    }
    /**
     * Rejects anything but digits, then parses and checks the range, so "007" counts as 7 and
     * passes for 1 to 12.
     */
    public boolean in_term(int min, int max, String input){
        if(!is_number(input)){
            return false;
        }else{
            try {
                return in_term(min, max, Integer.parseInt(input));
            } catch (NumberFormatException e) {
                // Too many digits for an int: out of any term
                return false;
            }
        }
    }

    /**
     * Hides the keyboard and notifies the host without reading any field.
     */
    public void onCancel() {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if(interactionListener != null) {
            interactionListener.onConfigCanceled();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (context instanceof onConfigInteractionListener) {
            interactionListener = (onConfigInteractionListener) context;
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

    public void setTextile(Textile textile) {
        this.textile = textile;
    }

    /**
     * Implemented by the hosting context and checked in onAttach.
     */
    public interface onConfigInteractionListener {
        void onConfigChanged();
        void onConfigCanceled();
    }


    /**
     * Looks up the string resource, then shows it as a long toast using the stored context.
     */
    private void showToast(int message_id){
        showToast(getResources().getString(message_id));
    }
    private void showToast(String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
