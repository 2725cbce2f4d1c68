/*
 * Holds one country's settings as a Serializable bean. Keeping serialVersionUID at 1L lets
 * serialized copies load after compatible field changes.
 */
package com.zenmevia.api.domain.config;

import java.io.Serializable;

/**
 * A country of the countries configuration.
 */
public class ConfigCountry implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String code;
    private String currency;
    /**
     * dialPrefix is an int, so leading zeros are not kept: a prefix written as 044 is held as 44.
     */
    private int dialPrefix;
    /**
     * loginEnabled and smsEnabled start as false, so a country whose flags are never set reads as
     * off for both.
     */
    private boolean loginEnabled;
    private boolean smsEnabled;
    /**
     * numberValidRegex is only stored as a string. Nothing here compiles it or matches a number
     * against it.
     */
    private String numberValidRegex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDialPrefix() {
        return dialPrefix;
    }

    public void setDialPrefix(int dialPrefix) {
        this.dialPrefix = dialPrefix;
    }

    public boolean getLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public boolean getSmsEnabled() {
        return smsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public String getNumberValidRegex() {
        return numberValidRegex;
    }

    public void setNumberValidRegex(String numberValidRegex) {
        this.numberValidRegex = numberValidRegex;
    }
}
