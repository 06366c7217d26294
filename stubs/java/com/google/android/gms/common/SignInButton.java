/* Stand-in for Google Play services (common): the Google sign-in button, a plain button view reading "Sign in with Google" at the wide size. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding one Button. A tap on the button is a click on this view, so the click
 * listener sees this view and its id.
 */
public class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;

    private final Button button;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setSize(SIZE_STANDARD);
    }

    /** The standard size reads "Sign in", the wide one "Sign in with Google". */
    public void setSize(int buttonSize) {
        button.setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }
}
