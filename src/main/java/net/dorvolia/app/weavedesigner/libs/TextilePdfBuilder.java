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
        Point point = new Point(20, 20);
        // The page is 595 x 842 points with a 20 point margin, so the content width is 555 and the
        // corners are (20,20) and (575,822).
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(595, 842, 0).create(); // A4 ISO format
        PdfDocument.Page page = doc.startPage(info);
        Canvas canvas = page.getCanvas();
        String topLeft = textile.getTitle();
        paint.setColor(Color.BLACK);
        Rect rect = new Rect();
        paint.getTextBounds(topLeft, 0, topLeft.length(), rect);
        // Moves the baseline down by the text height so the title's top sits on the top margin.
        point.offset(0, rect.height());
        canvas.drawText(topLeft, point.x, point.y, paint);
        String topRight = context.getString(R.string.app_name);
        paint.setColor(Color.BLACK);
        paint.getTextBounds(topRight, 0, topRight.length(), rect);
        // Right-aligns the app name so its right edge ends at x = 575.
        point.offset(555 - rect.width(), 0);
        canvas.drawText(topRight, point.x, point.y, paint);
        point.set(20, point.y);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0.5f);
        point.offset(0, 5);
        canvas.drawLine(point.x, point.y, point.x + 555, point.y, paint);
        point.offset(0, 20);
        Point point1 = new Point(point);
        Point point2 = new Point(575, 822);
        // The footer rule is drawn on the bottom margin, y = 822.
        canvas.drawLine(point1.x, point2.y, point2.x, point2.y, paint);
        int workWidth = point2.x - point1.x;
        // The work area runs from below the header rule to the footer, minus a 20 point gap.
        int workHeight = (point2.y - point1.y) - 20;
        // Calculate temp widths and heights
        int temp1 = textile.getHeddle().getWidth() + textile.getPedal().getCount();
        int temp2 = textile.getHeddle().getCount() + textile.getPedal().getSteps();
        // Adds two label columns, one left of the heddle and one between heddle and tie-up. For
        // example, heddle width 8 plus pedal count 4 gives 12 cells, so temp3 = 14.
        int temp3 = temp1 + 2;
        int temp4 = workWidth / temp3;
        int temp5 = temp2 + 2;
        // Cell size is limited by both width and height and is at least 2. With workWidth 555 and
        // workHeight 700: 555/14 = 39 and 700/26 = 26, so temp6 = 26.
        int temp6 = (int) Math.max(2, Math.floor(Math.min(temp4, workHeight / temp5)));
        int temp7 = temp6 + 2;
        // Scale factor so that cells plus a 2 point gap fit. For the example: min(555/394,
        // 700/730) = 0.959, capped at 1.
        double temp8 = Math.min((double)workWidth / (temp7 * temp3 + 2), (double)workHeight / (temp7 * temp5 + 2));
        if (temp8 > 1) {
            temp8 = 1;
        }
        int temp9 = (int) Math.max(2, Math.floor(temp6 * temp8));
        int temp10 = (int) Math.max(1, Math.ceil(2 * temp8));
        // temp9 is the scaled cell (floor of 26 x 0.959 = 24), temp10 is the gap (ceil of 1.92 =
        // 2), and temp11 is the pitch (26).
        int temp11 = temp9 + temp10;
        int matrixWidth = temp11 * (temp3) + temp10;
        int matrixHeight = temp11 * (temp5) + temp10;
        // Centers the grid in the work area. The offset goes negative when the minimum 2 point
        // cells overflow it.
        point1.offset((int) Math.floor((workWidth - matrixWidth) * 0.5), (int) Math.floor((workHeight - matrixHeight) * 0.5));
        point2.set(point1.x + matrixWidth, point1.y + matrixHeight);
        Rect pixel = new Rect(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        Paint fontPaint = new Paint();
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Label text is 40% of the cell size.
        fontPaint.setTextSize(Math.round(temp9 * 0.4));
        fontPaint.setColor(Color.BLACK);
        fontPaint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        // This offset puts the label baseline so the glyph box is vertically centered in a temp9
        // cell.
        float yOffset = (float) (fontMetrics.bottom + (temp9 - (fontMetrics.bottom - fontMetrics.top)) * 0.5);
        GridMatrix heddleMatrix = textile.getHeddle().getMatrix();
        GridMatrix tieupMatrix = textile.getTieup().getMatrix();
        GridMatrix textileMatrix = textile.getMatrix();
        GridMatrix pedalMatrix = textile.getPedal().getMatrix();
        point.set(point1.x, point1.y);
        point.offset(temp11, 0);
        // The header row holds heddle column numbers, skips the middle label column, then holds
        // tie-up column numbers.
        for (int index = 0; index < heddleMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
        }
        point.offset(temp11, 0);
        for (int index = 0; index < tieupMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
        }
        point.set(point1.x, point.y);
        for (int index = 0; index < heddleMatrix.getRows(); index++) {
            // Heddle and tie-up rows share one index, so each tie-up row is drawn on the same line
            // as its heddle row.
            List<Boolean> condition1 = heddleMatrix.getConditions(index);
            List<Boolean> condition2 = tieupMatrix.getConditions(index);
            String count = String.valueOf(index + 1);
            point.set(point1.x, point.y);
            point.offset(0, temp11);
            // The cell is inset by the gap at its left and top, leaving a temp9 square inside each
            // temp11 pitch.
            pixel.set(point.x + temp10, point.y + temp10, point.x + temp11, point.y + temp11);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
            pixel.offset(temp11, 0);
            for (int index2 = 0; index2 < condition1.size(); index2++) {
                boolean isNotCancel = condition1.get(index2);
                // Set cells are black and unset cells are light grey.
                if (isNotCancel) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(temp11, 0);
                point.offset(temp11, 0);
            }
            // The row number is repeated in the label column between the two grids.
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
            pixel.offset(temp11, 0);
            for (int index2 = 0; index2 < condition2.size(); index2++) {
                boolean isNotCancel = condition2.get(index2);
                if (isNotCancel) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(temp11, 0);
                point.offset(temp11, 0);
            }
        }
        point.set(point1.x, point.y);
        // The textile and pedal block starts directly under the last heddle row, beginning with
        // its own column-number row.
        point.offset(0, temp11);
        point.offset(temp11, 0);
        for (int index = 0; index < textileMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
        }
        point.offset(temp11, 0);
        for (int index = 0; index < pedalMatrix.getCols(); index++) {
            String count = String.valueOf(index + 1);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
        }
        point.set(point1.x, point.y);
        for (int index = 0; index < textileMatrix.getRows(); index++) {
            List<Boolean> condition1 = textileMatrix.getConditions(index);
            List<Boolean> condition2 = pedalMatrix.getConditions(index);
            String count = String.valueOf(index + 1);
            point.set(point1.x, point.y);
            point.offset(0, temp11);
            pixel.set(point.x + temp10, point.y + temp10, point.x + temp11, point.y + temp11);
            float countWidth = fontPaint.measureText(count);
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
            pixel.offset(temp11, 0);
            for (int index2 = 0; index2 < condition1.size(); index2++) {
                boolean isNotCancel = condition1.get(index2);
                if (isNotCancel) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(temp11, 0);
                point.offset(temp11, 0);
            }
            canvas.drawText(count, (float) (point.x + (temp9 - countWidth) * 0.5), point.y + temp11 - yOffset, fontPaint);
            point.offset(temp11, 0);
            pixel.offset(temp11, 0);
            for (int index2 = 0; index2 < condition2.size(); index2++) {
                boolean isNotCancel = condition2.get(index2);
                if (isNotCancel) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                canvas.drawRect(pixel, paint);
                pixel.offset(temp11, 0);
                point.offset(temp11, 0);
            }
        }
        // The page must be finished before writeTo; the caller owns the document and must close
        // it.
        doc.finishPage(page);
        return doc;
    }
}
