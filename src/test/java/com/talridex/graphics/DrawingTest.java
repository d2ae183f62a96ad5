/*
 * Drives BrowserGraphics and CanvasGraphics drawing calls and checks them through Robolectric's
 * canvas and bitmap shadows. Lines, rectangles, paths and text are checked from the recorded
 * history, and filled rectangles from the pixels read back. The first test also flushes the buffer
 * to the window view's surface and checks that a surface change redraws it. The second checks that
 * setAreaTransparent clears pixels without losing the brush colour.
 */
package com.talridex.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;
import com.talridex.device.AppManager;
import com.talridex.device.DeviceInfo;
import com.talridex.stubs.AppRun;
import com.talridex.stubs.ShadowScreenSurfaceView;
import com.talridex.view.WindowView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/** Robolectric's (legacy) graphics fill rectangles into pixels and record every other drawing. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    @Test
    public void drawsIntoTheBufferFlushesToTheSurfaceAndReadsPixelsBack() {
        LaunchActivity activity = AppRun.start();
        WindowView view = (WindowView) activity.getView(LaunchActivity.TAG_WINDOWVIEW);
        // The graphics buffer is the size of the screen.
        BrowserGraphics g = new BrowserGraphics(DeviceInfo.getScreenWidth(activity),
                DeviceInfo.getScreenHeight(activity));
        // Registers the icon for a package so AppManager.getApplicationIcon can return it.
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.example.maps",
                activity.getResources().getDrawable(R.drawable.icon));

        g.setBrushColor(Color.BLUE);
        g.fillRect(0, 0, 20, 10);
        g.fillPolygon(new int[] {40, 0, 70, 0, 40, 30});
        g.setPenColor(Color.RED);
        g.setLineWidth(2);
        g.drawLine(0, 15, 30, 15);
        // drawRect takes an origin and a size: (0,20) with 30 by 20 is recorded as 0,20 to 30,40.
        g.drawRect(0, 20, 30, 20);
        g.setLineStyle(BaseGraphics.LINE_DASHED);
        g.drawLine(0, 50, 60, 50);
        g.setLineStyle(BaseGraphics.LINE_SOLID);
        g.setFont(16, BaseGraphics.FONT_BOLD | BaseGraphics.FONT_ITALIC | BaseGraphics.FONT_UNDERLINE);
        g.drawText("Wo", 0, 60);
        g.drawSimpleBitmap(AppManager.getApplicationIcon(activity, "com.example.maps"), 100, 0, 24, 24);
        g.drawBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new Rect(130, 0, 140, 10));
        g.setClip(0, 0, 320, 400);
        g.setBrushColor(Color.GREEN);
        g.fillRect(150, 100, 10, 10);

        ShadowCanvas drawn = shadowOf(g.canvas);
        // Only the two drawLine calls count; the outlined rectangle is recorded as a rect.
        assertEquals(2, drawn.getLinePaintHistoryCount());
        // The 2 pixel line is recorded at y 15, the y given to drawLine.
        assertEquals(15f, drawn.getDrawnLine(0).stopY, 0);
        assertEquals(null, drawn.getDrawnLine(0).paint.getPathEffect());
        assertTrue(drawn.getDrawnLine(1).paint.getPathEffect() instanceof DashPathEffect);
        assertEquals(Color.RED, drawn.getDrawnLine(1).paint.getColor());
        assertEquals("[0,0 20,10, 0,20 30,40, 150,100 160,110]", rects(drawn));
        assertEquals("[Point(40.0,0.0,MOVE_TO), Point(70.0,0.0,LINE_TO), Point(40.0,30.0,LINE_TO), "
                + "Point(40.0,0.0,LINE_TO)]",
                shadowOf(drawn.getDrawnPath(0)).getPoints().toString());
        ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(0);
        assertEquals("Wo", text.text);
        // Asking for size 16 gives a paint text size of 14.
        assertEquals(14f, text.paint.getTextSize(), 0);
        // The y passed to drawText is the text's top: the ascent is negative, so the baseline is
        // 60 minus the ascent.
        assertEquals(60 - (int) text.paint.getFontMetrics().ascent, text.y, 0);
        assertTrue(text.paint.isUnderlineText());
        assertEquals(Typeface.BOLD_ITALIC, text.paint.getTypeface().getStyle());
        assertTrue(g.getStrWidth("Wo") > g.getCharWidth('W'));

        String buffer = shadowOf(g.buffer).getDescription();
        // drawSimpleBitmap scales into a 24 by 24 box at (100,0); drawBitmap fills its destination
        // rect 130..140.
        assertTrue(buffer, buffer.contains("at (100,0) with height=24 and width=24"));
        assertTrue(buffer, buffer.contains("at (130,0) with height=10 and width=10"));

        int[] rgb = g.getRgbData(0, 0, 160, 120);
        // The returned array is row-major with the requested width: index 5 * 160 + 10 is pixel
        // (10,5), inside the blue fill, and (25,5) lies outside it.
        assertEquals(Color.BLUE, rgb[5 * 160 + 10]);
        assertEquals(0, rgb[5 * 160 + 25]);
        assertEquals(Color.GREEN, rgb[105 * 160 + 155]);
        int[] part = g.getRgbData(150, 100, 10, 10);
        // In the 10 by 10 part from (150,100), index 55 is row 5, column 5, that is pixel
        // (155,105) in the green fill.
        assertEquals(Color.GREEN, part[55]);
        // Pixel (145,95) lies outside every fill.
        assertEquals(0, g.getRgbData(145, 95, 10, 10)[0]);

        g.flushScreen(0, 0, 100, 60);
        ShadowScreenSurfaceView.Screen holder =
                (ShadowScreenSurfaceView.Screen) shadowOf(view).getFakeSurfaceHolder();
        String screen = shadowOf(holder.screen()).getDescription();
        // The flush copies the buffer's drawing onto the surface's screen bitmap.
        assertTrue(screen, screen.contains(buffer));
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, view.getWidth(), view.getHeight());
        // A surface change draws the buffer onto the screen again, so its description grows.
        assertTrue(shadowOf(holder.screen()).getDescription().length() > screen.length());

        // the clip, like the rectangles, is an origin and a size
        List<String> clips = new ArrayList<String>();
        // A canvas subclass records the clipRect arguments so setClip's translation can be
        // checked.
        g.canvas = new Canvas(g.buffer) {
            @Override
            public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
                clips.add(left + "," + top + " " + right + "," + bottom);
                return true;
            }
        };
        g.setClip(10, 20, 100, 50);
        // Right and bottom are origin plus size: 10+100=110 and 20+50=70.
        assertEquals("[10.0,20.0 110.0,70.0]", clips.toString());
    }

    private static String rects(ShadowCanvas drawn) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            Rect r = new Rect();
            drawn.getDrawnRect(i).rect.round(r);
            out.append(i == 0 ? "" : ", ").append(r.left + "," + r.top + " " + r.right + "," + r.bottom);
        }
        return out + "]";
    }

    @Test
    public void setAreaTransparentClearsPartOfTheDataBitmapAndKeepsTheBrush() {
        AppRun.start();
        CanvasGraphics g = new CanvasGraphics(100, 100 + DeviceInfo.getStatusBarHeight());
        g.setBrushColor(Color.RED);
        g.fillRect(0, 0, 100, 50);
        // Clears 20 by 20 from (10,10), so (15,15) and (25,25) turn transparent while (35,35)
        // stays red.
        g.setAreaTransparent(10, 10, 20, 20);
        g.fillRect(0, 60, 10, 10);
        Bitmap data = g.getDataBitmap();
        assertEquals(100, data.getHeight());
        assertEquals(0, data.getPixel(15, 15));
        assertEquals(0, data.getPixel(25, 25));
        assertEquals(Color.RED, data.getPixel(5, 5));
        assertEquals(Color.RED, data.getPixel(35, 35));
        // The fill made after the clear is still red, so the brush colour survives
        // setAreaTransparent.
        assertEquals(Color.RED, data.getPixel(5, 65));
    }
}
