/*
 * Lets the user choose the match length in the "userPref" preferences under "duration", which
 * MainActivity reads again in onResume. The picker starts at the stored value, or 10 if none is
 * stored, and only records changes in newDuration. The value is written back when the activity
 * pauses.
 */
package de.welsalix.footballshaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.NumberPicker;

public class Help extends AppCompatActivity {
    // UI Objects
    NumberPicker numberPickerDuration;

    // Shared preferences
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    // Variables
    int duration;
    int newDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Connect to view objects
        sharedPref = this.getSharedPreferences("userPref", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        numberPickerDuration = findViewById(R.id.numberpicker_duration);

        duration = sharedPref.getInt("duration", 10);
        // Starting from the stored value means onPause writes the same duration back if the picker
        // is never touched.
        newDuration = duration;

        numberPickerDuration.setMinValue(4);
        numberPickerDuration.setMaxValue(90);
        numberPickerDuration.setValue(duration);
        // With wrapping, scrolling past 90 continues at 4, and scrolling below 4 continues at 90.
        numberPickerDuration.setWrapSelectorWheel(true);
        numberPickerDuration.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                newDuration = newValue;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store new user preferences
        editor.putInt("duration", newDuration);
        // commit writes synchronously, so the value is stored before MainActivity's onResume reads
        // it.
        editor.commit();
    }
}
