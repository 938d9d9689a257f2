/*
 * Draws a 0 to 15 seek bar in its own layout and writes the chosen int to the preference store as
 * the user drags it.
 */
package com.telleria.ballsrider;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that stores an int chosen on a seek bar, shown from layout seekbarpreference_layout.
 * The game uses 16 minus the value as a divisor, so the bar stops at 15.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final int MAX_VALUE = 15;
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.seekbarpreference_layout);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, reads the stored int, falling back to the current field, which is 0 at
		// first. Otherwise takes the XML default read by onGetDefaultValue, which is itself 0 when
		// absent.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = view.findViewById(R.id.seekbar);
		seekBar.setMax(MAX_VALUE);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress in onBindView reports fromUser false, so binding never persists a value. A
		// drag is stored only if the change listener accepts it.
		if (fromUser && callChangeListener(progress)) {
			value = progress;
			persistInt(value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
