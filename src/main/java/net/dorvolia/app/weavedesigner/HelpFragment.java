/*
 * Shows one help page as a single TextView; newInstance picks the page's string from PAGES by
 * position and the view displays it.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One help page: a short text on how to use the app.
 */
public class HelpFragment extends Fragment {
    private static final String ARG_TEXT = "text";

    // The text of each page, in order
    public static final int[] PAGES = {R.string.help_page_1, R.string.help_page_2, R.string.help_page_3};

    /**
     * The framework recreates fragments through this empty constructor, and the text then comes
     * back from the arguments.
     */
    public HelpFragment() {
    }

    public static HelpFragment newInstance(Context context, int position) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        // The text is resolved now and kept in the arguments; position must be from 0 to
        // PAGES.length - 1, or the array index throws.
        args.putString(ARG_TEXT, context.getString(PAGES[position]));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_help, container, false);
        view.setText(getArguments().getString(ARG_TEXT));
        return view;
    }
}
