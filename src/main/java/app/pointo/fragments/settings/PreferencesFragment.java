/*
 * Builds the settings screen from a preference XML and wires each entry to a handler: reminder,
 * PIN, duration, language, dark theme, promo, Drive sync and the about link. onCreatePreferences
 * looks each preference up by key and stops at the first required one that is missing, so no later
 * listener is attached in that case. Several handlers return false and set the switch themselves,
 * so the shown state follows the outcome of a dialog, activity or sign-in rather than the raw tap.
 * Enabling Drive spans two steps: the switch handler launches a sign-in activity with request code
 * 9001, and onActivityResult completes the setup. Purchase and ownership callbacks reach the
 * fragment through weak references.
 */
package app.pointo.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.pointo.Pointo;
import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.PinActivity;
import app.pointo.activities.PreferenceActivity;
import app.pointo.billing.PurchaseStore;
import app.pointo.db.AppDatabase;
import app.pointo.drive.DriveAccounts;
import app.pointo.drive.DriveSettings;
import app.pointo.drive.SyncAdapter;
import app.pointo.fragments.helper.ReminderSetter;
import app.pointo.utils.Authentication;
import app.pointo.utils.LocaleUtils;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.ThemeUtils;
import app.pointo.utils.TimeFormat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;

public class PreferencesFragment extends PreferenceFragmentCompat {

    /**
     * The listeners attached at the end of onCreatePreferences use these fields without null
     * checks; they are attached only after each required lookup has succeeded.
     */
    private SwitchPreference reminderSwitch;
    private SwitchPreference pinSwitch;
    private ListPreference languagePref;
    private ListPreference durationPref;

    private SwitchPreference driveSwitch;
    private SwitchPreference networkSwitch;
    private Preference syncNowPref;
    private ListPreference darkModePref;
    private Preference promoPref;

    private Preference versionPref;
    private Preference webPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Registered on the shared data manager per product id; both callbacks reach this fragment
        // through a WeakReference and do nothing once it has been collected.
        Pointo.getDataManager().registerOwnershipCallback("themes_dark", new DarkThemeApplier(this));
        Pointo.getDataManager().registerOwnershipCallback("combo_darktheme_allstickers", new PromoDealListener(this));

        Resources resources = getResources();

        reminderSwitch = findPreference(resources.getString(R.string.pref_key_reminder_1));
        // Each required preference ends setup here when missing, leaving every later listener
        // unattached.
        if (reminderSwitch == null) {
            return;
        }

        pinSwitch = findPreference(resources.getString(R.string.pref_key_pin));
        if (pinSwitch == null) {
            return;
        }

        darkModePref = (ListPreference) findPreference(resources.getString(R.string.pref_key_darkmode));
        if (darkModePref == null) {
            return;
        }

        promoPref = findPreference(resources.getString(R.string.pref_key_promo1));
        if (promoPref == null) {
            return;
        }

        // The promo entry stays visible only during the holiday season and only while no premium
        // theme is owned; if either condition fails, it is hidden.
        if (!PointoUtils.isHolidaySeason() || Pointo.getDataManager().hasAnyPremiumTheme()) {
            promoPref.setVisible(false);
        }

        durationPref = findPreference(resources.getString(R.string.pref_key_duration));
        if (durationPref == null) {
            return;
        }

        languagePref = findPreference(resources.getString(R.string.pref_key_app_lang));
        if (languagePref == null) {
            return;
        }

        driveSwitch = findPreference(resources.getString(R.string.pref_key_sync_gdrive));
        if (driveSwitch == null) {
            return;
        }

        networkSwitch = findPreference(resources.getString(R.string.pref_key_sync_network));
        if (networkSwitch == null) {
            return;
        }

        syncNowPref = findPreference(resources.getString(R.string.pref_key_sync_now));
        if (syncNowPref == null) {
            return;
        }

        versionPref = findPreference(resources.getString(R.string.pref_key_app_version));
        if (versionPref == null) {
            return;
        }

        webPref = findPreference(resources.getString(R.string.pref_key_web));
        // webPref is optional: unlike the entries above, its absence does not stop setup.
        if (webPref != null) {
            webPref.setOnPreferenceClickListener(this::openAboutLink);
        }

