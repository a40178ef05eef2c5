/*
 * Shows two wheels, a count and a dose form, and when done is tapped returns them to the caller as
 * one string under the "dosage" extra with RESULT_OK.
 */
package com.calmeto.medoclock.Medication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.medoclock.MyMedClock.HeightPickerActivity;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

public class DosagePickerView extends HeightPickerActivity {
    TextView navTitle;
    WheelView broj, type;

    @Override
    public void setUpPicker(){
        setContentView(R.layout.dos_picker_lay);
        navTitle = (TextView) findViewById(R.id.navTitleView);
        navTitle.setText(getString(R.string.Dosage));

        broj = (WheelView) findViewById(R.id.broj);


        type = (WheelView) findViewById(R.id.type);


        // The change listener does nothing; values are read only when done is tapped.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };

        // Numeric wheel from 0 to 19; the done handler uses the selected index itself as the
        // count, and it starts on index 1.
        broj.setViewAdapter(new DateNumericAdapter(this, 0, 19, 1));
        broj.setCurrentItem(1);
        broj.addChangingListener(listener);

        final String types[] = {getString(R.string.caplet), getString(R.string.drop),getString(R.string.tsp),getString(R.string.injection)};
        type.setViewAdapter(new DateArrayAdapter(this, types,0));
        type.setCurrentItem(0);
        type.addChangingListener(listener);


        doneButtonImage = (Button) findViewById(R.id.navAddButton);
        doneButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Count, space, form name: index 2 with form index 0 gives "2 " followed by the
                // caplet string.
                String fullDosage = String.format("%d %s", broj.getCurrentItem(),types[type.getCurrentItem()]);


                Intent intent = new Intent();
                intent.putExtra("dosage",fullDosage);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });







    }
}
