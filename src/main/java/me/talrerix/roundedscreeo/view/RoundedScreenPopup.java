/*
 * Creates one RoundedScreenView and shows it as a full-screen system overlay window through the
 * WindowManager. start attaches the view and stop detaches it, with mIsDisplaying recording
 * whether it is attached so neither call repeats its work. The radius and color setters forward
 * straight to the view and apply whether or not it is currently shown.
 */
package me.talrerix.roundedscreeo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import me.talrerix.roundedscreeo.util.DLog;

/**
 * only for popup view control
 */

public class RoundedScreenPopup {
  private static final String TAG = RoundedScreenPopup.class.getSimpleName();

  private Context mContext = null;
  private WindowManager.LayoutParams mParams;
  private WindowManager mWindowManager;
  private RoundedScreenView popupView = null;

  private boolean mIsDisplaying = false;

  public RoundedScreenPopup(Context context) {
    mContext = context;

    init();
  }

  private void init() {
    popupView = new RoundedScreenView(mContext);

    // The window fills the screen and, being neither focusable nor touchable, lets input pass to
    // whatever lies beneath; TRANSLUCENT keeps the view's cleared corners and transparent areas
    // see-through.
    mParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        0, 0,
        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
        PixelFormat.TRANSLUCENT);

    mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

    mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
  }

  public void start() {
    try {
      // The flag guards against adding the same view to the window manager twice. It is set only
      // once addView has taken the view, so a refused add is tried again on the next start.
      if (mIsDisplaying == false && mWindowManager != null && popupView != null) {
        mWindowManager.addView(popupView, mParams);
        mIsDisplaying = true;
      }
    } catch (Exception e) {
      DLog.e(TAG, "start error", e);
    }

  }

  /**
   * Removes the view only while it is attached; the flag is reset either way, so the next start
   * adds it again.
   */
  public void stop() {
    if (mWindowManager != null && popupView != null && mIsDisplaying) {
      mWindowManager.removeView(popupView);
    }

    mIsDisplaying = false;
  }

  public void setScreenRadius(float radius) {
    try {
      if (popupView != null) {
        popupView.setScreenRadius(radius);
      }
    } catch (Exception e) {
      DLog.e(TAG, "set screen radius error", e);
    }

  }

  public void setScreenColor(int color) {
    try {
      if (popupView != null) {
        popupView.setScreenColor(color);
      }
    } catch (Exception e) {
      DLog.e(TAG, "set screen color error", e);
    }
  }
}
