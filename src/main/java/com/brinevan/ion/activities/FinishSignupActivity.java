/*
 * Final sign-up screen: it prefills name and email from the stored user info, checks that the
 * mobile number has at least nine characters once brackets, spaces and hyphens are removed, and on
 * Submit sends the number to RestService, marks the terms as seen and opens MainActivity in a new
 * task, forwarding any nonzero locationId and giftCardId extras. RestService is bound in onCreate,
 * and its replies arrive as Message objects on the Handler built in initBeforeBind, which is also
 * registered with the application. A passed fraud check on that Handler leads to the same
 * MainActivity launch as Submit. A separate selfie path asks for camera permission, has the camera
 * write into a temp file shared through a FileProvider, and uploads the centred square of that
 * photo when the camera returns.
 */
package com.brinevan.ion.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.FileUtility;
import com.brinevan.ion.utilities.PhoneTextChangedListener;
import com.brinevan.ion.utilities.UtilFuncs;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishSignupActivity extends IonBaseActivity {
    EditText number;
    ProgressDialog progress;
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT; it points at the file createImageFile
     * has just made.
     */
    Uri savedUri;
    Toast _toast = null;
    /**
     * Absolute path of the latest temp photo, set by createImageFile before the camera starts and
     * read back in onActivityResult to build the upload.
     */
    String mCurrentPhotoPath;

    /**
     * Request code that ties the camera result in onActivityResult back to the launch in
     * takeSelfiePressed.
     */
    final int CAMERA_CAPTURE = 1;
    final int CROP_PIC = 2;
    Vibrator _v;
    Bitmap tempResized;

    private Bitmap croppedBitmap;
    private File savedImage;
    private Uri picUri;
    private EditText _name;
    private EditText _email;
    private EditText _password;
    public Button _signup;
    /**
     * locationId and giftCardId come from the starting intent's extras; 0 means absent and keeps
     * them off the MainActivity intent.
     */
    int locationId;
    int giftCardId;

    /**
     * Request code matched in onRequestPermissionsResult to resume the selfie flow after the user
     * answers the permission prompt.
     */
    private final int CAMERA_PERMISSION_REQUEST = 333;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finish_signup_layout);
        Intent serviceIntent = new Intent(this, RestService.class);
        // The binding is made on the application context rather than on the activity; _connection
        // is the inherited callback that receives the service once it is connected.
        _restServiceBound = getApplicationContext().bindService(serviceIntent, _connection, Context.BIND_AUTO_CREATE); // Creates service if not created yet
        Bundle extras = getIntent().getExtras();
        context = this;
        // A missing extras bundle is replaced by an empty one, so every later lookup falls back to
        // its default value instead of failing on null.
        if(extras == null) {
            extras = new Bundle();
        }
        // GMRefresh marks a relaunch made by this block, so the partner check runs at most once
        // per launch chain and cannot restart the activity in a loop.
        if(!extras.getBoolean("GMRefresh", false)) {
            String branchDataStr = ((IonRewards) getApplication()).getBranchData();
            if (branchDataStr != null) {
                try {
                    // getString throws JSONException when the branch data has no "partner" key,
                    // and the empty catch turns that into no partner change; the relaunch happens
                    // only when setPartner returns true.
                    JSONObject json = new JSONObject(branchDataStr);
                    if (json.getString("partner") != null) {
                        if (((IonRewards) getApplication()).setPartner(json.getString("partner"))) {
                            Intent refresh = getIntent();
                            // refresh is the same Intent object that getIntent() returns, so this
                            // copies its own extras (read above, an empty Bundle when it has none)
                            // back onto itself before adding the flag.
                            refresh.putExtras(extras);
                            refresh.putExtra("GMRefresh", true);
                            // finish() does not stop this method, so the rest of onCreate still
                            // runs on this instance before the new one starts.
                            finish();
                            startActivity(refresh);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }

        // initBeforeBind creates _handler here, before any RestService call made by this screen
        // can post a reply to it.
        initBeforeBind();

        // Span ranges index this text: 0–16 is "Terms of Service" (16 characters), 16–21 is " and
        // ", and 21–35 is "Privacy Policy", 35 being the full length; each link range gets a click
        // span, the link colour and an underline.
        SpannableString spanTxt = new SpannableString( "Terms of Service and Privacy Policy" );
        spanTxt.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                showTerms(null);
            }
        }, 0, 16, 0);
        spanTxt.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                showPrivacyPolicy(null);
            }
        }, 21, "Terms of Service and Privacy Policy".length(), 0);
        spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkBlue)), 0, 16, 0);
        spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkBlue)) ,21, "Terms of Service and Privacy Policy".length(), 0);
        spanTxt.setSpan(new UnderlineSpan(), 0, 16, 0);
        spanTxt.setSpan(new UnderlineSpan(), 21, "Terms of Service and Privacy Policy".length(), 0);

        TextView tv = (TextView)findViewById(R.id.privacy_policy);
        tv.setText( spanTxt);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tv.setMovementMethod( LinkMovementMethod.getInstance() );
        _name = (EditText) findViewById(R.id.name_id);
        _email = (EditText) findViewById(R.id.email_id);
        // Name and email are prefilled only when user info exists; otherwise the fields keep what
        // the layout defines.
        if(((IonRewards)getApplication()).getUserInfo() != null) {
            _name.setText(((IonRewards) getApplication()).getUserInfo().get("name"));
            _email.setText(((IonRewards) getApplication()).getUserInfo().get("email"));
        }
        _signup = (Button)findViewById(R.id.next_button);
        _signup.setAllCaps(false);
        _signup.setText("Submit");

        // Both ids default to 0 when the extras lack them, and 0 is also the fallback if reading
        // them throws.
        try {
            locationId = extras.getInt("locationId", 0);
            giftCardId = extras.getInt("giftCardId", 0);
        }catch (Exception e){
            locationId = 0;
            giftCardId = 0;
        }
        Toolbar toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Finish Sign Up");
        _signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _signup) {
                // verified starts at 1 and is cleared by a failed check; 0 shows an error dialog
                // and vibrates, while 1 submits.
                int verified = 1;
                String invalidErrorMessage = null;
                String invalidErrorTitle = null;

                // "(", ")", "-" and spaces are stripped, so only the digits count toward the
                // 9-character minimum. Example: "(555) 123-4567" becomes "5551234567", length 10.
                String phone = number.getText().toString().replaceAll("[()\\s-]+", "");
                // Example: "555-1234" strips to "5551234", seven characters, so it fails the
                // check.
                if (phone.length()<9) {
                    verified &= 0;
                    invalidErrorTitle = "Invalid Mobile Number";
                    invalidErrorMessage = "Please enter valid mobile number.";
                }

                if (verified == 0) {
                    materialDialog = new MaterialDialog.Builder(context)
                            .title(invalidErrorTitle)
                            .content(invalidErrorMessage)
                            .positiveText("OK")
                            .build();
                    materialDialog.show();
                    // After the user closes the error dialog, focus returns to the number field
                    // for correction.
                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            number.requestFocus();
                        }
                    });
                }

                if (verified == 0) {
                    _v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    _v.vibrate(300);
                } else {
                    ((IonRewards)getApplication()).seenTOS();
                    //update phone number
                    _restService.verifyPhone(context, _handler, number.getText().toString().replaceAll("[()-]", ""));
                    // verifyPhone above receives the number with brackets and hyphens removed but
                    // spaces kept. NEW_TASK with CLEAR_TASK drops this screen and the rest of the
                    // back stack, so Back from MainActivity does not return to sign-up.
                    Intent mainIntent = new Intent(FinishSignupActivity.this, MainActivity.class);
                    mainIntent.putExtra(getString(R.string.from_login), true);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Ids are forwarded only when nonzero, so MainActivity finds them absent
                    // rather than set to 0.
                    if(locationId != 0){
                        mainIntent.putExtra("locationId", locationId);
                    }
                    if(giftCardId != 0){
                        mainIntent.putExtra("giftCardId", giftCardId);
                    }
                    startActivity(mainIntent);
                    ((IonRewards)getApplication()).seenTOS();
                }
            }
        });
        // number is looked up after the click listener is attached; the listener reads it only
        // when clicked, by which time it is set.
        number = (EditText) findViewById(R.id.mobile);
        number.addTextChangedListener(new PhoneTextChangedListener(number));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The selfie is sent as TrustMeActivity sends it: the centred square of the camera's photo.
        if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
            // centredSquare reads the file at mCurrentPhotoPath, the path createImageFile set
            // before the camera was launched; the upload's reply comes back through _handler.
            tempResized = FileUtility.centredSquare(mCurrentPhotoPath);
            _restService.sendSelfiePic(context, _handler, tempResized);
        }
    }

    @Override
    protected void initBeforeBind() {
        // Every message first goes to the inherited handleDefaultMessages and then to this switch,
        // so the cases here add to the shared handling rather than replace it; the handler is then
        // registered with the application through setCurrentHandler.
        this._handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                switch (msg.what) {
                    case R.id.ion_register_request_failed:
                        if(progress != null) {
                            progress.dismiss();
                        }
                        Bundle b = msg.getData();
                        Toast t;
                        JSONObject jsonResult = new JSONObject();
                        // The failure toast shows the server's "message" from the JSON held in the
                        // "response" string; a missing or unparsable response, or no "message"
                        // key, falls back to "register failed".
                        try {
                            jsonResult = new JSONObject(b.getString("response"));
                            t = Toast.makeText(context, jsonResult.getString("message"), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            t = Toast.makeText(context, "register failed", Toast.LENGTH_LONG);
                        }
                        t.show();
                        break;
                    // A timeout only closes the progress dialog; this switch shows nothing else
                    // for it.
                    case R.id.connection_time_out:
                        if(progress != null) {
                            progress.dismiss();
                        }
                        break;
                    // A failed fraud check ends the flow with an error dialog and leaves the user
                    // on this screen.
                    case R.id.failed_fraud_check:
                        if(progress != null) {
                            progress.dismiss();
                        }
                        materialDialog = new MaterialDialog.Builder(context)
                                .title("Sign Up Error")
                                .content("Please try again. If the issue persists, please contact us at support@rewards.example")
                                .positiveText("OK")
                                .show();
                        break;
                    // A passed fraud check repeats the Submit path: mark the terms as seen, send
                    // the phone number, then open MainActivity in a cleared task with any nonzero
                    // ids. As the last case it needs no break.
                    case R.id.passed_fraud_check:
                        if(progress != null) {
                            progress.dismiss();
                        }
                        ((IonRewards) getApplication()).seenTOS();
                        //update phone number
                        _restService.verifyPhone(context, _handler, number.getText().toString().replaceAll("[()-]", ""));
                        Intent mainIntent = new Intent(FinishSignupActivity.this, MainActivity.class);
                        mainIntent.putExtra(getString(R.string.from_login), true);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (locationId != 0) {
                            mainIntent.putExtra("locationId", locationId);
                        }
                        if (giftCardId != 0) {
                            mainIntent.putExtra("giftCardId", giftCardId);
                        }
                        startActivity(mainIntent);

                }
            }
        };
        ((IonRewards)getApplication()).setCurrentHandler(_handler);
    }

    /**
     * Without camera permission this only asks for it; onRequestPermissionsResult calls back here
     * with a null view once it is granted, and that second pass launches the camera.
     */
    public void takeSelfiePressed(View v){

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);

            // CAMERA_PERMISSION_REQUEST is an
            // app-defined int constant

        } else {
            try {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                String model = Build.MODEL;

                // If the temp file cannot be made, any open progressDialog is closed, a toast is
                // shown and the camera is not launched.
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "Unable to access camera files.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The FileProvider authority is chosen by app variant, first match wins, with the
                // ion authority as the default; the camera app writes through this content URI
                // rather than a raw file path.
                if(photoFile != null){
                    if(isDeRewards()) {
                        savedUri = FileProvider.getUriForFile(context, "com.brinevan.derewards.fileprovider", photoFile);
                    }else if(UtilFuncs.isYHS()) {
                        savedUri = FileProvider.getUriForFile(context, "com.brinevan.yhs.fileprovider", photoFile);
                    }else if(UtilFuncs.isEzrPAY()) {
                        savedUri = FileProvider.getUriForFile(context, "com.brinevan.ezrpay.fileprovider", photoFile);
                    }else if(UtilFuncs.isShop2Give()) {
                        savedUri = FileProvider.getUriForFile(context, "com.brinevan.shop2give.fileprovider", photoFile);
                    }else if(UtilFuncs.isTeleNav()){
                        savedUri = FileProvider.getUriForFile(context, "com.telenav.pay.fileprovider", photoFile);
                    }else {
                        savedUri = FileProvider.getUriForFile(context, "com.brinevan.ion.fileprovider", photoFile);
                    }
                }

                // The camera app writes the full-size photo to savedUri.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
                startActivityForResult(cameraIntent, CAMERA_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Camera not found!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Explains to the user how the selfie and contact data are used; it changes no state.
     */
    public void whyButtonPressed(View v) {
        materialDialog = new MaterialDialog.Builder(context)
                .title("TrustMe Verification")
                .content("This selfie, along with your email and mobile number, will ONLY be used for security purposes. We will NEVER share ANY of this data with anyone else.")
                .positiveText("OK")
                .build();
        materialDialog.show();
    }

    /**
     * createTempFile inserts a generated number between prefix and suffix, so each call makes a
     * new trustme_image….jpg in the app's external Pictures folder rather than overwriting an
     * earlier photo.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "trustme_image";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The Up arrow behaves like Back and reports the item as handled; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only CAMERA_PERMISSION_REQUEST is handled; a denial or a cancelled request (an empty
        // result array) shows a toast, and no camera starts.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    takeSelfiePressed(null);
                } else {

                    Toast.makeText(this, "Camera is required for TrustMe.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Opens the privacy policy in a browser; the variant check picks which site's page is shown.
     */
    public void showPrivacyPolicy(View v){
        if(UtilFuncs.isTeleNav()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.partner.example/legal/policies-privacy"));
            startActivity(browserIntent);
        }else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rewards.example/privacy"));
            startActivity(browserIntent);
        }
    }

    /**
     * Opens the terms of service in a browser, chosen by the same variant check as
     * showPrivacyPolicy.
     */
    public void showTerms(View v){
        if(UtilFuncs.isTeleNav()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.partner.example/legal/terms"));
            startActivity(browserIntent);
        }else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rewards.example/terms-of-service/consumer"));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void initAfterBind() {
        // Sends the device id once the service is available; this is the only RestService call
        // here not caused by a user action or a handler message.
        _restService.setDeviceId();
    }

    /**
     * Converts dp to pixels using the screen's physical horizontal dpi over the 160 dpi baseline:
     * with an xdpi of 320, 10 dp gives round(10 × 2) = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }




}
