/*
 * Shows one colored swatch for each Integer in the given palette list. onBindViewHolder paints a
 * row's swatch and sends a tap on that row, with its color, to onColorClick. That method is an
 * empty hook meant for subclasses to override, as the color picker fragment does.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Color Pallet Recycler Adapter
 */

public class EditColorPickerPalletRecyclerAdapter extends RecyclerView.Adapter<EditColorPickerPalletRecyclerAdapter.ViewHolder> {
    private static final String TAG = "ColorPalletRecyAdp";
    /**
     * The constructor replaces this empty list with the caller's list reference, and getItemCount
     * reads that list.
     */
    private List<Integer> pallet = new ArrayList<>();
    private Context context;

    public EditColorPickerPalletRecyclerAdapter(Context context, List<Integer> pallet) {
        this.context = context;
        this.pallet = pallet;
    }

    @Override
    public @NonNull
    EditColorPickerPalletRecyclerAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_edit_color_picker_pallet_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EditColorPickerPalletRecyclerAdapter.ViewHolder holder, int position) {
        // Captured as final so the click listener reports the color this row was bound with.
        final int color = pallet.get(position);
        holder.onBind(context, color, position);
        holder.pallet_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorClick(v, color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pallet.size();
    }

    /**
     * Returning the position makes each row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Does nothing here; subclasses override it to react to a swatch tap.
     */
    public void onColorClick(View v, int color) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout pallet_row;
        private RelativeLayout pallet_color;

        public ViewHolder(View v) {
            super(v);
            pallet_row = v.findViewById(R.id.pallet_row);
            pallet_color = v.findViewById(R.id.pallet_color);
        }

        /**
         * Only the color is used; the context and position are ignored.
         */
        public void onBind(Context c, int val, int position) {
            pallet_color.setBackgroundColor(val);
        }
    }
}
