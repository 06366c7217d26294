/* Stand-in for the support desk SDK's contact form configuration: the custom fields an app adds to a contact form. */
package com.desk.android.sdk.config;

import android.content.Context;

import com.desk.android.sdk.model.CustomFieldProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Apps subclass this to add custom fields; the base adds none. */
public class ContactUsPropertyConfig {

    protected final Context context;

    public ContactUsPropertyConfig(Context context) {
        this.context = context;
    }

    /** The keys of the custom fields, in order. */
    public List<String> getCustomFieldKeys() {
        return Collections.emptyList();
    }

    /** The custom fields by key. */
    public HashMap<String, CustomFieldProperties> getCustomFieldProperties() {
        return new HashMap<String, CustomFieldProperties>();
    }
}
