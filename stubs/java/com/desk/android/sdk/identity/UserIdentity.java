/* Stand-in for the support desk SDK's user identity: the e-mail and name a contact form is filled in with. */
package com.desk.android.sdk.identity;

/** Who writes to support. Made with {@link Builder}. */
public class UserIdentity {

    private final String email;
    private final String name;

    private UserIdentity(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    /** The name, or null when none was given. */
    public String getName() {
        return name;
    }

    public static class Builder {
        private final String email;
        private String name;

        public Builder(String email) {
            this.email = email;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public UserIdentity create() {
            return new UserIdentity(email, name);
        }
    }
}
