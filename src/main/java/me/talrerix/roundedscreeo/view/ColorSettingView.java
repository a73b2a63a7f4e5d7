/*
 * Inflates a layout holding four seek bars, one each for the alpha, red, green and blue channels,
 * and shows each bar's progress in a matching text view. A single shared seek bar listener tells
 * the bars apart by view id, updates that channel's text, then re-reads all four bars to report
 * one packed color to the registered ColorChangeListener. setSettingValue loads a color into the
 * controls with the listener detached, so a restore does not echo back as a change. Setup and
 * update failures are caught and logged, not thrown.
 */
package me.talrerix.roundedscreeo.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.util.DLog;

public class ColorSettingView extends RelativeLayout {

  private static final String TAG = ColorSettingView.class.getSimpleName();

  /**
   * Receives the full packed ARGB color each time any one channel moves, not a single channel
   * value.
   */
  public interface ColorChangeListener {
    void onBackgroundColorChanged(int backgroundColor);
  }

  private AppCompatSeekBar colorASeekBar = null;
  private AppCompatSeekBar colorRSeekBar = null;
  private AppCompatSeekBar colorGSeekBar = null;
  private AppCompatSeekBar colorBSeekBar = null;

  private TextView colorAValueTextView = null;
  private TextView colorRValueTextView = null;
  private TextView colorGValueTextView = null;
  private TextView colorBValueTextView = null;

  /**
   * Optional; while null, moving a bar still updates its text view but nothing is reported.
   */
  private ColorChangeListener changeListener = null;

  // seek bar listener
  private SeekBar.OnSeekBarChangeListener seekBarChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // One listener serves all four bars, so the source is found by id, and a bar with any
          // other id is ignored. The fromUser flag is not checked, so programmatic progress
          // changes also notify while this listener is attached.
          int id = seekBar.getId();

          if (id == R.id.argb_a_seek_bar) {
            if (colorAValueTextView != null) {
              colorAValueTextView.setText(String.valueOf(progress));
            }
            notifySeekBarColor();

          } else if (id == R.id.argb_r_seek_bar) {
            if (colorRValueTextView != null) {
              colorRValueTextView.setText(String.valueOf(progress));
            }
            notifySeekBarColor();

          } else if (id == R.id.argb_g_seek_bar) {
            if (colorGValueTextView != null) {
              colorGValueTextView.setText(String.valueOf(progress));
            }
            notifySeekBarColor();

          } else if (id == R.id.argb_b_seek_bar) {
            if (colorBValueTextView != null) {
              colorBValueTextView.setText(String.valueOf(progress));
            }
            notifySeekBarColor();

          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      };

  public ColorSettingView(Context context) {
    super(context);

    init(context);
  }

  public ColorSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public ColorSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  public void setChangeListener(ColorChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  private void init(Context context) {
    try {
      LayoutInflater inflater = LayoutInflater.from(context);

      // Inflating with this as the root attaches the layout's children to this view, so the
      // lookups below find them inside it.
      View contentView = inflater.inflate(R.layout.color_setting_view_layout, this);

      // init support seekbar
      colorASeekBar = contentView.findViewById(R.id.argb_a_seek_bar);
      colorRSeekBar = contentView.findViewById(R.id.argb_r_seek_bar);
      colorGSeekBar = contentView.findViewById(R.id.argb_g_seek_bar);
      colorBSeekBar = contentView.findViewById(R.id.argb_b_seek_bar);

      // init value text view
      colorAValueTextView = contentView.findViewById(R.id.argb_a_value_text_view);
      colorRValueTextView = contentView.findViewById(R.id.argb_r_value_text_view);
      colorGValueTextView = contentView.findViewById(R.id.argb_g_value_text_view);
      colorBValueTextView = contentView.findViewById(R.id.argb_b_value_text_view);

      // init seek bar
      colorASeekBar.setMax(255);
      // Together with the alpha bar above, every channel ranges 0 to 255, the range Color.argb
      // expects for each component.
      colorRSeekBar.setMax(255);
      colorGSeekBar.setMax(255);
      colorBSeekBar.setMax(255);

      // init seek bar change listener
      colorASeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorRSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorGSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorBSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    } catch (Exception e) {
      // An exception part way through leaves the later fields null; the null checks in the
      // listener and in notifySeekBarColor tolerate that.
      DLog.e(TAG, "init error", e);
    }

  }

  /**
   * Builds the color from the current state of all four bars rather than from the one value that
   * changed, so the result combines every channel.
   */
  private void notifySeekBarColor() {
    int a = 0;
    int r = 0;
    int g = 0;
    int b = 0;

    try {
      // A missing bar contributes 0 for its channel.
      if (colorASeekBar != null) {
        a = colorASeekBar.getProgress();
      }

      if (colorRSeekBar != null) {
        r = colorRSeekBar.getProgress();
      }

      if (colorGSeekBar != null) {
        g = colorGSeekBar.getProgress();
      }

      if (colorBSeekBar != null) {
        b = colorBSeekBar.getProgress();
      }

      if (changeListener != null) {
        // Example: alpha 255, red 0, green 128, blue 0 packs to 0xFF008000, an opaque green.
        changeListener.onBackgroundColorChanged(Color.argb(a, r, g, b));
      }

    } catch (Exception e) {
      DLog.e(TAG, " notify seek bar color error", e);
    }

  }

  /**
   * Splits the packed color into its four 0 to 255 channels, e.g. 0x80FF0000 gives alpha 128, red
   * 255, green 0, blue 0.
   */
  public void setSettingValue(int screenColor) {
    try {
      int a = Color.alpha(screenColor);
      int r = Color.red(screenColor);
      int g = Color.green(screenColor);
      int b = Color.blue(screenColor);

      // Detaching the listener first keeps the setProgress calls below from firing
      // onProgressChanged, which would otherwise report the color back to changeListener up to
      // four times while the bars are only partly updated.
      colorASeekBar.setOnSeekBarChangeListener(null);
      colorRSeekBar.setOnSeekBarChangeListener(null);
      colorGSeekBar.setOnSeekBarChangeListener(null);
      colorBSeekBar.setOnSeekBarChangeListener(null);

      colorASeekBar.setProgress(a);
      colorRSeekBar.setProgress(r);
      colorGSeekBar.setProgress(g);
      colorBSeekBar.setProgress(b);

      // With the listener detached nothing else refreshes the value labels, so they are set here
      // directly.
      colorAValueTextView.setText(String.valueOf(a));
      colorRValueTextView.setText(String.valueOf(r));
      colorGValueTextView.setText(String.valueOf(g));
      colorBValueTextView.setText(String.valueOf(b));

      colorASeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorRSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorGSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
      colorBSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    } catch (Exception e) {
      DLog.e(TAG, "set setting value error", e);
    }
  }

}
