/*
 * Covers the remove-timer button under each flow the server config can select. The referer flow
 * opens a dialog with the install goal, the installs so far and a share link whose referrer
 * parameter decrypts to the username; copy and share both carry that link. The purchase and
 * premium flows start billing requests with request codes 1001 and 1002. removeTimerRequest
 * rewrites the config before launch and waits until the loaded config names the wanted flow,
 * because the button's action depends on it.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.ICrypt;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RemoveTimerJobTest extends DeviceHost {

    @Test
    public void referrerDialogShowsInstallsAndCopiesShareLink() {
        // The install total set on the server becomes the goal of 5 shown in the message.
        server().setInstallsTotal(5);
        MainActivity main = DeviceHost.<MainActivity>launch().get();
        connect(main);
        main.findViewById(R.id.btn_remove_timer).performClick();
        idle();
        final Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_remove_timer_referrer")).getDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The content layout stays hidden until the referral data has loaded.
                return dialog.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Get 5 friends to install the app through your link and the timer is removed.", text(dialog, R.id.tv_message));
        assertEquals("Installs so far: 0", text(dialog, R.id.tv_status));
        String link = text(dialog, R.id.tv_link);
        assertEquals(Provider.get(UserUseCase.class).getUser().getUsername(), referrer(link));

        // Copy puts exactly the displayed link on the clipboard.
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing first makes the share chooser the next started activity; the shared text may
        // differ from the displayed link, but it must name the same referrer.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(referrer(link), referrer(shared));
    }

    @Test
    public void purchaseFlowStartsPurchaseBuyIntent() {
        assertEquals(1001, removeTimerRequest("purchase"));
    }

    @Test
    public void premiumFlowStartsSubscriptionBuyIntent() {
        assertEquals(1002, removeTimerRequest("premium"));
    }

    private int removeTimerRequest(final String flow) {
        String config = config();
        // If the config lacks that exact referer entry, replace leaves it unchanged and the wait
        // below never sees the requested flow.
        server().setConfig(config.replace("\"remove_timer_flow\": \"referer\"", "\"remove_timer_flow\": \"" + flow + "\""));
        MainActivity main = DeviceHost.<MainActivity>launch().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Upper-casing turns "purchase" into PURCHASE and "premium" into PREMIUM; valueOf
                // throws for a name with no matching constant.
                return RemoveTimerFlow.valueOf(flow.toUpperCase()) == Provider.get(ConfigUseCase.class).getConfig().getSessionTimerConfig().getRemoveTimerFlow();
            }
        });
        connect(main);
        main.findViewById(R.id.btn_remove_timer).performClick();
        idle();
        // The last intent sender request is the billing request the click started.
        return shadowOf(main).getLastIntentSenderRequest().requestCode;
    }

    /**
     * The user the share link names, as the installing device's onReferrer reads it.
     */
    static String referrer(String link) {
        // getQueryParameter removes the URL escaping first, so decrypt gets the raw encrypted
        // value.
        String referrer = Uri.parse(link).getQueryParameter("referrer");
        return Provider.get(ICrypt.class).decrypt(referrer);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
