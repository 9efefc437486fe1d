/*
 * Holds the four views of activity_main, found by id from the root once when the binding is built.
 * setVariable rejects every id and executeBindings does nothing, so callers use the fields
 * directly.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.pointo.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout activity_main; it has no variables, so there is nothing to bind.
 */
public class ActivityMainBinding extends ViewDataBinding {

    public final CoordinatorLayout container;
    public final Toolbar toolbar;
    public final TabLayout tabs;
    public final ViewPager pager;

    public ActivityMainBinding(DataBindingComponent component, View root) {
        super(root);
        // findViewById returns null for an id the layout lacks, and the final field keeps that
        // null.
        container = root.findViewById(R.id.container);
        toolbar = root.findViewById(R.id.toolbar);
        tabs = root.findViewById(R.id.tabs);
        pager = root.findViewById(R.id.pager);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
