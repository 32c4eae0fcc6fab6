/*
 * Small helpers for EditText fields: toggling password visibility, showing a live character
 * counter and capping input length.
 */
package com.e510.chill.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextUtils {

    private static String SLASH = "/";

    /**
     * Only the exact password input type counts as hidden. Any other type, plain text or not, is
     * switched to the password type.
     */
    public static void showOrHideKey(EditText editTextPassword) {
        if (editTextPassword.getInputType() == getPasswordInputType()) {
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editTextPassword.setInputType(getPasswordInputType());
        }
    }

    //Para establecer el texto de "cantidad de caracteres introducidos y quedan disponibles"
    public static void setManageToCountCharactersToEditText(final EditText descripcionEditText,
                                                            final TextView characterQuantity,
                                                            final int MAX_DESCRIPTION) {
        //Editarea para controlar cuantos caracteres se ingresan
        descripcionEditText.addTextChangedListener(new TextWatcher() {
            // Runs after each edit and writes text such as 12  / 200, with two spaces before the
            // slash. Nothing is shown until the first change, and each call of the outer method
            // adds another listener.
            public void afterTextChanged(Editable s) {
                characterQuantity.setText(descripcionEditText.getText().length() + "  " + SLASH + Constants.SPACE + MAX_DESCRIPTION);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Replaces every filter already on the field with this single length filter.
     */
    public static void setMaxLenght(EditText editText, final int maxLenght){
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLenght);
        editText.setFilters(FilterArray);
    }


    private static int getPasswordInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
