/*
 * Models a weaving draft as three editable grids (heddle, pedal and tieup) plus a cloth grid
 * derived from them, together with per-column and per-row colors and save metadata. Cloth cell
 * (row i, column c) is on when some pedal pressed in step i is tied to a heddle threaded at column
 * c. Edits through on, off and the toggle methods change only the heddle, tieup and pedal grids,
 * and weave then rebuilds every cloth row. The heddle and pedal objects are shared with the tieup,
 * so the resize methods must keep the cloth grid, color lists and tieup matrix sized to them.
 * toHashMap and toStoreData flatten everything but the cloth grid, and getInstance(StoreData)
 * restores the grids and weaves again.
 */
package net.dorvolia.app.weavedesigner.objects;

import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Textile class.
 *
 */
public class Textile implements Serializable {

    /**
     * Tag used for the debug log lines that on() writes for each branch it takes.
     */
    private static final String TAG = "Textile";

    /**
     * The heddle and pedal fields below are the instances this tieup returns, so a change made
     * through either path is seen by both.
     */
    private Tieup tieup;
    private Heddle heddle;
    private Pedal pedal;
    /**
     * Derived cloth grid: on and off never write it directly, and weave overwrites each row. Its
     * columns follow the heddle width and its rows follow the pedal step count.
     */
    private GridMatrix matrix;

    /**
     * One color per cloth column; row_colors holds one per pedal step. Both also carry a base
     * color.
     */
    private ColorList col_colors;
    private ColorList row_colors;

    private String store_id;
    private String title;
    private int zoom;
    private Long created;
    private Long modified;

    /**
     * Class initializer for the textile.
     *
     */
    public Textile(Tieup tieup) {
        // Heddle and pedal must be read from the tieup before initMatrix and initColors run,
        // because both size themselves from those objects.
        this.zoom = 2;
        this.tieup = tieup;
        this.heddle = this.tieup.getHeddle();
        this.pedal = this.tieup.getPedal();
        // Both timestamps start at -1 until a caller or getInstance(StoreData) sets them.
        this.created = this.modified = -1L;
        this.title = "";
        this.store_id = "";
        this.initMatrix();
        this.initColors();

    }

    /**
     * Get an instance of the textile.
     *
     */
    public static Textile getInstance(Tieup tieup) {
        return new Textile(tieup);
    }

    /**
     * Get an instance of the textile.
     *
     */
    public static Textile getInstance(int width, int h_count, int p_count, int p_step) {
        // Builds a fresh heddle and pedal from the given sizes and a tieup that joins them, so all
        // three grids share one pair of objects.
        return getInstance(Tieup.getInstance(Heddle.getInstance(width, h_count), Pedal.getInstance(p_count, p_step)));
    }

    /**
     * Get an instance of the textile.
     *
     */
    public static Textile getInstance(StoreData data) {
        // Dimensions are applied first, so every grid exists at the stored size before its
        // contents are loaded into it.
        Textile textile = Textile.getInstance(
                data.getHeddle_width(), data.getHeddle_count(),
                data.getPedal_count(), data.getPedal_step()
        );

        textile.setStoreId(data.getStore_id());
        textile.setTitle(data.getTitle());
        textile.setZoom(data.getZoom());
        textile.setCreated(data.getCreated());
        textile.setModified(data.getModified());

        // Grid contents come back from the strings that toHashMap produced with each matrix's
        // toString.
        textile.getHeddle().getMatrix().setMatrix(data.getHeddle_matrix());
        textile.getPedal().getMatrix().setMatrix(data.getPedal_matrix());
        textile.getTieup().getMatrix().setMatrix(data.getTieup_matrix());

        // The base color is set before the per-entry list, for columns and for rows.
        textile.getColColors().setBase(data.getCol_base());
        textile.getColColors().setColors(data.getCol_colors());
        textile.getRowColors().setBase(data.getRow_base());
        textile.getRowColors().setColors(data.getRow_colors());
        // The cloth grid is never stored, so it is recomputed here from the three restored grids.
        textile.weave();

        return textile;
    }

    /**
     * Get the store_id.
     *
     */
    public String getStoreId() {
        return this.store_id;
    }

