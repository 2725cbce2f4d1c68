package com.zenmevia.server;

import com.zenmevia.server.ServerState.Account;

/**
 * Test code alone sets an account of the server replacement paid: the server itself always
 * answers unpaid, and no request of the app can change that.
 */
public final class Payments
{
    private Payments()
    {
    }

    /** An active subscription for 30 days, or none; the account's devices hear of the change. */
    public static void setPaid(MessagingServer server, long msisdn, boolean paid)
    {
        synchronized (server) {
            Account account = server.account(msisdn);
            account.subscriptionStatus = paid ? ServerState.SUBSCRIPTION_ACTIVE : ServerState.SUBSCRIPTION_INACTIVE;
            account.productId = paid ? 1 : 0;
            account.periodEnd = paid ? System.currentTimeMillis() + 30L * 24 * 3600 * 1000 : 0;
            server.socket.push(msisdn, null, "SubscriptionChangedEvent",
                    MessagingServer.json("status", account.subscriptionStatus, "datePeriodEnd", account.periodEnd));
        }
    }
}
