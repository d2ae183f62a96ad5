/*
 * Keeps an off-screen bitmap and canvas that all drawing goes to, using three paints. strokePaint
 * draws lines and rectangle outlines, fillPaint draws bitmaps, polygons and filled rectangles, and
 * textPaint draws text. setPenColor colours both strokes and text, while setBrushColor colours
 * fills only. The bitmap is width by height minus the status bar height, but the width and height
 * fields keep the full values passed in. Subclasses choose the pixel format through
 * getBitmapConfig, which the constructor calls before the subclass constructor body has run.
 */
package com.talridex.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;

import com.talridex.device.DeviceInfo;

public abstract class BaseGraphics {

    protected Bitmap buffer;

    protected Canvas canvas;

    protected int width;

    protected int height;

    protected Paint strokePaint;

    protected Paint fillPaint;

    protected Paint textPaint;

    /**
     * Values accepted by setLineStyle.
     */
    public static final int LINE_SOLID = 0;
    public static final int LINE_DASHED = 1;

    /**
     * Font style bits for setFont; they can be OR-ed together, for example FONT_BOLD |
     * FONT_UNDERLINE is 5.
     */
    public static final int FONT_ITALIC = 2;
    public static final int FONT_UNDERLINE = 4;

    public static final int FONT_PLAIN = 0x00;
    public static final int FONT_BOLD = 0x01;

    /**
     * Dash pattern of 10 pixels drawn and 5 skipped at phase 1, shared by every dashed stroke.
     */
    private DashPathEffect dashEffect;

    public BaseGraphics(int width, int height) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashEffect = new DashPathEffect(new float[] {
            10, 5
        }, 1);

        this.width = width;
        this.height = height;
        int statusBarHeight = DeviceInfo.getStatusBarHeight();
        // The buffer is shorter than the requested height by the status bar, matching the y offset
        // that EventDispatcher subtracts from touch input.
        buffer = Bitmap.createBitmap(width, height - statusBarHeight, getBitmapConfig());
        canvas = new Canvas(buffer);
    }

    /**
     * 转换成基线的坐标
     */
    private int toBaseline(int y) {
        // Callers give y as the top of the text, and ascent is negative, so subtracting it moves
        // down to the baseline. For example, y 10 with ascent -12.4 gives 10 - (-12) = 22.
        return y - (int) textPaint.getFontMetrics().ascent;
    }

    public void drawBitmap(Bitmap bmp, Rect rect) {
        // Scales the whole source bitmap to fill rect.
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), rect, fillPaint);
    }

    public void drawBitmap(Bitmap bmp, Rect region, int dstX, int dstY) {
        // Taking absolute values keeps the destination size positive even if region has right <
        // left or bottom < top; the region is copied unscaled to dstX, dstY.
        int dstWidth = Math.abs(region.width());
        int dstHeight = Math.abs(region.height());
        canvas.drawBitmap(bmp, region, new Rect(dstX, dstY, dstX + dstWidth, dstY + dstHeight), fillPaint);
    }

    public void drawLine(int startX, int startY, int endX, int endY) {
        canvas.drawLine(startX, startY, endX, endY, strokePaint);
    }

    public void drawRect(int x, int y, int width, int height) {
        // width and height are extents, so the right and bottom edges are x + width and y +
        // height.
        canvas.drawRect(new Rect(x, y, x + width, y + height), strokePaint);
    }

    public void drawSimpleBitmap(SimpleBitmap simpleBitmap, int sx, int sy, int width, int height) {
        simpleBitmap.drawToCanvas(canvas, sx, sy, width, height, fillPaint);
    }

    public void drawText(String text, int x, int y) {
        canvas.drawText(text, x, toBaseline(y), textPaint);
    }

    public void fillPolygon(int[] xy) {
        // xy holds interleaved x, y pairs, and an odd trailing value is ignored. For example,
        // {0,0, 10,0, 10,10} gives count 3: moveTo(0,0), lineTo(10,0), lineTo(10,10), then back to
        // (0,0). An array with fewer than two values throws ArrayIndexOutOfBoundsException.
        int count = xy.length >> 1;
        Path polygon = new Path();
        int i = 0;
        polygon.moveTo(xy[i++], xy[i++]);
        for (int j = 1; j < count; j++) {
            polygon.lineTo(xy[i++], xy[i++]);
        }
        // Closes the outline by returning to the first vertex.
        polygon.lineTo(xy[0], xy[1]);
        canvas.drawPath(polygon, fillPaint);
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(new Rect(x, y, x + width, y + height), fillPaint);
    }

    protected abstract Bitmap.Config getBitmapConfig();

    public int getCharHeight(char chara) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The character argument is not used; the height comes from the current font's metrics.
        // Each part is truncated before subtracting, so descent 3.7 and ascent -11.2 give 3 + 11 =
        // 14.
        return (int) metrics.descent - (int) metrics.ascent;
    }

    public int getCharWidth(char chara) {
        // Adding 0.5 before truncating rounds the measured width to the nearest pixel.
        return (int) (textPaint.measureText(String.valueOf(chara)) + 0.5);
    }

    public int getStrWidth(String text) {
        return (int) (textPaint.measureText(text) + 0.5);
    }

    public void setBrushColor(int color) {
        fillPaint.setColor(color);
    }

    public void setClip(int x, int y, int width, int height) {
        // REPLACE discards any earlier clip instead of intersecting with it, so each call sets the
        // clip from scratch.
        canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }

    public void setFont(int size, int style) {
        // Shrinks the requested size by about one eighth, rounded: 16 becomes 16 - 2 = 14, and 20
        // becomes 20 - 3 = 17.
        size -= (size + 4) >> 3;
        textPaint.setTextSize(size);

        // Underline is set or cleared on every call, so an earlier underline never carries over.
        if ((style & FONT_UNDERLINE) != 0) {
            textPaint.setUnderlineText(true);
        } else {
            textPaint.setUnderlineText(false);
        }

        int fontStyle = Typeface.NORMAL;
        if ((style & FONT_BOLD) != 0) {
            fontStyle |= Typeface.BOLD;
        }

        Typeface type;
        // Italic also switches the font family from sans-serif to serif; bold alone keeps
        // sans-serif.
        if ((style & FONT_ITALIC) != 0) {
            fontStyle |= Typeface.ITALIC;
            type = Typeface.create(Typeface.SERIF, fontStyle);
        } else {
            type = Typeface.create(Typeface.SANS_SERIF, fontStyle);
        }
        textPaint.setTypeface(type);
    }

    public void setLineStyle(int style) {
        // Values other than LINE_SOLID and LINE_DASHED leave the current path effect unchanged.
        if (style == LINE_SOLID) {
            strokePaint.setPathEffect(null);
        } else if (style == LINE_DASHED) {
            strokePaint.setPathEffect(dashEffect);
        }
    }

    public void setLineWidth(int width) {
        strokePaint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        strokePaint.setColor(color);
        textPaint.setColor(color);
    }

}