    /**
     * Get the title.
     *
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Get the textile zoom factor.
     *
     */
    public int getZoom() {
        return this.zoom;
    }

    /**
     * Get the created time.
     *
     */
    public Long getCreated() {
        return this.created;
    }

    /**
     * Get the modified time.
     *
     */
    public Long getModified() {
        return this.modified;
    }

    /**
     * Get a Tieup object.
     *
     */
    public Tieup getTieup() {
        return this.tieup;
    }

    /**
     * Get a heddle object.
     *
     */
    public Heddle getHeddle() {
        return this.heddle;
    }

    /**
     * Get a pedal object.
     *
     */
    public Pedal getPedal() {
        return this.pedal;
    }

    /**
     * Get the textile matrix.
     *
     */
    public GridMatrix getMatrix() {
        return this.matrix;
    }

    public ColorList getRowColors() {
        return this.row_colors;
    }

    public ColorList getColColors() {
        return this.col_colors;
    }

    public int getColColor(int col) {
        return this.col_colors.getColor(col);
    }

    public int getRowColor(int row) {
        return this.row_colors.getColor(row);
    }

    /**
     * Initialize the textile matrix.
     *
     */
    private void initMatrix() {
        // Sized from the heddle width and the pedal step count, the same values that
        // setHeddleWidth, addStep and removeStep change later.
        this.matrix = new GridMatrix(this.heddle.getWidth(), this.pedal.getSteps());
    }

    /**
     * Initialize the col and row colors.
     *
     */
    public void initColors() {
        // Gray is the default for every column and white for every step. Calling this again
        // discards any colors already set.
        this.col_colors = new ColorList(Color.GRAY, this.heddle.getWidth());
        this.row_colors = new ColorList(Color.WHITE, this.pedal.getSteps());
    }

    /**
     * Set the store_id.
     *
     */
    public Textile setStoreId(String id) {
        this.store_id = id;
        return this;
    }

    /**
     * Set the title.
     *
     */
    public Textile setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the textile zoom factor.
     *
     */
    public Textile setZoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    /**
     * Set the created.
     *
     */
    public Textile setCreated(Long created) {
        this.created = created;
        return this;
    }

    /**
     * Set the modified.
     *
     */
    public Textile setModified(Long modified) {
        this.modified = modified;
        return this;
    }

    /**
     * Change the heddle width (the number of textile matrix cols).
     *
     */
    public Textile setHeddleWidth(int width) {
        // Heddle, cloth columns and column colors are resized together so that column indexes stay
        // aligned. No reweave happens here.
        this.heddle.changeWidth(width);
        this.matrix.changeCols(width);
        this.col_colors.setSize(width);
        return this;
    }

    /**
     * Change the heddle count (the number of tieup matrix rows).
     *
     */
    public Textile setHeddleCount(int count) {
        // tieup.update resizes the tieup rows to the heddle count and its columns to the pedal
        // count. The cloth is not rewoven.
        this.heddle.changeCount(count);
        this.tieup.update();
        return this;
    }

    /**
     * Change the pedal count (the number of tieup matrix cols).
     *
     */
    public Textile setPedalCount(int count) {
        this.pedal.changeCount(count);
        this.tieup.update();
        return this;
    }

    /**
     * Add alternative step.
     *
     */
    public void addStep() {
        // The step is appended to the cloth, the pedal grid and the row colors at once, so row i
        // means the same step in all three.
        this.matrix.addRow(false);
        this.pedal.addStep();
        this.row_colors.add();
    }

    /**
     * Remove alternative step.
     *
     */
    public void removeStep(int row) {
        // The same index is removed from all three lists, which keeps the later steps aligned.
        this.matrix.removeRow(row);
        this.pedal.removeStep(row);
        this.row_colors.remove(row);
    }

