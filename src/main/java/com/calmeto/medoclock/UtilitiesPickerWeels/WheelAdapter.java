package com.calmeto.medoclock.UtilitiesPickerWeels;

/**
 * Interface for adapters for wheel views.
 * The Adapter returns views for items and item layouts as well as
 * an optional row layout
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets input length. It's used to adjust adapter views dimension
     * @return the maximum required input length
     */
    public int getMaximumLength();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);   
}
