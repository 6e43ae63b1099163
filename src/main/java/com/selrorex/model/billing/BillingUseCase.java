/*
 * Connects to the in-app billing service through a bound AIDL interface and offers product lookup,
 * purchase launching and ownership checks for one-time items and subscriptions. The constructor
 * binds the service when the BILLING permission is granted. onServiceConnected keeps the binding
 * only if both item types are supported, and isSupported() reports whether a service reference is
 * held. buy() launches the service's buy intent for an activity result, and onBillingResult()
 * parses the returned Intent. Subscribers hear about support changes and purchase states, and
 * every service call is skipped while no service is bound.
 */
package com.selrorex.model.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.selrorex.arch.AtomicObservable;
import com.selrorex.utils.GsonUtils;
import com.selrorex.utils.LoggerUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BillingUseCase extends AtomicObservable<BillingUseCase.Subscriber> implements ServiceConnection {

    /**
     * Passed as the API version argument of every service call.
     */
    private static final int API_VERSION = 3;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String KEY_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String KEY_BUY_INTENT = "BUY_INTENT";

    private static final String KEY_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String KEY_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String KEY_INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String KEY_PURCHASE_ID = "productId";
    private static final String KEY_PURCHASE_ORDER_ID = "orderId";
    private static final String KEY_PURCHASE_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String KEY_PURCHASE_STATE = "purchaseState";
    private static final String KEY_PURCHASE_TOKEN = "purchaseToken";

    private static final String KEY_DETAILS_LIST = "DETAILS_LIST";

    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_PRICE = "price";
    private static final String KEY_PRODUCT_PRICE_MICROS = "price_amount_micros";
    private static final String KEY_PRODUCT_CURRENCY_CODE = "price_currency_code";
    private static final String KEY_PRODUCT_TITLE = "title";
    private static final String KEY_PRODUCT_DESCRIPTION = "description";
    private static final String KEY_PRODUCT_TYPE = "type";

    /**
     * Only STATE_PURCHASED is compared against. A missing state field defaults to STATE_CANCELED,
     * so such an entry counts as not purchased.
     */
    private static final int STATE_PURCHASED = 0;
    private static final int STATE_CANCELED = 1;
    private static final int STATE_REFUNDED = 2;

    /**
     * Used as the default when a result Intent carries no response code.
     */
    private static final int RESULT_NONE = -1;
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final String packageName;
    /**
     * Sent with each buy intent request as the developer payload; it may be null.
     */
    private final String payload;
    /**
     * Set on connection and cleared on disconnect, on a failed support check, or by
     * setSupported(false).
     */
    @Nullable
    private IInAppBillingService billingService;

    public BillingUseCase(@NonNull Context context, @Nullable String payload) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.payload = payload;

        // Without the permission nothing is bound, so billingService stays null and isSupported()
        // stays false.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context, "com.android.vending.BILLING")) {
            this.setSupported(true);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The reference must be assigned before the checks below, because isBillingSupported()
        // returns false while billingService is null.
        billingService = IInAppBillingService.Stub.asInterface(service);
        // Both one-time items and subscriptions must be supported; if either check fails, the
        // binding is dropped.
        if (!isBillingSupported(ITEM_TYPE_INAPP) || !isBillingSupported(ITEM_TYPE_SUBS)) {
            context.unbindService(this);
            billingService = null;
        }
        // Subscribers are notified whatever the outcome, with isSupported() reporting whether the
        // binding was kept.
        notify(new Notifier<Subscriber>() {
            @Override
            public void accept(Subscriber subscriber) {
                subscriber.onBillingSupported(isSupported());
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // No notification is sent here, so subscribers are not told when the service disconnects.
        billingService = null;
    }

    @Override
    protected void onSubscribe(Subscriber subscriber) {
        // A new subscriber gets the current support state at once, which is false until the
        // service has connected.
        super.onSubscribe(subscriber);
        subscriber.onBillingSupported(isSupported());
    }

    public boolean isSupported() {
        return null != billingService;
    }

    @Nullable
    public Product[] getPurchaseDetails(@NonNull String... productId) {
        return getDetails(ITEM_TYPE_INAPP, productId);
    }

    @Nullable
    public Product[] getSubscriptionDetails(@NonNull String... productId) {
        return getDetails(ITEM_TYPE_SUBS, productId);
    }

    @WorkerThread
    public void purchase(@NonNull Activity activity, @NonNull String productId, int requestCode) {
        buy(activity, ITEM_TYPE_INAPP, productId, requestCode);
    }

    @WorkerThread
    public void subscription(@NonNull Activity activity, @NonNull String productId, int requestCode) {
        buy(activity, ITEM_TYPE_SUBS, productId, requestCode);
    }

    /**
     * Subscribers are notified even when no service is bound; in that case each Purchase carries
     * only its id.
     */
    @WorkerThread
    public void checkPurchase(@NonNull String... productId) {
        final Purchase[] purchases = getProducts(ITEM_TYPE_INAPP, productId);
        notify(new Notifier<Subscriber>() {
            @Override
            public void accept(Subscriber subscriber) {
                subscriber.onBillingPurchase(purchases);
            }
        });
    }

    @WorkerThread
    public void checkSubscription(@NonNull String... productId) {
        final Purchase[] purchases = getProducts(ITEM_TYPE_SUBS, productId);
        notify(new Notifier<Subscriber>() {
            @Override
            public void accept(Subscriber subscriber) {
                subscriber.onBillingPurchase(purchases);
            }
        });
    }

    @Nullable
    public Purchase onBillingResult(@Nullable Intent data) {
        Purchase purchase = null;
        int result;
        if (null != data) {
            result = data.getIntExtra(KEY_RESPONSE_CODE, RESULT_NONE);
            if (RESULT_ERROR == result) {
                setSupported(false);
            } else {
                purchase = getProduct(data.getExtras());
                if (null != purchase) {
                    final Purchase purchaseCopy = purchase;
                    notify(new Notifier<Subscriber>() {
                        @Override
                        public void accept(Subscriber subscriber) {
                            subscriber.onBillingPurchase(new Purchase[]{purchaseCopy});
                        }
                    });
                }
            }
        }

        return purchase;
    }

    /**
     * true starts binding only when no service is held; the binding completes asynchronously in
     * onServiceConnected. false unbinds only when a service is held, and then tells subscribers
     * billing is unsupported.
     */
    private void setSupported(boolean value) {
        if (value) {
            if (null == billingService) {
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // Setting the package makes the intent explicit, which bindService requires on
                // Android 5.0 and later.
                intent.setPackage("com.android.vending");
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        } else if (null != billingService) {
            context.unbindService(this);
            billingService = null;
            notify(new Notifier<Subscriber>() {
                @Override
                public void accept(Subscriber subscriber) {
                    subscriber.onBillingSupported(false);
                }
            });
        }
    }

    private boolean isBillingSupported(String type) {
        boolean result = false;
        if (null != billingService) {
            try {
                // Zero is the OK response code. A RemoteException, like an unbound service, counts
                // as unsupported.
                result = 0 == billingService.isBillingSupported(API_VERSION, packageName, type);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
        return result;
    }

    @Nullable
    private Product[] getDetails(@NonNull String type, @NonNull String... productId) {
        if (null != billingService) try {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(productId)));

            // Any remote or JSON failure below, including a missing field, is caught at the end
            // and the method returns null.
            Bundle skuDetails = billingService.getSkuDetails(API_VERSION, packageName, type, querySkus);
            int response = skuDetails.getInt(KEY_RESPONSE_CODE);
            if (response == RESULT_OK) {
                ArrayList<String> skuJsonList = skuDetails.getStringArrayList(KEY_DETAILS_LIST);

                if (null != skuJsonList && skuJsonList.size() > 0) {
                    Product product;
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject;
                    // The array is indexed like the requested ids so results come back in request
                    // order. For a request of ["a", "b", "c"] where the service returns b then a,
                    // the array becomes [a, b, null] and the returned result is [a, b].
                    Product[] array = new Product[productId.length];
                    for (String jsonString : skuJsonList) {
                        jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
                        product = new Product();
                        product.setId(jsonObject.get(KEY_PRODUCT_ID).getAsString());
                        product.setType(jsonObject.get(KEY_PRODUCT_TYPE).getAsString());
                        product.setPriceMicros(jsonObject.get(KEY_PRODUCT_PRICE_MICROS).getAsLong());
                        product.setCurrencyCode(jsonObject.get(KEY_PRODUCT_CURRENCY_CODE).getAsString());
                        product.setTitle(jsonObject.get(KEY_PRODUCT_TITLE).getAsString());
                        product.setDescription(jsonObject.get(KEY_PRODUCT_DESCRIPTION).getAsString());

                        // An id requested twice fills only its first slot, and returned products
                        // that match no requested id are dropped.
                        for (int i = 0; i < productId.length; i++) {
                            if (productId[i].equals(product.getId())) {
                                array[i] = product;
                                break;
                            }
                        }
                    }
                    List<Product> list = new ArrayList<>(Arrays.asList(array));
                    // Removes every null entry, leaving only the products the service actually
                    // described.
                    list.removeAll(Collections.singletonList(null));
                    return list.toArray(new Product[list.size()]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no service is bound, when the response code is not OK, or when the details
        // list is empty.
        return null;
    }

    @WorkerThread
    private void buy(@NonNull Activity activity, @NonNull String type, @NonNull String productId, int requestCode) {
        LoggerUtils.debug("BillingUseCase<buy>: " + productId);
        if (null != billingService) try {
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, packageName, productId, type, payload);
            int response = buyIntentBundle.getInt(KEY_RESPONSE_CODE);
            if (response == RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(KEY_BUY_INTENT);
                if (null != pendingIntent) {
                    // The outcome comes back to the activity's result callback under requestCode.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                }
            } else if (RESULT_ITEM_ALREADY_OWNED == response) {
                if (ITEM_TYPE_INAPP.equals(type)) {
                    checkPurchase(productId);
                } else if (ITEM_TYPE_SUBS.equals(type)) {
                    checkSubscription(productId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @WorkerThread
    @NonNull
    private Purchase[] getProducts(@NonNull String type, @NonNull String... productId) {
        // There is one Purchase per requested id, holding only that id. When no service is bound
        // or a call fails, these are returned unfilled.
        Purchase[] purchases = new Purchase[productId.length];
        for (int i = 0; i < productId.length; i++) {
            purchases[i] = new Purchase(productId[i]);
        }
        if (null != billingService) try {
            // A null continuation token asks for the first page of owned items of this type.
            Bundle purchasesBundle = billingService.getPurchases(API_VERSION, packageName, type, null);
            ArrayList<String> purchasesDataList = purchasesBundle.getStringArrayList(KEY_INAPP_PURCHASE_DATA_LIST);

            if (null != purchasesDataList) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject;
                String id;
                for (String purchase : purchasesDataList) {
                    jsonObject = jsonParser.parse(purchase).getAsJsonObject();
                    id = jsonObject.get(KEY_PURCHASE_ID).getAsString();

                    // Owned items that were not requested match no entry and are ignored.
                    for (Purchase p : purchases) {
                        if (id.equals(p.getId())) {
                            p.setOrderId(GsonUtils.getAsString(jsonObject, KEY_PURCHASE_ORDER_ID, null));
                            p.setDeveloperPayload(GsonUtils.getAsString(jsonObject, KEY_PURCHASE_DEVELOPER_PAYLOAD, null));
                            p.setToken(GsonUtils.getAsString(jsonObject, KEY_PURCHASE_TOKEN, null));
                            p.setPurchased(STATE_PURCHASED == GsonUtils.getAsInt(jsonObject, KEY_PURCHASE_STATE, STATE_CANCELED));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchases;
    }

    @Nullable
    private Purchase getProduct(@Nullable Bundle bundle) {
        if (null != bundle) {
            LoggerUtils.debug("=========== BillingUseCase<getProduct> ===========");
            for (String s : bundle.keySet()) {
                // purchase data and signature carry the purchase token, keep them out of the log
                LoggerUtils.debug(s + " = " + (KEY_INAPP_PURCHASE_DATA.equals(s) || KEY_INAPP_DATA_SIGNATURE.equals(s)
                        ? "***" : bundle.get(s)));
            }
            LoggerUtils.debug("===================================================");
        }

        // A missing bundle or response code defaults to RESULT_DEVELOPER_ERROR, so the method
        // returns null.
        int result = RESULT_DEVELOPER_ERROR;
        if (null != bundle) result = bundle.getInt(KEY_RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
        if (result == RESULT_OK) {
            // The bundle is non-null here, because a result of RESULT_OK can only come from a
            // present bundle.
            String purchaseJson = bundle.getString(KEY_INAPP_PURCHASE_DATA);
            if (!TextUtils.isEmpty(purchaseJson)) {
                JsonElement jsonElement = new JsonParser().parse(purchaseJson);
                // A JSON value that is not an object yields null rather than a Purchase.
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    return new Purchase(
                            jsonObject.get(KEY_PURCHASE_ID).getAsString(),
                            GsonUtils.getAsString(jsonObject, KEY_PURCHASE_ORDER_ID, null),
                            GsonUtils.getAsString(jsonObject, KEY_PURCHASE_DEVELOPER_PAYLOAD, null),
                            GsonUtils.getAsString(jsonObject, KEY_PURCHASE_TOKEN, null),
                            STATE_PURCHASED == GsonUtils.getAsInt(jsonObject, KEY_PURCHASE_STATE, STATE_CANCELED)
                    );
                }
            }
        }

        return null;
    }

    public interface Subscriber {
        void onBillingSupported(boolean supported);

        void onBillingPurchase(@NonNull Purchase[] products);
    }
}
