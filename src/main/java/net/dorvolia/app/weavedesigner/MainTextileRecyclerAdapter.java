/*
 * Binds each textile of a caller-owned list to a row showing its title and a rendered thumbnail,
 * and reports row taps through onTextileClick, which subclasses override.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.dorvolia.app.weavedesigner.objects.Textile;

/**
 * Textile List Recycler Adapter
 */

public class MainTextileRecyclerAdapter extends RecyclerView.Adapter<MainTextileRecyclerAdapter.ViewHolder> {
    private static final String TAG = "TextileRecyAdp";
    private List<Textile> textiles;
    /**
     * Used to build the thumbnail grid view on each bind.
     */
    private Context context;

    public MainTextileRecyclerAdapter(Context context, List<Textile> textiles) {
        this.context = context;
        // The caller's list is kept, not copied; the caller refills it and notifies.
        this.textiles = textiles;
    }

    @Override
    public @NonNull
    MainTextileRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; the RecyclerView
        // attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_main_textile_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MainTextileRecyclerAdapter.ViewHolder holder, int position) {
        // Final so the listener reports the textile bound here; each bind sets a new listener,
        // replacing the one a recycled row had.
        final Textile textile = textiles.get(position);
        holder.onBind(context, textile);
        holder.textile_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextileClick(v, textile);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so it changes when the caller refills it.
        return textiles.size();
    }

    /**
     * Empty hook for subclasses; each row's click passes the textile it was bound with.
     */
    public void onTextileClick(View v, Textile textile) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View textile_row;
        private ImageView iv_thumbnail;
        private TextView tv_title;

        public ViewHolder(View v) {
            super(v);
            textile_row = v.findViewById(R.id.textile_row);
            iv_thumbnail = v.findViewById(R.id.iv_thumbnail);
            tv_title = v.findViewById(R.id.tv_title);
        }

        public void onBind(Context c, Textile textile) {
            tv_title.setText(textile.getTitle());
            // The cloth in its colours, as the editor draws it, without the number strips
            MatrixGridView grid = new MatrixGridView(c);
            // The view is made anew on each bind and not added to any layout; it only renders the
            // bitmap.
            grid.setMatrix(textile.getMatrix());
            grid.setColColors(textile.getColColors());
            grid.setRowColors(textile.getRowColors());
            grid.setShowNumber(false);
            iv_thumbnail.setImageBitmap(grid.getThumbnail());
        }
    }
}
