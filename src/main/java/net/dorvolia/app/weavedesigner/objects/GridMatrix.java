/*
 * Stores a rows-by-cols grid of on/off flags as a list of row lists, with cols and rows kept as
 * separate counters that the mutators update alongside the list. Cells are read and written by
 * (row, col). Whole rows can be appended or removed at the end, and the column count can be
 * rebuilt, with new cells padded with false. toString encodes each row as a run of "1"/"0"
 * characters joined by "|", and setMatrix(String) decodes that form back into a grid sized by the
 * current counters. Ruler and Position are plain holders, one of a direction with a number and one
 * of a row/col pair.
 */
package net.dorvolia.app.weavedesigner.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// グリッド要素2次元配列。各種設定と状態情報を持つ
public class GridMatrix {

	private static String TAG = GridMatrix.class.getSimpleName();

	private static final String ROW_SPLIT = "|";

	private int cols;					// 横の要素数
	private int rows;					// 縦の要素数

	private List<List<Boolean>> matrix;		// 各マスの状態

	// コンストラクタ（縦横サイズを指定）
	public GridMatrix(int cols, int rows) {

		setCols(cols);
		setRows(rows);

		this.init();

	}

	// コンストラクタ（matrixを指定）
	public GridMatrix(List<List<Boolean>> matrix) {

		// The column count is taken from the first row, so the list must hold at least one row or
		// get(0) throws IndexOutOfBoundsException; the given list itself is kept as the grid.
		this.rows = matrix.size();
		this.cols = matrix.get(0).size();

		this.matrix = matrix;

	}

	// 横要素数を取得
	public int getCols() {
		return this.cols;
	}

	// 縦要素数を取得
	public int getRows() {
		return this.rows;
	}

	// matrixを取得
	public List<List<Boolean>> getMatrix() {
		return this.matrix;
	}

	// matrixを返す
	public List<List<Boolean>> toList() {
		return this.getMatrix();
	}

	@Override
	// matrixを文字列化
	public String toString() {

		StringBuilder sb = new StringBuilder();
		Iterator<List<Boolean>> rows = matrix.iterator();

		while (rows.hasNext()) {
			Iterator<Boolean> cols = rows.next().iterator();
			while(cols.hasNext()){

				Boolean col = cols.next();
				// For example, a 2-row, 3-column grid with only (0,0) set prints "100|000".
				sb.append(col ? "1" : "0");

			}

			if (rows.hasNext())	sb.append(ROW_SPLIT);
		}

		return sb.toString();

	}

	// 横要素数をセット
	private GridMatrix setCols(int cols) {
		this.cols = cols;
		return this;
	}

	// 縦要素数をセット
	private GridMatrix setRows(int rows) {
		this.rows = rows;
		return this;
	}

	// matrixをセット
	private GridMatrix setMatrix(List<List<Boolean>> matrix) {
		this.matrix = matrix;
		return this;
	}

	// matrixをセット（String版）
	public GridMatrix setMatrix(String matrix) {

		List<List<Boolean>> list = new ArrayList<>();
		// Decoding is driven by the current rows and cols, not by the string, so "10|1" on a 2x3
		// grid yields the rows [true,false,false] and [true,false,false].
		String[] rows = matrix.split("\\" + ROW_SPLIT, 0);

		for (int i = 0; i < this.getRows(); i++) {

			String row = (rows.length > i) ? rows[i] : "";
			List<Boolean> colList = new ArrayList<>();

			for (int j = 0; j < this.getCols(); j++) {
				// Missing rows, missing characters and any character other than '1' read as false.
				boolean value = (!row.isEmpty() && row.length() > j) ? row.substring(j, j+1).equals("1") : false;
				colList.add(j, value);
			}

			list.add(i, colList);

		}

		return this.setMatrix(list);

	}

	// 初期化
	public void init() {
		this.init(this.getCols(), this.getRows(), false);
	}

	// 初期化
	public void init(int cols, int rows) {
		this.setCols(cols);
		this.setRows(rows);
		this.init(this.getCols(), this.getRows(), false);
	}

	// 指定条件で初期化
	private void init(int cols, int rows, boolean condition) {

		matrix = new ArrayList<>();

		// A non-positive row count leaves an empty list while the counters keep their values.
		if (rows <= 0)	return;
		for (int i = 0; i < rows; i++) {

			matrix.add(i, new ArrayList<Boolean>(cols));
			for (int j = 0; j < cols; j++) {
				matrix.get(i).add(j, condition);
			}

		}

	}

	// 横の要素数を変更
	public void changeCols(int cols) {

		if (this.getCols() == cols) {
			return;
		}

		for(int i = 0; i < this.getRows(); i++){

			// 現在のマスの状態
			List<Boolean> curCols = (this.matrix.size() <= i) ? null : this.matrix.get(i);

			// 新しいマスの状態
			List<Boolean> newCols = new ArrayList<>();

			for (int j = 0; j < cols; j++) {

				// Existing cells keep their value up to the new width, cells beyond the old width
				// start false, and cells past the new width are dropped.
				Boolean condition = (curCols != null && curCols.size() > j) ? curCols.get(j) : false;

				if (newCols.size() <= j) {
					newCols.add(j, condition);
				} else {
					newCols.set(j, condition);
				}

			}

			// 行を上書きまたは追加
			if (curCols == null) {
				this.matrix.add(i, newCols);
			} else {
				this.matrix.set(i, newCols);
			}

		}

		this.setCols(cols);

	}

