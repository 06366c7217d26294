/* Stand-in for the support desk SDK's contact form screen: a form built in code that finishes with RESULT_OK once a message is written. */
package com.desk.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.desk.android.sdk.Desk;
import com.desk.android.sdk.identity.UserIdentity;

/**
 * The "Contact us" form: the "to" address, the name and e-mail (pre-filled from
 * {@link Desk#getIdentity()}), a subject, a message and a Send button. Send with a non-empty
 * message finishes with RESULT_OK (the desk service itself is not here); an empty message shows an
 * error on the message field. The views carry the tags {@link #TAG_TO}, {@link #TAG_NAME},
 * {@link #TAG_EMAIL}, {@link #TAG_SUBJECT}, {@link #TAG_MESSAGE} and {@link #TAG_SEND}.
 */
public class ContactUsActivity extends Activity {

    public static final String EXTRA_TO_EMAIL = "com.desk.android.sdk.TO_EMAIL";
    public static final String EXTRA_THEME = "com.desk.android.sdk.THEME";

    public static final String TAG_TO = "to";
    public static final String TAG_NAME = "name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_SUBJECT = "subject";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_SEND = "send";

    /** Opens the form addressed to {@code toEmail}, themed with {@code themeRes} (0 for none), for a result. */
    public static void start(Activity activity, String toEmail, int themeRes, int requestCode) {
        Intent intent = new Intent(activity, ContactUsActivity.class)
                .putExtra(EXTRA_TO_EMAIL, toEmail)
                .putExtra(EXTRA_THEME, themeRes);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setTitle("Contact Us");

        UserIdentity identity = Desk.with(this).getIdentity();
        int padding = dp(16);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView to = new TextView(this);
        to.setTag(TAG_TO);
        to.setText("To: " + getIntent().getStringExtra(EXTRA_TO_EMAIL));
        form.addView(to);

        EditText name = field(form, TAG_NAME, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = field(form, TAG_EMAIL, "E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        field(form, TAG_SUBJECT, "Subject", InputType.TYPE_CLASS_TEXT);
        final EditText message = field(form, TAG_MESSAGE, "Message", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        message.setMinLines(4);
        if (identity != null) {
            name.setText(identity.getName());
            email.setText(identity.getEmail());
        }

        Button send = new Button(this);
        send.setTag(TAG_SEND);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getText().toString().trim().isEmpty()) {
                    message.setError("Please enter a message");
                    return;
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        form.addView(send);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(LinearLayout form, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
