/*
 * Turns a layout resource id and an inflated root view into a generated binding object. It first
 * maps the resource id to a small internal id, then checks that the root view's tag names that
 * same layout before constructing the binding. The binding class chosen for each layout is fixed
 * by the switch, and several are not named after their layouts, so look here rather than going by
 * name. Layouts not listed here give null, and collectDependencies supplies the library's own
 * mapper. The multi-root overload only checks for a tag and yields null for every layout.
 */
package app.pointo;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.pointo.databinding.ActivityMainBinding;
import app.pointo.databinding.ChallengeActionsBindingImpl;
import app.pointo.databinding.ChallengeBindingImpl;
import app.pointo.databinding.ChallengeCompletedBindingImpl;
import app.pointo.databinding.ChallengeDayBinding;
import app.pointo.databinding.ChallengeItemBindingImpl;
import app.pointo.databinding.ChallengeStartBindingImpl;
import app.pointo.databinding.ChallengeStartLayoutBindingImpl;
import app.pointo.databinding.ChallengesListBindingImpl;
import app.pointo.databinding.DatePickerDialogBindingImpl;
import app.pointo.databinding.EditCardBinding;
import app.pointo.databinding.ItemCardBindingImpl;
import app.pointo.databinding.OnboardingBindingImpl;
import app.pointo.databinding.PagerLayoutBinding;
import app.pointo.databinding.StarsLayoutBinding;
import app.pointo.databinding.TimePickerDialogBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids run from 1 to 16 with no gaps, so zero can mean "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYONBOARDING = 2;

  private static final int LAYOUT_CARDCHALLENGE = 3;

  private static final int LAYOUT_DIALOGCHALLENGENOPREMISSION = 4;

  private static final int LAYOUT_DIALOGCHALLENGESTART = 5;

  private static final int LAYOUT_DIALOGDATEPICKER = 6;

  private static final int LAYOUT_DIALOGSTARSAWARDED = 7;

  private static final int LAYOUT_DIALOGTIMEPICKER = 8;

  private static final int LAYOUT_FRAGMENTCHALLENGEDAY = 9;

  private static final int LAYOUT_FRAGMENTCHALLENGEDETAIL = 10;

  private static final int LAYOUT_FRAGMENTCHALLENGEDETAILOLD = 11;

  private static final int LAYOUT_FRAGMENTCHALLENGES = 12;

  private static final int LAYOUT_FRAGMENTONBOARDING = 13;

  private static final int LAYOUT_FRAGMENTSTARS = 14;

  private static final int LAYOUT_FRAGMENTWRITER = 15;

  private static final int LAYOUT_ITEMCHALLENGECAL = 16;

  /**
   * Maps R.layout ids to the internal ids above, sized for the 16 entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Filled once when the class loads, before any lookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_challenge, LAYOUT_CARDCHALLENGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_challenge_nopremission, LAYOUT_DIALOGCHALLENGENOPREMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_challenge_start, LAYOUT_DIALOGCHALLENGESTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_date_picker, LAYOUT_DIALOGDATEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_stars_awarded, LAYOUT_DIALOGSTARSAWARDED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_time_picker, LAYOUT_DIALOGTIMEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenge_day, LAYOUT_FRAGMENTCHALLENGEDAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenge_detail, LAYOUT_FRAGMENTCHALLENGEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenge_detail_old, LAYOUT_FRAGMENTCHALLENGEDETAILOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenges, LAYOUT_FRAGMENTCHALLENGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding, LAYOUT_FRAGMENTONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stars, LAYOUT_FRAGMENTSTARS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_writer, LAYOUT_FRAGMENTWRITER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_challenge_cal, LAYOUT_ITEMCHALLENGECAL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown key, which is why internal ids start at 1 and
    // the test is > 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view records which layout and variant was inflated; a root without one
      // cannot be checked.
      final Object tag = view.getTag();
      if(tag == null) {
        // Raised only for layouts this mapper knows; unknown layouts skip the tag check and return
        // null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, "layout/" plus the layout name plus "_0", and any other
      // tag throws IllegalArgumentException naming what was received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDING: {
          if("layout/activity_onboarding_0".equals(tag)) {
            // activity_onboarding is bound by PagerLayoutBinding.
            return new PagerLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDCHALLENGE: {
          if("layout/card_challenge_0".equals(tag)) {
            // card_challenge is bound by ItemCardBindingImpl.
            return new ItemCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_challenge is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHALLENGENOPREMISSION: {
          if("layout/dialog_challenge_nopremission_0".equals(tag)) {
            // dialog_challenge_nopremission is bound by ChallengeStartBindingImpl.
            return new ChallengeStartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_challenge_nopremission is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHALLENGESTART: {
          if("layout/dialog_challenge_start_0".equals(tag)) {
            // dialog_challenge_start is bound by ChallengeActionsBindingImpl.
            return new ChallengeActionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_challenge_start is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDATEPICKER: {
          if("layout/dialog_date_picker_0".equals(tag)) {
            return new DatePickerDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_date_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSTARSAWARDED: {
          if("layout/dialog_stars_awarded_0".equals(tag)) {
            // dialog_stars_awarded is bound by ChallengeStartLayoutBindingImpl.
            return new ChallengeStartLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_stars_awarded is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTIMEPICKER: {
          if("layout/dialog_time_picker_0".equals(tag)) {
            return new TimePickerDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_time_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGEDAY: {
          if("layout/fragment_challenge_day_0".equals(tag)) {
            // fragment_challenge_day is bound by ChallengeCompletedBindingImpl.
            return new ChallengeCompletedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_challenge_day is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGEDETAIL: {
          if("layout/fragment_challenge_detail_0".equals(tag)) {
            // fragment_challenge_detail is bound by ChallengeItemBindingImpl, while the old
            // variant below uses ChallengeBindingImpl.
            return new ChallengeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_challenge_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGEDETAILOLD: {
          if("layout/fragment_challenge_detail_old_0".equals(tag)) {
            return new ChallengeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_challenge_detail_old is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGES: {
          if("layout/fragment_challenges_0".equals(tag)) {
            return new ChallengesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_challenges is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDING: {
          if("layout/fragment_onboarding_0".equals(tag)) {
            return new OnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTARS: {
          if("layout/fragment_stars_0".equals(tag)) {
            // fragment_stars is bound by StarsLayoutBinding.
            return new StarsLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stars is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWRITER: {
          if("layout/fragment_writer_0".equals(tag)) {
            // fragment_writer is bound by EditCardBinding.
            return new EditCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_writer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHALLENGECAL: {
          if("layout/item_challenge_cal_0".equals(tag)) {
            // item_challenge_cal is bound by ChallengeDayBinding.
            return new ChallengeDayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_challenge_cal is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the lookup, since every listed case either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked; a known layout with a tag still falls through to null,
    // because no layout here is handled in the multi-root form.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data binding library's own mapper, for layouts that belong to it rather than to this
    // app.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