        // Register preference actions
        ReminderSetter reminderSetter = new ReminderSetter(getActivity(), this::enableReminder);
        reminderSwitch.setOnPreferenceChangeListener((preference, newValue) -> onReminderChanged(reminderSetter, preference, newValue));
        durationPref.setOnPreferenceChangeListener((preference, newValue) -> onDurationChanged(context, preference, newValue));
        languagePref.setOnPreferenceChangeListener((preference, newValue) -> onLanguageChanged(context, preference, newValue));
        pinSwitch.setOnPreferenceChangeListener((preference, newValue) -> onPinToggled(context, preference, newValue));

        // Drive
        driveSwitch.setOnPreferenceChangeListener((preference, newValue) -> onDriveToggled(context, preference, newValue));
        // The network switch is hidden while Drive is off; handleSignInResult shows it again after
        // a successful sign-in.
        if (!driveSwitch.isChecked()) {
            networkSwitch.setVisible(false);
        }
        refreshDriveSummary(context);

        versionPref.setSummary("2.0.12");
        syncNowPref.setOnPreferenceClickListener(this::onSyncNowClicked);
        // Manual sync is offered only in root-folder or debug mode, the same pair that selects the
        // full time format in refreshDriveSummary.
        if (!DriveSettings.isRootFolder() && !DriveSettings.isDebugMode()) {
            syncNowPref.setVisible(false);
        }

