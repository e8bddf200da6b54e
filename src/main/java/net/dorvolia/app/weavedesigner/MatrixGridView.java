/*
 * Draws a GridMatrix as a grid of square cells and sizes itself from the matrix in onMeasure.
 * Optional number strips run along the top and left, and optional color-label marks can be drawn
 * too. A set cell is filled from the column ColorList and an unset cell from the row ColorList,
 * unless preview is off. A touch is mapped to a cell by getPosition, or else to a strip by
 * getRuler, or else counted as blank, and then passed to the matching listener. getBitmap and
 * getThumbnail render the same drawing offscreen, and with no matrix set onDraw draws nothing.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import net.dorvolia.app.weavedesigner.objects.ColorList;
import net.dorvolia.app.weavedesigner.objects.GridMatrix;

/**
 * Every cell and strip takes one pitch of grid_size + grid_margin. The first cell starts one
 * margin in from the edge, and each shown number strip adds one pitch before the cells.
 */
public class MatrixGridView extends View {
    private final static String TAG = "MatrixGridView";

    private GridMatrix matrix;

    /**
     * Cell side and gap in pixels; with 60 and 10, each row or column takes 70 px.
     */
    private int grid_size = 60;
    private int grid_margin = 10;
    private int grid_off_color = getResources().getColor(R.color.gridDisable);

    /**
     * These keep the resource colors and no setter changes them; onDraw uses them instead of the
     * row and column colors when preview is off.
     */
    private int grid_off_origin = getResources().getColor(R.color.gridDisable);
    private int grid_on_color = getResources().getColor(R.color.gridActive);
    private int grid_on_origin = getResources().getColor(R.color.gridActive);
    private int bg_color = getResources().getColor(R.color.gridBackground);
    private int grid_number_color = getResources().getColor(R.color.gridNumber);
    /**
     * Per-column and per-row palettes; when one is null, onDraw falls back to grid_on_color or
     * grid_off_color.
     */
    private ColorList col_colors;
    private ColorList row_colors;
    private boolean show_color_label = false;
    private boolean show_preview = true;
    private boolean show_col_no = true;
    private boolean show_row_no = true;

    public MatrixGridView(Context context) {
        super(context);
    }

    public MatrixGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MatrixGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MatrixGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the matrix, with no new layout or redraw requested; it takes effect at the next
     * measure and draw.
     */
    public void setMatrix(GridMatrix matrix) {
        this.matrix = matrix;
    }

    public MatrixGridView setBackground(int color) {
        bg_color = color;
        return this;
    }

    public MatrixGridView setGridSize(int size) {
        grid_size = size;
        return this;
    }

    public MatrixGridView setGridMargin(int margin) {
        grid_margin = margin;
        return this;
    }

    /**
     * Also copies the list's base color into grid_off_color, the fallback for unset cells and for
     * the top corner mark. A null list throws here, since getBase is called on it.
     */
    public MatrixGridView setColColors(ColorList colors) {
        col_colors = colors;
        setGridOffColor(col_colors.getBase());
        return this;
    }

    /**
     * Also copies the list's base color into grid_on_color, the fallback for set cells and for the
     * left corner mark; a null list throws.
     */
    public MatrixGridView setRowColors(ColorList colors) {
        row_colors = colors;
        setGridOnColor(row_colors.getBase());
        return this;
    }

    public MatrixGridView setGridOffColor(int color) {
        grid_off_color = color;
        return this;
    }

    public MatrixGridView setGridOnColor(int color) {
        grid_on_color = color;
        return this;
    }

    public MatrixGridView setShowColorLabel(Boolean flag) {
        show_color_label = flag;
        return this;
    }

    public MatrixGridView setShowPreview(Boolean flag) {
        show_preview = flag;
        return this;
    }

    /**
     * One flag drives both number strips; there is no setter for them separately.
     */
    public MatrixGridView setShowNumber(Boolean flag) {
        show_col_no = flag;
        show_row_no = flag;
        return this;
    }

    public int getGridSize() {
        return grid_size;
    }

    public int getGridMargin() {
        return grid_margin;
    }

    public boolean isShowColorLabel() {
        return show_color_label;
    }

    public boolean isShowPreview() {
        return show_preview;
    }

    public boolean isShowColNo() {
        return show_col_no;
    }