    /**
     * Turn on a textile matrix position.
     *
     */
    public void on(int row, int col) {
        // A value above -1 is taken as the heddle threaded at this column. The branches below make
        // the cell come out on by pressing, tying or threading, depending on what already exists.
        int heddle = this.heddle.getActiveHeddle(col);

        // 縦糸が通った綜絖に紐づいているペダルを踏む。
        if (heddle > -1) {

            // The column is threaded. getTieupPedals scans the tieup columns in ascending order,
            // so get(0) below is the lowest-numbered pedal tied to this heddle.
            List<Integer> tieup_pedals = this.tieup.getTieupPedals(heddle);
            if (tieup_pedals.size() > 0) {
                Log.d(TAG, "01:縦糸が通った綜絖に紐づいている、ペダルを踏む");
                this.togglePedal(new GridMatrix.Position(row, tieup_pedals.get(0)), false);
            }

            // 縦糸が通った綜絖に紐づいているペダルが一本もない場合
            // 縦糸が通った綜絖と、最もタイアップが少ないペダルとを紐づけて、そのペダルを踏ませる
            else {
                Log.d(TAG, "02:綜絖をタイアップの少ないペダルと紐づけて踏む");
                // The heddle has no tied pedal, so its tieup row is all off, and the toggle below
                // ties it to the pedal that getLowRatePedal picks.
                int pedal = this.tieup.getLowRatePedal();
                this.toggleTieup(new GridMatrix.Position(heddle, pedal), false);
                // That pedal may already be pressed in this row, and must stay pressed.
                this.pedal.on(row, pedal);
            }

        } else {
            // The column is unthreaded, so the choice depends on which pedals this step already
            // presses.
            List<Integer> active_pedals = this.pedal.getActivePedals(row);

            // 踏まれているペダルが紐づいている綜絖に、縦糸を通す
            if (active_pedals.size() > 0) {
                List<Integer> tieup_heddles = this.tieup.getTieupHeddles(active_pedals.get(0));

                // ペダルに紐づいた綜絖に縦糸を通す
                if (tieup_heddles.size() > 0) {
                    Log.d(TAG, "03:踏まれているペダルに紐づけられた綜絖に縦糸を通す");
                    // The first pressed pedal already has a tied heddle. Threading the column on
                    // that heddle is enough for weave to lift this cell.
                    this.toggleHeddle(new GridMatrix.Position(tieup_heddles.get(0), col), false);
                }

                // ペダルに紐づいた綜絖が無い場合
                // 縦糸の少ない綜絖を選択して、縦糸を通し、タイアップを付けてペダルと紐づける
                else {
                    Log.d(TAG, "04:縦糸の少ない綜絖に縦糸を通し、踏まれているペダルにタイアップ");
                    // The pressed pedal has no heddle. The heddle getLowRateHeddle returns is
                    // threaded here and then tied to that pedal.
                    int heddle2 = this.heddle.getLowRateHeddle();
                    this.toggleHeddle(new GridMatrix.Position(heddle2, col), false);
                    // The pedal's tieup column was empty, so this cell was off and the toggle ties
                    // it.
                    this.toggleTieup(new GridMatrix.Position(heddle2, active_pedals.get(0)), false);
                }
            }

            // 踏まれているペダルがない場合
            // 縦糸の少ない綜絖に縦糸を通し、ペダルを踏ませる
            else {
                // Nothing is pressed in this step and the column is unthreaded, so a heddle is
                // chosen first and a pedal is found from its ties.
                int heddle2 = this.heddle.getLowRateHeddle();
                List<Integer> tieup_pedals = this.tieup.getTieupPedals(heddle2);

                // 綜絖に紐づいたペダルがある場合
                if (tieup_pedals.size() > 0) {
                    Log.d(TAG, "05:縦糸の少ない綜絖に縦糸を通し、ペダルを踏む");
                    this.toggleHeddle(new GridMatrix.Position(heddle2, col), false);
                    // No pedal was pressed in this step, so the toggle presses this one.
                    this.togglePedal(new GridMatrix.Position(row, tieup_pedals.get(0)), false);
                }

                // 綜絖に紐づいたペダルが無い場合
                // 綜絖に縦糸を通し、最もタイアップが少ないペダルと紐づけて、ペダルを踏ませる。
                else {
                    Log.d(TAG, "06:縦糸の少ない綜絖に縦糸を通し、綜絖をタイアップの少ないペダルと紐づけて踏む");
                    // getLowRatePedal returns the first pedal with the fewest ties. For example,
                    // tie counts [2, 0, 0] give pedal 1. The tieup cell and the step's pedal cell
                    // were both off, so each toggle turns its cell on.
                    int pedal = this.tieup.getLowRatePedal();
                    this.toggleHeddle(new GridMatrix.Position(heddle2, col), false);
                    this.toggleTieup(new GridMatrix.Position(heddle2, pedal), false);
                    this.togglePedal(new GridMatrix.Position(row, pedal), false);
                }
            }
        }

        // Every toggle above passed false, so the grids change without intermediate redraws and
        // the cloth is woven once here.
        this.weave();
    }

