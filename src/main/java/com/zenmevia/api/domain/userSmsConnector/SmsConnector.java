/*
 * Plain data holder for one SMS connector: a name, a color value, a maximum message length, a
 * maximum recipient count, an encodings value and a recipient regular expression. Each field is
 * read and written through its own getter and setter with no checks, so the ints start at 0 and
 * the strings at null.
 */
package com.zenmevia.api.domain.userSmsConnector;

/**
 * The generic data of an SMS connector.
 */
public class SmsConnector {

    private String name;
    private int color;
    private int maxLength;
    private int maxRecipients;
    private int encodings;
    /**
     * Kept as a String; nothing in this class compiles or applies it.
     */
    private String recipientRegex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxRecipients() {
        return maxRecipients;
    }

    public void setMaxRecipients(int maxRecipients) {
        this.maxRecipients = maxRecipients;
    }

    public int getEncodings() {
        return encodings;
    }

    public void setEncodings(int encodings) {
        this.encodings = encodings;
    }

    public String getRecipientRegex() {
        return recipientRegex;
    }

    public void setRecipientRegex(String recipientRegex) {
        this.recipientRegex = recipientRegex;
    }
}
