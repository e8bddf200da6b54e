/*
 * Models heddle assignment as a GridMatrix with count rows and width columns, where a true cell
 * means that column is threaded to that row. The width and count fields mirror the grid size and
 * are updated before the grid is resized. toggle makes turning a cell on clear the rest of its
 * column. The lookups report the first active row for a column or the row with the fewest active
 * columns.
 */
package net.dorvolia.app.weavedesigner.objects;

import java.util.List;

// 機
public class Heddle {

	private int width;					// 縦糸の本数
	private int count;					// 緯糸の数
	private GridMatrix matrix;			// 状態

	public Heddle(int width, int count) {

		this.width = width;
		this.count = count;

		this.initMatrix();

	}

	public static Heddle getInstance(int width, int count) {
		return new Heddle(width, count);
	}

	// 縦糸の本数を取得
	public int getWidth() {
		return this.width;
	}

	// 緯糸の数を取得
	public int getCount() {
		return this.count;
	}

	// 状態行列を取得
	public GridMatrix getMatrix() {
		return this.matrix;
	}

	// 行を取得
	public List<Boolean> getRow(int row) {

		// A row past count gives null here, and the grid returns null for rows past its own last
		// index.
		if (row > this.count)	return null;

		return this.matrix.getConditions(row);

	}

	// 縦糸の本数をセット
	public Heddle setWidth(int width) {

		this.width = width;
		return this;

	}

	// 緯糸の数をセット
	public Heddle setCount(int count) {

		this.count = count;
		return this;

	}

	// 縦糸本数変更
	public void changeWidth(int width) {
		this.setWidth(width);
		this.matrix.changeCols(width);
	}

	// 緯糸数変更
	public void changeCount(int count) {
		this.setCount(count);
		this.matrix.changeRows(count);
	}

	// 状態行列の初期化
	public void initMatrix() {
		this.initMatrix(this.width, this.count);
	}

	// 状態行列の初期化
	public void initMatrix(int width, int count) {

		this.setWidth(width);
		this.setCount(count);

		matrix = new GridMatrix(width, count);

	}

	// 指定位置の状態を変更。同一横軸の他の値は変更しない
	public boolean toggle(int row, int col) {

		boolean currentCondition = matrix.getCondition(row, col);

		// 現在の状態がオフの場合
		if (!currentCondition) {

			// 同じ列の他のチェッカーをもとに戻す
			for (int i = 0; i < this.count; i++) {

				if (i != row) {
					this.set(i, col, false);
				}

			}

		}

		this.set(row, col, !currentCondition);

		return !currentCondition;

	}

	// 状態変更
	public void on(int row, int col) {
		this.set(row, col, true);
	}

	public void off(int row, int col) {
		this.set(row, col, false);
	}

	public void set(int row, int col, boolean condition) {

		if (row > this.getCount())	return;
		if (col > this.getWidth())	return;

		matrix.setCondition(row, col, condition);

	}

	// 機の状態から、指定列で使われている機を調べる
	public int getActiveHeddle(int col) {

		int row = -1;

		for (int i = 0; i < this.count; i++) {
			if (this.matrix.getCondition(i, col)) {
				row = i;
				break;
			}

		}

		return row;

	}

	// 機の状態から、使われている要素数が一番少ない機を返す
	public int getLowRateHeddle() {

		int row = 0;
		// Ties keep the earliest row: active counts [3,1,1] give min 3 at row 0, then 1 at row 1,
		// and row 2 does not beat 1, so 1 is returned; with no rows the result is 0.
		int min = 999999999;

		for (int i = 0; i < this.count; i++) {
			int currentCount = this.matrix.getActiveCols(i);

			if (min > currentCount) {
				row = i;
			}

			min = Math.min(min, currentCount);

		}

		return row;

	}

}
