/*
 * Single-method callback that receives a selected index as an int.
 */
package app.pointo.callbacks;

public interface IndexCallback {
    void onIndexSelected(int index);
}
