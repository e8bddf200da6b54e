package net.dorvolia.app.weavedesigner.objects;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextileTest {

    /** Width 4, two heddles, two pedals, two steps, woven from these matrices. */
    private static Textile textile(String heddle, String tieup, String pedal) {
        Textile textile = Textile.getInstance(4, 2, 2, 2);
        textile.getHeddle().getMatrix().setMatrix(heddle);
        textile.getTieup().getMatrix().setMatrix(tieup);
        textile.getPedal().getMatrix().setMatrix(pedal);
        textile.weave();
        return textile;
    }

    private static void assertTextile(Textile textile, String heddle, String tieup, String pedal, String cloth) {
        assertEquals(heddle, textile.getHeddle().getMatrix().toString());
        assertEquals(tieup, textile.getTieup().getMatrix().toString());
        assertEquals(pedal, textile.getPedal().getMatrix().toString());
        assertEquals(cloth, textile.getMatrix().toString());
    }

    @Test
    public void onColumnWithHeddle() {
        // 01: the heddle's tied pedal is pressed
        Textile tied = textile("1000|0000", "01|00", "00|00");
        tied.on(0, 0);
        assertTextile(tied, "1000|0000", "01|00", "01|00", "1000|0000");

        // 02: an untied heddle is tied to the pedal with the fewest ties, which is pressed
        Textile untied = textile("1000|0000", "00|10", "00|00");
        untied.on(0, 0);
        assertTextile(untied, "1000|0000", "01|10", "01|00", "1000|0000");

        // 02 with that pedal pressed already: it stays pressed
        Textile pressed = textile("1000|0000", "00|10", "01|00");
        pressed.on(0, 0);
        assertTextile(pressed, "1000|0000", "01|10", "01|00", "1000|0000");
    }

    @Test
    public void onColumnWithoutHeddleInRowWithPedal() {
        // 03: the column is threaded on the pressed pedal's heddle
        Textile tied = textile("0000|0010", "00|10", "10|00");
        tied.on(0, 1);
        assertTextile(tied, "0000|0110", "00|10", "10|00", "0110|0000");

        // 04: the pressed pedal has no heddle: the least used heddle takes the column and the tie
        Textile untied = textile("1000|0000", "10|00", "01|00");
        untied.on(0, 1);
        assertTextile(untied, "1000|0100", "10|01", "01|00", "0100|0000");
    }

    @Test
    public void onColumnWithoutHeddleInRowWithoutPedal() {
        // 05: the least used heddle takes the column and its tied pedal is pressed
        Textile tied = textile("1000|0000", "00|01", "00|00");
        tied.on(0, 1);
        assertTextile(tied, "1000|0100", "00|01", "01|00", "0100|0000");

        // 06: that heddle has no tie: it is tied to the least tied pedal, which is pressed
        Textile untied = textile("1000|0000", "10|00", "00|00");
        untied.on(0, 1);
        assertTextile(untied, "1000|0100", "10|01", "01|00", "0100|0000");
    }

    @Test
    public void offReleasesEveryPedalOfTheColumnsHeddle() {
        Textile textile = textile("1100|0000", "11|00", "11|10");
        textile.off(0, 0);
        assertTextile(textile, "1100|0000", "11|00", "00|10", "0000|1100");
    }

    @Test
    public void weaveLiftsEveryHeddleTiedToAPressedPedal() {
        Textile textile = textile("1001|0110", "10|11", "10|01");
        assertEquals("1111|0110", textile.getMatrix().toString());
    }

    @Test
    public void removeStepRemovesTheRowFromClothPedalsAndRowColours() {
        Textile textile = Textile.getInstance(4, 2, 2, 3);
        textile.getPedal().getMatrix().setMatrix("10|01|11");
        textile.setRowColor(1, Color.RED);
        textile.setRowColor(2, Color.BLUE);

        textile.removeStep(1);

        assertEquals(2, textile.getPedal().getSteps());
        assertEquals("10|11", textile.getPedal().getMatrix().toString());
        assertEquals(2, textile.getMatrix().getRows());
        assertEquals(Color.BLUE, textile.getRowColor(1));
    }
}
