// Stand-in for Play Billing's BillingClient (3.x): the store answers unpaid; only a test's own call records a product or a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store's in-app products (sku to price) and purchases: empty unless a test records some. */
    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final List<String> purchases = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    public static void recordProductForTest(String sku, String price) {
        products.put(sku, price);
    }

    public static void recordPurchaseForTest(String sku) {
        purchases.add(sku);
    }

    public static void clearStoreForTest() {
        products.clear();
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // This always reports OK on the main looper; the real client can also answer with an error
        // code such as SERVICE_UNAVAILABLE.
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (SkuType.INAPP.equals(params.type) && products.containsKey(sku)) found.add(new SkuDetails(sku, products.get(sku)));
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            for (String sku : purchases) found.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, found);
    }

    /** No payment can be made here: the flow never opens and never reports a purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // This never opens a purchase screen and never calls the purchases listener; the real
        // client launches the store's purchase flow.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store takes payments here.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener set on this builder is dropped, so no purchase update ever reaches it.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
