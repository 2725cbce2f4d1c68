/*
 * Reports the user's subscription as a product id, the end of the current period and a status
 * code. The ints default to 0, and the Date, which is kept by reference, defaults to null.
 */
package com.zenmevia.api.domain.userSubscription;

import com.zenmevia.api.domain.Response;

import java.util.Date;

/**
 * Response of {@code /user/subscription/get}.
 */
public class UserSubscriptionGetResponse extends Response {

    private int productId;
    private Date periodEnd;
    private int status;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(Date periodEnd) {
        this.periodEnd = periodEnd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
