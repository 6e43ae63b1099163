// Stand-in for Google Analytics' HitBuilders (play-services-analytics): builds the hit maps the trackers log.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static final class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> map = new HashMap<>();
            map.put("&t", "screenview");
            return map;
        }
    }

    public static final class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            map.put("&cd" + index, dimension);
            return this;
        }

        /**
         * Each product is kept as its toString under the single key &pr1, so a second product
         * overwrites the first, unlike the real builder, which numbers products and splits their
         * fields into keys such as &pr1id.
         */
        public EventBuilder addProduct(Product product) {
            map.put("&pr1", String.valueOf(product));
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            map.put("&pa", String.valueOf(action));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