    /**
     * Turn off a textile matrix position.
     *
     */
    public void off(int row, int col) {
        // Only pedals are released; threading and tieup are left as they are. If the column has no
        // heddle, nothing changes except the reweave.
        int heddle = this.heddle.getActiveHeddle(col);

        if (heddle > -1) {
            List<Integer> tieup_pedals = this.tieup.getTieupPedals(heddle);

            if (tieup_pedals.size() > 0) {
                for (int i = 0; i < tieup_pedals.size(); i++) {
                    // Every pedal tied to the heddle is released in this step. Other columns in
                    // this row that depend on those pedals also go off after weave.
                    this.pedal.off(row, tieup_pedals.get(i));
                }
            }
        }

        this.weave();
    }

    /**
     * Set value a textile matrix position.
     *
     */
    public void set(int row, int col, boolean value) {
        // Indexes at or past the cloth size are ignored without error.
        if (row >= this.matrix.getRows()) {
            return;
        } else if (col >= this.matrix.getCols()) {
            return;
        }

        if (value) {
            this.on(row, col);
        } else {
            this.off(row, col);
        }
    }

    /**
     * Toggle a textile matrix position.
     *
     */
    public void toggle(int row, int col) {
        // The flip is based on the stored cloth state, so weave must have run since the last grid
        // edit for the toggle to go the intended way.
        this.set(row, col, !this.matrix.getCondition(row, col));
    }

    /**
     * Toggle a textile matrix position.
     *
     */
    public void toggle(GridMatrix.Position position) {
        this.toggle(position.getRow(), position.getCol());
    }

    /**
     * Toggle a heddle matrix position.
     *
     */
    public void toggleHeddle(GridMatrix.Position position, boolean reflection) {
        // Passing false lets a caller make several grid edits and weave once, as on() does.
        this.heddle.toggle(position.getRow(), position.getCol());
        if (reflection) {
            this.weave();
        }
    }

    /**
     * Toggle a heddle matrix position.
     *
     */
    public void toggleHeddle(GridMatrix.Position position) {
        this.toggleHeddle(position, true);
    }

    /**
     * Toggle a tieup matrix position.
     *
     */
    public void toggleTieup(GridMatrix.Position position, boolean reflection) {
        this.tieup.toggle(position.getRow(), position.getCol());
        if (reflection) {
            this.weave();
        }
    }

    /**
     * Toggle a tieup matrix position.
     *
     */
    public void toggleTieup(GridMatrix.Position position) {
        this.toggleTieup(position, true);
    }

    /**
     * Toggle a pedal matrix position.
     *
     */
    public void togglePedal(GridMatrix.Position position, boolean reflection) {
        this.pedal.toggle(position.getRow(), position.getCol());
        if (reflection) {
            this.weave();
        }
    }

    /**
     * Toggle a pedal matrix position.
     *
     */
    public void togglePedal(GridMatrix.Position position) {
        this.togglePedal(position, true);
    }

    /**
     * Weave textile.
     *
     */
    public void weave() {
        // Each row is rebuilt from scratch, at a cost of about rows × heddles × (pedals + columns)
        // lookups.
        for (int i = 0; i < this.matrix.getRows(); i++) {
            this.matrix.setConditions(i, stepTextileCondition(i));
        }
    }

