/*
 * Draws the sonar ruler onto a plain bitmap and checks by pixel colour that its scale lands beside
 * ruler_x and not near the left edge.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulerViewTest {
    @Test
    public void scaleIsDrawnBesideRulerX() {
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // The blue fill means that every exactly white pixel found later was drawn by the ruler.
        picture.eraseColor(Color.BLUE);
        RulerInfo info = new RulerInfo();
        info.ruler_x = 150;
        info.upper = 0;
        info.lower = 20;
        ConfigInfo.nSonarViewXZoom = 1;

        new RulerView(ESonarUIModel.common).onDraw(new Canvas(picture), Color.BLACK, 20, Color.WHITE, true, info);

        // whitePixels includes both end columns, so 100 to 151 spans 52 columns of 300 pixels each
        // around ruler_x 150.
        assertTrue(whitePixels(picture, 100, 151) > 100);
        assertEquals(0, whitePixels(picture, 0, 90));
    }

    /**
     * Counts only pixels exactly equal to opaque white, so blended edge pixels are not counted.
     */
    private static int whitePixels(Bitmap b, int fromX, int toX) {
        int n = 0;
        for (int x = fromX; x <= toX; x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == Color.WHITE) n++;
            }
        }
        return n;
    }
}
