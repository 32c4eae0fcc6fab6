/*
 * Callbacks fired by CAChillState when its bar is tapped, one per actionable state.
 */
package com.e510.chill.view.custom.chillState;

public interface StateClick {
    void clickOnAccepted();
    void clickOnIWantGo();
    void clickOnPendingAcceptByGuest();
    void clickOnRejectedByGuest();
    void clickCancelRequestIWantGo();
}
