/*
 * Stand-in for the Google Analytics HitBuilders (com.google.android.gms:play-services-analytics), which
 * no registry serves. Each builder collects the fields it is given into a map; Tracker.send keeps it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * These keys are plain names, unlike the Google Analytics builders, whose maps use Measurement
     * Protocol parameter names such as "&t", "&ec" and "&ea".
     */
    static final String HIT_TYPE = "hitType";
    static final String SCREEN_NAME = "screenName";
    static final String CATEGORY = "category";
    static final String ACTION = "action";
    static final String LABEL = "label";
    static final String VALUE = "value";
    static final String VARIABLE = "variable";

    static class HitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put(HIT_TYPE, hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    /** A screen view: the tracker adds its screen name when the hit is sent. */
    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put(LABEL, label);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            fields.put(CATEGORY, category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            fields.put(VALUE, Long.toString(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            fields.put(VARIABLE, variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            fields.put(LABEL, label);
            return this;
        }
    }
}
