/*
 * Carries a message text for one group plus a send-on date.
 */
package com.zenmevia.api.domain.group;

import com.zenmevia.api.domain.AuthRequest;

import java.util.Date;

/**
 * Request of {@code /group/send/message}.
 */
public class GroupSendMessageRequest extends AuthRequest {

    /**
     * 0 when unset.
     */
    private int groupId;
    private String message;
    /**
     * Null unless set; java.util.Date is mutable and the setter keeps the caller's instance, so
     * changing it later changes this request.
     */
    private Date dateSendOn;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateSendOn() {
        return dateSendOn;
    }

    public void setDateSendOn(Date dateSendOn) {
        this.dateSendOn = dateSendOn;
    }
}
