/*
 * Loads premium subscription products and shows them on a PremiumView. Each activation reads the
 * monthly and yearly ids from billing config and starts an AsyncTask that fetches their details
 * off the main thread. The task field doubles as the loading flag: views see a loading state while
 * it is non-null, and the product list once it has been cleared. Choosing a product routes to the
 * subscription view with that product's id.
 */
package com.selrorex.presenter;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.view.PremiumView;
import com.selrorex.view.SubscriptionView;

public final class PremiumPresenter extends AtomicObservable<PremiumView> {
    private final ViewRouter viewRouter;
    private final BillingUseCase billingUseCase;
    private final ConfigUseCase configUseCase;

    private Product[] products;
    /**
     * Non-null while a fetch is pending, and also after a cancel; only onPostExecute sets it back
     * to null.
     */
    private AsyncTask task;

    public PremiumPresenter(@NonNull ViewRouter viewRouter,
                            @NonNull BillingUseCase billingUseCase,
                            @NonNull ConfigUseCase configUseCase) {
        this.viewRouter = viewRouter;
        this.billingUseCase = billingUseCase;
        this.configUseCase = configUseCase;
    }

    @Override
    protected void onActive() {
        super.onActive();
        BillingConfig config = configUseCase.getConfig().getBillingConfig();
        task = new AsyncTask<String, Void, Product[]>() {

            @Override
            protected Product[] doInBackground(String... skus) {
                return billingUseCase.getSubscriptionDetails(skus);
            }

            @Override
            protected void onPostExecute(Product[] products) {
                super.onPostExecute(products);
                // Cleared before notifying so that onPremiumProducts takes the product branch
                // instead of the loading one.
                task = null;
                PremiumPresenter.this.products = products;
                PremiumPresenter.this.notify(new Notifier<PremiumView>() {
                    @Override
                    public void accept(PremiumView subscriber) {
                        onPremiumProducts(subscriber);
                    }
                });
            }
        }.execute(
                config.getActivePremiumMonthlyId(),
                config.getActivePremiumYearlyId()
        );
    }

    @Override
    protected void onSubscribe(PremiumView subscriber) {
        super.onSubscribe(subscriber);
        onPremiumProducts(subscriber);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if(task != null){
            // A cancelled AsyncTask does not run onPostExecute, so products keep their old value
            // and the next activation starts a new task.
            task.cancel(true);
        }
    }

    public void subscription(@NonNull Product product) {
        viewRouter.onShowView(SubscriptionView.class, product.getId());
    }

    private void onPremiumProducts(PremiumView view) {
        if (task != null) {
            view.onShowLoading();
        } else {
            view.onShowProducts(products);
        }
    }
}
