package app.pointo.tagging;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter whose filter keeps the items for which the subclass's matches() accepts the
 * typed text.
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

  private List<T> items;

  private Filter filter;

  /**
   * Constructor
   *
   * @param context Context
   * @param layout The layout resource for each item
   * @param objects The objects to represent in the ListView
   */
  public FilteredArrayAdapter(Context context, int layout, T[] objects) {
    // Resource id 0 means the whole item layout is the TextView, as in ArrayAdapter.
    this(context, layout, 0, objects);
  }

  /**
   * Constructor
   *
   * @param context Context
   * @param layout The layout resource for each item
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   * @param objects The objects to represent in the ListView
   */
  public FilteredArrayAdapter(Context context, int layout, int textViewResourceId,
                              T[] objects) {
    // The array is copied into a new list before it reaches the list constructor.
    this(context, layout, textViewResourceId, new ArrayList<T>(Arrays.asList(objects)));
  }

  /**
   * Constructor
   *
   * @param context Context
   * @param layout The layout resource for each item
   * @param textViewResourceId The id of the TextView within the layout resource to be populated
   * @param objects The objects to represent in the ListView
   */
  public FilteredArrayAdapter(Context context, int layout,
                              int textViewResourceId, List<T> objects) {
    // The adapter shows a copy, while items keeps the caller's list as the filter source. clear()
    // and addAll() on the adapter never touch items. Changes the caller makes to that list appear
    // at the next filtering.
    super(context, layout, textViewResourceId, new ArrayList<>(objects));
    this.items = objects;
  }

  @Override
  public Filter getFilter() {
    if (filter == null)
      filter = new ItemFilter();

    return filter;
  }

  protected abstract boolean matches(T value, String filter);

  private class ItemFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {

      // Filtering runs on a worker thread, so it loops over a copy rather than the shared list.
      ArrayList<T> list = new ArrayList<T>(items);
      FilterResults results = new FilterResults();

      // A null or empty constraint keeps every item.
      if (charSequence != null && charSequence.length() > 0) {

        String filter = charSequence.toString();

        ArrayList<T> newList = new ArrayList<T>();

        for (T item : list) {
          if (matches(item, filter)) {
            newList.add(item);
          }
        }

        results.values = newList;
        results.count = newList.size();
      } else {
        results.values = list;
        results.count = list.size();
      }

      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, final FilterResults results) {
      // Runs on the UI thread and refills the adapter from the results each time.
      clear();

      if (results.count > 0) {
        addAll((ArrayList)results.values);
        notifyDataSetChanged();
      } else {
        // With no matches, the list is reported invalid instead of changed.
        notifyDataSetInvalidated();
      }
    }
  }
}
