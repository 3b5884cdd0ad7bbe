package com.dranolix.tovility;

import android.content.Context;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.PurchaseVerifier;

import java.util.ArrayList;

/**
 * Holds the app's one Checkout Billing. The store's purchase-verification key is not in this
 * repository, so no purchase can be verified and every one is refused.
 */
public class Application extends android.app.Application {
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            // Billing only asks that this is not empty; the verifier below never reads it.
            return "not in this repository";
        }

        @Override
        public PurchaseVerifier getPurchaseVerifier() {
            return (purchases, listener) -> listener.onSuccess(new ArrayList<>());
        }
    });

    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }

    public Billing getBilling() {
        return mBilling;
    }
}
