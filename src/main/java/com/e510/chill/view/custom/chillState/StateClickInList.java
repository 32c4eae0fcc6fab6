/*
 * The same five callbacks as StateClick, each also taking an Object supplied by the caller.
 */
package com.e510.chill.view.custom.chillState;

public interface StateClickInList {
    void clickOnAccepted(Object data);
    void clickOnIWantGo(Object data);
    void clickOnPendingAcceptByGuest(Object data);
    void clickOnRejectedByGuest(Object data);
    void clickCancelRequestIWantGo(Object data);
}
