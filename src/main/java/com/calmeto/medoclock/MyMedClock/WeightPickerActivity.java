/*
 * Weight picker screen built on HeightPickerActivity. setUpPicker swaps in a layout with a number
 * wheel and a unit wheel, and the done button returns the choice to the caller as text in the
 * "weight" extra with RESULT_OK.
 */
package com.calmeto.medoclock.MyMedClock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

public class WeightPickerActivity extends HeightPickerActivity {
    WheelView broj, type;

    @Override
    public void setUpPicker() {
        setContentView(R.layout.weight_picker_layout);

        broj = (WheelView) findViewById(R.id.broj);
        type = (WheelView) findViewById(R.id.type);

        // Does nothing on change; the wheels are read only when done is pressed.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };

        // The selected index is formatted directly as the weight, so the index and the shown
        // number must line up; the wheel starts at item 50.
        DateNumericAdapter dNAdapter = new DateNumericAdapter(this, 0, 499, 50);
        broj.setViewAdapter(dNAdapter);
        broj.setCurrentItem(50);
        broj.addChangingListener(listener);

        // Array order defines the unit index: 0 is the pounds label, 1 is the kilograms label, and
        // pounds is preselected.
        final String types[] = new String[] { getString(R.string.lbs), getString(R.string.kg) };

        DateArrayAdapter dAAdapter = new DateArrayAdapter(this, types, 0);
        type.setViewAdapter(dAAdapter);
        type.setCurrentItem(0);
        type.addChangingListener(listener);

        // The done button field is inherited from HeightPickerActivity and reassigned to this
        // layout's button.
        doneButtonImage = (Button) findViewById(R.id.navAddButton);
        doneButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, number index 72 and unit index 1 give "72 " followed by the
                // kilograms label.
                String fullWeight  = String.format("%d %s", broj.getCurrentItem(), types[type.getCurrentItem()]);
                Intent intent = new Intent();
                intent.putExtra("weight", fullWeight);

                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });
    }
}
