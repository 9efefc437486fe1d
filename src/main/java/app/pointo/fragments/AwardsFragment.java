/*
 * Shows a star total for all challenge statuses in the database. When its view is created, it
 * observes the status DAO's list through the view lifecycle, and updateStarCount sums each
 * emission into the stars view. The options menu hides the search item unless
 * ChallengeHelper.hasDay finds a day in the fragment arguments.
 */
package app.pointo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.pointo.R;
import app.pointo.databinding.StarsLayoutBindingBase;
import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.fragments.challenges.ChallengeHelper;

import java.util.List;

public class AwardsFragment extends Fragment {

    private StarsLayoutBindingBase binding;
    private LiveData<List<ChallengeStatus>> awardsLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_stars, container, false);

        View rootView = this.binding.getRoot();

        Context context = getContext();

        // Without a context nothing is observed, so the stars view keeps its layout default.
        if(context != null) {
            AppDatabase database = AppDatabase.getInstance(context);
            awardsLiveData = database.getChallengeStatusDao().observeAll();
            // Bound to the view lifecycle owner, so updates stop once the view is destroyed and
            // the binding is never touched after that.
            awardsLiveData.observe(getViewLifecycleOwner(), this::updateStarCount);
        }

        rootView.setTag("AwardsFragment");
        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(!ChallengeHelper.hasDay(getArguments())) {
            MenuItem filterMenu = menu.findItem(R.id.search);
            if (filterMenu != null) {
                filterMenu.setVisible(false);
            }
        }
    }

    private void updateStarCount(List<ChallengeStatus> challengeStatuses) {

        if(challengeStatuses == null) {
            return;
        }

        // Each status adds its doubled level: statuses with doubled levels 3 and 4 show 7 stars,
        // and an empty list shows 0.
        int stars = 0;

        for (ChallengeStatus challengeStatus : challengeStatuses) {
            stars += challengeStatus.getDoubledLevel();
        }

        this.binding.starsView.setStarCount(stars);
    }
}