    public boolean isShowRowNo() {
        return show_row_no;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (matrix != null) {
            // Size is one leading margin plus one pitch per row, and the column-number strip adds
            // a pitch. With size 60, margin 10 and 4 rows that is 10 + 280 = 290, or 360 with the
            // strip.
            int height = grid_margin + (grid_size + grid_margin) * matrix.getRows();
            int width = grid_margin + (grid_size + grid_margin) * matrix.getCols();
            if (show_col_no) height += grid_size + grid_margin;
            if (show_row_no) width += grid_size + grid_margin;
            // Replaces what super.onMeasure chose and ignores the parent's specs; without a matrix
            // the base measurement stands.
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (matrix == null) {
            return;
        }
        canvas.drawColor(bg_color);

        int size = grid_size + grid_margin;
        int color;

        // rect is the first cell's square, moved by whole pitches as drawing goes on instead of
        // being rebuilt for each cell.
        Rect rect = new Rect(grid_margin, grid_margin, grid_size + grid_margin, grid_size + grid_margin);
        Rect ruler = null;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        Paint number = new Paint();
        number.setStyle(Paint.Style.FILL_AND_STROKE);
        // Number text is 40% of the cell side, so 24 px for a 60 px cell.
        number.setTextSize((int) Math.round(grid_size * 0.4));

        number.setColor(grid_number_color);
        number.setAntiAlias(true);
        Paint.FontMetrics textFm = number.getFontMetrics();
        // Baseline offset that centres the font box inside a grid_size box. In font metrics top is
        // negative and bottom is positive, so subtracting this from the box's bottom edge gives
        // the baseline.
        float drawTextVerticalOffset = (float) ((grid_size - (textFm.bottom - textFm.top)) * 0.5 + textFm.bottom);

        Paint ruler_paint = null;
        if (show_color_label) {
            ruler_paint = new Paint();
            ruler_paint.setStyle(Paint.Style.FILL_AND_STROKE);
            ruler_paint.setStrokeWidth(0);

            // Label marks are margin-sized squares at the very top, each centered over its
            // column's cells. With size 60 and margin 10 the first spans x 35 to 45 around the
            // cell centre at 40, and each next one is 70 px on.
            ruler = new Rect(0, 0, grid_margin, grid_margin);
            ruler.offsetTo((int) (grid_margin * 0.5 + grid_size * 0.5), 0);

            // tri_a is a quarter cell and eff_mar is half a pitch. With the defaults both corner
            // triangles are centered 35 px in and are 15 px deep.
            int tri_a = (int) (grid_size * 0.25);
            int eff_mar = (int) (size * 0.5);

            if (show_row_no) {
                // Skip the row-number column so the marks line up over the cells.
                ruler.offset(size, 0);
            }
            for (int i = 0; i < matrix.getCols(); i++) {
                color = grid_on_color;
                if (col_colors != null) {
                    color = col_colors.getColor(i);
                }
                ruler_paint.setColor(color);
                canvas.drawRect(ruler, ruler_paint);
                ruler.offset(size, 0);
            }
            // Moved to the left edge for the per-row marks drawn in the row loop, centered on the
            // first row of cells.
            ruler.offsetTo(0, (int) (grid_margin * 0.5 + grid_size * 0.5));

            // A downward triangle on the corner's top edge, then a rightward one on its left edge;
            // each is drawn once and not per column.
            Path path = new Path();
            path.moveTo(eff_mar - tri_a, 0);
            path.lineTo(eff_mar + tri_a, 0);
            path.lineTo(eff_mar, tri_a);
            path.close();
            ruler_paint.setColor(grid_off_color);
            canvas.drawPath(path, ruler_paint);

            path.reset();
            path.moveTo(0, eff_mar - tri_a);
            path.lineTo(0, eff_mar + tri_a);
            path.lineTo(tri_a, eff_mar);
            path.close();
            ruler_paint.setColor(grid_on_color);
            canvas.drawPath(path, ruler_paint);
        }

        if (show_col_no) {
            String text;
            int text_pos_x = grid_margin;
            int col_no = 0;
            float text_width;
            // All column numbers share one baseline, centered in the top strip whose cell box ends
            // one pitch down.
            float text_pos_y = size - drawTextVerticalOffset;

            if (show_row_no) {
                text_pos_x += size;
            }

            for (int i = 0; i < matrix.getCols(); i++) {
                col_no = i + 1;
                text = String.valueOf(col_no);
                text_width = number.measureText(text);
                canvas.drawText(text, (float) (text_pos_x + (grid_size - text_width) * 0.5), text_pos_y, number);
                text_pos_x += size;
            }
            // Push the cells and row marks down below the number strip.
            rect.offset(0, size);
            if (ruler != null) ruler.offset(0, size);
        }

        // Cells shift right past the row-number strip, while the row marks stay at x 0.
        if (show_row_no) {
            rect.offset(size, 0);
        }

        for (int row = 0; row < matrix.getRows(); row++) {
            List<Boolean> cols = matrix.getConditions(row);

            if (ruler != null) {
                color = grid_off_color;
                if (row_colors != null) {
                    color = row_colors.getColor(row);
                }
                ruler_paint.setColor(color);
                canvas.drawRect(ruler, ruler_paint);
                ruler.offset(0, size);
            }

            if (show_row_no) {
                int row_no = row + 1;
                String text = String.valueOf(row_no);
                float text_width = number.measureText(text);
                // The baseline for row n is n pitches down less the centering offset, plus one
                // pitch when the column strip is shown. For row 1 with the defaults that is 70
                // minus the offset, plus 70 more with the strip.
                float text_pos_y = row_no * size - drawTextVerticalOffset;
                if (show_col_no) text_pos_y += size;
                canvas.drawText(text, (float) (grid_margin + (grid_size - text_width) * 0.5), text_pos_y, number);
            }

            // A set cell takes its column's color and an unset cell its row's color. With preview
            // off, both are replaced by the fixed resource colors.
            for (int col = 0; col < cols.size(); col++) {
                if (cols.get(col)) {
                    color = grid_on_color;
                    if (col_colors != null) {
                        color = col_colors.getColor(col);
                    }
                    if (!show_preview) {
                        color = grid_on_origin;
                    }
                    paint.setColor(color);
                } else {
                    color = grid_off_color;
                    if (row_colors != null) {
                        color = row_colors.getColor(row);
                    }
                    if (!show_preview) {
                        color = grid_off_origin;
                    }
                    paint.setColor(color);
                }
                canvas.drawRect(rect, paint);
                rect.offset(size, 0);
            }
            // Move back to the first column by the same number of pitches just advanced, then step
            // down one row.
            rect.offset(-(cols.size() * size), size);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cell hits are tried first, and a point with no cell falls through to the strips and then
        // to blank. A point that maps to a cell past the matrix is consumed with no callback.
        int x = (int) event.getX();
        int y = (int) event.getY();
        GridMatrix.Position position = getPosition(x, y);
        if (position == null) {
            GridMatrix.Ruler ruler = getRuler(x, y);
            if (ruler != null) {
                triggerLineEvent(event, ruler);
            } else {
                triggerBlankEvent(event);
            }
            // Returning true for every event keeps the gesture's later MOVE and UP events coming
            // to this view.
            return true;
        } else if (position.getCol() > matrix.getCols() - 1) {
            return true;
        } else if (position.getRow() > matrix.getRows() - 1) {
            return true;
        }

        triggerGridEvent(event, position);
        // Only grid touches call invalidate here; the ruler and blank paths do not redraw.
        invalidate();
        return true;
    }

    private void triggerBlankEvent(MotionEvent event) {
        // Only DOWN, MOVE and UP are forwarded, so any other action value, such as CANCEL, is
        // dropped.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (blankTouchListener != null) {
                    blankTouchListener.onBlankTouchDown(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (blankTouchListener != null) {
                    blankTouchListener.onBlankTouchMove(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (blankTouchListener != null) {
                    blankTouchListener.onBlankTouchUp(event);
                }
                break;
            }
        }
    }

    /**
     * Same dispatch as triggerBlankEvent, passing on the strip that was hit.
     */
    private void triggerLineEvent(MotionEvent event, GridMatrix.Ruler ruler) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (rulerTouchListener != null) {
                    rulerTouchListener.onRulerTouchDown(event, ruler);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (rulerTouchListener != null) {
                    rulerTouchListener.onRulerTouchMove(event, ruler);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (rulerTouchListener != null) {
                    rulerTouchListener.onRulerTouchUp(event, ruler);
                }
                break;
            }
        }
    }

    /**
     * Same dispatch again, passing on a cell position that onTouchEvent has already checked
     * against the matrix bounds.
     */
    private void triggerGridEvent(MotionEvent event, GridMatrix.Position position) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (gridTouchListener != null) {
                    gridTouchListener.onGridTouchDown(event, position);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (gridTouchListener != null) {
                    gridTouchListener.onGridTouchMove(event, position);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (gridTouchListener != null) {
                    gridTouchListener.onGridTouchUp(event, position);
                }
                break;
            }
        }
    }

    private GridMatrix.Ruler getRuler(int fx, int fy) {
        double k;
        // With neither strip shown there is no ruler area.
        if (!show_row_no && !show_col_no) {
            return null;
        } else {
            double x = 0;
            double y = 0;
            if (show_row_no) {
                // x and y mark the far edges of the left and top strips, or stay 0 when a strip is
                // hidden.
                x = grid_margin + grid_size;
            }
            if (show_col_no) {
                y = grid_margin + grid_size;
            }
            // only the number strips along the top and left edges count as rulers
            if ((fx > x && fy > y) || (fx < x && fy < y)) {
                return null;
            }
        }

        int size = grid_size + grid_margin;
        double i;
        boolean row = false;
        // A point right of the left strip is read as a column ruler along x, and anything else as
        // a row ruler along y. With only the column strip shown, every positive x counts as a
        // column.
        if (fx > (show_row_no ? grid_margin + grid_size : 0)) {
            k = fx - grid_margin * 0.5;
            row = false;
            // Same half-margin shift as getPosition: with the defaults, x 100 gives (100 - 5) / 70
            // = 1.36, so the index is 1.
            i = Math.floor(k / size);
        } else {
            k = fy - grid_margin * 0.5;
            row = true;
            i = Math.floor(k / size);
        }
        int index = (int) i;
        // The index counts pitches from the view edge, so pitch 0 gives no ruler; it holds the
        // strip or corner when those are shown.
        if (index <= 0) {
            return null;
        }

        return new GridMatrix.Ruler(row, index);
    }

    /**
     * Maps a touch point to a cell. Half a margin is subtracted first, so each cell's hit area
     * reaches half a margin past both sides of its square. With grid_size 60 and margin 10 the
     * pitch is 70, and x from 5 to 74 gives index 0.
     */
    private GridMatrix.Position getPosition(int fx, int fy) {
        int size = grid_size + grid_margin;
        double k, l;

        k = fx - grid_margin * 0.5;
        l = fy - grid_margin * 0.5;
        if (k < 0 || l < 0) {
            return null;
        }

        int col = (int) Math.floor(k / size);
        int row = (int) Math.floor(l / size);
        // Each shown strip takes the first pitch, so the indices move back by one. With both
        // strips, (100, 100) is row 0, col 0, while a touch inside a strip becomes -1 and returns
        // null so onTouchEvent tries getRuler.
        if (show_row_no) col--;
        if (show_col_no) row--;
        if (row < 0 || col < 0) {
            return null;
        }
        return new GridMatrix.Position(row, col);
    }

    /**
     * Each listener may be null, and the trigger methods then drop the event.
     */
    private OnBlankTouchListener blankTouchListener;
    private OnRulerTouchListener rulerTouchListener;
    private OnGridTouchListener gridTouchListener;

    /**
     * Gets touches that hit neither a cell nor a strip.
     */
    interface OnBlankTouchListener {
        void onBlankTouchDown(MotionEvent event);

        void onBlankTouchMove(MotionEvent event);

        void onBlankTouchUp(MotionEvent event);
    }

    /**
     * Gets the strip hit worked out by getRuler.
     */
    interface OnRulerTouchListener {
        void onRulerTouchDown(MotionEvent event, GridMatrix.Ruler ruler);

        void onRulerTouchMove(MotionEvent event, GridMatrix.Ruler ruler);

        void onRulerTouchUp(MotionEvent event, GridMatrix.Ruler ruler);
    }

    /**
     * Gets only cell positions inside the matrix.
     */
    interface OnGridTouchListener {
        void onGridTouchDown(MotionEvent event, GridMatrix.Position position);

        void onGridTouchMove(MotionEvent event, GridMatrix.Position position);

        void onGridTouchUp(MotionEvent event, GridMatrix.Position position);
    }

    public void setOnBlankTouchListener(OnBlankTouchListener listener) {
        blankTouchListener = listener;
    }

    public void setOnRulerTouchListener(OnRulerTouchListener listener) {
        rulerTouchListener = listener;
    }

    public void setOnGridTouchListener(OnGridTouchListener listener) {
        gridTouchListener = listener;
    }

    /**
     * An unmeasured view is measured unbounded and laid out at the origin so it can be drawn
     * offscreen. A measured view is drawn at its measured width and height.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap;
        if (getMeasuredHeight() <= 0) {
            // UNSPECIFIED specs let onMeasure use its size from the matrix with no parent limit.
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            layout(0, 0, w, h);
            draw(c);
        } else {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(c);
        }
        return bitmap;
    }

    public Bitmap getThumbnail() {
        // The default longest side is 64 px.
        return getThumbnail(64);
    }

    public Bitmap getThumbnail(double size) {
        Bitmap bitmap = getBitmap();
        // The scale factor is the target size over the longer side. A 360 x 290 bitmap with 64
        // gives 0.178, so 64 x 51 after truncation.
        size /= bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap ret = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * size), (int) (bitmap.getHeight() * size), true);

        return ret;
    }
}
