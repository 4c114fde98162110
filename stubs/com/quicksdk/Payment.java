/* Stand-in for the channel SDK (com.quicksdk), which no registry serves: only the members that JSMainPlatform calls. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

/**
 * No payment service is reached: every order is answered unpaid through PayNotifier.onFailed.
 * Only a test's own call to setPaid makes the orders after it succeed.
 */
public class Payment {
    private static final Payment instance = new Payment();

    private boolean paid = false;
    private OrderInfo orderInfo;

    public static Payment getInstance() {
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo roleInfo) {
        orderInfo = order;
        if (paid) {
            QuickSDK.getInstance().payNotifier.onSuccess(UUID.randomUUID().toString(), order.getCpOrderID(), order.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", order.getExtrasParams());
        }
    }
}
