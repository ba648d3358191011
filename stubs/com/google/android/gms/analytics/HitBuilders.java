// Stand-in for Google Analytics v4's HitBuilders: builds a hit as a map of GA parameters (&ec, &ea, &el, &cdN).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String key, String value) {
            if (key != null) params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            return set("&cd" + index, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
    }
}
