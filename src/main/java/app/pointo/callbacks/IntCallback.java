/*
 * Single-method callback that passes one int value to its receiver.
 */
package app.pointo.callbacks;

public interface IntCallback {
    void onValue(int value);
}
