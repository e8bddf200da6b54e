package net.dorvolia.app.weavedesigner.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Tieup class.
 *
 */
public class Tieup {

    private Heddle heddle;
    private Pedal pedal;
    /**
     * Rows are heddles and cols are pedals, as update resizes them. Heddle and pedal are the same
     * objects the owning Textile edits.
     */
    private GridMatrix matrix;

    /**
     * Initialize class. Prepare Heddle and Pedal objects.
     *
     */
    public Tieup(Heddle heddle, Pedal pedal) {
        this.heddle = heddle;
        this.pedal = pedal;
        this.initMatrix();
    }

    /**
     * Get a instance.
     *
     */
    public static Tieup getInstance(Heddle heddle, Pedal pedal) {
        return new Tieup(heddle, pedal);
    }

    /**
     * Get a Heddle object.
     *
     */
    public Heddle getHeddle() {
        return this.heddle;
    }

    /**
     * Get a Pedal object.
     *
     */
    public Pedal getPedal() {
        return this.pedal;
    }

    /**
     * Get the matrix.
     *
     */
    public GridMatrix getMatrix() {
        return this.matrix;
    }

    /**
     * Initialize matrix by pedal count and heddle count.
     *
     */
    private void initMatrix() {
        // Pedal count goes first and heddle count second, the same cols-then-rows order that
        // update follows.
        this.matrix = new GridMatrix(this.pedal.getCount(), this.heddle.getCount());
    }

    /**
     * Toggle a heddle/pedal relation point.
     */
    public void toggle(int heddle, int pedal) {
        // Flips the current state of the tie.
        this.set(heddle, pedal, !this.matrix.getCondition(heddle, pedal));
    }

    /**
     * Update tieup matrix.
     *
     */
    public void update() {
        // Call this after heddle or pedal counts change; the matrix only follows them here.
        this.matrix.changeRows(this.heddle.getCount());
        this.matrix.changeCols(this.pedal.getCount());
    }

    /**
     * Set on Tieup.
     *
     */
    public void on(int heddle, int pedal) {
        this.set(heddle, pedal, true);
    }

    /**
     * Set off Tieup.
     *
     */
    public void off(int heddle, int pedal) {
        this.set(heddle, pedal, false);
    }

    /**
     * Set a value to tieup matrix position.
     *
     */
    public void set(int heddle, int pedal, boolean value) {
        if (heddle >= this.matrix.getRows()) {
            return;
        } else if (pedal >= this.matrix.getCols()) {
            return;
        }

        this.matrix.setCondition(heddle, pedal, value);
    }

    /**
     * 綜絖に繋づいているペダル
     *
     */
    public List<Integer> getTieupPedals(int heddle) {
        // Returns pedal indexes in ascending order, or an empty list when the heddle has no tie.
        List<Integer> tieup_pedals = new ArrayList<Integer>();

        for (int i = 0; this.matrix.getCols() > i; i++) {
            if (this.matrix.getCondition(heddle, i)) {
                tieup_pedals.add(i);
            }
        }

        return tieup_pedals;
    }

    /**
     * ペダルに繋がっている綜絖
     *
     */
    public List<Integer> getTieupHeddles(int pedal) {
        List<Integer> tieup_heddles = new ArrayList<Integer>();

        for (int i = 0; this.matrix.getRows() > i; i++) {
            if (this.matrix.getCondition(i, pedal)) {
                tieup_heddles.add(i);
            }
        }

        return tieup_heddles;
    }

    /**
     * Get the first pedal with the fewest active tieup rows.
     *
     */
    public int getLowRatePedal() {
        int pedal = 0;
        // This value sits above any count. Strict > keeps the earliest pedal on ties, and zero
        // pedals return 0. Example: counts [2, 1, 1] give 1.
        int min = 999999999;

        for (int i = 0; i < this.matrix.getCols(); i++) {
            int rowCount = this.matrix.getActiveRows(i);
            if (min > rowCount) {
                pedal = i;
            }
            min = Math.min(min, rowCount);
        }

        return pedal;
    }

}
