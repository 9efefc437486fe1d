/*
 * Decides when to ask the user to rate the app and shows the request as a bottom sheet, keeping
 * its state in a private preferences store. Callers chain the setters and then call checkLaunch
 * once per launch. That call counts the launch, records the first launch time and may set
 * shouldShow. Later, showIfNeeded shows the dialog and clears the flag. Choosing rate turns the
 * prompt off for good, while choosing later only records when it was seen, so the reminder
 * interval applies. If crashes should block the prompt, an uncaught exception handler records a
 * crash in the same store.
 */
package com.garnelia.apprate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import android.widget.Button

import com.google.android.material.bottomsheet.BottomSheetDialog

class AppRate(
   private val hostActivity: Activity,
) {
  companion object {
    private const val PREF_APP_HAS_CRASHED = "pref_app_has_crashed"
    private const val PREF_DONT_SHOW_IF_CRASHED = "pref_dont_show_if_crashed"
    private const val PREF_KEY_DONT_SHOW_AGAIN = "dont_show_again"
    private const val PREF_KEY_DATE_FIRST_LAUNCH = "date_firstlaunch"
    private const val PREF_KEY_DATE_LAST_SEEN = "date_last_seen"
    private const val PREF_KEY_LAUNCH_COUNT = "launch_count"
    private const val PREF_STORE_NAME = "apprate_prefs"
    private const val TAG = "AppRate"
  }

  private val prefs: SharedPreferences = hostActivity.getSharedPreferences(PREF_STORE_NAME, Context.MODE_PRIVATE)

  private var minLaunches: Long = 0
  private var daysUntilPrompt: Long = 0
  private var reminderIntervalDays: Long = 0
  private var showIfCrashed: Boolean = true
  private var outcomeCallback: RateOutcomeCallback? = null

  private var dialogLayoutRes: Int = -1
  private var rateButtonId: Int = -1
  private var laterButtonId: Int = -1

  private var dialog: BottomSheetDialog? = null

  /**
   * Set by checkLaunch and cleared only by showIfNeeded. Once true, it stays true across further
   * checkLaunch calls unless the reminder window turns it off.
   */
  var shouldShow: Boolean = false
    private set

  fun setDaysUntilPrompt(days: Long): AppRate {
    daysUntilPrompt = days
    return this
  }

  /**
   * @param days Minimum number of days between re-prompt
   */
  fun setReminderIntervalDays(days: Long): AppRate {
    reminderIntervalDays = days
    return this
  }

  fun setShowIfCrashed(show: Boolean): AppRate {
    showIfCrashed = show
    prefs.edit().putBoolean(PREF_DONT_SHOW_IF_CRASHED, show).apply()
    return this
  }

  fun checkLaunch(
    layoutRes: Int,
    rateBtnId: Int,
    laterBtnId: Int) {

    dialogLayoutRes = layoutRes
    rateButtonId = rateBtnId
    laterButtonId = laterBtnId

    // Once rate has been clicked, checkLaunch stops here, and launches are no longer counted.
    if (prefs.getBoolean(PREF_KEY_DONT_SHOW_AGAIN, false)) {
      return
    }

    val didCrashLastRun = prefs.getBoolean(PREF_APP_HAS_CRASHED, false)

    // The crash flag is written only by CrashHandler, and nothing in this class clears it, so
    // after one recorded crash the prompt stays off.
    if (didCrashLastRun && !showIfCrashed) {
      return
    }

    if (!showIfCrashed) {
      installCrashHandler()
    }

    val editor = prefs.edit()
    val launchCount = prefs.getLong(PREF_KEY_LAUNCH_COUNT, 0) + 1
    editor.putLong(PREF_KEY_LAUNCH_COUNT, launchCount)
    val now = System.currentTimeMillis()
    // A stored value of 0 means no first launch has been recorded yet, so the first call that gets
    // this far stores the current time.
    var firstLaunch = prefs.getLong(PREF_KEY_DATE_FIRST_LAUNCH, 0)
    if (firstLaunch == 0L) {
      editor.putLong(PREF_KEY_DATE_FIRST_LAUNCH, now)
      firstLaunch = now
    }
    val lastSeen = prefs.getLong(PREF_KEY_DATE_LAST_SEEN, 0)

    // Ready?
    if (launchCount >= minLaunches && now >= firstLaunch + daysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
      // For example, with daysUntilPrompt set to 3 and a first launch on day 0, a launch on day 2
      // leaves the flag alone, and one on day 3 sets it.
      shouldShow = true
    }

    // Hold off if we recently saw a prompt
    if (shouldShow && now < lastSeen + reminderIntervalDays * DateUtils.DAY_IN_MILLIS) {
      // For example, with an interval of 7 days and last seen on day 10, a launch on day 15 holds
      // off because 15 is less than 17. Before any prompt, lastSeen is 0, so this check does not
      // hold anything back.
      shouldShow = false
    }

    editor.apply()
  }

  fun showIfNeeded() {
    if (shouldShow) {
      shouldShow = false
      showRateDialog()
    }
  }

  private fun installCrashHandler() {
    Log.d(TAG, "Init AppRate ExceptionHandler")

    val currentHandler = Thread.getDefaultUncaughtExceptionHandler()

    // Checking the current handler stops repeated checkLaunch calls in one process from wrapping
    // one CrashHandler inside another.
    if (currentHandler !is CrashHandler) {
      Thread.setDefaultUncaughtExceptionHandler(
        CrashHandler(currentHandler, hostActivity))
    }
  }

  private fun showRateDialog() {

    try {
      dialog?.dismiss()
    } catch (e: Exception) {
    }

    dialog = BottomSheetDialog(hostActivity)
    val dialogView = hostActivity.layoutInflater.inflate(dialogLayoutRes, null)
    // Both button ids must exist in the inflated layout, or this throws.
    val rateButton = dialogView.findViewById<Button>(rateButtonId)!!
    val laterButton = dialogView.findViewById<Button>(laterButtonId)!!
    rateButton.setOnClickListener { rateApp() }
    laterButton.setOnClickListener { remindLater() }
    dialog?.setContentView(dialogView)
    // Back presses and outside touches cannot close the dialog, so only the two buttons end it.
    dialog?.setCancelable(false)
    dialog?.setCanceledOnTouchOutside(false)
    dialog?.show()

    outcomeCallback?.onDialogShown()
  }

  private fun rateApp() {
    outcomeCallback?.onRateClicked()
    try {
      dialog?.dismiss()
      hostActivity.startActivity(
        Intent(
          Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + hostActivity.packageName)))
    } catch (e: Exception) {
    }
    // The prompt is marked done even when opening the store page failed, because that failure is
    // caught above.
    prefs.edit()
        .putLong(PREF_KEY_DATE_LAST_SEEN, System.currentTimeMillis())
        .putBoolean(PREF_KEY_DONT_SHOW_AGAIN, true)
        .apply()
  }

  private fun remindLater() {
    outcomeCallback?.onRemindLaterClicked()
    try {
      dialog?.dismiss()
    } catch (e: Exception) {
    }
    prefs.edit().putLong(PREF_KEY_DATE_LAST_SEEN, System.currentTimeMillis()).apply()
  }

  fun setOutcomeCallback(rateOutcomeCallback: RateOutcomeCallback): AppRate {
    outcomeCallback = rateOutcomeCallback
    return this
  }

  class NoCustomCallbackException : Exception()

  /**
   * Told what the user does with the prompt
   */
  interface RateOutcomeCallback {
    fun onDialogShown()
    fun onRateClicked()
    fun onRemindLaterClicked()
  }

  /**
   * Marks the run as crashed before handing the exception on, so a crash holds the prompt back
   */
  private class CrashHandler(
    private val nextHandler: Thread.UncaughtExceptionHandler?,
    context: Context,
  ) : Thread.UncaughtExceptionHandler {
    private val prefs = context.applicationContext.getSharedPreferences(PREF_STORE_NAME, Context.MODE_PRIVATE)

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
      // Commit writes synchronously, so the flag is stored before the exception goes on to the
      // previous handler, which may end the process.
      prefs.edit().putBoolean(PREF_APP_HAS_CRASHED, true).commit()
      nextHandler?.uncaughtException(thread, throwable)
    }
  }
}
