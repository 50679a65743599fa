/*
 * Outcome codes for the registerOrangePremium reply status.
 */
package com.pelsavia.api.requests;

public enum AddOrangeServiceResultCode {
    OK, NOT_4G, ERROR
}
