/*
 * Checks what a fresh launch produces: the free main fragment, the two locations from the server
 * config with the first one shown on the location button, and a generated user whose credentials
 * and selected address reach the VPN client. A second test sets each user type in turn and checks
 * which main fragment replaces the previous one.
 */
package com.selrorex.app.view;

import android.support.v4.app.Fragment;
import android.widget.Button;

import com.android.lib_vpn.VpnClient;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchJobTest extends DeviceHost {

    @Test
    public void launchShowsFreeScreenWithServerConfigAndUser() {
        MainActivity main = DeviceHost.<MainActivity>launch().get();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_main") instanceof MainFreeFragment);
        Location[] locations = Provider.get(LocationUseCase.class).getLocations();
        // The default config yields two locations: the first is the United States one shown on the
        // button, and the second is the German host.
        assertEquals(2, locations.length);
        assertEquals("de1.vpn.sample-service.example", locations[1].getAddress());
        assertEquals("United States", ((Button) main.findViewById(R.id.btn_location)).getText().toString());

        User user = Provider.get(UserUseCase.class).getUser();
        assertNotNull(user.getUsername());
        VpnClient client = Provider.get(VpnClientUseCase.class).getClient();
        // ReflectionHelpers calls the client's getters and reads its addresses field by name, so
        // the test can compare the credentials and target the client actually holds.
        assertEquals(user.getUsername(), ReflectionHelpers.callInstanceMethod(client, "getUsername"));
        assertEquals(user.getPassword(), ReflectionHelpers.callInstanceMethod(client, "getPassword"));
        assertEquals("us1.vpn.sample-service.example", ((String[]) ReflectionHelpers.getField(client, "addresses"))[0]);
    }

    @Test
    public void userTypeChoosesMainScreen() {
        ActivityController<MainActivity> main = launch();
        UserUseCase users = Provider.get(UserUseCase.class);
        // types and screens are parallel arrays, where index i pairs a user type with the fragment
        // it must show; ending on FREE also checks the switch back to the initial screen.
        UserType[] types = {UserType.TRIAL, UserType.PREMIUM, UserType.FREE};
        Class<?>[] screens = {MainTrialFragment.class, MainPremiumFragment.class, MainFreeFragment.class};
        for (int i = 0; i < types.length; i++) {
            users.setType(types[i]);
            idle();
            Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag("fragment_main");
            assertEquals(screens[i], fragment.getClass());
            // isResumed shows that the replacement fragment has fully started, not just been
            // added.
            assertTrue(fragment.isResumed());
        }
    }
}
