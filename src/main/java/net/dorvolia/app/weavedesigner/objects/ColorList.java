/*
 * Holds a palette of per-position colors over a base color, stored so that a null entry means "use
 * the base". setBase and setColor both replace the base value with null, and getColor turns null
 * back into the base, so callers always read a concrete int. The list can be resized, written out
 * by toString as entries joined by "|" (null as empty), and read back with setColors(String),
 * which parses only as many entries as the list already holds.
 */
package net.dorvolia.app.weavedesigner.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 色セット
public class ColorList {

	private static final String ROW_SPLIT = "|";

	private int base;						// 基本色
	private List<Integer> colors;			// 色

	public ColorList(int base, List<Integer> colors) {

		// setColors must run before setBase, because setBase scans the copied list for entries
		// equal to the base.
		setColors(colors);
		setBase(base);

	}

	public ColorList(int base, int length) {

		this.init(base, length);

	}

	public int getBase() {
		return this.base;
	}

	public List<Integer> getColors() {
		return this.colors;
	}

	public ColorList setBase(int base) {

		this.base = base;

		// Each pass nulls the first remaining match, and the size bound caps the number of passes,
		// so [5,3,5] with base 5 becomes [null,3,null].
		for (int i = 0; i < colors.size() && colors.contains(base); i++) {
			colors.set(colors.indexOf(base), null);
		}

		return this;

	}

	public ColorList setColors(List<Integer> colors) {

		this.colors = new ArrayList<>();

		if (colors.size() > 0) {
			this.colors.addAll(colors);
		}

		return this;

	}

	public ColorList setColors(String color) {

		color = (color == null) ? "" : color;

		List<Integer> list = new ArrayList<>();
		String[] rows = color.split("\\" + ROW_SPLIT, 0);

		// The count comes from the current list, so an unsized list parses nothing; extra text
		// entries are dropped and missing ones become null. A non-numeric entry makes
		// Integer.valueOf throw NumberFormatException.
		for (int i = 0; i < size(); i++) {

			String row = (rows.length > i) ? rows[i] : "";
			list.add(i, (row.isEmpty() || row.equals("null")) ? null : Integer.valueOf(row));

		}

		return this.setColors(list);

	}

	public ColorList setColor(int pos, int color) {

		Integer value = (color != getBase()) ? Integer.valueOf(color) : null;
		colors.set(pos, value);

		return this;

	}

	public int getColor(int pos) {

		Integer color = colors.get(pos);
		return (color != null) ? color : getBase();

	}

	public void init(int base, int length) {

		colors = new ArrayList<>();

		for (int i = 0; i < length; i++) {
			colors.add(null);
		}

		setBase(base);

	}

	public void init(int base, List<Integer> colors) {

		setColors(colors);
		setBase(base);

	}

	public void setSize(int length) {

		if (colors.size() == length) {
			return;
		}

		if (length == 0) {
			colors.clear();
		} else if (colors.size() <= length) {
			for (int i = 0; i < length; i++) {
				colors.add(null);
				if (colors.size() == length) {
					break;
				}
			}

		} else {
			setColors(cutSize(length));
		}

	}

	public int size() {
		return colors.size();
	}

	public void add() {

		colors.add(null);

	}

	public void remove(int pos) {

		colors.remove(pos);

	}

	private List<Integer> cutSize(int length) {

		List<Integer> list = new ArrayList<>();

		for (int i = 0; i < length; i++) {
			list.add(i, colors.get(i));
		}

		return list;

	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		Iterator<Integer> iterator = colors.iterator();

		while (iterator.hasNext()) {

			Object color = iterator.next();
			sb.append((color != null) ? color : "");
			if (iterator.hasNext()) {
				sb.append(ROW_SPLIT);
			}

		}

		return sb.toString();

	}

}
