/*
 * Pairs a user's own settings for a connector with the shared SmsConnector data in smsConnector.
 * The settings are the connector id, a national priority, a foreign priority and a name. All of
 * them pass through plain getters and setters without checks.
 */
package com.zenmevia.api.domain.userSmsConnector;

/**
 * An SMS connector as set up for the user.
 */
public class UserSmsConnectorExtended {

    private int smsConnectorId;
    private int priorityNational;
    private int priorityForeign;
    private String name;
    /**
     * Held by reference and null until set; its name is separate from the name field above.
     */
    private SmsConnector smsConnector;

    public int getSmsConnectorId() {
        return smsConnectorId;
    }

    public void setSmsConnectorId(int smsConnectorId) {
        this.smsConnectorId = smsConnectorId;
    }

    public int getPriorityNational() {
        return priorityNational;
    }

    public void setPriorityNational(int priorityNational) {
        this.priorityNational = priorityNational;
    }

    public int getPriorityForeign() {
        return priorityForeign;
    }

    public void setPriorityForeign(int priorityForeign) {
        this.priorityForeign = priorityForeign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SmsConnector getSmsConnector() {
        return smsConnector;
    }

    public void setSmsConnector(SmsConnector smsConnector) {
        this.smsConnector = smsConnector;
    }
}
