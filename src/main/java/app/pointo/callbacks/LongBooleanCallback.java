/*
 * Two-method callback: one takes a long, the other a boolean.
 */
package app.pointo.callbacks;

public interface LongBooleanCallback {
    void onLongValue(long value);
    void onBooleanValue(boolean value);
}
