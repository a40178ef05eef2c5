/*
 * Lets the user pick an amount from three wheels (a whole number, an optional half step and a
 * unit) and returns it as one string under the "mgiu" extra with RESULT_OK.
 */
package com.calmeto.medoclock.Medication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calmeto.medoclock.MyMedClock.HeightPickerActivity;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

public class MGIUPickerActivity extends HeightPickerActivity {
    WheelView broj, second, type;
    public String[] dosage = new String[1000];
    @Override
    public void setUpPicker(){
        setContentView(R.layout.mg_iu_picker_layout);
        broj = (WheelView) findViewById(R.id.broj);

        second = (WheelView) findViewById(R.id.second);
        type = (WheelView) findViewById(R.id.type);


        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };

        // Whole-number wheel from 0 to 1000; its selected index is used directly as the number and
        // starts at 1.
        broj.setViewAdapter(new DateNumericAdapter(this, 0, 1000,1));
        broj.setCurrentItem(1);
        broj.addChangingListener(listener);

        final String types[] = {getString(R.string.mg),getString(R.string.IU)};
        type.setViewAdapter(new DateArrayAdapter(this, types,0));
        type.setCurrentItem(0);
        type.addChangingListener(listener);


        // Decimal wheel: index 0 adds nothing, while index 1 appends ".5".
        final String seconds[] = {"0","5"};

        second.setViewAdapter(new DateArrayAdapter(this, seconds,0));
        second.setCurrentItem(0);
        second.addChangingListener(listener);

        doneButtonImage = (Button) findViewById(R.id.navAddButton);
        doneButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String fullMgiu;
                // With no decimal, index 12 and unit index 0 give "12 " plus the mg string; with
                // decimal index 1 and unit index 1 the result is "12.5 " plus the IU string.
                if(second.getCurrentItem() == 0)
                    fullMgiu = String.format("%d %s",broj.getCurrentItem(),types[type.getCurrentItem()]);
                else
                    fullMgiu = String.format("%d.%s %s",broj.getCurrentItem(), seconds[second.getCurrentItem()],types[type.getCurrentItem()]);


                Intent intent = new Intent();
                intent.putExtra("mgiu",fullMgiu);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }


}
