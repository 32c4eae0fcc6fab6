// Stand-in for kbeanie multipicker's PickerCallback: how a pick failed.
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
    void onError(String message);
}
