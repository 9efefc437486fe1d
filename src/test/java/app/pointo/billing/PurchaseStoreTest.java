/*
 * Checks, under Robolectric, the purchase store the app hands out when billing is not set up: no
 * product counts as entitled or owned, and a purchase attempt runs its completion callback exactly
 * once.
 */
package app.pointo.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.pointo.Pointo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {

    @Test
    public void withoutPlayNothingIsOwnedAndPurchaseReportsTheQueryOnce() {
        PurchaseStore store = Pointo.getDataManager();
        assertFalse(store.isEntitled("themes_dark"));
        assertFalse(store.hasAnyPremiumTheme());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array gives the lambda a counter it can change, since captured locals must
        // be effectively final.
        int[] done = {0};
        store.purchase(activity, "themes_dark", () -> done[0]++);
        // Runs the work queued on the main looper, so a callback posted there has fired before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The callback must have run exactly once, and the product must still be neither loaded
        // nor owned afterwards.
        assertEquals(1, done[0]);
        assertFalse(store.isSkuLoaded("themes_dark"));
        assertFalse(store.isOwned("themes_dark"));
    }
}
