/*
 * Checks BillingUseCase against a launched activity: billing is supported, product details come
 * back in the order the ids were asked for, and a monthly subscription launch passes request code
 * 7 through; the saved result intent of that request, fed to onBillingResult, must give null.
 */
package com.selrorex.model.billing;

import android.app.Activity;
import android.content.Intent;

import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends DeviceHost {

    @Test
    public void unpaidSubscriptionComesBackCanceled() {
        Activity main = launch().get();
        BillingUseCase billing = Provider.get(BillingUseCase.class);
        assertTrue(billing.isSupported());

        Product[] products = billing.getSubscriptionDetails("premium_yearly", "premium_monthly");
        assertEquals("premium_yearly", products[0].getId());
        assertEquals("premium_monthly", products[1].getId());

        billing.subscription(main, "premium_monthly", 7);
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(7, request.requestCode);
        // Unwraps the RoboIntentSender to reach its PendingIntent and the intent saved in it, and
        // hands that intent back as the billing result.
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertNull(billing.onBillingResult(result));
    }
}
