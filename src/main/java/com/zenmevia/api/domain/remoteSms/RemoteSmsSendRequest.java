/*
 * Gathers what is needed to send one text to several recipients: the recipients, a connector id,
 * an encoding code, the text, a store flag and a send-on date. The reply, RemoteSmsSendResponse,
 * holds an array of RemoteSmsSendAck.
 */
package com.zenmevia.api.domain.remoteSms;

import com.zenmevia.api.domain.AuthRequest;

import java.util.Date;

/**
 * Request of {@code /remote/sms/send}.
 */
public class RemoteSmsSendRequest extends AuthRequest {

    /**
     * Recipients are strings here, unlike the long numbers of SmsSendRequest; the array is kept by
     * reference.
     */
    private String[] recipients;
    private int smsConnectorId;
    /**
     * An int code with no values defined in this class; 0 when unset.
     */
    private int encoding;
    private String message;
    /**
     * False unless set.
     */
    private boolean store;
    /**
     * Null unless set; the caller's Date instance is kept, not copied.
     */
    private Date dateSendOn;

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public int getSmsConnectorId() {
        return smsConnectorId;
    }

    public void setSmsConnectorId(int smsConnectorId) {
        this.smsConnectorId = smsConnectorId;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getStore() {
        return store;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public Date getDateSendOn() {
        return dateSendOn;
    }

    public void setDateSendOn(Date dateSendOn) {
        this.dateSendOn = dateSendOn;
    }
}
