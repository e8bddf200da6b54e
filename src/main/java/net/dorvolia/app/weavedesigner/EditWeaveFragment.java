/*
 * Runs the weave editor screen. It lays out four touchable grids for one Textile: heddle and
 * tie-up in the head row, and the textile itself and the pedal grid in the step row. It sizes them
 * from the textile's zoom level and turns each tap into a toggle on the Textile, followed by a
 * redraw of the grids that show it. Taps on the textile's rulers or blank area open small popups
 * for colors, step deletion and the preview switch. Saving, closing, config and color picking are
 * handed to the host activity, which must implement onWeaveInteractionListener and whose toolbar
 * is borrowed while attached.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import net.dorvolia.app.weavedesigner.objects.GridMatrix;
import net.dorvolia.app.weavedesigner.objects.Textile;

public class EditWeaveFragment extends Fragment {

    private static final String TAG = "EditWeaveFrag";

    /**
     * Passed as the direction to onOpenColorPicker when a column color is picked, from a column
     * ruler or the blank popup's column button.
     */
    public static final int TEXTILE_HOLIZONTAL = 1; // 横方向
    /**
     * Passed as the direction to onOpenColorPicker when a row color is picked, from a row ruler or
     * the blank popup's row button.
     */
    public static final int TEXTILE_VERTICAL = 2; // 縦方向

    /**
     * Host context captured in onAttach and used to build the grid views and popups.
     */
    private Context mContext;
    /**
     * The textile being edited, set only through setTextile; viewUpdate does nothing while it is
     * null.
     */
    private Textile mTextile;

    /**
     * All four grids are recreated on every viewUpdate call, so these fields point at the ones
     * currently in the rows, and the touch listeners redraw each other through them.
     */
    MatrixGridView mHeddleView;
    MatrixGridView mTiupView;
    MatrixGridView mTextileView;
    MatrixGridView mPedalView;

    /**
     * Root layout from onCreateView; viewUpdate looks up the rows in it, so it must be inflated
     * before viewUpdate runs.
     */
    View view;

    private EditActivity mActivity;
    private Toolbar mToolbar;
    private onWeaveInteractionListener mListener;

    /**
     * The one popup currently open, if any: opening a new one dismisses the old one, each popup
     * button dismisses and clears it, and onDetach dismisses it.
     */
    PopupWindow mPopup;

    /**
     * Whether the textile grid draws its color preview; flipped by the blank popup's button, which
     * then rebuilds the grids so the new value takes effect.
     */
    private boolean show_preview = true;

    /**
     * Stores the textile on the new instance through setTextile rather than in an arguments
     * bundle.
     */
    public static EditWeaveFragment newInstance(@NonNull Textile textile) {
        EditWeaveFragment fragment = new EditWeaveFragment();
        fragment.setTextile(textile);

        return fragment;
    }

    public EditWeaveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_weave, container, false);

        // Builds the grids at once if a textile was set; with none, the rows stay as inflated.
        viewUpdate();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // The host must implement the listener; any other host fails here with a RuntimeException.
        if(context instanceof onWeaveInteractionListener) {
            mListener = (onWeaveInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Puts the editor's menu and navigation button on the host toolbar; onDetach calls
        // unsetToolbar to remove them.
        setToolbar();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that toolbar and popup callbacks arriving after detach do nothing, since each
        // of them checks for null first.
        mListener = null;
        unsetToolbar();

        // Closes any popup still showing so it does not stay on screen after the fragment leaves.
        if(mPopup != null) {
            mPopup.dismiss();
        }
    }

    /**
     * Does not rebuild the grids; viewUpdate must be called afterwards to show a different textile
     * once the view exists.
     */
    public void setTextile(Textile textile) {
        mTextile = textile;
    }

    private void setToolbar() {

        // Assumes the host is an EditActivity whose layout has a view with id toolbar; otherwise
        // the cast or the lookup fails.
        mActivity = (EditActivity) getActivity();
        mToolbar = mActivity.findViewById(R.id.toolbar);

        // A menu that already has items means the toolbar is set up, so nothing is added twice;
        // unsetToolbar empties the menu, so the next attach sets it up again.
        if(mToolbar.getMenu().size() > 0) { return; }

        // The navigation button becomes a check mark that closes the editor through the host.
        mToolbar.setNavigationIcon(R.drawable.ic_check);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onCloseEditor();
                }
            }
        });

        mToolbar.inflateMenu(R.menu.edit_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each known item forwards to one listener method and reports the click as
                // handled; unknown items return false.
                switch(menuItem.getItemId()) {
                    case R.id.menu_no_save:
                        if(mListener != null) {
                            mListener.onNoSave();
                        }
                        return true;
                    case R.id.menu_config:
                        if(mListener != null) {
                            mListener.onOpenConfig();
                        }
                        return true;
                    case R.id.menu_re_open:
                        if(mListener != null) {
                            mListener.onReOpen();
                        }
                        return true;
                    case R.id.menu_save:
                        if(mListener != null) {
                            mListener.onSaveTextile();
                        }
                        return true;
                    case R.id.menu_delete:
                        if(mListener != null) {
                            mListener.onDeleteTextile();
                        }
                        return true;
                    case R.id.menu_pdf:
                        if(mListener != null) {
                            mListener.onCreatePDF();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Removes what setToolbar added: the menu items, the navigation icon and its click listener.
     */
    private void unsetToolbar() {
        mToolbar.getMenu().clear();
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationOnClickListener(null);
    }

    /**
     * Rebuilds all four grids from mTextile: the rows are emptied, new MatrixGridView objects are
     * created and wired, and setZoom sizes them last because it needs all four to exist. Calling
     * it again, as the preview button does, replaces the old views, so values such as show_preview
     * are read anew.
     */
    public void viewUpdate() {

        // With no textile there is nothing to draw, and setZoom would have no zoom level to read.
        if(mTextile == null) { return; }

        // The old views are removed first; without this, each call would append another set of
        // grids.
        TableRow head_row = view.findViewById(R.id.head_row);
        head_row.removeAllViews();

        TableRow step_row = view.findViewById(R.id.step_row);
        step_row.removeAllViews();

        // Each grid's touch-up toggles one cell in the matching part of mTextile and then
        // invalidates the grids listed in its listener: heddle redraws itself and the textile
        // grid, tie-up and pedal redraw the textile grid, and the textile grid redraws heddle,
        // tie-up and pedal.
        mHeddleView = new MatrixGridView(mContext);
        mHeddleView.setMatrix(mTextile.getHeddle().getMatrix());
        mHeddleView.setOnGridTouchListener(new MatrixGridView.OnGridTouchListener() {
            @Override
            public void onGridTouchDown(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchMove(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchUp(MotionEvent event, GridMatrix.Position position) {
                mTextile.toggleHeddle(position);
                mHeddleView.invalidate();
                mTextileView.invalidate();
            }
        });
        head_row.addView(mHeddleView);

        mTiupView = new MatrixGridView(mContext);
        mTiupView.setMatrix(mTextile.getTieup().getMatrix());
        mTiupView.setOnGridTouchListener(new MatrixGridView.OnGridTouchListener() {
            @Override
            public void onGridTouchDown(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchMove(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchUp(MotionEvent event, GridMatrix.Position position) {
                mTextile.toggleTieup(position);
                mTextileView.invalidate();
            }
        });
        head_row.addView(mTiupView);

        mTextileView = new MatrixGridView(mContext);
        mTextileView.setMatrix(mTextile.getMatrix());
        mTextileView.setColColors(mTextile.getColColors());
        mTextileView.setRowColors(mTextile.getRowColors());
        // Color labels are turned on only for the textile grid.
        mTextileView.setShowColorLabel(true);
        mTextileView.setShowPreview(show_preview);
        mTextileView.setOnGridTouchListener(new MatrixGridView.OnGridTouchListener() {
            @Override
            public void onGridTouchDown(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchMove(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchUp(MotionEvent event, GridMatrix.Position position) {
                // mHeddleView, mTiupView and mPedalView are all created in this same viewUpdate
                // call, before any touch can arrive, so they are set when this runs.
                mTextile.toggle(position);
                mHeddleView.invalidate();
                mTiupView.invalidate();
                mPedalView.invalidate();
            }
        });
        // Taps on the rulers open a popup for that row or column instead of toggling cells.
        mTextileView.setOnRulerTouchListener(new MatrixGridView.OnRulerTouchListener() {
            @Override
            public void onRulerTouchDown(MotionEvent event, GridMatrix.Ruler ruler) {}

            @Override
            public void onRulerTouchMove(MotionEvent event, GridMatrix.Ruler ruler) {}

            @Override
            public void onRulerTouchUp(MotionEvent event, GridMatrix.Ruler ruler) {
                // Only one popup is kept open at a time.
                if(mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
                int offset_x, offset_y;
                // A vertical ruler opens the row popup and is placed by row number; any other
                // ruler opens the column popup.
                if(ruler.isVertical()) {
                    mPopup = new PopupWindow(mContext);
                    mPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopup.setContentView(createTextileRowPopupContent(ruler));
                    mPopup.setBackgroundDrawable(null);
                    mPopup.setOutsideTouchable(true);
                    mPopup.setFocusable(true);
                    mPopup.setElevation(10);

                    // Places the popup one cell to the right and at the height of row n.
                    // showAsDropDown measures from the grid's bottom edge, so subtracting the grid
                    // height moves the origin to its top. Example: size 60, margin 10, number 3
                    // and height 800 give x 70 and y 210 - 800 = -590.
                    offset_x = mTextileView.getGridSize() + mTextileView.getGridMargin();
                    offset_y = (mTextileView.getGridSize() + mTextileView.getGridMargin()) * ruler.getNumber();
                    mPopup.showAsDropDown(mTextileView,
                            offset_x,
                            offset_y - mTextileView.getHeight());
                } else {
                    mPopup = new PopupWindow(mContext);
                    mPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopup.setContentView(createTextileColPopupContent(ruler));
                    mPopup.setBackgroundDrawable(null);
                    mPopup.setOutsideTouchable(true);
                    mPopup.setFocusable(true);
                    mPopup.setElevation(10);

                    // Mirrors the row case: x moves right by n cells and y sits one cell below the
                    // grid's top. With size 60, margin 10, number 3 and height 800, x is 210 and y
                    // is -(800 - 70) = -730.
                    offset_x = (mTextileView.getGridSize() + mTextileView.getGridMargin()) * ruler.getNumber();
                    offset_y = mTextileView.getGridSize() + mTextileView.getGridMargin();
                    mPopup.showAsDropDown(mTextileView,
                            offset_x,
                            -(mTextileView.getHeight() - offset_y));
                }
            }
        });
        // A tap outside the cells and rulers opens the general popup for base colors, the preview
        // switch and color reset.
        mTextileView.setOnBlankTouchListener(new MatrixGridView.OnBlankTouchListener() {
            @Override
            public void onBlankTouchDown(MotionEvent event) {}

            @Override
            public void onBlankTouchMove(MotionEvent event) {}

            @Override
            public void onBlankTouchUp(MotionEvent event) {
                if(mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
                mPopup = new PopupWindow(mContext);
                mPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopup.setContentView(createTextileBlankPopupContent());
                mPopup.setBackgroundDrawable(null);
                mPopup.setOutsideTouchable(true);
                mPopup.setFocusable(true);
                mPopup.setElevation(10);

                // Both offsets are one cell, so the popup appears one cell in from the grid's
                // top-left corner.
                int offset_x = mTextileView.getGridSize() + mTextileView.getGridMargin();
                int offset_y = mTextileView.getGridSize() + mTextileView.getGridMargin();
                mPopup.showAsDropDown(mTextileView,
                        offset_x,
                        -(mTextileView.getHeight() - offset_y));
            }
        });
        step_row.addView(mTextileView);

        mPedalView = new MatrixGridView(mContext);
        mPedalView.setMatrix(mTextile.getPedal().getMatrix());
        mPedalView.setOnGridTouchListener(new MatrixGridView.OnGridTouchListener() {
            @Override
            public void onGridTouchDown(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchMove(MotionEvent event, GridMatrix.Position position) {}

            @Override
            public void onGridTouchUp(MotionEvent event, GridMatrix.Position position) {
                mTextile.togglePedal(position);
                mTextileView.invalidate();
            }
        });
        step_row.addView(mPedalView);

        // Runs last because it sizes all four grids created above.
        setZoom();
    }

    /**
     * Maps the zoom level to cell size d and margin m for all four grids: 1 gives 40 and 5, 2
     * gives 60 and 10, 3 gives 90 and 10, and any other value falls back to the level 2 sizes. The
     * result of setGridSize takes setGridMargin, so each line chains both calls.
     */
    private void setZoom() {
        int zoom = mTextile.getZoom();
        int d, m;
        switch(zoom) {
            case 1:
                d = 40;
                m = 5;
                break;
            case 2:
                d = 60;
                m = 10;
                break;
            case 3:
                d = 90;
                m = 10;
                break;
            default:
                d = 60;
                m = 10;
                break;

        }

        mHeddleView.setGridSize(d).setGridMargin(m);
        mTiupView.setGridSize(d).setGridMargin(m);
        mTextileView.setGridSize(d).setGridMargin(m);
        mPedalView.setGridSize(d).setGridMargin(m);
    }

    /**
     * Builds the column ruler popup, which shows the ruler's number; its picker button asks the
     * host to open a color picker for that column.
     */
    public View createTextileColPopupContent(final GridMatrix.Ruler ruler) {
        final View view = getLayoutInflater().inflate(R.layout.popup_edit_textile_col_ruler, null);

        int number = ruler.getNumber();
        TextView tv_num = view.findViewById(R.id.tv_row_number);

        tv_num.setText(String.valueOf(number));

        view.findViewById(R.id.btn_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Ruler numbers start at 1 while color indices start at 0, so ruler 1 maps to
                    // index 0.
                    int index = ruler.getNumber() - 1;
                    Integer color = mTextile.getColColor(index);
                    mListener.onOpenColorPicker(TEXTILE_HOLIZONTAL, index, color);
                }
                // The popup closes whether or not a listener was there to receive the request.
                mPopup.dismiss();
                mPopup = null;
            }
        });

        return view;
    }

    /**
     * Builds the row ruler popup: the same label and picker as the column popup, plus a delete
     * button that removes that step from the textile.
     */
    public View createTextileRowPopupContent(final GridMatrix.Ruler ruler) {
        final View view = getLayoutInflater().inflate(R.layout.popup_edit_textile_row_ruler, null);

        int number = ruler.getNumber();
        TextView tv_num = view.findViewById(R.id.tv_row_number);

        tv_num.setText(String.valueOf(number));

        view.findViewById(R.id.btn_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    int index = ruler.getNumber() - 1;
                    Integer color = mTextile.getRowColor(index);
                    mListener.onOpenColorPicker(TEXTILE_VERTICAL, index, color);
                }
                mPopup.dismiss();
                mPopup = null;
            }
        });

        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the step at the ruler's 0-based index, then redraws the textile and
                // pedal grids; the heddle and tie-up grids are not invalidated here.
                mTextile.removeStep(ruler.getNumber() - 1);
                mTextileView.invalidate();
                mPedalView.invalidate();
                mPopup.dismiss();
                mPopup = null;
            }
        });

        return view;
    }

    /**
     * Builds the popup for taps on the blank area: pickers for the base column and row colors, a
     * preview switch and a color reset.
     */
    public View createTextileBlankPopupContent() {
        final View view = getLayoutInflater().inflate(R.layout.popup_edit_textile_blank, null);

        view.findViewById(R.id.btn_col_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    Integer color = mTextile.getColColors().getBase();
                    // Passes -1 as the index, unlike the 0-based indices from the ruler popups,
                    // together with the current base column color.
                    mListener.onOpenColorPicker(TEXTILE_HOLIZONTAL, -1, color);
                }
                mPopup.dismiss();
                mPopup = null;
            }
        });

        view.findViewById(R.id.btn_row_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    Integer color = mTextile.getRowColors().getBase();
                    mListener.onOpenColorPicker(TEXTILE_VERTICAL, -1, color);
                }
                mPopup.dismiss();
                mPopup = null;
            }
        });

        Button btn = view.findViewById(R.id.btn_color_preview);
        // The label offers the opposite of the current state: with preview on, the button is
        // labelled to turn it off.
        if(show_preview) {
            btn.setText(R.string.btn_color_preview_no);
        } else {
            btn.setText(R.string.btn_color_preview_yes);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_preview = ! show_preview;
                // Rebuilds the grids so the new textile grid is created with the new show_preview
                // value.
                viewUpdate();
                mPopup.dismiss();
                mPopup = null;
            }
        });

        view.findViewById(R.id.btn_color_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset itself is done by the host; the fragment only forwards the request.
                if(mListener != null) {
                    mListener.onColorReset();
                }
                mPopup.dismiss();
                mPopup = null;
            }
        });

        return view;
    }

    /**
     * Callbacks the host activity must implement; the fragment forwards user requests through them
     * and receives no result. onOpenColorPicker gets a direction (TEXTILE_HOLIZONTAL or
     * TEXTILE_VERTICAL), a 0-based index or -1 for the base color, and the current color.
     */
    public interface onWeaveInteractionListener {
        void onCloseEditor();
        void onNoSave();
        void onSaveTextile();
        void onDeleteTextile();
        void onCreatePDF();
        void onOpenColorPicker(int direction, int number, int color);
        void onOpenConfig();
        void onReOpen();
        void onColorReset();
    }
}
