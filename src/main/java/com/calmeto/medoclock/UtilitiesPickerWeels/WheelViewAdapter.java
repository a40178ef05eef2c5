package com.calmeto.medoclock.UtilitiesPickerWeels;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for adapters for wheel views.
 * The Adapter returns views for items and item layouts as well as
 * an optional row layout
 */
public interface WheelViewAdapter {
    /**
     * Gets number of items..
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position
     * in the data set. You can either create a View manually or inflate it
     * from an XML layout file. When the Adapter is being used to populate
     * a AdapterView the view will be a simple text view.
     * @param index The position of the item within the adapter's data set of the item whose view
     *        we want.
     * @param cachedView The old view to reuse, if possible.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     *
     * @param cahedView the cached view of empty item
     * @param parent the parent view group
     * @return empty item view, or <code>null</code> if empty item should not be shown
     */
    public View getEmptyItem(View cahedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */       
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
