/*
 * Checks how MatrixGridView turns touch points on a grid of 3 columns and 2 rows into cells,
 * number-strip rulers and blank space, and what size it lays itself out at. setUp records each
 * up-callback as an entry in taps, so each test compares the hits, in order, with one string.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.dorvolia.app.weavedesigner.objects.GridMatrix;

/**
 * Taps on a 3 by 2 grid at the default 60 px cells and 10 px gaps, so a pitch of 70.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixGridViewTest {
    private MatrixGridView grid;
    private final List<String> taps = new ArrayList<>();

    @Before
    public void setUp() {
        grid = new MatrixGridView(RuntimeEnvironment.getApplication());
        grid.setMatrix(new GridMatrix(3, 2));
        grid.setOnGridTouchListener(new MatrixGridView.OnGridTouchListener() {
            public void onGridTouchDown(MotionEvent event, GridMatrix.Position position) {}

            public void onGridTouchMove(MotionEvent event, GridMatrix.Position position) {}

            public void onGridTouchUp(MotionEvent event, GridMatrix.Position position) {
                taps.add("cell " + position.getRow() + "," + position.getCol());
            }
        });
        grid.setOnRulerTouchListener(new MatrixGridView.OnRulerTouchListener() {
            public void onRulerTouchDown(MotionEvent event, GridMatrix.Ruler ruler) {}

            public void onRulerTouchMove(MotionEvent event, GridMatrix.Ruler ruler) {}

            public void onRulerTouchUp(MotionEvent event, GridMatrix.Ruler ruler) {
                taps.add((ruler.isVertical() ? "row ruler " : "col ruler ") + ruler.getNumber());
            }
        });
        grid.setOnBlankTouchListener(new MatrixGridView.OnBlankTouchListener() {
            public void onBlankTouchDown(MotionEvent event) {}

            public void onBlankTouchMove(MotionEvent event) {}

            public void onBlankTouchUp(MotionEvent event) {
                taps.add("blank");
            }
        });
    }

    @Test
    public void cellsSitOnePitchInFromTheNumberStrips() {
        // 175 and 105 lie 1.5 and 0.5 pitches past the 70 px strip, so the tap lands in column 1,
        // row 0.
        tap(grid, 175, 105);
        // Each cell's hit area reaches half a gap past its square
        tap(grid, 75, 75);
        // x = 74 is just short of the 75 px where the first column's hit area begins, and the
        // point is reported as blank, not as a ruler.
        tap(grid, 74, 144);
        assertEquals("[cell 0,1, cell 0,0, blank]", taps.toString());
    }

    @Test
    public void numberStripsAreRulersAndTheCornerIsBlank() {
        // Rulers are numbered from 1: x = 175 is column index 1 and is reported as column ruler 2,
        // and y = 175 likewise gives row ruler 2.
        tap(grid, 175, 35);
        tap(grid, 35, 175);
        tap(grid, 35, 35);
        assertEquals("[col ruler 2, row ruler 2, blank]", taps.toString());
    }

    @Test
    public void tapsPastTheLastCellAreConsumedWithoutCallback() {
        // ACTION_UP goes straight to onTouchEvent. 315 is past the last column, which ends near
        // 280, and 245 is past the last row, which ends near 210, yet both events are consumed.
        assertTrue(grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 315, 105, 0)));
        assertTrue(grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 105, 245, 0)));
        assertTrue(taps.isEmpty());
    }

    @Test
    public void laidOutGridDrawsAtItsMeasuredSize() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(grid);
        // A spec of 0 is UNSPECIFIED with size 0, so the grid chooses its own size.
        parent.measure(0, 0);
        parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
        Bitmap bitmap = grid.getBitmap();
        // Each axis is one 70 px strip, one 70 px pitch per cell and one closing 10 px gap: 70 + 3
        // × 70 + 10 = 290 wide, and 70 + 2 × 70 + 10 = 220 high.
        assertEquals(290, bitmap.getWidth());
        assertEquals(220, bitmap.getHeight());
    }

    @Test
    public void withoutNumberStripsCellsStartAtTheEdge() {
        grid.setShowNumber(false);
        tap(grid, 35, 35);
        // Without strips, 175 and 105 are 2.5 and 1.5 pitches from the edge, which gives column 2,
        // row 1.
        tap(grid, 175, 105);
        assertEquals("[cell 0,0, cell 1,2]", taps.toString());
    }
}
