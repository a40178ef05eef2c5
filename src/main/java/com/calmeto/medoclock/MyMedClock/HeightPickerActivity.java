package com.calmeto.medoclock.MyMedClock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.UtilitiesPickerWeels.ArrayWheelAdapter;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

/**
 * Height wheel screen, and the base of the other wheel pickers: each subclass overrides
 * setUpPicker with its own layout and wheels, and gets getHelper() and doneButtonImage from here.
 */
public class HeightPickerActivity extends OrmLiteBaseActivity<DatabaseHelper> {
    WheelView broj, type;
    protected Button doneButtonImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpPicker();
    }

    public void setUpPicker() {
        setContentView(R.layout.height_picker_layout);

        broj = (WheelView) findViewById(R.id.broj);
        type = (WheelView) findViewById(R.id.type);

        // The range starts at 0, so the item index is the height shown.
        broj.setViewAdapter(new DateNumericAdapter(this, 0, 299, 170));
        broj.setCurrentItem(170);

        final String types[] = new String[] { "cm", "in" };
        type.setViewAdapter(new DateArrayAdapter(this, types, 0));
        type.setCurrentItem(0);

        doneButtonImage = (Button) findViewById(R.id.navAddButton);
        doneButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, index 180 with cm selected gives "180 cm".
                String fullHeight = String.format("%d %s", broj.getCurrentItem(), types[type.getCurrentItem()]);
                Intent intent = new Intent();
                intent.putExtra("height", fullHeight);

                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * Numbers min..max as texts; the item at index current is shown bold and blue.
     */
    public static class DateNumericAdapter extends DateArrayAdapter {

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, numbers(minValue, maxValue), current);
        }

        private static String[] numbers(int minValue, int maxValue) {
            String[] numbers = new String[maxValue - minValue + 1];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.toString(minValue + i);
            }
            return numbers;
        }
    }

    /**
     * The given texts; the item at index current is shown bold and blue.
     */
    public static class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF28B3E5);
                view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
