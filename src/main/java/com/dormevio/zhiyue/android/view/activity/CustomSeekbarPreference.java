/*
 * Dialog preference that sets screen brightness with a seek bar running from 0 to 255. Moving the
 * bar previews the level on the host activity's window and remembers it. Confirming saves the
 * level to user settings and writes it to the system brightness setting in manual mode; cancelling
 * restores the brightness read when the dialog opened. setActivity must be called first, because
 * both the preview and the restore use that activity.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ScreenBrightness;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class CustomSeekbarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final int MINIMUM_BACKLIGHT = 5;
	private static final int MAXIMUM_BACKLIGHT = 255;
	private static final String TAG = "CustomSeekbarPreference";

	private SeekBar seekBar;
        private TextView textView;
        /**
         * Window owner for preview and restore; null until setActivity is called.
         */
        private Activity activity;
        private int newBrightness;
        private int oldBrightness;

	public CustomSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.pref_seekbar);
	}

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		seekBar = (SeekBar) view.findViewById(R.id.pref_seekbar);
		textView = (TextView) view.findViewById(R.id.pref_seekbar_text);
                // The stored user setting must parse as an integer or parseInt throws. Its value
                // is then replaced by the system brightness on the next line, which falls back to
                // newBrightness (the last chosen level, or 0 if none) when the system holds no
                // value.
                oldBrightness = Integer.parseInt(UserSettings.getInstance(getContext().getApplicationContext()).getScreenBrightness());
                oldBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightness);
		// Starting newBrightness at the opening level means confirming without moving the bar
		// writes back the same brightness.
		newBrightness = oldBrightness;
                seekBar.setMax(MAXIMUM_BACKLIGHT);
		seekBar.setProgress(oldBrightness);
		seekBar.setOnSeekBarChangeListener(this);

		setSeekbarText(seekBar.getProgress());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// On confirm, the brightness mode is switched to manual before the level is written, and
		// observers of the brightness URI are notified afterwards.
		if (positiveResult) {
                        UserSettings.getInstance(getContext().getApplicationContext()).setScreenBrightness(newBrightness + "");
                        Uri serverUri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
                        ContentResolver cr = getContext().getContentResolver();
                        android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        android.provider.Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightness);
                        cr.notifyChange(serverUri, null);
                        ZhiyueEventTrace.setScreenBrightness(getContext());
		} else {
                        ScreenBrightness.setScreenBrightness(activity, oldBrightness);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Levels below 5 are ignored. For example, dragging to 3 leaves the text, the preview and
		// newBrightness at the last accepted level, so dragging cannot preview or save a level
		// under 5.
		if (progress >= MINIMUM_BACKLIGHT) {
			setSeekbarText(seekBar.getProgress());
                        ScreenBrightness.setScreenBrightness(activity, progress);
                        newBrightness = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
        
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows the progress over the bar's maximum, e.g. "128/255".
	 */
	private void setSeekbarText(int seekbarProcess) {
		textView.setText(seekbarProcess+"/"+seekBar.getMax());
        }
}