    /**
     * Step heddle condition.
     *
     */
    public List<Boolean> stepHeddleCondition(int i) {
        List<Boolean> pedal_step;

        // Null is returned when the pedal grid has no row i.
        if ((pedal_step = this.pedal.getMatrix().getConditions(i)) == null) {
            return null;
        }

        // ステップでの紐づけられた綜絖のセット・オンオフ状態
        List<Boolean> heddle_step = new ArrayList<Boolean>(Collections.nCopies(this.tieup.getMatrix().getRows(), false));

        // Heddle h is lifted in step i when any pedal pressed in that step is tied to h.
        for (int h = 0; h < heddle_step.size(); h++) {
            List<Boolean> tieup_heddle = this.tieup.getMatrix().getConditions(h);

            // Indexing pedal_step by tieup column relies on the pedal grid being at least as wide
            // as the tieup, which setPedalCount keeps by calling tieup.update.
            for (int p = 0; p < tieup_heddle.size(); p++) {
                // For example, if heddle 0 is tied to pedal 1 and step i presses pedal 1, then
                // heddle 0 is lifted.
                if (tieup_heddle.get(p) && pedal_step.get(p)) {
                    heddle_step.set(h, true);
                }
            }
        }

        return heddle_step;
    }

    /**
     * Textile that is one steps.
     *
     */
    public List<Boolean> stepTextileCondition(int i) {
        // Each cloth column is set when any lifted heddle is threaded at it. For example, if
        // heddle 0 is lifted and threaded at columns 0 and 4, the row is on at 0 and 4 only.
        List<Boolean> heddle_step = this.stepHeddleCondition(i);

        List<Boolean> textile_step = new ArrayList<Boolean>(Collections.nCopies(this.matrix.getCols(), false));
        for (int h = 0; h < heddle_step.size(); h++) {
            if (heddle_step.get(h)) {
                List<Boolean> heddle_line = this.heddle.getMatrix().getConditions(h);

                for (int c = 0; c < textile_step.size(); c++) {
                    if (heddle_line.get(c)) {
                        textile_step.set(c, true);
                    }
                }

            }
        }

        return textile_step;
    }

    /**
     * Set row colors.
     *
     */
    public void setRowColor(int i, int color) {
        // A negative index sets the row base color instead of one step's color.
        if (i < 0) {
            this.row_colors.setBase(color);
        } else {
            this.row_colors.setColor(i, color);
        }
    }

    /**
     * Set col colors.
     *
     */
    public void setColColor(int i, int color) {
        // As with rows, a negative index sets the column base color.
        if (i < 0) {
            this.col_colors.setBase(color);
        } else {
            this.col_colors.setColor(i, color);
        }
    }

    /**
     * getColorPallet.
     *
     */
    public List<Integer> getColorPallet() {
        // Column and row colors are merged, nulls dropped, duplicates removed, the rest sorted,
        // and both bases moved to the front. For example, colors [5, 3, 5, null] with column base
        // 3 and row base 7 become [3, 7, 5].
        List<Integer> colors = new ArrayList<Integer>();
        colors.addAll(this.col_colors.getColors());
        colors.addAll(this.row_colors.getColors());
        colors.removeAll(Collections.singleton(null));
        List<Integer> distColors = new ArrayList<Integer>(new HashSet<Integer>(colors));
        // The sort uses the signed int value, and colors with full alpha, such as Color.GRAY, are
        // negative.
        Collections.sort(distColors);

        if (distColors.contains(this.col_colors.getBase())) {
            distColors.remove(Integer.valueOf(this.col_colors.getBase()));
        }
        if (distColors.contains(this.row_colors.getBase())) {
            distColors.remove(Integer.valueOf(this.row_colors.getBase()));
        }

        // Index 0 always holds the column base and index 1 the row base. When the two bases are
        // equal, that color appears twice.
        distColors.add(0, this.col_colors.getBase());
        distColors.add(1, this.row_colors.getBase());

        return distColors;
    }

