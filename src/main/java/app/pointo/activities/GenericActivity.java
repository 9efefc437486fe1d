package app.pointo.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.fragments.edit.GenericFragment;
import app.pointo.fragments.settings.AboutFragment;

/**
 * Generic activity holding the fragment chosen by the "Fragment" extra; the other extras become
 * its arguments. The fragment sets the result itself.
 */
public class GenericActivity extends LocalizedActivity {

    /**
     * The fragment for the "Fragment" extra; null for an unknown index.
     */
    protected Fragment newFragment() {
        switch (getIntent().getIntExtra("Fragment", 0)) {
            case 0:
                return new GenericFragment();
            case 1:
                return new AboutFragment();
            default:
                return null;
        }
    }

    protected int layoutId() {
        return R.layout.activity_generic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId());
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            final Fragment fragment = newFragment();
            if (fragment == null) {
                finish();
                return;
            }
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_generic, fragment).commit();
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
