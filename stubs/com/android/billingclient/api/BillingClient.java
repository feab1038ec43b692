/* Stand-in for Google Play Billing, not served here: an in-memory store; it answers later, unpaid unless a test sets it. */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    private static final Map<String, Product> catalogue = new HashMap<>();
    @Setter
    private static boolean available = true;
    @Setter
    private static int nextPurchaseResult = USER_CANCELED;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @RequiredArgsConstructor
    public static class Product {
        public final String type, id, title, description, price, value, currency;
        public boolean owned;
    }

    public static void addProduct(String type, String id, String title, String description, String price, String value, String currency) {
        catalogue.put(id, new Product(type, id, title, description, price, value, currency));
    }

    public static void setOwned(String id) {
        catalogue.get(id).owned = true;
    }

    public void queryProducts(String type, List<String> ids, BiConsumer<Integer, List<Product>> listener) {
        List<Product> found = ids.stream().map(catalogue::get)
                .filter(product -> product != null && product.type.equals(type)).collect(Collectors.toList());
        int code = available ? OK : SERVICE_UNAVAILABLE;
        handler.post(() -> listener.accept(code, found));
    }

    /**
     * Unlike Play Billing's launchBillingFlow, which needs an Activity and shows a purchase
     * screen, this stub shows nothing. It returns the preset result, and only on OK does it mark
     * the product owned.
     */
    public void purchase(String id, BiConsumer<Integer, Product> listener) {
        Product product = catalogue.get(id);
        int code = nextPurchaseResult;
        nextPurchaseResult = USER_CANCELED;
        product.owned |= code == OK;
        handler.post(() -> listener.accept(code, product));
    }
}
