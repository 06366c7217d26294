/* Stand-in for the support desk SDK's custom field: a key and the value sent with a contact form. */
package com.desk.android.sdk.model;

/** One custom field of a contact form. Made with {@link Builder}. */
public class CustomFieldProperties {

    private final String key;
    private final String value;

    private CustomFieldProperties(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        private final String key;
        private String value;

        public Builder(String key) {
            this.key = key;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public CustomFieldProperties create() {
            return new CustomFieldProperties(key, value);
        }
    }
}
