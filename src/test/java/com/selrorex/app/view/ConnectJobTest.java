/*
 * Drives the main screen's connect switch through a full connect and disconnect cycle, checks the
 * error text shown for each failed connect, and checks address rotation on changeIp. Each test
 * launches MainActivity through DeviceHost, clicks the switch, grants VPN permission with
 * allowVpn, and then polls the shared VpnClientUseCase from Provider in waitConnected until the
 * client reports a Connected state with the expected address. Assertions then read the switch, the
 * dialogs looked up by fragment tag, and the status notification posted under id 1.
 */
package com.selrorex.app.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.NoConnectionError;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectJobTest extends DeviceHost {

    @Test
    public void switchConnectsAndDisconnectsThroughDialog() {
        ActivityController<MainActivity> main = launch();
        CompoundButton button = main.get().findViewById(R.id.btn_connect);
        button.performClick();
        // The click asks for VPN permission, and allowVpn grants it the way the system screen
        // would, so the connect can go on.
        allowVpn(main);
        TextView status = null;
        // Runs one main-looper task at a time, at most 1000, and stops as soon as the connecting
        // dialog's status view exists; if it never appears, status stays null and the
        // assertNotNull below fails.
        for (int i = 0; status == null && i < 1000; i++) {
            // Step by step, so the dialog is watched from its first status on.
            shadowOf(Looper.getMainLooper()).runOneTask();
            DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog_connecting");
            status = dialog != null && dialog.getDialog() != null ? (TextView) dialog.getDialog().findViewById(R.id.tv_status) : null;
        }
        final List<String> statuses = new ArrayList<>();
        assertNotNull(status);
        // The watcher records every status text set after it is attached, so statuses collects the
        // sequence shown while connecting.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        waitConnected("127.0.0.2");
        // containsAll passes whatever the order and even with extra statuses, as long as both
        // texts were shown at some point.
        assertTrue(statuses.containsAll(Arrays.asList("Connecting", "Server checking")));
        assertTrue(button.isChecked());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog_connecting"));
        // Notification id 1 carries the connection status text, here naming the connected address.
        assertEquals("Connected to 127.0.0.2", shadowOf(statusNotification()).getContentText().toString());

        // A click on the checked switch does not disconnect at once; it opens a confirmation
        // dialog tagged dialog_disconnect.
        button.performClick();
        idle();
        DialogFragment disconnect = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog_disconnect");
        ((AlertDialog) disconnect.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(VpnState.isDisconnected(Provider.get(VpnClientUseCase.class).getState()));
        assertFalse(button.isChecked());
        // After the disconnect, nothing is posted under id 1 any more, so the lookup returns null.
        assertNull(statusNotification());
    }

    @Test
    public void connectErrorsShowTheirText() {
        ActivityController<MainActivity> main = launch();
        CompoundButton button = main.get().findViewById(R.id.btn_connect);
        TextView error = main.get().findViewById(R.id.tv_error);
        LocationUseCase locations = Provider.get(LocationUseCase.class);

        // With no location selected, the click shows the not-selected error at once, with no VPN
        // permission step.
        locations.setLocation(null);
        button.performClick();
        idle();
        assertEquals(main.get().getString(R.string.error_location_not_selected), error.getText().toString());

        locations.setLocation(locations.getLocations()[0]);
        // Clearing the active network info makes the app see no network, which yields the
        // no-network error after permission is granted.
        shadowOf((ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        allowVpn(main);
        idle();
        assertEquals(main.get().getString(R.string.error_no_network), error.getText().toString());

        // As the engine reports them.
        for (VpnState.Error e : new VpnState.Error[]{new AuthenticationError(), new NoConnectionError()}) {
            // Each pass starts a new connect from an unchecked switch and then injects the error;
            // both error types must map to the same server-not-available text and leave the switch
            // unchecked.
            button.performClick();
            idle();
            Provider.get(VpnClientUseCase.class).error(e);
            idle();
            assertEquals(main.get().getString(R.string.error_server_not_available), error.getText().toString());
            assertFalse(button.isChecked());
        }
    }

    @Test
    public void changeIpMovesToNextAddress() throws IOException {
        // A name server that gives the location host two addresses.
        HttpServer dns = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dns.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"Answer\":[{\"data\":\"127.0.0.2\"},{\"data\":\"127.0.0.3\"}]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        dns.start();
        // The server was bound to port 0, so the system picked a free port; the config's resolver
        // URL is rewritten to point at that port before the app launches.
        server().setConfig(config()
                .replace("http://us.sample-service.example/resolve", "http://127.0.0.1:" + dns.getAddress().getPort() + "/resolve"));
        try {
            ActivityController<MainActivity> main = launch();
            main.get().findViewById(R.id.btn_connect).performClick();
            allowVpn(main);
            waitConnected("127.0.0.2");
            // The first changeIp moves from .2 to .3, and the second goes back to .2, so changeIp
            // cycles through the resolved list.
            Provider.get(VpnClientUseCase.class).changeIp();
            waitConnected("127.0.0.3");
            Provider.get(VpnClientUseCase.class).changeIp();
            waitConnected("127.0.0.2");
        } finally {
            // stop(0) closes the server with no grace delay; the finally block stops it even when
            // a wait or an assertion fails.
            dns.stop(0);
        }
    }

    // As the system does: the translucent prepare screen asks, the user allows, the screen closes.
    private static void allowVpn(ActivityController<MainActivity> main) {
        main.pause();
        allowVpn();
        main.resume();
    }

    /**
     * The condition needs both a Connected state and a matching address, so a connection to any
     * other address keeps the wait going; the idle afterwards lets UI updates caused by the state
     * change run before the caller asserts.
     */
    private static void waitConnected(final String address) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VpnState state = Provider.get(VpnClientUseCase.class).getState();
                return state instanceof VpnState.Connected && address.equals(((VpnState.Connected) state).getAddress());
            }
        });
        idle();
    }

    private static Notification statusNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification under id 1, or null when none is posted.
        return shadowOf(manager).getNotification(1);
    }
}
