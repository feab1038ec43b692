/*
 * Wraps the billing client so a screen can load its products and buy one, reporting every outcome
 * to a single listener. init stores that listener and starts the product query, and purchase
 * reports to the same listener, so a purchase made before init has its answer dropped. Both
 * answers arrive later as callbacks. removeResponseListener clears the listener, so any answer
 * that arrives afterwards is ignored.
 */
package com.elbelor.multiTabApp.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;
import java.util.stream.Collectors;

public class AuthBilling {
    private final BillingClient billingClient = new BillingClient();
    private BillingEventListener listener;

    public interface BillingEventListener {
        void onProductReceiveSuccess(List<BillingProduct> billingProducts);
        void onPurchaseSuccess(String val, String currency);
        void onPurchaseError(int responseCode, String message);
        void onProductReceiveError(String error);
        void onConnectionError();
    }

    public void init(Activity activity, List<String> productIds, String productType, BillingEventListener eventListener) {
        listener = eventListener;
        billingClient.queryProducts(productType, productIds, (code, products) -> {
            // The listener is checked when the answer arrives, not when the call is made, because
            // it may have been removed in between.
            if (listener == null) {
                return;
            }
            // A failed connection is tested before an empty list, so an unreachable store is never
            // reported as "No products".
            if (code != BillingClient.OK) {
                listener.onConnectionError();
            } else if (products.isEmpty()) {
                listener.onProductReceiveError("No products " + productIds);
            } else {
                // Each store product is copied into a BillingProduct, and its owned flag becomes
                // purchased.
                listener.onProductReceiveSuccess(products.stream()
                        .map(p -> new BillingProduct(p.id, p.title, p.description, p.price, p.owned)).collect(Collectors.toList()));
            }
        });
    }

    public void purchase(Activity activity, String productId) {
        billingClient.purchase(productId, (code, product) -> {
            if (listener == null) {
                return;
            }
            if (code == BillingClient.OK) {
                listener.onPurchaseSuccess(product.value, product.currency);
            } else {
                // Every code other than OK lands here, a user cancel included, so the listener
                // must tell cases apart by responseCode.
                listener.onPurchaseError(code, "Purchase failed: " + code);
            }
        });
    }

    public void removeResponseListener() {
        listener = null;
    }
}
