/*
 * Looks up the view pager and its tab row once, when the binding is built, and exposes them as
 * final fields. Linking the tabs to the pages is left to the caller.
 */
package app.pointo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.pointo.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout activity_onboarding; the views are looked up by id.
 */
public abstract class PagerLayoutBindingBase extends ViewDataBinding {

    public final ViewPager pager;
    public final TabLayout tabs;

    protected PagerLayoutBindingBase(View root) {
        super(root);
        pager = root.findViewById(R.id.pager);
        tabs = root.findViewById(R.id.tabs);
    }
}
