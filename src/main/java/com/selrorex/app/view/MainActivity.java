/*
 * The main screen host. It sets up the toolbar, records launches from the launcher, and observes
 * the VPN state and the user while resumed. A VPN state change recolors the toolbar and window and
 * shows or hides the connecting and disconnect dialogs. The user type picks which main fragment
 * fills the content area. onShowView routes view classes to dialogs, the settings screen or
 * billing flows tagged with request codes, and onActivityResult maps those codes back to purchased
 * or canceled analytics events.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.R;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.DisconnectView;
import com.selrorex.view.LocationView;
import com.selrorex.view.PremiumView;
import com.selrorex.view.RateView;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.RemoveTimerPurchaseView;
import com.selrorex.view.RemoveTimerReferrerView;
import com.selrorex.view.SettingsView;
import com.selrorex.view.SubscriptionView;

public final class MainActivity extends BaseActivity implements VpnClientUseCase.Observer, UserUseCase.Subscriber {

    /**
     * The show and dismiss calls use these tags to find the same dialog instance in the fragment
     * manager.
     */
    private static final String TAG_DIALOG_RATE = "dialog_rate";
    private static final String TAG_DIALOG_LOCATION = "dialog_location";
    private static final String TAG_DIALOG_CONNECTING = "dialog_connecting";
	private static final String TAG_DIALOG_DISCONNECT = "dialog_disconnect";
    private static final String TAG_DIALOG_PREMIUM = "dialog_premium";
	private static final String TAG_DIALOG_REMOVE_TIMER_REFERRER = "dialog_remove_timer_referrer";

    private static final String TAG_FRAGMENT_MAIN = "fragment_main";

	/**
	 * Passed to billing calls and matched in onActivityResult. The premium and
	 * remove-timer-premium codes use subscription details; the remove-timer-purchase code uses
	 * purchase details.
	 */
	private static final int REQUEST_CODE_PREMIUM = 101;
	private static final int REQUEST_CODE_REMOVE_TIMER_PURCHASE = 1001;
	private static final int REQUEST_CODE_REMOVE_TIMER_PREMIUM = 1002;

	@Provide
	private IAnalyticsUseCase analyticsUseCase;
	@Provide
	private BillingUseCase billingUseCase;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    protected TextView toolbarTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Provider.provide(this);

        setContentView(R.layout.view_main);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Only on a fresh creation, so a recreated activity does not record the launch again;
        // later intents arrive through onNewIntent.
        if (null == savedInstanceState) {
            onIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(@NonNull final Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the newest intent, not the one that first started the
        // activity.
        setIntent(intent);
        onIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Paired with the unsubscribes in onPause, so state and user callbacks reach the activity
        // only between resume and pause.
        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(UserUseCase.class).subscribe(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(UserUseCase.class).unsubscribe(this);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull final VpnState state) {
        // Connected switches to the "on" colors; Disconnected and most errors switch to "off";
        // Connecting only shows the progress dialog. Any other state changes nothing.
        if (state instanceof VpnState.Connected) {
            setTheme(R.style.Theme_FreeVpn_Main_On);

            setStatusBarColor(R.color.main_status_bar_on);
            // Despite the name, the helper sets the task description color used in the recents
            // screen.
            setNavigationBarColor(R.color.main_navigation_bar);
            toolbar.setBackgroundResource(R.color.main_toolbar_on);
            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_on));
			getWindow().setBackgroundDrawableResource(R.drawable.main_window_background);

            // Only the connecting dialog is closed here; the disconnect dialog is left as it is.
            ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
        }
        else if (state instanceof VpnState.Disconnected) {
            setTheme(R.style.Theme_FreeVpn_Main_Off);

            setStatusBarColor(R.color.main_status_bar_off);
            setNavigationBarColor(R.color.main_navigation_bar);
            toolbar.setBackgroundResource(R.color.main_toolbar_off);
            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_off));
			getWindow().setBackgroundDrawableResource(R.drawable.main_window_background);

			ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
			DisconnectDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT);
        }
        else if (state instanceof VpnState.Connecting) {
            ConnectingDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONNECTING, ConnectingDialog.class);
        }
        else if (state instanceof VpnState.Error && !(state instanceof NotInitializedError)) {
            setTheme(R.style.Theme_FreeVpn_Main_Off);

            setStatusBarColor(R.color.main_status_bar_off);
            setNavigationBarColor(R.color.main_navigation_bar);
            toolbar.setBackgroundResource(R.color.main_toolbar_off);
            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_off));
			getWindow().setBackgroundDrawableResource(R.drawable.main_window_background);

			ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
			DisconnectDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT);
        }
    }

    @Override
    public void onUser(@NonNull final User user) {
        // Premium is checked before trial. All three branches use one tag and container, so each
        // call replaces the fragment shown.
        if (UserType.isPremium(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainPremiumFragment.class);
        }
        else if (UserType.isTrial(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainTrialFragment.class);
        }
        else {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainFreeFragment.class);
        }
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		LoggerUtils.debug("MainActivity<onActivityResult>: requestCode = " + requestCode + ", resultCode = " + resultCode);

		// The billing result is parsed for every request code, including codes this activity did
		// not start.
		final Purchase purchase = billingUseCase.onBillingResult(data);

		// The purchased path needs RESULT_OK, a non-null purchase and a purchased state; anything
		// else takes the canceled path, and the id may be null there.
		if (Activity.RESULT_OK == resultCode && null != purchase && purchase.isPurchased()) {
			// The product details are fetched in the background, and the analytics event is sent
			// from onPostExecute on the main thread.
			new AsyncTask<Void, Void, Product>(){
                @Override
                protected Product doInBackground(final Void... params) {
                	final Product[] products;
                    switch (requestCode) {
                        case REQUEST_CODE_PREMIUM:
						case REQUEST_CODE_REMOVE_TIMER_PREMIUM:
                            products = billingUseCase.getSubscriptionDetails(purchase.getId());
                            break;
                        default:
							products = billingUseCase.getPurchaseDetails(purchase.getId());
                    }
                    // Exactly one product is required; with zero products, two products or a null
                    // array, product is null and no event is sent.
                    return null != products && products.length == 1 ? products[0] : null;
                }

                @Override
                protected void onPostExecute(final Product product) {
                    super.onPostExecute(product);

                    if (null != product) {
                        switch (requestCode) {
                            case REQUEST_CODE_PREMIUM:
                                analyticsUseCase.event(Event.CATEGORY_PREMIUM, Event.format("premium%s_purchased", purchase.getId()), purchase, product);
                                break;
                            case REQUEST_CODE_REMOVE_TIMER_PURCHASE:
                            	analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_purchase%s_purchased", purchase.getId()), purchase, product);
                            	break;
                            case REQUEST_CODE_REMOVE_TIMER_PREMIUM:
								analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_premium%s_purchased", purchase.getId()), purchase, product);
                            	break;
                            default:
                        }
                    }
                }
            }.execute();
        }
        else {
			switch (requestCode) {
				case REQUEST_CODE_PREMIUM:
					analyticsUseCase.event(Event.CATEGORY_PREMIUM, Event.format("premium%s_canceled", null != purchase ? purchase.getId() : null));
					break;
				case REQUEST_CODE_REMOVE_TIMER_PURCHASE:
					analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_purchase%s_canceled", null != purchase ? purchase.getId() : null));
					// Canceling a remove-timer flow also reports when billing is not supported; a
					// canceled premium flow does not.
					removeTimerBillingNotSupported();
					break;
				case REQUEST_CODE_REMOVE_TIMER_PREMIUM:
					analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_premium%s_canceled", null != purchase ? purchase.getId() : null));
					removeTimerBillingNotSupported();
					break;
				default:
			}
        }
	}

	@Override
	public boolean onShowView(@NonNull final Class<?> view, @NonNull final Object ... args) {
		// Stays false when a billing view gets no usable product id, so the caller learns that
		// nothing was shown.
		boolean result = false;

		if (RateView.class == view) {
            RateDialog.show(getSupportFragmentManager(), TAG_DIALOG_RATE, RateDialog.class);
            result = true;
        }
        else if (LocationView.class == view) {
            LocationDialog.show(getSupportFragmentManager(), TAG_DIALOG_LOCATION, LocationDialog.class);
            result = true;
        }
		else if (DisconnectView.class == view) {
			DisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT, DisconnectDialog.class);
			result = true;
		}
		else if (SettingsView.class == view) {
			startActivity(new Intent(this, SettingsActivity.class));
			result = true;
		}
		else if (RemoveTimerReferrerView.class == view) {
			BaseDialog.show(getSupportFragmentManager(), TAG_DIALOG_REMOVE_TIMER_REFERRER, RemoveTimerReferrerDialog.class);
			result = true;
		}
		else if (PremiumView.class == view) {
			BaseDialog.show(getSupportFragmentManager(), TAG_DIALOG_PREMIUM, PremiumDialog.class);
			result = true;
		}
		else if (SubscriptionView.class == view) {
			// A product id is used only when there is exactly one argument and it is a String. For
			// example, no arguments or an Integer argument give null, and nothing is launched.
			final String productId = args.length == 1 && args[0] instanceof String ? (String) args[0] : null;

			if (!TextUtils.isEmpty(productId)) {
                billingUseCase.subscription(this, productId, REQUEST_CODE_PREMIUM);
                analyticsUseCase.event(Event.CATEGORY_PREMIUM, Event.format("premium%s_show", productId));
                result = true;
            }
		}
		else if (RemoveTimerPurchaseView.class == view) {
			final String productId = args.length == 1 && args[0] instanceof String ? (String) args[0] : null;

			if (!TextUtils.isEmpty(productId)) {
				billingUseCase.purchase(this, productId, REQUEST_CODE_REMOVE_TIMER_PURCHASE);
				analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_purchase%s_show", productId));
				result = true;
			}
		}
		else if (RemoveTimerPremiumView.class == view) {
			final String productId = args.length == 1 && args[0] instanceof String ? (String) args[0] : null;

			if (!TextUtils.isEmpty(productId)) {
				billingUseCase.subscription(this, productId, REQUEST_CODE_REMOVE_TIMER_PREMIUM);
				analyticsUseCase.event(Event.CATEGORY_REMOVE_TIMER, Event.format("remove_timer_premium%s_show", productId));
				result = true;
			}
		}
		else {
			// Any view class not matched here is handed to the base activity.
			result = super.onShowView(view, args);
        }

		return result;
	}

    private void onIntent(final Intent intent) {
        // Only a launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) marks a launch; other
        // intents, such as a notification intent, do not.
        if (null != intent
                && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {

            final LaunchUseCase launchUseCase = Provider.get(LaunchUseCase.class);
            launchUseCase.setLaunch(true);
        }
    }

	private void setNavigationBarColor(@ColorRes final int color) {
		// TaskDescription with a color exists from API 21, so on older devices this method does
		// nothing. It sets the app name, the launcher icon and the header color in the recents
		// list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTaskDescription(new ActivityManager.TaskDescription(
					getString(R.string.app_name),
					BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
					ContextCompat.getColor(this, color)
			));
		}
	}

	private void removeTimerBillingNotSupported() {
		// Only runs when billing is unsupported. The event is posted to the main looper, so it
		// fires on the main thread after the current work finishes.
		if (!billingUseCase.isSupported()) {
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run() {
					Provider.get(EventUseCase.class).event(com.selrorex.model.events.Event.remove_timer_billing_not_supported);
				}
			});
		}
	}
}
