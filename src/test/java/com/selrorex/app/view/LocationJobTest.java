/*
 * Exercises the location picker dialog and the rate-to-unlock flow on the free screen. The dialog
 * helper idles the looper and then looks up a DialogFragment by tag, so each lookup happens after
 * pending fragment transactions. Picking a location updates the button and the client's first
 * address. Rating opens the store page and grows the list from two to five entries; closing the
 * rate dialog keeps two and leaves the rate dialog in front of the next add-more click.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.client.VpnClientUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationJobTest extends DeviceHost {

    @Test
    public void pickedLocationGoesToButtonAndClient() {
        ActivityController<MainActivity> main = launch();
        TextView button = main.get().findViewById(R.id.btn_location);
        button.performClick();
        ListView list = dialog(main, "dialog_location").findViewById(R.id.lv_locations);
        assertEquals(2, list.getAdapter().getCount());
        // On opening, the row for the current location, United States, is already checked.
        assertTrue(((CheckedTextView) shadowOf(list).findItemContainingText("United States")).isChecked());

        // Picking Germany must close the dialog and put that location on both the button and the
        // client.
        shadowOf(list).clickFirstItemContainingText("Germany");
        idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog_location"));
        assertEquals("Germany", button.getText().toString());
        String[] addresses = ReflectionHelpers.getField(Provider.get(VpnClientUseCase.class).getClient(), "addresses");
        assertEquals("de1.vpn.sample-service.example", addresses[0]);
    }

    @Test
    public void rateOpensStoreAndUnlocksFullList() {
        ActivityController<MainActivity> main = launch();
        main.get().findViewById(R.id.btn_location).performClick();
        Dialog dialog = dialog(main, "dialog_location");
        ListView list = dialog.findViewById(R.id.lv_locations);
        // For a user who has not rated, add-more opens the rate dialog instead of more locations.
        dialog.findViewById(R.id.btn_add_more_locations).performClick();
        dialog(main, "dialog_rate").findViewById(R.id.btn_rate).performClick();
        idle();

        // The rate button starts a VIEW intent for the app's store page.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selrorex.app", store.getDataString());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog_rate"));
        // Rated: the next "add more locations" opens the full list at once.
        dialog.findViewById(R.id.btn_add_more_locations).performClick();
        idle();
        // The same list object read before rating now holds 5 entries, so the adapter behind the
        // open dialog is updated in place.
        assertEquals(5, list.getAdapter().getCount());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog_rate"));
    }

    @Test
    public void rateLaterKeepsFreeList() {
        ActivityController<MainActivity> main = launch();
        main.get().findViewById(R.id.btn_location).performClick();
        Dialog dialog = dialog(main, "dialog_location");
        ListView list = dialog.findViewById(R.id.lv_locations);
        dialog.findViewById(R.id.btn_add_more_locations).performClick();
        // The close button dismisses the rate dialog without starting any activity.
        dialog(main, "dialog_rate").findViewById(R.id.btn_rate_close).performClick();
        idle();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.btn_add_more_locations).performClick();
        // Without a rating, add-more asks again and the list stays at 2.
        assertNotNull(dialog(main, "dialog_rate"));
        assertEquals(2, list.getAdapter().getCount());
    }

    private static Dialog dialog(ActivityController<MainActivity> main, String tag) {
        // If no fragment has the tag, the cast gives null and the getDialog call throws a
        // NullPointerException.
        idle();
        return ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
