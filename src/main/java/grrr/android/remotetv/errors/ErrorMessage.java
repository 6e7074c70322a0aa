/*
 * Enum of message keys, where each constant carries a key that localize looks up as a string
 * resource in the app's own package and returns as text.
 */
package grrr.android.remotetv.errors;

import android.content.Context;

public enum ErrorMessage {
    InvalidUrl("InvalidUrl"),
    InvalidCredentials("InvalidCredentials"),
    CannotConnectToServer("CannotConnectToServer"),
    LoginFailed("LoginFailed"),
    ServiceFailure("ServiceFailure");

    private final String key;

    private ErrorMessage(String key) {
        this.key = key;
    }

    public String localize(Context context) {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}
