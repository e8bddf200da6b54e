/*
 * Models a treadling plan as a GridMatrix with steps rows and count columns, where a true cell
 * means that pedal is pressed on that step. The counters mirror the grid. changeCount resizes the
 * columns, and addStep and removeStep change the rows and then resync steps from the grid.
 * setMatrix adopts a whole grid and takes both counters from its size, and getActivePedals turns
 * one step's row into the list of pressed pedal indices.
 */
package net.dorvolia.app.weavedesigner.objects;

import java.util.ArrayList;
import java.util.List;

// ペダル（機に使用する動力方）
public class Pedal {

	private int count;					// ペダル数
	private int steps;					// 送り数
	private GridMatrix matrix;			// 状態

	public Pedal(int count, int steps) {

		this.count = count;
		this.steps = steps;

		this.initMatrix();

	}

	public static Pedal getInstance(int pedalCount, int steps) {
		return new Pedal(pedalCount, steps);
	}

	public static Pedal getInstance(int pedalCount) {
		return new Pedal(pedalCount, 1);
	}

	// ペダル数を取得
	public int getCount() {
		return this.count;
	}

	// 送り数を取得
	public int getSteps() {
		return this.steps;
	}

	// マトリックスを取得
	public GridMatrix getMatrix() {
		return this.matrix;
	}

	// ペダル数をセット
	public Pedal setCount(int count) {

		this.count = count;
		return this;

	}

	// 送り数をセット
	private Pedal setSteps(int steps) {

		this.steps = steps;
		return this;

	}

	// ペダル数変更
	public void changeCount(int count) {

		this.setCount(count);
		this.matrix.changeCols(count);

	}

	// マトリックスをセット
	public Pedal setMatrix(GridMatrix matrix) {

		this.setCount(matrix.getCols());
		// Both counters come from the adopted grid so that the later bounds checks in set match
		// its size.
		this.setSteps(matrix.getRows());

		this.matrix = matrix;

		return this;

	}

	// 状態行列の初期化
	public void initMatrix() {

		this.matrix = new GridMatrix(this.count, this.steps);

	}

	// 要素を追加
	public void addStep() {

		this.matrix.addRow(false);
		this.setSteps(this.matrix.getRows());

	}

	// 要素を削除
	public void removeStep(int step) {

		this.matrix.removeRow(step);
		this.setSteps(this.matrix.getRows());

	}

	// 状態反転
	public void toggle(int step, int pedal) {

		this.set(step, pedal, !this.matrix.getCondition(step, pedal));

	}

	// 状態を変更
	public void on(int step, int pedal) {

		this.set(step, pedal, true);

	}

	public void off(int step, int pedal) {

		this.set(step, pedal, false);

	}

	public void set(int step, int pedal, boolean condition) {

		if (step > getSteps())	return;
		if (pedal > getCount())	return;

		this.matrix.setCondition(step, pedal, condition);

	}

	// 指定行を取得し、有効なペダル番号を返す
	public List<Integer> getActivePedals(int step) {

		List<Boolean> conditions = this.matrix.getConditions(step);
		List<Integer> activePedals = new ArrayList<>();

		// For example, a step row [false, true, true] yields [1, 2].
		for (int i = 0; conditions.size() > i; i++) {
			if (conditions.get(i)) {
				activePedals.add(i);
			}
		}

		return activePedals;

	}

}
