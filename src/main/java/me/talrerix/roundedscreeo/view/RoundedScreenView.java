package me.talrerix.roundedscreeo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.util.DLog;

/**
 * view layout only
 */

public class RoundedScreenView extends RelativeLayout {
  private static final String TAG = RoundedScreenView.class.getSimpleName();

  /**
   * Given in dp and converted to pixels in init. For example, 20dp at density 2.0 is 40px.
   */
  private static final float DEFAULT_CORNER_RADIUS = 20f;

  private Bitmap maskBitmap;
  private Paint paint;
  private Paint maskPaint;
  private float cornerRadius;

  private View contentLayout = null;

  /**
   * Set when the radius changes, so the next draw rebuilds the mask.
   */
  private boolean radiusUpdated = false;

  /**
   * A change in width counts as a rotation and forces a new mask. A change in height alone does
   * not.
   */
  private int prevWidth = -1;

  public RoundedScreenView(Context context) {
    super(context);

    init(context);
  }

  public RoundedScreenView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public RoundedScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  private void init(Context context) {
    try {
      LayoutInflater inflater = LayoutInflater.from(getContext());

      View contentView = inflater.inflate(R.layout.rounded_screen_popup_layout, this);

      contentLayout = contentView.findViewById(R.id.content_layout);

      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
          DEFAULT_CORNER_RADIUS, displayMetrics);

      paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

      // this will let the viewgroup first pass onDraw method
      setWillNotDraw(false);
    } catch (Exception e) {
      DLog.e(TAG, "init error", e);
    }

  }

  /**
   * override view's draw for supporting round screen
   *
   * @param canvas
   */
  @Override
  public void draw(Canvas canvas) {
    boolean orientationChanged = false;

    // A full-size ARGB_8888 bitmap is allocated on every draw, at 4 bytes per pixel. A 1080x1920
    // canvas is about 8.3 MB per frame.
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // check the screen orientation changed
    if (prevWidth != width) {
      orientationChanged = true;
    }

    prevWidth = width;

    // Create an offscreen bitmap and canvas (needed to apply the Xfer mode)
    Bitmap offscreenBitmap = Bitmap.
        createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Canvas offscreenCanvas = new Canvas(offscreenBitmap);

    // Draw the view (on the offscreen canvas)
    super.draw(offscreenCanvas);

    // Create or update the bitmap mask
    if (maskBitmap == null || radiusUpdated || orientationChanged) {

      // Create a new mask
      maskBitmap = createMask(width, height);
      radiusUpdated = false;

      DLog.d(TAG, "create mask updated!");
    }

    // Draw the mask (on the offscreen canvas)
    offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

    // Draw the final result (from the offscreen canvas to the current canvas)
    canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint);

  }

  /**
   * ALPHA_8 holds coverage only. The corners outside the curves get full alpha, so the CLEAR
   * mask paint clears them, and pixels inside the rounded rectangle stay at 0.
   */
  private Bitmap createMask(int width, int height) {
    // Create a new bitmap. Everything drawn in this bitmap
    // will be opaque (alpha = 0xff for every pixel).
    Bitmap mask = Bitmap
        .createBitmap(width, height, Bitmap.Config.ALPHA_8);

    // Create a canvas. Draw anything in white. The color value
    // of each pixel will be used to mask the final image.
    Canvas maskCanvas = new Canvas(mask);
    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maskPaint.setColor(Color.WHITE);
    maskCanvas.drawRect(0, 0, width, height, maskPaint);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    maskCanvas.drawRoundRect(new RectF(0, 0, width, height),
        cornerRadius, cornerRadius, maskPaint);

    return mask;
  }

  /**
   * Takes the radius in dp and converts it to pixels. It also flags a mask rebuild, which the
   * following invalidate triggers.
   */
  public void setScreenRadius(float radius) {

    try {
      DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
      cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
          radius, displayMetrics);
      radiusUpdated = true;

      invalidate();

    } catch (Exception e) {
      DLog.e(TAG, "set screen radius error", e);
    }

  }

  /**
   * If init failed, contentLayout is null and the error is only logged.
   */
  public void setScreenColor(int color) {
    try {
      contentLayout.setBackgroundColor(color);
      invalidate();
    } catch (Exception e) {
      DLog.e(TAG, "set screen color error", e);
    }

  }

}
