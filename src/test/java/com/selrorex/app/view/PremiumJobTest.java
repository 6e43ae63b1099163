/*
 * Opens the premium dialog from the toolbar menu, waits for product prices to load, starts the
 * monthly subscription purchase and then cancels it through the activity result. It checks that
 * the user stays free, that the free main fragment remains, and that the last analytics log entry
 * is the cancel event.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumJobTest extends DeviceHost {

    @Test
    public void premiumDialogStartsSubscriptionAndCancelKeepsFree() {
        final MainActivity main = DeviceHost.<MainActivity>launch().get();
        MenuItem item = main.toolbar.getMenu().findItem(R.id.menu_premium_account);
        assertTrue(item.isVisible());
        main.toolbar.getMenu().performIdentifierAction(R.id.menu_premium_account, 0);
        idle();
        final Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_premium")).getDialog();
        // The loading bar stays visible until the products arrive; GONE means the price buttons
        // are filled in.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.pb_loading).getVisibility() == View.GONE;
            }
        });
        Button monthly = dialog.findViewById(R.id.btn_premium_monthly);
        // The monthly button shows the price and currency, a newline, then the period.
        assertEquals("0.99 USD\nMONTH", monthly.getText().toString());
        assertEquals("FREE TRIAL", ((Button) dialog.findViewById(R.id.btn_premium_yearly)).getText().toString());
        monthly.performClick();
        idle();

        // The purchase starts through an intent sender for a result; the recorded request gives
        // the request code, and its pending intent's saved intent carries the billing purchase
        // action.
        ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
        Intent purchase = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("com.android.vending.billing.PURCHASE", purchase.getAction());
        // Returning RESULT_CANCELED with the same request code acts as the user backing out of the
        // purchase.
        shadowOf(main).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, purchase);
        idle();
        assertEquals(UserType.FREE, Provider.get(UserUseCase.class).getUser().getType());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_main") instanceof MainFreeFragment);
        // Only the last entry under the analytics log tag is checked: the cancel event with its
        // tag bundle.
        assertEquals("event premium_canceled Bundle[{tags=sample}]", ShadowLog.getLogsForTag("FirebaseAnalytics")
                .get(ShadowLog.getLogsForTag("FirebaseAnalytics").size() - 1).msg);
    }
}
