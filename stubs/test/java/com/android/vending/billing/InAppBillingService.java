// Stand-in for the Play Store's billing service: answers unpaid; only tests may set products paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private static volatile List<String> paidIds = Collections.emptyList();

    /**
     * For tests only: the products the user has paid for; none means unpaid.
     */
    public static void setPaid(String... productIds) {
        paidIds = Arrays.asList(productIds);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    JsonObject json = new JsonObject();
                    json.addProperty("productId", id);
                    json.addProperty("type", type);
                    // Every product gets the same 990000-micro USD price and its id as title and
                    // description; the formatted price field the real service returns is missing.
                    json.addProperty("price_amount_micros", 990000L);
                    json.addProperty("price_currency_code", "USD");
                    json.addProperty("title", id);
                    json.addProperty("description", id);
                    details.add(json.toString());
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // The intent carries the extras the purchase screen returns as its result.
                Intent result = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
                if (paidIds.contains(sku)) {
                    result.putExtra("RESPONSE_CODE", RESULT_OK);
                    // No INAPP_DATA_SIGNATURE extra is added, unlike the result of the real
                    // purchase screen.
                    result.putExtra("INAPP_PURCHASE_DATA", purchase(sku, developerPayload));
                } else {
                    result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, result,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> purchases = new ArrayList<>();
                for (String id : paidIds) {
                    purchases.add(purchase(id, null));
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                // Only INAPP_PURCHASE_DATA_LIST is filled; the real service also returns
                // INAPP_PURCHASE_ITEM_LIST, INAPP_DATA_SIGNATURE_LIST and a continuation token.
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                return bundle;
            }
        };
    }

    private static String purchase(String productId, String developerPayload) {
        JsonObject json = new JsonObject();
        json.addProperty("productId", productId);
        json.addProperty("orderId", "order." + productId);
        json.addProperty("developerPayload", developerPayload);
        json.addProperty("purchaseToken", "token." + productId);
        json.addProperty("purchaseState", 0);
        return json.toString();
    }
}