    /**
     * DataHash
     *
     */
    public Map<String, Object> toHashMap() {
        // The cloth grid is left out because getInstance(StoreData) rebuilds it with weave.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("title", this.title);
        map.put("store_id", this.store_id);
        map.put("zoom", this.zoom);
        map.put("created", this.created);
        map.put("modified", this.modified);

        map.put("heddle_width", this.heddle.getWidth());
        map.put("heddle_count", this.heddle.getCount());
        map.put("pedal_count", this.pedal.getCount());
        map.put("pedal_step", this.pedal.getSteps());

        // Matrices and color lists are stored as their toString output and are read back by
        // setMatrix and setColors.
        map.put("heddle_matrix", this.heddle.getMatrix().toString());
        map.put("pedal_matrix", this.pedal.getMatrix().toString());
        map.put("tieup_matrix", this.tieup.getMatrix().toString());

        map.put("col_colors", this.col_colors.toString());
        map.put("col_base", this.col_colors.getBase());
        map.put("row_colors", this.row_colors.toString());
        map.put("row_base", this.row_colors.getBase());

        return map;
    }

    /**
     * DataList
     *
     */
    public StoreData toStoreData() {
        // These keys must match the ones toHashMap writes. The int casts unbox the Integer values
        // that autoboxing placed in the map.
        Map<String, Object> data = this.toHashMap();

        return new StoreData(
                (String) data.get("title"),
                (String) data.get("store_id"),
                (int) data.get("zoom"),
                (Long) data.get("created"),
                (Long) data.get("modified"),
                (int) data.get("heddle_width"),
                (int) data.get("heddle_count"),
                (int) data.get("pedal_count"),
                (int) data.get("pedal_step"),
                (String) data.get("heddle_matrix"),
                (String) data.get("pedal_matrix"),
                (String) data.get("tieup_matrix"),
                (int) data.get("col_base"),
                (String) data.get("col_colors"),
                (int) data.get("row_base"),
                (String) data.get("row_colors")
        );
    }

    /**
     * StoreData
     *
     */
    public static class StoreData {
        /**
         * Flat holder of the values toHashMap produces, matching the arguments that
         * getInstance(StoreData) reads back.
         */
        private String title;
        private String store_id;
        private int zoom;
        private Long created;
        private Long modified;

        private int heddle_width;
        private int heddle_count;
        private int pedal_count;
        private int pedal_step;

        private String heddle_matrix;
        private String pedal_matrix;
        private String tieup_matrix;

        private int col_base;
        private String col_colors;
        private int row_base;
        private String row_colors;

        /**
         * Leaves every int at 0 and every reference at null.
         */
        public StoreData() {
        }

        public StoreData(String title, String store_id, int zoom, Long created, Long modified,
                         int heddle_width, int heddle_count, int pedal_count, int pedal_step,
                         String heddle_matrix, String pedal_matrix, String tieup_matrix,
                         int col_base, String col_colors, int row_base, String row_colors
        ) {
            this.title = title;
            this.store_id = store_id;
            this.zoom = zoom;
            this.created = created;
            this.modified = modified;

            this.heddle_width = heddle_width;
            this.heddle_count = heddle_count;
            this.pedal_count = pedal_count;
            this.pedal_step = pedal_step;

            this.heddle_matrix = heddle_matrix;
            this.pedal_matrix = pedal_matrix;
            this.tieup_matrix = tieup_matrix;

            this.col_base = col_base;
            this.col_colors = col_colors;
            this.row_base = row_base;
            this.row_colors = row_colors;
        }

        public String getTitle() {
            return title;
        }

        public String getStore_id() {
            return store_id;
        }

        public int getZoom() {
            return zoom;
        }

        public Long getCreated() {
            return created;
        }

        public Long getModified() {
            return modified;
        }

        public int getHeddle_width() {
            return heddle_width;
        }

        public int getHeddle_count() {
            return heddle_count;
        }

        public int getPedal_count() {
            return pedal_count;
        }

        public int getPedal_step() {
            return pedal_step;
        }

        public String getHeddle_matrix() {
            return heddle_matrix;
        }

        public String getPedal_matrix() {
            return pedal_matrix;
        }

        public String getTieup_matrix() {
            return tieup_matrix;
        }

        public int getCol_base() {
            return col_base;
        }

        public String getCol_colors() {
            return col_colors;
        }

        public int getRow_base() {
            return row_base;
        }

        public String getRow_colors() {
            return row_colors;
        }
    }
}
