/*
 * Lets a view holder react when dragging or swiping starts and ends.
 */
package app.pointo.fragments.helper;

interface ItemTouchViewHolder {

    void onItemSelected();
    void onItemClear();

}
