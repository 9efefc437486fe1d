/*
 * Shows a three-column grid of mood stickers for one MoodType. The type comes from the mood
 * argument set by newInstance, or is SIMPLE when there are no arguments. MoodItem.loadAll runs
 * before the adapter is built, and selections go to the host activity, which serves as the
 * MoodSelectionListener. applyMood later reloads the same adapter with another type.
 */
package app.pointo.fragments.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.adapters.MoodAdapter;
import app.pointo.db.MoodItem;
import app.pointo.views.stickers.MoodSelectionListener;

public class MoodStickersFragment extends Fragment {
    
    private MoodAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_mood, container, false);

        RecyclerView list = root.findViewById(R.id.mood_recycler_view);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The host activity must implement MoodSelectionListener; otherwise this cast throws
        // ClassCastException.
        MoodSelectionListener moodSelectionListener =
                (MoodSelectionListener) getActivity();

        MoodItem.loadAll(getContext());
        Bundle arguments = getArguments();
        MoodItem.MoodType type = MoodItem.MoodType.SIMPLE;
        if (arguments != null) {
            type = (MoodItem.MoodType) arguments.getSerializable("mood");
        }

        adapter = new MoodAdapter(getContext(), type, container,
                moodSelectionListener);
        list.setAdapter(adapter);

        return root;
    }

    /**
     * Does nothing while detached, and relies on onCreateView having created the adapter.
     */
    public void applyMood(MoodItem.MoodType type) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        adapter.reloadMoods(context, type);
    }
    
    public static MoodStickersFragment newInstance(MoodItem.MoodType type) {
        MoodStickersFragment fragment = new MoodStickersFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("mood", type);
        fragment.setArguments(arguments);
        return fragment;
    }
}
