/*
 * Contract for sending analytics events and timing events.
 */
package com.ralbetor.rdchat.app;

public interface AnalyticsEvents {
    void sendEvent(String category, String action, String label);
    void sendTimingEvent(String category, long value, String name, String label);
}
