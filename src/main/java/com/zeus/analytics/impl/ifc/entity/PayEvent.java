package com.zeus.analytics.impl.ifc.entity;

/**
 * A payment step, such as "channel_pay_success", with the price it concerns.
 */
public class PayEvent {

    private final String payEvent;
    private final float price;

    public PayEvent(String payEvent, float price) {
        this.payEvent = payEvent;
        this.price = price;
    }

    public String getPayEvent() {
        return payEvent;
    }

    public float getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "PayEvent{payEvent='" + payEvent + "', price=" + price + "}";
    }
}
