// Stand-in for the Adjust SDK's AdjustEvent: an event token with partner parameters and an optional revenue.
// The fields are public so tests can read what Adjust.trackEvent received.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    public final String eventToken;
    public final Map<String, String> partnerParameters = new LinkedHashMap<>();
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", partner=" + partnerParameters
                + (revenue != null ? ", revenue=" + revenue + " " + currency : "") + "}";
    }
}
