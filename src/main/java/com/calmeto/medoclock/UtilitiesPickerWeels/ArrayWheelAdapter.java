/*
 * Holds the array it is given, not a copy, so getItemsCount and getItemText read it directly;
 * getItemText expects an index from 0 to length − 1.
 */
package com.calmeto.medoclock.UtilitiesPickerWeels;

import android.content.Context;

/**
 * Wheel of the given items, each shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T items[];

    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
