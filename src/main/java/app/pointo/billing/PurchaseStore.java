package app.pointo.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's in-app products, bought through Google Play Billing. Owned products are those Play
 * reports as purchased; nothing else unlocks them. The billing library calls back on the main
 * thread, so the state below is only touched there.
 */
public class PurchaseStore implements PurchasesUpdatedListener {

    /**
     * Called once a product query has finished, whether or not it loaded the product.
     */
    public interface QueryCallback {
        void onDone();
    }

    /**
     * Called when a purchase of the product completes. Not called for purchases restored at start.
     */
    public interface OwnershipCallback {
        void onOwned();
    }

    private final BillingClient billingClient;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Set<String> ownedSkus = new HashSet<>();
    private final Map<String, List<OwnershipCallback>> ownershipCallbacks = new HashMap<>();

    /**
     * Actions waiting for the connection: {on ready, on failure}.
     */
    private final List<Runnable[]> waitingForConnection = new ArrayList<>();
    private boolean connecting = false;

    public PurchaseStore(Context appContext) {
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Restore what the user already owns
        whenReady(this::queryPurchases, null);
    }

    /**
     * Several callbacks may be kept for one product; they stay registered.
     */
    public void registerOwnershipCallback(String sku, OwnershipCallback callback) {
        List<OwnershipCallback> callbacks = ownershipCallbacks.get(sku);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            ownershipCallbacks.put(sku, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Opens the Play purchase flow when the product's details are loaded. Otherwise it loads them
     * and calls callback.onDone, and the caller checks isSkuLoaded and calls purchase again.
     */
    public void purchase(Activity activity, String sku, QueryCallback callback) {
        SkuDetails details = skuDetails.get(sku);
        if (details != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            billingClient.launchBillingFlow(activity, params);
            return;
        }

        whenReady(() -> querySkuDetails(sku, callback), callback::onDone);
    }

    public boolean isSkuLoaded(String sku) {
        return skuDetails.containsKey(sku);
    }

    public boolean isOwned(String sku) {
        return ownedSkus.contains(sku);
    }

    public boolean isEntitled(String sku) {
        return isOwned(sku);
    }

    public boolean hasAnyPremiumTheme() {
        return isEntitled("themes_dark")
                || isEntitled("combo_darktheme_halloweenmoods")
                || isEntitled("combo_darktheme_personalstickers")
                || isEntitled("combo_darktheme_allstickers");
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : keepPurchase(purchase)) {
                    List<OwnershipCallback> callbacks = ownershipCallbacks.get(sku);
                    if (callbacks == null) continue;
                    for (OwnershipCallback callback : new ArrayList<>(callbacks)) {
                        callback.onOwned();
                    }
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Owned on another device or before a reinstall: read the purchases again
            whenReady(this::queryPurchases, null);
        }
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            for (Purchase purchase : purchases) {
                keepPurchase(purchase);
            }
        });
    }

    private void querySkuDetails(String sku, QueryCallback callback) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, detailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
                for (SkuDetails details : detailsList) {
                    skuDetails.put(details.getSku(), details);
                }
            }
            callback.onDone();
        });
    }

    /**
     * Records a completed purchase and acknowledges it (Play refunds unacknowledged ones). Pending
     * purchases own nothing yet. Returns the products that were not owned before.
     */
    private List<String> keepPurchase(Purchase purchase) {
        List<String> newSkus = new ArrayList<>();
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return newSkus;
        }
        for (String sku : purchase.getSkus()) {
            if (ownedSkus.add(sku)) {
                newSkus.add(sku);
            }
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, ackResult -> { });
        }
        return newSkus;
    }

    /**
     * Runs onReady once the billing service is connected, or onFailed (if any) when Play billing
     * can't be reached.
     */
    private void whenReady(Runnable onReady, Runnable onFailed) {
        if (billingClient.isReady()) {
            onReady.run();
            return;
        }

        waitingForConnection.add(new Runnable[]{onReady, onFailed});
        if (connecting) return;

        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connectionFinished(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next call connects again
                connectionFinished(false);
            }
        });
    }

    private void connectionFinished(boolean ready) {
        connecting = false;
        List<Runnable[]> waiting = new ArrayList<>(waitingForConnection);
        waitingForConnection.clear();
        for (Runnable[] actions : waiting) {
            Runnable next = ready ? actions[0] : actions[1];
            if (next != null) next.run();
        }
    }
}
