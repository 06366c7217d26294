/* Stand-in for the Uber sign-in SDK's permission scopes: the scopes the app asks for. */
package com.uber.sdk.core.auth;

/** A permission asked for at sign-in; its wire name is the lower-case constant name. */
public enum Scope {
    PROFILE,
    RIDE_WIDGETS;

    /** The wire name, e.g. "ride_widgets". */
    public String toStandardString() {
        return name().toLowerCase();
    }

    /** The scope of a wire name, or null when it is not one of these. */
    public static Scope fromStandardString(String name) {
        for (Scope scope : values()) {
            if (scope.toStandardString().equals(name)) {
                return scope;
            }
        }
        return null;
    }
}
