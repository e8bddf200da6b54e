/*
 * Draws a textile's weaving draft onto a single A4 page and returns the open PdfDocument, which
 * the caller must write and close. The page has the title at the top left, the app name at the top
 * right and a rule under them, then a grid of square cells sized to fit the area below. The grid's
 * upper block shows the heddle beside the tie-up, and the lower block shows the textile beside the
 * pedal matrix. Each cell is black when its condition is true and light gray otherwise, with
 * numbered label rows and columns around the blocks. The setters return the builder so calls can
 * be chained.
 */
package net.dorvolia.app.weavedesigner.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import java.util.List;

import net.dorvolia.app.weavedesigner.R;
import net.dorvolia.app.weavedesigner.objects.GridMatrix;
import net.dorvolia.app.weavedesigner.objects.Textile;

// Converts a Textile to a PDF
public class TextilePdfBuilder {
    Context context;
    Textile textile;
    public TextilePdfBuilder(Context context, Textile textile) {
        this.context = context;
        this.textile = textile;
    }

    // Setters
    public TextilePdfBuilder setContext(Context context) {
        this.context = context;
        return this;
    }
    public TextilePdfBuilder setTextile(Textile textile) {
        this.textile = textile;
        return this;
    }

    // Getters
    public PdfDocument getPdfDocument() {
        PdfDocument doc = new PdfDocument();
        Paint paint = new Paint();
        // The page is 595 by 842 points with a 20-point margin on each side, so content spans x 20
        // to 575.
        Point point = new Point(20, 20);
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(595, 842, 0).create(); // A4 ISO format
        PdfDocument.Page page = doc.startPage(info);
        Canvas canvas = page.getCanvas();
        String topLeft = textile.getTitle();
        paint.setColor(Color.BLACK);
        Rect rect = new Rect();
        paint.getTextBounds(topLeft, 0, topLeft.length(), rect);
        // Moves down by the text height so the title's top sits near the margin, since drawText
        // places the baseline at y.
        point.offset(0, rect.height());
        canvas.drawText(topLeft, point.x, point.y, paint);
        String topRight = context.getString(R.string.app_name);
        paint.setColor(Color.BLACK);
        paint.getTextBounds(topRight, 0, topRight.length(), rect);
        // x becomes 575 minus the text width, which right-aligns the app name to the right margin
        // on the same baseline.
        point.offset(555 - rect.width(), 0);
        canvas.drawText(topRight, point.x, point.y, paint);
        point.set(20, point.y);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0.5f);
        point.offset(0, 5);
        // The rule sits 5 points below the header baseline and runs across the full 555-point
        // content width.
        canvas.drawLine(point.x, point.y, point.x + 555, point.y, paint);
        point.offset(0, 20);
        // The work area starts 20 points under the rule and ends at the bottom-right margin corner
        // (575, 822), where a closing rule is drawn.
        Point start = new Point(point);
        Point end = new Point(575, 822);
        canvas.drawLine(start.x, end.y, end.x, end.y, paint);
        int workWidth = end.x - start.x;
        // Keeps 20 points free above the bottom rule.
        int workHeight = (end.y - start.y) - 20;
        // Cells across and down, without the label columns and rows
        int gridCols = textile.getHeddle().getWidth() + textile.getPedal().getCount();
        int gridRows = textile.getHeddle().getCount() + textile.getPedal().getSteps();
        // Adds two label columns, one left of the heddle and one between heddle and tie-up. For
        // example, heddle width 8 plus pedal count 4 gives 12 cells, so pageCols = 14.
        int pageCols = gridCols + 2;
        int cellByWidth = workWidth / pageCols;
        int pageRows = gridRows + 2;
        // Cell size is limited by both width and height and is at least 2. With workWidth 555 and
        // workHeight 700: 555/14 = 39 and 700/26 = 26, so fitCell = 26.
        int fitCell = (int) Math.max(2, Math.floor(Math.min(cellByWidth, workHeight / pageRows)));
        // fitCell ignores the spacing between cells, so a 2-point gap is added and the scale below
        // shrinks everything until the spaced grid fits. In the example fitPitch is 28, and 700 /
        // (28 x 26 + 2) = 0.959 is smaller than 555 / 394, so 0.959 becomes the scale.
        int fitPitch = fitCell + 2;
        double scale = Math.min((double)workWidth / (fitPitch * pageCols + 2), (double)workHeight / (fitPitch * pageRows + 2));
        // Capping at 1 keeps the grid from growing past fitCell when there is spare room.
        if (scale > 1) {
            scale = 1;
        }
        int cellSize = (int) Math.max(2, Math.floor(fitCell * scale));
        int gap = (int) Math.max(1, Math.ceil(2 * scale));
        // cellSize is the scaled cell (floor of 26 x 0.959 = 24), gap is the space before it (ceil
        // of 1.92 = 2), and pitch is their sum (26).
        int pitch = cellSize + gap;
        // The extra gap closes the last cell. In the example the grid is 26 x 14 + 2 = 366 wide
        // and 26 x 26 + 2 = 678 tall, so start moves by floor(189 / 2) = 94 and floor(22 / 2) = 11
        // to center the grid in the work area.
        int matrixWidth = pitch * pageCols + gap;
        int matrixHeight = pitch * pageRows + gap;
        start.offset((int) Math.floor((workWidth - matrixWidth) * 0.5), (int) Math.floor((workHeight - matrixHeight) * 0.5));
        end.set(start.x + matrixWidth, start.y + matrixHeight);
        Rect pixel = new Rect(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        Paint fontPaint = new Paint();
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Labels are 40% of the cell, so a 24-point cell gets text size round(9.6) = 10.
        fontPaint.setTextSize(Math.round(cellSize * 0.4));
        fontPaint.setColor(Color.BLACK);
        fontPaint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        // This offset puts the label baseline so the glyph box is vertically centered in a cell.
        float yOffset = (float) (fontMetrics.bottom + (cellSize - (fontMetrics.bottom - fontMetrics.top)) * 0.5);
        GridMatrix heddleMatrix = textile.getHeddle().getMatrix();
        GridMatrix tieupMatrix = textile.getTieup().getMatrix();
        GridMatrix textileMatrix = textile.getMatrix();
        GridMatrix pedalMatrix = textile.getPedal().getMatrix();
        // The first grid row holds the column numbers, and the first pitch is skipped for the
        // row-label column.
        point.set(start.x, start.y);
        point.offset(pitch, 0);
        for (int index = 0; index < heddleMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            // x centers the number across the cellSize square, and the baseline is the bottom of
            // the pitch less yOffset.
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
        }
        // Skips the label column between the heddle and tie-up blocks.
        point.offset(pitch, 0);
        for (int index = 0; index < tieupMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
        }
        // Returns to the left edge while y stays on the number row; each row step below moves down
        // one pitch before drawing.
        point.set(start.x, point.y);
        for (int index = 0; index < heddleMatrix.getRows(); index++) {
            List<Boolean> heddleRow = heddleMatrix.getConditions(index);
            // Tie-up rows are read with the heddle row index, so both blocks share a row and its
            // number.
            List<Boolean> tieupRow = tieupMatrix.getConditions(index);
            String count = String.valueOf(index + 1);
            point.set(start.x, point.y);
            point.offset(0, pitch);
            // The cell is inset by the gap at its left and top, leaving a cellSize square inside each
            // pitch.
            pixel.set(point.x + gap, point.y + gap, point.x + pitch, point.y + pitch);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
            // pixel moves with point so it stays the inset square of the current pitch, and each
            // cell advances both by one pitch.
            pixel.offset(pitch, 0);
            for (int index2 = 0; index2 < heddleRow.size(); index2++) {
                boolean isOn = heddleRow.get(index2);
                if (isOn) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(pitch, 0);
                point.offset(pitch, 0);
            }
            // Draws the same number again in the label column between the blocks; the measured
            // width is reused because the string is unchanged.
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
            pixel.offset(pitch, 0);
            for (int index2 = 0; index2 < tieupRow.size(); index2++) {
                boolean isOn = tieupRow.get(index2);
                if (isOn) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(pitch, 0);
                point.offset(pitch, 0);
            }
        }
        // Moves down to the label row between the blocks, then past the left label column, to
        // number the textile and pedal columns.
        point.set(start.x, point.y);
        point.offset(0, pitch);
        point.offset(pitch, 0);
        for (int index = 0; index < textileMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
        }
        point.offset(pitch, 0);
        for (int index = 0; index < pedalMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
        }
        point.set(start.x, point.y);
        // The lower block repeats the upper layout, with textile and pedal rows paired by index
        // and numbered again from 1.
        for (int index = 0; index < textileMatrix.getRows(); index++) {
            List<Boolean> textileRow = textileMatrix.getConditions(index);
            List<Boolean> pedalRow = pedalMatrix.getConditions(index);
            String count = String.valueOf(index + 1);
            point.set(start.x, point.y);
            point.offset(0, pitch);
            pixel.set(point.x + gap, point.y + gap, point.x + pitch, point.y + pitch);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
            pixel.offset(pitch, 0);
            for (int index2 = 0; index2 < textileRow.size(); index2++) {
                boolean isOn = textileRow.get(index2);
                if (isOn) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(pitch, 0);
                point.offset(pitch, 0);
            }
            canvas.drawText(count, (float) (point.x + (cellSize - countWidth) * 0.5), point.y + pitch - yOffset, fontPaint);
            point.offset(pitch, 0);
            pixel.offset(pitch, 0);
            for (int index2 = 0; index2 < pedalRow.size(); index2++) {
                boolean isOn = pedalRow.get(index2);
                if (isOn) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(pitch, 0);
                point.offset(pitch, 0);
            }
        }
        // The page must be finished before the document is written, and the document stays open
        // for the caller.
        doc.finishPage(page);
        return doc;
    }
}
