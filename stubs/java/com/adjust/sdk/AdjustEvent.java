/*
 * Stand-in for the Adjust SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Adjust".
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    /**
     * No check here; the real SDK rejects a negative revenue or a missing currency.
     */
    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "token=" + eventToken + ", partner=" + partnerParameters
                + (revenue == null ? "" : ", revenue=" + revenue + " " + currency)
                + (orderId == null ? "" : ", orderId=" + orderId);
    }
}
