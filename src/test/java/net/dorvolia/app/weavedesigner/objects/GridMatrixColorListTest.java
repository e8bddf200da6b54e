/*
 * Plain JUnit checks of GridMatrix's string form (rows of 0 and 1 joined by |) and its resizing.
 * It also checks ColorList's string form, where an entry equal to the base is an empty field, and
 * how its base and size change.
 */
package net.dorvolia.app.weavedesigner.objects;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

import java.util.Arrays;

public class GridMatrixColorListTest {

    @Test
    public void gridMatrixStringFormReadsShortAndMissingRowsAsOff() {
        GridMatrix matrix = new GridMatrix(3, 2);
        assertEquals("000|000", matrix.toString());

        // The second row is one short and takes 0 for its last cell; in the next case the empty
        // first row and the missing third row read as all 0.
        matrix.setMatrix("101|01");
        assertEquals("101|010", matrix.toString());

        matrix = new GridMatrix(3, 3);
        matrix.setMatrix("|011");
        assertEquals("000|011|000", matrix.toString());
    }

    @Test
    public void gridMatrixFromRowsResizesByItsRows() {
        GridMatrix matrix = new GridMatrix(Arrays.asList(Arrays.asList(true, false, true), Arrays.asList(false, false, true)));
        matrix.changeCols(4);
        assertEquals("1010|0010", matrix.toString());
    }

    @Test
    public void gridMatrixResizingKeepsCells() {
        GridMatrix matrix = new GridMatrix(3, 2);
        matrix.setMatrix("101|011");

        matrix.changeCols(4);
        assertEquals("1010|0110", matrix.toString());
        // Shrinking drops the right columns or the bottom rows, and growing appends off cells, so
        // cells set earlier stay at their positions.
        matrix.changeCols(2);
        assertEquals("10|01", matrix.toString());
        matrix.changeRows(3);
        assertEquals("10|01|00", matrix.toString());
        matrix.changeRows(1);
        assertEquals("10", matrix.toString());
        assertEquals(1, matrix.getRows());
    }

    @Test
    public void colorListStringFormKeepsSizeAndBaseForEmptyFields() {
        ColorList colors = new ColorList(Color.GRAY, 3);
        colors.setColor(1, Color.RED);
        assertEquals("|" + Color.RED + "|", colors.toString());

        // Empty fields and "null" take the base GRAY, and the field past the size of 3 is not
        // taken.
        colors.setColors(Color.BLUE + "||null|" + Color.RED);
        assertEquals(3, colors.size());
        assertEquals(Color.BLUE, colors.getColor(0));
        assertEquals(Color.GRAY, colors.getColor(1));
        assertEquals(Color.GRAY, colors.getColor(2));
    }

    @Test
    public void colorListNewBaseClearsEqualEntriesAndResizingKeepsTheFirst() {
        ColorList colors = new ColorList(Color.GRAY, 3);
        colors.setColor(0, Color.RED);
        colors.setColor(2, Color.RED);
        // setBase(RED) turns entries 0 and 2, already RED, into base entries, so all three print
        // as empty fields.
        colors.setBase(Color.RED);
        // An entry set to the base follows it
        colors.setColor(1, Color.RED);
        assertEquals("||", colors.toString());

        colors.setColor(1, Color.BLUE);
        colors.setSize(5);
        assertEquals("|" + Color.BLUE + "|||", colors.toString());
        colors.setSize(2);
        assertEquals("|" + Color.BLUE, colors.toString());
    }
}
