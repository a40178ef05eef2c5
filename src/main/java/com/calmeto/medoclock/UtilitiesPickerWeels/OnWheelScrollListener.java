package com.calmeto.medoclock.UtilitiesPickerWeels;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel view is scrolled
 * request. So it will happen when a wheel view's drag or fling gestures are
 * dispatched.
 * <p>
 * The onScrollingFinished() method is called when the wheel view reaches the
 * target position of the scrolling operation.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
