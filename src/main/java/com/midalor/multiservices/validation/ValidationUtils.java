/*
 * Checks form inputs and returns true when the input is valid. On failure it reports an error
 * message from string resources: text fields get setError and request focus, while spinners get a
 * toast and, where possible, an error on the selected view. The stored Context supplies those
 * strings and toasts.
 */
package com.midalor.multiservices.validation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.multiservices.R;

import java.util.regex.Pattern;

public class ValidationUtils {
    Context context;

    public ValidationUtils(Context context) {
        this.context = context;
    }

    /**
     * Only zero-length text fails; whitespace-only text such as "  " passes. The field name is
     * formatted into the error_required message.
     */
    private boolean isEnteredTextValid(EditText text, String resFieldName) {

        boolean valid = false;

        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError(String.format(context.getString(R.string.error_required), resFieldName));
            text.requestFocus();
        } else {
            valid = true;
        }

        return valid;

    }

    public boolean isFilled(EditText editText, String nameEditText) {
        return isEnteredTextValid(editText, nameEditText);
    }

    public boolean isValidEmail(EditText editText) {
        boolean valid = false;
        // Uses Android's EMAIL_ADDRESS pattern on the whole text, so empty text fails.
        boolean matches = Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches();
        if (!matches) {
            editText.setError(String.format(context.getString(R.string.error_email)));
            editText.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    public boolean isValidContact(EditText editText) {

        boolean valid = false;
        // Patterns.PHONE is permissive and accepts characters such as '+', spaces and parentheses,
        // unlike isValidMobile.
        boolean matches = Patterns.PHONE.matcher(editText.getText().toString()).matches();
        if (!matches) {
            editText.setError(String.format(context.getString(R.string.error_contact)));
            editText.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Accepts exactly ten ASCII digits. "98765 43210" fails the digit check, "123456789" fails the
     * length check, and empty text fails because the pattern needs at least one digit; both
     * failures show the same message.
     */
    public boolean isValidMobile(EditText editText) {
        String phone = editText.getText().toString();
        boolean check;
        if (Pattern.matches("[0-9]+", phone)) {
            if (phone.length() != 10) {
                check = false;
                editText.setError(String.format(context.getString(R.string.error_contact)));
                editText.requestFocus();
            } else {
                check = true;
            }
        } else {
            check = false;
            editText.setError(String.format(context.getString(R.string.error_contact)));
            editText.requestFocus();
        }
        return check;
    }

    /**
     * Treats item id 0 as "nothing chosen"; with adapters whose ids are positions, such as
     * ArrayAdapter, the first entry counts as unselected.
     */
    public boolean isValidSpinner(Spinner spinner, String resFieldName) {
        boolean valid = false;
        View selectedView = spinner.getSelectedView();

        if (selectedView != null && selectedView instanceof TextView) {
            TextView selectedTextView = (TextView) selectedView;

            if (spinner.getSelectedItemId() == 0) {
                Toast.makeText(context, String.format(context.getString(R.string.error_required), resFieldName), Toast.LENGTH_LONG).show();
                selectedTextView.setError(String.format(context.getString(R.string.error_required), resFieldName));

            } else {
                valid = true;
            }
        } else {
            // A null or non-TextView selected view, for example an empty spinner, gets only a
            // toast.
            Toast.makeText(context, String.format(context.getString(R.string.error_required), resFieldName), Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }
}
