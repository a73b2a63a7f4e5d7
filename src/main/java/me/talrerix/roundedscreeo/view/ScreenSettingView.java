/*
 * Inflates a layout with an on/off switch, a corner-radius seek bar limited to 0 to 100 and a text
 * view showing the radius. Switch toggles go through setScreenOnOff to
 * SettingChangeListener.onStatusChanged, and each seek bar move updates the text and calls
 * onCornerRadiusChanged with the progress. setSettingValue pushes saved state into both controls
 * with their listeners detached, so restoring does not report back as a user change. The listener
 * is optional; without it only the text view updates.
 */
package me.talrerix.roundedscreeo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import me.talrerix.roundedscreeo.R;
import me.talrerix.roundedscreeo.util.DLog;

public class ScreenSettingView extends RelativeLayout {

  private static final String TAG = ScreenSettingView.class.getSimpleName();

  public interface SettingChangeListener {
    void onStatusChanged(boolean isOn);

    void onCornerRadiusChanged(float radius);
  }

  private SwitchCompat screenOnOffSwitch = null;
  private AppCompatSeekBar cornerRadiusSeekBar = null;
  private TextView cornerRadiusTextView = null;

  /**
   * May be set before or after init, since both inner listeners read it at event time.
   */
  private SettingChangeListener changeListener = null;

  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      setScreenOnOff(isChecked);
    }
  };

  private SeekBar.OnSeekBarChangeListener seekBarChangeListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          try {
            if (cornerRadiusTextView != null) {
              cornerRadiusTextView.setText(String.valueOf(progress));
            }

            if (changeListener != null) {
              // The int progress widens to float, so a bar at 40 reports a radius of 40.0.
              changeListener.onCornerRadiusChanged(progress);
            }

          } catch (Exception e) {
            DLog.e(TAG, "on pregress changed error", e);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
      };

  public ScreenSettingView(Context context) {
    super(context);

    init(context);
  }

  public ScreenSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public ScreenSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  public void setChangeListener(SettingChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  private void init(Context context) {
    try {
      LayoutInflater inflater = LayoutInflater.from(context);

      View contentView = inflater.inflate(R.layout.screen_setting_view_layout, this);

      // init view
      screenOnOffSwitch = contentView.findViewById(R.id.screen_on_off_switch_button);
      cornerRadiusSeekBar = contentView.findViewById(R.id.corner_radius_seek_bar);
      cornerRadiusTextView = contentView.findViewById(R.id.corner_radius_value);

      // init for corner radius
      cornerRadiusSeekBar.setMax(100);

      // init listener
      screenOnOffSwitch.setOnCheckedChangeListener(checkedChangeListener);
      cornerRadiusSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    } catch (Exception e) {
      DLog.e(TAG, "init error", e);
    }


  }

  /**
   * Exceptions from the listener are logged here, so a failing callback does not propagate out of
   * the switch's change handling.
   */
  private void setScreenOnOff(boolean isOn) {
    try {
      if (changeListener != null) {
        changeListener.onStatusChanged(isOn);
      }
    } catch (Exception e) {
      DLog.e(TAG, "set screen on off error", e);
    }

  }

  public void setSettingValue(boolean isOn, float cornerRadius) {
    try {
      // Without detaching, setChecked would fire onCheckedChanged and report the restored state to
      // the listener as a new change.
      screenOnOffSwitch.setOnCheckedChangeListener(null);
      screenOnOffSwitch.setChecked(isOn);
      screenOnOffSwitch.setOnCheckedChangeListener(checkedChangeListener);

      cornerRadiusSeekBar.setOnSeekBarChangeListener(null);
      // The cast drops any fraction, so a saved radius of 12.7 shows as 12 on the bar and in the
      // text.
      cornerRadiusSeekBar.setProgress((int) cornerRadius);
      cornerRadiusSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

      // The text is set by hand because the detached seek bar listener does not run for this
      // setProgress.
      cornerRadiusTextView.setText(String.valueOf((int) cornerRadius));

    } catch (Exception e) {
      DLog.e(TAG, "set setting value error", e);
    }
  }
}
