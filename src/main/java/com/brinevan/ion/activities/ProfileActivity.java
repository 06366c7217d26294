/*
 * Lets the signed-in user view and change their profile name and picture. onCreate binds
 * RestService and wires up the name field and the change button. Service replies come back as
 * Messages to the Handler built in initBeforeBind, which updates the stored user info and closes
 * dialogs. Tapping the image asks for camera permission and then opens a chooser of gallery or
 * camera. onActivityResult decodes the result, fixes its EXIF rotation, cuts a centered square and
 * uploads it. The fields mCurrentPhotoPath, savedUri and tempSelectedUri carry the image location
 * between these callbacks and the permission result.
 */
package com.brinevan.ion.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.FileUtility;
import com.brinevan.ion.utilities.UtilFuncs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * _handler, _restService, _connection, _restServiceBound, progressDialog, materialDialog and
 * context are used here without being declared, so they come from IonBaseActivity.
 */
public class ProfileActivity extends IonBaseActivity {
    /**
     * Name last known to be saved. The Done action and the change button compare the field against
     * it to decide whether to save or just start editing.
     */
    String lastSavedName;
    /**
     * File path of the image being worked on. It is read from preferences in onCreate, set by
     * createImageFile for camera output, or resolved from a picked Uri; null means no path could
     * be resolved.
     */
    String mCurrentPhotoPath;
    /**
     * Content Uri of the temp file handed to the camera as EXTRA_OUTPUT. resizeAndSendCameraImage
     * reads it back when decoding or reading EXIF by path fails.
     */
    Uri savedUri;
    private CircleImageView _profile;
    private ImageView _default;
    private EditText _name;
    /**
     * Request codes for startActivityForResult. CAMERA_CAPTURE covers the whole chooser, gallery
     * picks included.
     */
    final int CAMERA_CAPTURE = 1;
    final int CROP_PIC = 2;
    /**
     * When non-null at bind time, initAfterBind uploads this bitmap instead of sending the device
     * id.
     */
    Bitmap tempResized;
    /**
     * Uri of the image picked from the gallery, also used as the crop input in performCrop.
     */
    private Uri picUri;
    private File savedImage;
    /**
     * Square bitmap last uploaded. Once it is set, showProfileImage shows it in place of the
     * server URL.
     */
    private Bitmap croppedImage;
    private final int CAMERA_PERMISSION_REQUEST = 333;
    /**
     * Holds a picked Uri while storage permission is requested, so onRequestPermissionsResult can
     * decode it after the grant.
     */
    Uri tempSelectedUri;
    static final int REQUEST_READ_STORAGE = 777;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without user info, restart at SplashActivity in a cleared task. None of the fields below
        // are set on this path. finish() spares the onResume below a second launch.
        if (null == getApplication() || null == ((IonRewards) getApplication()).getUserInfo()) {
            Intent in = new Intent(this, SplashActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            finish();
        } else {
            // The listeners and the handler below use context for dialogs and toasts.
            context = this;
            setContentView(R.layout.profile_layout);
            final HashMap<String, String> userInfo = ((IonRewards) getApplication()).getUserInfo();
            // Portrait only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            // Builds the Handler that receives bind_service_success, so it is in place before
            // bindService is called below.
            initBeforeBind();

            // Initializing Toolbar
            Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(mToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle("Profile");

            // The bind goes through the application context, and its boolean result is kept in
            // _restServiceBound.
            _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, BIND_AUTO_CREATE);

            _profile = (CircleImageView) findViewById(R.id.profile_image);
            _default = (ImageView) findViewById(R.id.default_image);
            ((IonRewards) getApplication()).getUserIons();
            // The stored image path is read here, but showProfileImage decides what to show from
            // croppedImage and the image-profile-url entry, and it clears this path when no URL
            // exists.
            SharedPreferences prefs = getSharedPreferences("App_Prefs", MODE_PRIVATE);
            mCurrentPhotoPath = prefs.getString("profile-image", null);
            showProfileImage();
            _name = (EditText) findViewById(R.id.name);
            // append on the empty field leaves the cursor after the name. lastSavedName starts as
            // the shown name, or as empty when none is known.
            if (userInfo.get("name") != null) {
                _name.append(userInfo.get("name"));
                lastSavedName = userInfo.get("name");
            } else {
                lastSavedName = "";
                _name.append("");
            }
            // On Done the name is saved only when it differs from lastSavedName and is not blank
            // after trimming; the trimmed name goes to setName, whose reply arrives as
            // ion_make_default. Returning false lets the keyboard's own Done handling run as well.
            _name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String newName = _name.getText().toString();
                        if (newName.equals(lastSavedName) == false) {
                            if (_name != null && _name.getText() != null
                                    && _name.getText().toString() != null
                                    && !_name.getText().toString().trim().equals("")) {
                                // This dialog stays open until the handler dismisses it on
                                // ion_make_default.
                                progressDialog = ProgressDialog.show(context, null,
                                        "Setting name...", true);
                                _restService.setName(getApplicationContext(),
                                        _handler, _name.getText().toString().trim());
                            } else {
                                Toast.makeText(context, "Can not set an empty name!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return false;
                }
            });
            // With the field unchanged, the button makes it focusable, focuses it and shows the
            // keyboard so editing can begin. With an edit pending, it saves the same way the Done
            // action does.
            findViewById(R.id.change_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_name.getText().toString().equals(lastSavedName)) {
                        _name.setFocusableInTouchMode(true);
                        _name.requestFocusFromTouch();
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(_name, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        if (_name != null && _name.getText() != null
                                && _name.getText().toString() != null
                                && !_name.getText().toString().trim().equals("")) {
                            progressDialog = ProgressDialog.show(context, null,
                                    "Setting name...", true);
                            _restService.setName(getApplicationContext(),
                                    _handler, _name.getText().toString().trim());
                        } else {
                            Toast.makeText(context, "Can not set an empty name!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow, enabled in onCreate, acts as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initBeforeBind() {
        // Every message goes to handleDefaultMessages first, and then the cases below add this
        // screen's own handling.
        _handler = new Handler() {
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                // Bind success is where work that needs _restService can start.
                switch (msg.what) {
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    // Reply to ionGetUserInfo: the user string is stored, and RESULT_OK tells the
                    // calling activity that the profile was changed.
                    case R.id.ion_get_user_info_success:
                        ((IonRewards) getApplication()).setUser(msg.getData().getString("user"));
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        break;
                    // Name saved: the trimmed name is put into the local userInfo before fresh
                    // user info is requested. Focus then moves off the field to the change button,
                    // and lastSavedName is updated so the next comparison sees no change.
                    case R.id.ion_make_default:
                        HashMap<String, String> userInfo = ((IonRewards) getApplication()).getUserInfo();
                        userInfo.put("name", _name.getText().toString().trim());
                        _restService.ionGetUserInfo(context, _handler, null);
                        _name.clearFocus();
                        findViewById(R.id.change_name).requestFocus();
                        lastSavedName = userInfo.get("name");
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        materialDialog = new MaterialDialog.Builder(context).
                                title("Name Change Success").
                                content("Your name has been changed.").
                                positiveText("Ok").show();
                        break;
                    // Upload reply. Only the literal response failed shows a toast; any other body
                    // just closes the dialog.
                    case R.id.ion_send_profile_img:
                        if (progressDialog != null) progressDialog.dismiss();
                        String jsonString = msg.getData().getString("jsonresponse");
                        if (jsonString.equals("failed")) {
                            Toast.makeText(context, "Profile upload failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        ((IonRewards) getApplication()).setCurrentHandler(_handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same check as in onCreate, repeated on every resume. Unlike onCreate, this path does not
        // call finish.
        if (((IonRewards) getApplication()).getUserInfo() == null) {
            Intent in = new Intent(this, SplashActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }
    }

    @Override
    protected void initAfterBind() {
        // After the bind, a pending resized bitmap is uploaded and shown; otherwise only the
        // device id is sent.
        if (tempResized != null) {
            _restService.sendProfilePic(context, _handler, tempResized);
            showProfileImage();
        } else
            _restService.setDeviceId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //user is returning from picking or capturing an image
        if (requestCode == CAMERA_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // A result that carries a Uri is treated as a gallery pick. With no Uri, or a Uri
                // that fails to decode, control falls through to resizeAndSendCameraImage, which
                // reads the camera's output file.
                if (data != null && data.getData() != null) {
                    Uri imageUri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeSampled(imageUri);
                        if (bitmap != null) //non-null bitmap means image was selected from Gallery
                        {
                            picUri = imageUri;
                            mCurrentPhotoPath = FileUtility.getRealPathFromURI(context, picUri);
                            // No file path could be resolved, so storage permission is requested.
                            // The Uri is kept in tempSelectedUri for onRequestPermissionsResult.
                            // With the permission already granted, the decoded bitmap is sent.
                            if (mCurrentPhotoPath == null) {
                                if (ContextCompat.checkSelfPermission(this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    tempSelectedUri = imageUri;
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_READ_STORAGE);
                                } else
                                    cropBitmapToSquareAndSend(bitmap);
                            } else
                                resizeAndSendCameraImage();
                            // Returning here keeps a handled gallery pick from also running the
                            // camera path below.
                            return;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for camera captures and for failed gallery decodes. mCurrentPhotoPath
                // still holds the temp file path that createImageFile set before the chooser
                // opened.
                resizeAndSendCameraImage();
            }
        }
        //user is returning from cropping the image
        else if (requestCode == CROP_PIC) {
            //get the returned data
            if (resultCode == RESULT_OK) {
                // The crop activity returns the bitmap in the data extra because return-data was
                // requested in performCrop.
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                if (null != extras) {
                    Bitmap thePic = extras.getParcelable("data");
                    if (thePic != null)
                        cropBitmapToSquareAndSend(thePic);
                }
            }
        }
    }

    /**
     * Picks one of three states: the local cropped image; the server image from image-profile-url;
     * or the default placeholder when the URL is missing or empty, or reading it throws. The inner
     * catch covers a missing user info map.
     */
    public void showProfileImage() {
        try {
            if (croppedImage == null) {
                try {
                    String profile_url = ((IonRewards) getApplication()).getUserInfo().get("image-profile-url");
                    if (profile_url == null || profile_url.equals("")) {
                        mCurrentPhotoPath = null;
                        _default.setVisibility(View.VISIBLE);
                        _profile.setVisibility(View.GONE);
                    } else {
                        _default.setVisibility(View.GONE);
                        AQuery aq = new AQuery(getWindow().getDecorView());
                        _profile.setVisibility(View.VISIBLE);
                        // AQuery loads the URL into the circle view, with its memory and file
                        // caching turned on.
                        aq.id(_profile).image(profile_url, true, true);
                    }
                } catch (Exception e) {
                    mCurrentPhotoPath = null;
                    _default.setVisibility(View.VISIBLE);
                    _profile.setVisibility(View.GONE);
                }
            } else {
                _profile.setImageBitmap(croppedImage);
                _default.setVisibility(View.GONE);
                _profile.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without camera permission this only asks for it, and onRequestPermissionsResult calls back
     * here with null once it is granted. With permission, a temp file is created and its
     * FileProvider Uri becomes the camera output before the chooser opens.
     */
    public void profileImagePressed(View view) {
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        } else
        try {
            // Camera.
            final Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            final Intent galleryPick = new Intent();
            // Filesystem.
            galleryPick.setType("image/*");
            galleryPick.setAction(Intent.ACTION_GET_CONTENT);
            File photoFile;
            try {
                // createImageFile also points mCurrentPhotoPath at the new file, which
                // resizeAndSendCameraImage later decodes.
                photoFile = createImageFile();
            } catch (IOException e) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(context, "Unable to access camera files.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (photoFile != null) {
                // The FileProvider authority is chosen by build checks. getUriForFile throws when
                // the authority does not match a declared provider, and the outer catch only
                // prints that.
                if (isDeRewards())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.derewards.fileprovider", photoFile);
                else if (UtilFuncs.isYHS())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.yhs.fileprovider", photoFile);
                else if (UtilFuncs.isEzrPAY())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.ezrpay.fileprovider", photoFile);
                else if (UtilFuncs.isShop2Give())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.shop2give.fileprovider", photoFile);
                else if (UtilFuncs.isTeleNav())
                    savedUri = FileProvider.getUriForFile(context, "com.telenav.pay.fileprovider", photoFile);
                else if(UtilFuncs.isDonorRewards())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.donorrewards.fileprovider", photoFile);
                else
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.ion.fileprovider", photoFile);
            }
            // The camera writes its full-size picture to savedUri instead of returning it in the
            // result.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    savedUri);
            // Chooser of filesystem options, with the camera as an extra choice.
            Intent chooserIntent = Intent.createChooser(galleryPick, "Select or take a new Picture");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
            // Both choices report under CAMERA_CAPTURE, so onActivityResult tells them apart by
            // whether the result carries a Uri.
            startActivityForResult(chooserIntent, CAMERA_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each request asks for one permission, so only the first grant result is checked. A
        // denial or an empty result does nothing.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    profileImagePressed(null);
                break;
            case REQUEST_READ_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resolve the path of the Uri that was kept before the permission request. With
                    // still no path, the picked image is read through the content resolver and
                    // sent, as when the permission was already granted.
                    mCurrentPhotoPath = FileUtility.getRealPathFromURI(context, tempSelectedUri);
                    if (mCurrentPhotoPath == null)
                        try {
                            cropBitmapToSquareAndSend(decodeSampled(tempSelectedUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
                        }
                    else
                        resizeAndSendCameraImage();
                }
                break;
        }
    }

    /**
     * Each call creates a new, uniquely named file in the app's external Pictures directory, built
     * from profile_image, a generated part and .jpg, and records its path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "profile_image";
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
     * Decodes the image from mCurrentPhotoPath or savedUri, turns it upright from its EXIF
     * orientation and passes it on to be squared and uploaded. The dialog shown first is closed by
     * cropBitmapToSquareAndSend or on each error path.
     */
    private void resizeAndSendCameraImage() {
        progressDialog = ProgressDialog.show(this, null, "Loading Image...", true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decode from the file path first, falling back to reading savedUri through the content
        // resolver, each at FileUtility.sampleSize.
        Bitmap photo = FileUtility.decodeSampled(mCurrentPhotoPath, options);
        if (photo == null)
            try {
                photo = decodeSampled(savedUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        ExifInterface ei;

        // EXIF is read from the file path first, then from the path resolved from savedUri. If
        // both fail, the user sees Image not found and nothing is sent.
        try {
            ei = new ExifInterface(mCurrentPhotoPath);
        } catch (Exception ex) {
            try {
                String photoPath = FileUtility.getRealPathFromURI(context, savedUri);
                ei = new ExifInterface(photoPath);
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // Only the three plain rotations are mapped. Mirrored or undefined orientations leave
            // rotation at 0 and the bitmap as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotation = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inSampleSize = 8;
            options.inJustDecodeBounds = true;
            // Example: a 3000x4000 bitmap tagged ROTATE_90 is rotated about its centre (1500,
            // 2000), and createBitmap returns a 4000x3000 bitmap. A null photo throws here and
            // ends in the Image not found toast.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, ((float) photo.getWidth()) / 2, ((float) photo.getHeight()) / 2);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            }

            cropBitmapToSquareAndSend(photo);
            return;

        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /** The image behind a Uri, read through the content resolver and decoded at sampleSize; null if it is no image. */
    private Bitmap decodeSampled(Uri uri) throws IOException {
        // The first pass reads only the size, which FileUtility.sampleSize turns into a reduction
        // factor. The stream is opened a second time because the first read has used it up.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = FileUtility.sampleSize(options);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at that sample size.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Turns photo into croppedImage, closes any progress dialog, uploads the square and shows it.
     * The upload reply arrives on _handler as ion_send_profile_img.
     */
    private void cropBitmapToSquareAndSend(Bitmap photo) {
        final int height = photo.getHeight();
        final int width = photo.getWidth();

        //Crop the selected image to a square whose side is the smallest side of the selected rectangle
        if (width > height) {
            // Example: 4000x3000 gives an x offset of (4000-3000)/2 = 500 and a 3000x3000 square.
            // A 3000x4000 image gets a y offset of 500 instead, and equal sides keep the bitmap as
            // it is.
            croppedImage = Bitmap.createBitmap(photo, (width - height) / 2, 0, height, height);
        } else if (height > width) {
            croppedImage = Bitmap.createBitmap(photo, 0, (height - width) / 2, width, width);
        } else
            croppedImage = photo;

        if (progressDialog != null)
            progressDialog.dismiss();
        _restService.sendProfilePic(context, _handler, croppedImage);
        showProfileImage();
    }

    /**
     * Asks the system crop action for a 1:1 crop of picUri at 600x600, returned in the data extra
     * and handled under CROP_PIC. When no activity handles that action, the file at picUri's path
     * is decoded and squared here instead.
     */
    private void performCrop() {
        // take care of exceptions
        try {
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(context, "Unable to access camera files.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (photoFile != null) {
                if (isDeRewards())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.derewards.fileprovider", photoFile);
                else if (UtilFuncs.isYHS())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.yhs.fileprovider", photoFile);
                else if (UtilFuncs.isEzrPAY())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.ezrpay.fileprovider", photoFile);
                else if (UtilFuncs.isShop2Give())
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.shop2give.fileprovider", photoFile);
                else if (UtilFuncs.isTeleNav())
                    savedUri = FileProvider.getUriForFile(context, "com.telenav.pay.fileprovider", photoFile);
                else
                    savedUri = FileProvider.getUriForFile(context, "com.brinevan.ion.fileprovider", photoFile);
            }
            //call the standard crop action intent
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", true);
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("outputX", 600);
            cropIntent.putExtra("outputY", 600);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP_PIC);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //Crop not supported so we just send a bare photo
            Bitmap thePic = BitmapFactory.decodeFile(picUri.getPath());
            cropBitmapToSquareAndSend(thePic);
        }
    }

    /**
     * Reads the EXIF orientation tag from the file at the Uri's path, returning
     * ORIENTATION_UNDEFINED when the tag is absent.
     */
    public int getOrientation(Uri photoUri) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(photoUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }

}
