/*
 * A TextWatcher that rebuilds the field's text from its digits after each edit and moves the
 * cursor to the end. The formatting flag and lastDigits together stop it from reacting to its own
 * rewrites and to edits that leave the digits unchanged.
 */
package com.brinevan.ion.utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a US phone number as it is typed: "555" shows as "(555)", "55512" as "(555) 12" and
 * "5551234567" as "(555) 123-4567". Digits past the tenth are dropped.
 */
public class PhoneTextChangedListener implements TextWatcher {

    private final EditText editText;
    /** The digits of the last accepted text, so deleting only a "(", ")", " " or "-" is kept. */
    private String lastDigits = "";
    /**
     * Set while setText runs, because setText fires afterTextChanged again on this same watcher.
     */
    private boolean formatting;

    public PhoneTextChangedListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // Removes only the four formatting characters this listener inserts.
        String digits = s.toString().replaceAll("[()-]", "").replace(" ", "");
        if (digits.equals(lastDigits)) {
            return;
        }
        if (digits.length() > 10) {
            // An eleventh digit brings back the last accepted ten, so "(555) 123-45678" is
            // rewritten to "(555) 123-4567".
            digits = lastDigits;
        } else {
            lastDigits = digits;
        }
        // When every digit is gone, the field is left as the user made it.
        if (digits.length() == 0) {
            return;
        }

        String text;
        if (digits.length() <= 3) {
            text = "(" + digits + ")";
        } else if (digits.length() <= 6) {
            text = "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        } else {
            text = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        formatting = true;
        editText.setText(text);
        // Puts the cursor after the last character, where the next digit goes.
        editText.setSelection(editText.getText().length());
        formatting = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
