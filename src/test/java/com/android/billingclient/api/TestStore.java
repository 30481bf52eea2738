/*
 * Reaches into BillingClient's package-private static state, which is why it sits in the billing
 * package. held lists each purchase's product id in purchase order, marked when the purchase was
 * acknowledged.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

// Tests alone set the billing stand-in to paid, and back to unpaid with no purchases.
public class TestStore {

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
        if (!paid) {
            BillingClient.purchases.clear();
        }
    }

    public static List<String> held() {
        List<String> held = new ArrayList<>();
        for (Purchase purchase : BillingClient.purchases) {
            held.add(purchase.sku + (purchase.isAcknowledged() ? " acknowledged" : ""));
        }
        return held;
    }
}