        if (darkModePref != null) {
            darkModePref.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(context, preference, newValue));
        }
        refreshReminderSummary();

        promoPref.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) preference -> onPromoClicked(context, preference));
    }

    /**
     * Returns true, so the click counts as handled even when no app could open the link and the
     * exception was dropped.
     */
    private boolean openAboutLink(Preference preference) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.pref_data_link_about))));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Runs before the switch changes, so isChecked still reports the old state. When the switch is
     * off, false keeps it off while the ReminderSetter dialog runs, and enableReminder checks it
     * later. When it is on, disableReminder's result decides, so the switch stays on unless the
     * host is a PreferenceActivity.
     */
    private boolean onReminderChanged(ReminderSetter dialog, Preference preference, Object newValue) {
        if (!reminderSwitch.isChecked()) {
            dialog.show();
            return false;
        }

        return disableReminder();
    }

    /**
     * Only logs the chosen value; returning true lets the list preference store it.
     */
    private static boolean onDurationChanged(Context context, Preference preference, Object newValue) {
        if (newValue instanceof String) {
            ContentSelectTracker.logContentSelect(context, "SETTINGS", (String) newValue);
        }

        return true;
    }

    /**
     * Stores the language under the same key by hand, then recreates the activity so the new
     * locale is applied. Returning false stops the preference from saving the value a second time.
     * Without an activity, nothing is stored.
     */
    private boolean onLanguageChanged(Context context, Preference preference, Object newLanguage) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                getResources().getString(R.string.pref_key_app_lang), (String) newLanguage).apply();

        LocaleUtils.wrapContext(context);
        activity.recreate();

        ContentSelectTracker.logContentSelect(context, "SETTINGS", (String) newLanguage);
        return false;
    }

    /**
     * Always returns false and sets the switch directly. Enabling shows it checked while
     * PinActivity runs setup; onResume then resets it from Authentication.isPinSet, so a setup
     * that does not finish shows the switch off again.
     */
    private boolean onPinToggled(Context context, Preference preference, Object newValue) {
        if (!pinSwitch.isChecked()) {
            // If currently disabled, we try to enable it
            pinSwitch.setChecked(true);
            PinActivity.startPinSetup(context);
            ContentSelectTracker.logContentSelect(context, "SETTINGS", "lock_on");

        } else {
            // If currently enabled, we try to clear the PIN
            pinSwitch.setChecked(false);
            if (getActivity() != null) {
                Authentication.clearPin(getActivity());
            }
            ContentSelectTracker.logContentSelect(context, "SETTINGS", "lock_off");

        }

        return false;
    }

    /**
     * Returns true, so turning Drive on shows the switch checked at once while sign-in runs on a
     * background thread. Turning it off goes through disableDrive, which unchecks both Drive
     * switches itself.
     */
    private boolean onDriveToggled(final Context context, Preference preference, Object newValue) {
        if (!driveSwitch.isChecked()) {
            // If currently disabled, we try to enable it by signing out and asking for a new sign-in.
            new Thread() {
                @Override
                public void run() {
                    Task<Void> task = DriveAccounts.getSignInClient(context).signOut();
                    try {
                        // Tasks.await blocks, which is why this runs off the main thread; it
                        // throws on a failed or interrupted sign-out, landing in the catch below.
                        Tasks.await(task);
                        Intent signInIntent = DriveAccounts.getSignInClient(context).getSignInIntent();
                        // The chosen account comes back through onActivityResult under request
                        // code 9001.
                        PreferencesFragment.this.startActivityForResult(signInIntent, 9001);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No sign-in started: the switch, already on, goes back off.
                        new Handler(Looper.getMainLooper()).post(() -> driveSwitch.setChecked(false));
                    }
                }
            }.start();

        } else {
            disableDrive(context);
        }
        return true;
    }

    /**
     * Returns false because there is no value to store; requesting a sync is the only effect.
     */
    private boolean onSyncNowClicked(Preference preference) {
        DriveAccounts.requestSync(getContext());
        return false;
    }

    /**
     * Holding any one of the four entitlements unlocks theme switching. Without any of them, false
     * keeps the old value and the dark-theme purchase flow starts; with one, the theme is applied
     * and true stores the choice.
     */
    private boolean onThemeChanged(Context context, Preference preference, Object newTheme) {
        // Check if allowed
        if (!Pointo.getDataManager().isEntitled("themes_dark")
                && !Pointo.getDataManager().isEntitled("combo_darktheme_halloweenmoods")
                && !Pointo.getDataManager().isEntitled("combo_darktheme_personalstickers")
                && !Pointo.getDataManager().isEntitled("combo_darktheme_allstickers")) {
            ContentSelectTracker.logContentSelect(context, "THEME", "purchase_flow");
            showThemePurchaseDialog();
            return false;
        }

        ThemeUtils.applyTheme((String) newTheme);
        return true;
    }

    private boolean onPromoClicked(Context context, Preference preference) {
        ContentSelectTracker.logContentSelect(context, "THEME", "promo_deal_hw20");
        showStickerPurchaseDialog();
        return false;
    }

    /**
     * ReminderSetter calls this after a reminder is set. Checking the switch here is what turns it
     * on, since onReminderChanged returned false; nothing happens outside a PreferenceActivity.
     */
    private void enableReminder() {
        Activity activity = getActivity();
        if (!(activity instanceof PreferenceActivity)) {
            return;
        }

        ((PreferenceActivity) activity).enableReminders();
        reminderSwitch.setChecked(true);
        refreshReminderSummary();

        ContentSelectTracker.logContentSelect(activity, "SETTINGS", "remind_1_on");
    }

    private boolean disableReminder() {
        Activity activity = getActivity();
        if (!(activity instanceof PreferenceActivity)) {
            return false;
        }

        PreferenceActivity pa = (PreferenceActivity) activity;
        pa.disableReminders();
        reminderSwitch.setSummaryOff(getResources().getString(R.string.pref_remind_off_summary));

        ContentSelectTracker.logContentSelect(activity, "SETTINGS", "remind_1_off");
        return true;
    }

    /**
     * Only the on-state summary is refreshed, from the daily reminder time ReminderSetter reports,
     * so it shows the time just chosen.
     */
    private void refreshReminderSummary() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String newSummary = ReminderSetter.getReminderTimeText(
                ReminderSetter.TReminderType.DAILY_REMINDER, context
        );

        reminderSwitch.setSummaryOn(newSummary);
    }

    /**
     * Builds the on-state summary as the "on" label plus the account name, with the last sync end
     * on a second line: formatTimeText in root-folder or debug mode, formatShortDate otherwise.
     * When lastSync is 0 or less, the whole summary becomes the in-progress text instead.
     */
    private void refreshDriveSummary(Context context) {
        long lastSync = SyncAdapter.getLastSyncEnd(context);
        String syncInProgress = context.getResources().getString(R.string.pref_summary_gdrive_sync_inprogress);
        String syncSuccess = context.getResources().getString(R.string.pref_summary_gdrive_sync_on) + " " +
                DriveAccounts.getAccountName(context);
        if (lastSync > 0) {
            if (!DriveSettings.isRootFolder() && !DriveSettings.isDebugMode()) {
                syncSuccess += "\n" + TimeFormat.formatShortDate(lastSync);
            } else {
                syncSuccess += "\n" + TimeFormat.formatTimeText(lastSync);
            }
        } else {
            syncSuccess = syncInProgress;
        }
        driveSwitch.setSummaryOn(syncSuccess);
    }

    /**
     * Re-syncs the PIN switch with the stored PIN each time the screen returns, for example from
     * PinActivity, so it shows whether setup actually completed.
     */
    @Override
    public void onResume() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (Authentication.isPinSet(context)) {
            pinSwitch.setChecked(true);
        } else {
            pinSwitch.setChecked(false);
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Drive sign-in request is handled; other codes go just to super.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult rethrows a failed sign-in as ApiException, which only unchecks the switch. A null
     * account, or addAccount returning false, goes through disableDrive, which also hides the
     * network switch and disconnects. A null task changes nothing.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }

            if (completedTask != null) {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account != null && DriveAccounts.addAccount(getContext(), account.getEmail())) {
                    // Profile found -> success
                    driveSwitch.setChecked(true);
                    networkSwitch.setVisible(true);
                    refreshDriveSummary(context);

                    // Database work runs off the main thread. Every entry is flagged for sync before
                    // periodic sync is scheduled, so the first run for this account uploads them all.
                    new Thread() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance(context)
                                    .getRecordingDao()
                                    .markAllForSync();

                            DriveAccounts.schedulePeriodicSync(context);
                        }
                    }.start();

                    ContentSelectTracker.logContentSelect(context, "SETTINGS", "drive_on");
                } else {
                    disableDrive(context);
                    ContentSelectTracker.logContentSelect(context, "SETTINGS", "drive_failure");
                }
            }
        } catch (ApiException e) {
            driveSwitch.setChecked(false);
        }
    }

    /**
     * Unchecks and hides the network option together with Drive, so it cannot stay enabled without
     * an account.
     */
    private void disableDrive(Context context) {
        networkSwitch.setChecked(false);
        driveSwitch.setChecked(false);
        networkSwitch.setVisible(false);

        // Disconnect logged in user
        DriveAccounts.disconnectAccount(context);
        ContentSelectTracker.logContentSelect(context, "SETTINGS", "drive_off");
    }

    /**
     * ThemePurchaseListener calls this again from onDone once the product is reported as loaded,
     * so purchase is called a second time with a fresh listener.
     */
    private void showThemePurchaseDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Pointo.getDataManager().purchase(activity, "themes_dark", new ThemePurchaseListener(this));
    }

    private void showStickerPurchaseDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Pointo.getDataManager().purchase(activity, "combo_darktheme_allstickers", new StickersPurchaseListener(this));
    }

    private class ThemePurchaseListener implements PurchaseStore.QueryCallback {
        final WeakReference<PreferencesFragment> activityRef;

        ThemePurchaseListener(PreferencesFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDone() {
            PreferencesFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Re-enters the purchase flow only when the product details are loaded; otherwise the
            // query ends here.
            if (Pointo.getDataManager().isSkuLoaded("themes_dark")) {
                activity.showThemePurchaseDialog();
            }
        }
    }

    private class StickersPurchaseListener implements PurchaseStore.QueryCallback {
        final WeakReference<PreferencesFragment> activityRef;

        StickersPurchaseListener(PreferencesFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDone() {
            PreferencesFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (Pointo.getDataManager().isSkuLoaded("combo_darktheme_allstickers")) {
                activity.showStickerPurchaseDialog();
            }
        }
    }

    /**
     * Static, so it reaches the fragment only through the weak reference. When the dark theme is
     * owned, it selects "dark" in the list and applies it without going through onThemeChanged.
     */
    private static class DarkThemeApplier implements PurchaseStore.OwnershipCallback {
        final WeakReference<PreferencesFragment> activityRef;

        DarkThemeApplier(PreferencesFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onOwned() {
            PreferencesFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (Pointo.getDataManager().isOwned("themes_dark")) {
                activity.darkModePref.setValue("dark");
                ThemeUtils.applyTheme("dark");
            }
        }
    }

    /**
     * Hides the promo entry once the bundle it advertises is owned.
     */
    private static class PromoDealListener implements PurchaseStore.OwnershipCallback {
        final WeakReference<PreferencesFragment> activityRef;

        PromoDealListener(PreferencesFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onOwned() {
            PreferencesFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            fragment.promoPref.setVisible(false);
        }
    }
}
