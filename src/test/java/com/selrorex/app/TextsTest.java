/*
 * Checks that language and location codes map to bundled display names, and that a country code
 * maps to its flag icon.
 */
package com.selrorex.app;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.selrorex.host.DeviceHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TextsTest extends DeviceHost {

    @Test
    public void codesMapToBundledNames() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Hebrew", Texts.getLanguageName(resources, "iw"));
        // An unknown language code comes back unchanged.
        assertEquals("xx", Texts.getLanguageName(resources, "xx"));
        assertEquals("United Kingdom", Texts.getLocationName(resources, "UK"));
        // An empty location code names the optimal location.
        assertEquals("Optimal location", Texts.getLocationName(resources, ""));
        assertEquals(R.drawable.ic_location_united_kingdom, Flags.getIcon("GB"));
    }
}