	// 縦の要素数を変更
	public void changeRows(int rows) {

		int i;

		if (this.getRows() == rows) {
			return;
		}

		// 行を追加
		if (this.getRows() <= rows) {
			// addRow updates the rows counter itself, so the loop stops as soon as the counter
			// reaches the target.
			for (i = 0; i <= rows; i++) {

				this.addRow(false);

				if (rows == this.getRows()) {
					break;
				}

			}

		// 行を削除
		} else {

			// 削除する行数（削除中に行数が変わるため先に求める）
			int removeCount = this.getRows() - rows;

			i = 0;
			while (i < removeCount) {

				this.removeRow();
				i++;

			}

		}

		this.setRows(rows);

	}

	// 行を追加する
	public void addRow(boolean condition) {

		int size = this.matrix.size();
		// The new row is appended at the end and filled with cols copies of condition, then rows
		// is resynced to the list size.
		this.matrix.add(size, new ArrayList<Boolean>(this.cols));

		for (int i = 0; i < this.cols; i++) {
			this.matrix.get(size).add(i, condition);
		}

		this.rows = this.matrix.size();

	}

	// 最終行を削除する
	public void removeRow() {

		this.removeRow(matrix.size() - 1);

	}

	// 指定行を削除する
	public void removeRow(int row) {

		// Negative or out-of-range indices are ignored, so calling removeRow() on an empty grid
		// does nothing.
		if (row < 0) return;
		if (matrix.size() > row) {
			matrix.remove(row);
			this.rows = this.matrix.size();
		}

	}

	// チェッカーの状態を反転し、その状態を返す
	public boolean setConditionToggle(int row, int col) {
		boolean condition = !this.getCondition(row, col);
		this.setCondition(row, col, condition);

		return condition;
	}

	// 縦と横の座標を指定して、その位置のチェッカーの状態を設定
	public void setCondition(int row, int col, boolean condition) {

		// Only indices past the last row or column are filtered here; the cell is changed in place
		// in its row list.
		if (row > this.rows - 1)	return;
		if (col > this.cols - 1)	return;

		this.matrix.get(row).set(col, condition);

	}

	// 縦の座標を指定して、その位置のチェッカーの状態を設定
	public void setConditions(int row, List<Boolean> conditions) {

		if (row > this.rows - 1)	return;
		// The row is written only when the list length equals cols; otherwise nothing changes.
		if (conditions.size() != this.cols)	return;

		for (int pos = 0; pos < conditions.size(); pos++) {
			this.setCondition(row, pos, conditions.get(pos));
		}

	}

	// 縦と横の座標を指定して、その位置のチェッカーの状態を返す
	public boolean getCondition(int row, int col) {
		return this.matrix.get(row).get(col);
	}

	// 縦の座標を指定して、その行の状態リストを返す
	public List<Boolean> getConditions(int row) {

		if (row > this.rows - 1) {
			return null;
		}

		// The returned list is the grid's own row, so changes to it change the grid.
		return this.matrix.get(row);

	}

	// 縦の座標を指定して、真に設定されている要素数を返す
	public int getActiveCols(int row) {

		int count = 0;

		for (int i = 0; i < this.cols; i++) {

			if (this.getCondition(row, i)) {
				count++;
			}

		}

		return count;

	}

	// 横の座標を指定して、真に設定されている要素数を返す
	public int getActiveRows(int col) {

		int count = 0;

		for (int i = 0; i < this.rows; i++) {

			if (this.getCondition(i, col)) {
				count++;
			}

		}

		return count;

	}

	// Ruler
	public static class Ruler {

		private boolean vertical;
		private int number;

		public Ruler(boolean vertical, int number) {

			this.vertical = vertical;
			this.number = number;

		}

		public boolean isVertical() {

			return this.vertical;

		}

		public boolean isHorizontal() {

			return !this.vertical;

		}

		public int getNumber() {

			return this.number;

		}

		public Ruler setVertical(boolean vertical) {

			this.vertical = vertical;

			return this;

		}

		public Ruler setNumber(int number) {

			this.number = number;

			return this;

		}

	}

	// 縦横の座標を保持するクラス
	public static class Position {

		private int row;
		private int col;

		// コンストラクタ
		public Position(int row, int col) {

			this.row = row;
			this.col = col;

		}

		// 縦の座標を取得
		public int getRow() {

			return this.row;

		}

		// 横の座標を取得
		public int getCol() {

			return this.col;

		}

		// 縦の座標をセット
		public Position setRow(int row) {

			this.row = row;

			return this;

		}

		// 横の座標をセット
		public Position setCol(int col) {

			this.col = col;

			return this;

		}

	}

}
