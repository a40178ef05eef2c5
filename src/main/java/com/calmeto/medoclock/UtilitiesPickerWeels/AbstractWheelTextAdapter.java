package com.calmeto.medoclock.UtilitiesPickerWeels;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items show text. With no item resource (0) each item is a TextView made
 * here and styled by configureTextView; otherwise the item layout is inflated and the text goes
 * into its TextView with the item text resource id (or the layout itself when that id is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResourceId;
    protected int itemTextResourceId;

    private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * Returns the text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getView(parent);
        TextView textView = getTextView(view);
        textView.setText(getItemText(index));
        if (itemResourceId == 0) {
            configureTextView(textView);
        }
        return view;
    }

    /**
     * An item with no text, filling the rows past the ends of a non-cyclic wheel.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getView(parent);
        TextView textView = getTextView(view);
        textView.setText("");
        if (itemResourceId == 0) {
            configureTextView(textView);
        }
        return view;
    }

    /**
     * Styles the TextViews made here; subclasses change it to mark items.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(DEFAULT_TEXT_SIZE);
        view.setLines(1);
    }

    private View getView(ViewGroup parent) {
        if (itemResourceId == 0) {
            return new TextView(context);
        }
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId == 0) {
            return (TextView) view;
        }
        return (TextView) view.findViewById(itemTextResourceId);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
