/*
 * Draws a RoundedScreenView at mdpi into a 200x200 bitmap and reads pixels, checking that its
 * colour fills the view except for transparent rounded corners that grow with the radius.
 */
package me.talrerix.roundedscreeo.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
public class RoundedScreenViewTest {

    /**
     * Measuring and laying out at exactly 200px first gives the view its size; otherwise it would
     * draw at zero size.
     */
    private static Bitmap draw(RoundedScreenView view) {
        int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void colourShowsThroughARoundedMask() {
        RoundedScreenView view = new RoundedScreenView(RuntimeEnvironment.getApplication());
        view.setScreenColor(Color.RED);

        // The default radius is 20dp, 20px at mdpi.
        Bitmap bitmap = draw(view);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(199, 199));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        assertEquals(Color.RED, bitmap.getPixel(100, 0));
        // (15,15) lies inside the 20px corner arc: it is about 7px from the arc centre at (20,20).
        assertEquals(Color.RED, bitmap.getPixel(15, 15));

        view.setScreenRadius(60);
        bitmap = draw(view);
        // At 60dp the arc centre moves to (60,60). (15,15) is about 64px from it, past the radius,
        // so that pixel is now masked out.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 15));
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
    }
}
