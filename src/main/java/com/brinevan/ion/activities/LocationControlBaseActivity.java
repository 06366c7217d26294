/*
 * Base activity for the app's screens. It applies the partner theme, tells the application object
 * which activity is current and whether the app is in front, and shows "push-message" local
 * broadcasts as toasts or dialogs. onResume registers mMessageReceiver only when user info exists,
 * and onPause unregisters it, so messages are handled only while the screen is resumed. The
 * receiver and notifyUser share the materialDialog field: if a dialog is already showing, the new
 * one waits in its dismiss listener, so a later message replaces an earlier waiting one. It also
 * formats the rewards balance into the header, hides the keyboard, builds a reporting bundle and
 * prompts for location settings.
 */
package com.brinevan.ion.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public  class LocationControlBaseActivity extends AppCompatActivity {

    public boolean awaitingResponse = false;
    protected Context mContext;
    /**
     * Holds the dialog most recently built by this class; each new message overwrites this
     * reference, and onDestroy dismisses whatever it points to.
     */
    public MaterialDialog materialDialog;
    public ProgressDialog progressDialog;
    /**
     * Never assigned here; when a subclass sets it, it receives a refresh_connections message
     * after a friend notice is shown at once.
     */
    protected Handler _handler;
    BroadcastReceiver mReceiver;
    Toast networkSlowToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created afterwards pick it up.
        if (((IonRewards) getApplication()).isSprint()) {
            setTheme(R.style.AppThemeSprint);
        } else {
            setTheme(R.style.AppTheme1);
        }
        mContext = this;
        ((IonRewards) getApplication()).setCurrentActivity(this);
        super.onCreate(savedInstanceState);
    }

    public boolean isSprint() {
        return ((IonRewards) getApplication()).isSprint();
    }

    public boolean isDeRewards() {
        return UtilFuncs.isDeRewards();
    }

    public boolean isyhs() { return UtilFuncs.isYHS(); }

    public boolean isRewards(){
        return UtilFuncs.isIonRewards();
    }

    /**
     * Only the DE rewards variant reports a separate landing page; every other variant returns
     * false.
     */
    public boolean hasSeperateLandingPage() {
        if (isDeRewards()) {
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        // On the sprint theme the text goes into the custom toolbar view and the default title is
        // blanked so it is not shown twice; if that view is missing, the cast result is null and
        // the catch falls back to the normal title.
        if (((IonRewards) getApplication()).isSprint()) {
            try {
                TextView mTitle = (TextView) findViewById(R.id.tool_bar_title);
                mTitle.setText(title);
                super.setTitle("");
            } catch (Exception ex) {
                super.setTitle(title);
            }
        } else {
            super.setTitle(title);
        }
    }

    @Override
    protected void onPause()
    {
        // Pairs with the registration in onResume, so push messages are not turned into dialogs
        // while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        ((IonRewards) getApplication()).setAppInForground(false);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // The application is paused only when no process of this package has foreground
        // importance, so moving between the app's own activities does not pause it.
        if(!isAppOnForeground(this)){
            ((IonRewards) getApplication()).pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps a dialog from outliving its window; any failure during dismissal
        // is ignored so teardown continues.
        try {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex){

        }

        try {
            if (mMessageReceiver != null){
                unregisterReceiver(mMessageReceiver);
            }
        } catch (Exception ex) {
            // was not registered
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((IonRewards) getApplication()).setAppInForground(true);
        ((IonRewards) getApplication()).setCurrentActivity(this);
        // Without user info the application is not resumed and no push receiver is registered, so
        // a screen shown before login gets no push dialogs.
        if (getApplication() != null && ((IonRewards) getApplication()).getUserInfo() != null) {
            ((IonRewards) getApplication()).resume();
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("push-message"));
        }
    }
    /**
     * Determines if this app's process is currently running with foreground importance.
     *
     * @return true if the app's process is in the foreground, false otherwise
     */
    private boolean isAppOnForeground(Context context) {

        // Only a process whose name equals the package name counts, so a separately named process
        // of the same app does not make this true.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // When the system reports no running processes, the app is treated as not in the
        // foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner receiver that pauses the application when the screen turns off; a "push-message"
     * action is matched but does nothing.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                ((IonRewards) getApplication()).pause();
            }
            else if(intent.getAction().equals("push-message")) {
            }
        }

    }
    /**
     * Chooses by message text: a text containing "shared " and "ions" in any case, such as "Shared
     * 50 IONS", shows a short toast; text containing "ION Friend" (case-sensitive) shows a friend
     * dialog; anything else shows a plain dialog. A null message throws inside the try and is only
     * logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            try {
                if(message.toLowerCase().contains("shared ") && message.toLowerCase().contains("ions")){
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                else if(message.contains("ION Friend")){
                    if(isyhs()){
                        // For the YHS variant, "ION Friend" becomes "Friend" before display.
                        message = message.replace("ION Friend", "Friend");
                    }
                    // While a dialog is up, the message is shown only after it closes, through the
                    // dismiss listener; setting the listener again replaces any message already
                    // waiting.
                    if(materialDialog != null && materialDialog.isShowing()) {
                        final String msg = message;
                        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                materialDialog = new MaterialDialog.Builder(mContext)
                                        .content(msg)
                                        .positiveText("OK").build();

                                materialDialog.show();
                            }
                        });
                    }
                    else {
                        materialDialog = new MaterialDialog.Builder(mContext)
                                .content(message)
                                .positiveText("OK").build();

                        materialDialog.show();
                        if (_handler != null){
                            // The refresh message is sent only on this immediate path, not when
                            // the dialog waits behind another.
                            _handler.obtainMessage(R.id.refresh_connections).sendToTarget();
                        }
                    }
                }
                else{
                    if(materialDialog != null && materialDialog.isShowing()) {
                        final String msg = message;
                        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                materialDialog = new MaterialDialog.Builder(mContext)
                                        .content(msg)
                                        .positiveText("OK").build();

                                materialDialog.show();
                            }
                        });
                    }
                    else {
                        materialDialog = new MaterialDialog.Builder(mContext)
                                .content(message)
                                .positiveText("OK").build();

                        materialDialog.show();
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * With a focused view, the keyboard is hidden from that view's window; with no focus,
     * toggleSoftInput flips the keyboard state instead of hiding it outright.
     */
    public void closeKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code passed to startActivityForResult in buildAlertMessageNoGps; a subclass can
     * match it in onActivityResult when the settings screen returns.
     */
    public final int LOCATION_SETTINGS = 735;

    /**
     * Branches are tried in order and the first match wins. Dollar branches treat ten points as
     * one cent with integer division: 1234 points give 123 cents, shown as "$1.23"; 9 points show
     * "$0.00".
     */
    public void setRewardsInHeader() {
        TextView ion_balance = (TextView) findViewById(R.id.ion_balance);
        Integer points = ((IonRewards) getApplication()).getUserIons();
        if (((IonRewards) getApplication()).isSprint()) {
            Integer cents = points / 10;
            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            ion_balance.setText("Rewards: $0.00");
            ion_balance.setText("Rewards: " + DecimalFormat.getCurrencyInstance(Locale.US).format
                    (new Double(cents).doubleValue() / 100));
        } else if (isDeRewards()) {
            Integer cents = points / 10;
            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            ion_balance.setText(getString(R.string.RewardsName) + ": $0.00");
            ion_balance.setText(getString(R.string.RewardsName) + ": " + DecimalFormat.getCurrencyInstance(Locale.US).format
                    (new Double(cents).doubleValue() / 100));
        }
        else if(UtilFuncs.isYHS()){

            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            // The number formatter uses the default locale, so 12345 points show as "12,345" under
            // a US locale.
            ion_balance.setText(getString(R.string.RewardsName) + ": " + DecimalFormat.getNumberInstance().format(points));
        }
        else if(UtilFuncs.isEzrPAY()) {
            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            ion_balance.setText(DecimalFormat.getNumberInstance().format(points) + " " + getString(R.string.RewardsName));
        }
        else if(UtilFuncs.isTeleNav()){
            findViewById(R.id.ion_logo).setVisibility(View.VISIBLE);
            ion_balance.setText(DecimalFormat.getNumberInstance().format(points));
        }
        else if (UtilFuncs.isIonRewards()) {
            // The plain ion branch leaves the logo's visibility as the layout set it.
            ion_balance.setText(DecimalFormat.getNumberInstance().format(points));
        }
        else{
            Integer cents = points / 10;
            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            ion_balance.setText(getString(R.string.RewardsName) + ": $0.00");
            ion_balance.setText(getString(R.string.RewardsName) + ": " +
                    DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(cents).doubleValue() / 100));
        }

    }

    /**
     * Starts an analytics bundle with the partner name under the "partner" key; callers add their
     * own fields.
     */
    public Bundle getDefaultReportingBundle(){
        Bundle result = new Bundle();
        result.putString("partner", ((IonRewards) getApplication()).getPartner());
        return result;
    }

    /**
     * The title == null branch is taken whenever the title is null, whatever the message holds;
     * the last branch covers a title with a null message and shows a title-only dialog.
     */
    public void notifyUser(final String title, final String message) {
        if(materialDialog != null && materialDialog.isShowing()) {
            // As in the push receiver, a dialog already showing delays this one until dismissal,
            // and a second call before then replaces the waiting dialog.
            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (title != null && message != null) {
                        materialDialog = new MaterialDialog.Builder(mContext)
                                .title(title)
                                .content(message)
                                .positiveText("OK").build();
                    } else if (title == null) {
                        materialDialog = new MaterialDialog.Builder(mContext)
                                .content(message)
                                .positiveText("OK").build();
                    } else {
                        materialDialog = new MaterialDialog.Builder(mContext)
                                .title(title)
                                .positiveText("OK").build();
                    }
                    materialDialog.show();
                }
            });
        }
        else{
            if (title != null && message != null) {
                materialDialog = new MaterialDialog.Builder(this)
                        .title(title)
                        .content(message)
                        .positiveText("OK").build();
            } else if (title == null) {
                materialDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .positiveText("OK").build();
            } else {
                materialDialog = new MaterialDialog.Builder(this)
                        .title(title)
                        .positiveText("OK").build();
            }

            materialDialog.show();
        }
    }

    /**
     * Existing dialogs are dismissed first so only the location prompt is on screen.
     */
    protected void buildAlertMessageNoGps() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (materialDialog != null) {
            materialDialog.dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose Yes or No to close the prompt.
        builder.setMessage("Your location services seem to be disabled, do you want to enable it?")
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    // Opens the system location settings; the result returns to this activity with
                    // request code LOCATION_SETTINGS.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
                }
        })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
