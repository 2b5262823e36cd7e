/*
 * Accepts an email only if it is non-null, non-empty and matches Android's built-in email-address
 * pattern.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

public class Validator {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
