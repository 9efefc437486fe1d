/*
 * Single-method listener notified with the new index when it changes.
 */
package app.pointo.callbacks;

public interface IndexListener {
    void onIndexChanged(int index);
}
