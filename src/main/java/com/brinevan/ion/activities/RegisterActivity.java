/*
 * Runs the sign-up screen: on a tap it checks name, mobile, email and password in that order,
 * shows a dialog for the first failure and vibrates, or else asks the bound RestService to
 * register. Replies come back as Messages to the Handler built in initBeforeBind. On success that
 * Handler stores the user, logs analytics, starts phone verification, uploads any selfie and opens
 * MainActivity as a new task. The optional selfie goes through takeSelfiePressed, a camera
 * permission round trip if needed, a capture into a temp file, and onActivityResult, which leaves
 * a square bitmap in tempResized for the success branch.
 */
package com.brinevan.ion.activities;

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
import android.support.design.widget.TextInputEditText;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.PasswordErrorEnum;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.FileUtility;
import com.brinevan.ion.utilities.PhoneTextChangedListener;
import com.brinevan.ion.utilities.UtilFuncs;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class RegisterActivity extends IonBaseActivity {

	public Button				_signup;

	Toast						_toast	= null;

	private TextInputEditText	_name;
	private TextInputEditText	_email;
	private TextInputEditText	_password;
	/**
	 * These copies are taken at click time, so they hold what was validated and sent, not the live
	 * field text.
	 */
	private String				_emailStr;
	private String				_passwordStr;
	private String				_nameStr;
	/**
	 * Content URI of the temp photo file, handed to the camera as EXTRA_OUTPUT so the full-size
	 * photo is written into that file.
	 */
	Uri								savedUri;
	/**
	 * Absolute path of the latest temp photo, set by createImageFile before the camera starts and
	 * read back in onActivityResult.
	 */
	String							mCurrentPhotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_layout);

		context = this;

		// bindService only starts an asynchronous bind, so initBeforeBind still sets up the
		// Handler before any service call can be made from this screen.
		_restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
		initBeforeBind();

		SpannableString viewable = new SpannableString("Terms of Service and Privacy Policy");
		ClickableSpan termsSpan = new ClickableSpan() {

			@Override
			public void onClick(View textView) {
				showTerms(null);

			}

		};

		ClickableSpan privacyPolicySpan = new ClickableSpan() {

			@Override
			public void onClick(View textView) {
				showPrivacyPolicy(null);

			}

		};

		// Offsets come from the literal: "Terms of Service" spans characters 0 to 16, and "Terms
		// of Service and " is 21 characters, so "Privacy Policy" runs from 21 to the end at 35;
		// changing the text means changing these numbers.
		viewable.setSpan(termsSpan, 0, 16, 0);
		viewable.setSpan(privacyPolicySpan, 21, "Terms of Service and Privacy Policy".length(), 0);

		// Each range gets its own color and underline span object, because setting one span
		// instance a second time moves it instead of adding a second range.
		viewable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkBlue)), 0, 16, 0);
		viewable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.linkBlue)), 21, "Terms of Service and Privacy Policy".length(), 0);
		viewable.setSpan(new UnderlineSpan(), 0, 16, 0);
		viewable.setSpan(new UnderlineSpan(), 21, "Terms of Service and Privacy Policy".length(), 0);
		((TextView) findViewById(R.id.privacy_policy)).setText(viewable);
		((TextView) findViewById(R.id.privacy_policy)).setMovementMethod(LinkMovementMethod.getInstance());
		_name = (TextInputEditText) findViewById(R.id.name_id);
		_email = (TextInputEditText) findViewById(R.id.email_id);

		_password = (TextInputEditText) findViewById(R.id.password_id);
		_signup = (Button) findViewById(R.id.next_button);
		_signup.setAllCaps(true);
		_signup.setText("Sign Up");


		/*
		 * if user has touched the sign-up button evaluate entered data
		 * if no errors are present, register the user
		 */
		setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Sign Up");
		_signup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks form one if/else chain, so only the first failing field gets a
				// dialog, and that dialog's dismiss listener returns focus to the field.
				boolean validity = true;
				_emailStr = _email.getText().toString();
				_nameStr = _name.getText().toString();

				_passwordStr = _password.getText().toString();
				// The pattern must match the whole string, so an empty name or one made only of
				// whitespace fails, while "A" passes.
				if(_nameStr.matches("\\s*")) {
					validity = false;
					materialDialog = new MaterialDialog.Builder(context).title("Invalid Name")
							.content("Please enter your name.")
							.positiveText("OK")
							.build();
					materialDialog.show();
					materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							_name.requestFocus();
						}
					});

				} else if (number.getText().toString().replaceAll("[()\\s-]+", "").length() < 10) {
					// The mobile check strips parentheses, whitespace and hyphens and needs at
					// least 10 characters left: "(555) 123-4567" leaves "5551234567", length 10,
					// and passes; "(555) 123-456" leaves 9 and fails.
					validity = false;
					materialDialog = new MaterialDialog.Builder(context).title("Invalid Mobile")
							.content("Please enter valid mobile number.")
							.positiveText("OK")
							.build();
					materialDialog.show();
					materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							number.requestFocus();
						}
					});
				} else {
					if(!(UtilFuncs.validateEmailAddress(_emailStr))) {
						validity = false;
						materialDialog = new MaterialDialog.Builder(context).title("Invalid Email")
								.content("Please enter valid email.")
								.positiveText("OK")
								.build();
						materialDialog.show();
						materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								_email.requestFocus();
							}
						});
					} else {
						// Any non-VALID result fails; TOO_SHORT gets the length message and every
						// other error gets the "enter a password" message.
						if (UtilFuncs.isValidPassword(_passwordStr) != PasswordErrorEnum.VALID) {
							validity = false;
							if (UtilFuncs.isValidPassword(_passwordStr) == PasswordErrorEnum.TOO_SHORT) {
								materialDialog = new MaterialDialog.Builder(context).title("Invalid Password")
										.content("Password must be at least 6 characters long.")
										.positiveText("OK")
										.build();
							} else {
								materialDialog = new MaterialDialog.Builder(context).title("Invalid Password")
										.content("Please enter a password.")
										.positiveText("OK")
										.build();
							}
							materialDialog.show();
							materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									_password.requestFocus();
								}
							});
						}
					}
				}
				if(!validity) {
					// Every failed check vibrates for 300 ms on top of its dialog.
					_v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					_v.vibrate(300);
				} else {
					Log.i(CLASS_TAG, "Validity check passed");
					// The Handler dismisses this dialog on fraud failure, timeout, success or
					// register failure.
					progress = ProgressDialog.show(RegisterActivity.this.context, null, "Logging in...", true);
					// The number sent is "1" followed by the field text with parentheses and
					// hyphens removed; verifyPhone later gets the same text without the "1".
					_restService.ionRegister(RegisterActivity.this, _handler, _emailStr, _passwordStr, _nameStr, "1"+number.getText().toString().replaceAll("[()-]", ""));
				}
			}
		});

		// number is assigned only here, after the click listener is attached; the listener reads
		// it at click time, once onCreate has finished.
		number = (TextInputEditText) findViewById(R.id.mobile);
		number.addTextChangedListener(new PhoneTextChangedListener(number));
	}

	@Override
	protected void initBeforeBind() {
		// Every message first goes through the base-class handling, then the register-flow codes
		// below are acted on; any other code gets no extra step here.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message inputMessage) {

				handleDefaultMessages(inputMessage);

				switch (inputMessage.what) {

				case R.id.failed_fraud_check:
					if (progress != null) {
						progress.dismiss();
					}
					materialDialog = new MaterialDialog.Builder(context).title("Sign Up Error")
							.content("Please try again. If the issue persists, please contact us at support@helpdesk.example")
							.positiveText("OK")
							.show();
					break;

				case R.id.connection_time_out:
					if (progress != null) {
						progress.dismiss();
					}
					break;

				case R.id.ion_register_request_success:
					if (progress != null) {
						progress.dismiss();
					}
					// The user comes as a string under "user" and is stored first, because the
					// user-id read for analytics below comes from the stored user info.
					Bundle data = inputMessage.getData();
					/*
					 * put the user object in the Application
					 */
					((IonRewards) getApplication()).setUserOnRegister(data.getString("user"));

					FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

					firebaseAnalytics.setUserId(((IonRewards) getApplication()).getUserInfo().get("user-id"));
					firebaseAnalytics.setUserProperty("Environment", ((IonRewards) getApplication()).getApi());
					firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, getDefaultReportingBundle());

					// Phone verification and the selfie upload report back to this same _handler;
					// tempResized is null unless a capture succeeded, and then no upload is sent.
					_restService.verifyPhone(context, _handler, number.getText().toString().replaceAll("[()-]", ""));
					if (tempResized != null) {
						_restService.sendSelfiePic(context, _handler, tempResized);
					}

					/*
					 * they will have seen the TOS
					 */
					((IonRewards) getApplication()).seenTOS();

					((IonRewards) getApplication()).newUserSetShouldLinkFoundation();

					Intent intent = new Intent(RegisterActivity.this, MainActivity.class);

					Bundle extras = getIntent().getExtras();
					if(extras != null) {
						intent.putExtras(extras);
					}
					// CLEAR_TASK with NEW_TASK removes this screen and the ones under it, so back
					// from MainActivity does not return to sign-up; incoming extras are forwarded
					// first.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					/*
					 * set up to indicate that we have recently initiated activity from Login Screen
					 */
					intent.putExtra(getString(R.string.from_login), true);
					startActivity(intent);

					break;

				case R.id.ion_register_request_failed:
					if (progress != null) {
						progress.dismiss();
					}
					// data is the variable declared in the success case, since all cases share one
					// switch scope, so here it is assigned, not declared again.
					data = inputMessage.getData();
					JSONObject object = new JSONObject();
					try {
						// A missing "response" or "message" key, or text that is not JSON, throws
						// and ends in the generic "register failed" toast.
						object = new JSONObject(data.getString("response"));
						String response = object.getString("message").toLowerCase();
						// The message is compared lowercased, so either phrase in any case counts
						// as an existing account; any other message is shown as sent.
						if (response.contains("user found with email") || response.contains("already exists")) {
							materialDialog = new MaterialDialog.Builder(context).title("Sign Up Error")
									.content("User with this email already exists.")
									.positiveText("OK")
									.show();
						} else {
							Toast.makeText(context, object.getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "register failed", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};

		((IonRewards) getApplication()).setCurrentHandler(_handler);
	}

	@Override
	protected void initAfterBind() {
		// Calls _restService, so this must run only once the service connection has set it.
		_restService.setDeviceId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The centred square of the camera's photo, as TrustMeActivity crops it, waits for the
		// session that the registration reply brings.
		if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
			// mCurrentPhotoPath still names the file made for this capture; a cancelled capture
			// leaves tempResized as it was.
			tempResized = FileUtility.centredSquare(mCurrentPhotoPath);
		}
	}

	public void takeSelfiePressed(View view) {

		// Without CAMERA permission this only asks for it; onRequestPermissionsResult calls back
		// in with a null view after a grant.
		if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, CAMERA_PERMISSION_REQUEST);
		} else {
			try {
				// use standard intent to capture an image
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String model = Build.MODEL;

				File photoFile = null;
				try {
					// The file has to exist before launch because its URI is the camera's output
					// target; if it cannot be made, a toast shows and no camera starts.
					photoFile = createImageFile();
				} catch (IOException ex) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "Unable to access camera files.", Toast.LENGTH_SHORT).show();
					return;
				}

				if (photoFile != null) {
					// The FileProvider authority is chosen by app variant in this order and must
					// match a provider the running app declares, or getUriForFile throws and the
					// catch below ends the attempt.
					if (isDeRewards()) {
						savedUri = FileProvider.getUriForFile(context, "com.brinevan.derewards.fileprovider", photoFile);
					} else if(UtilFuncs.isYHS()) {
						savedUri = FileProvider.getUriForFile(context, "com.brinevan.yhs.fileprovider", photoFile);
					} else if(UtilFuncs.isEzrPAY()) {
						savedUri = FileProvider.getUriForFile(context, "com.brinevan.ezrpay.fileprovider", photoFile);
					} else {
						savedUri = FileProvider.getUriForFile(context, "com.brinevan.ion.fileprovider", photoFile);
					}
				}

				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);

				// The result arrives in onActivityResult under CAMERA_CAPTURE; the photo is read
				// from mCurrentPhotoPath, not from the result Intent.
				startActivityForResult(captureIntent, CAMERA_CAPTURE);

			} catch (ActivityNotFoundException anfe) {
				// display an error message
				Toast.makeText(context, "Camera not found!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CAMERA_PERMISSION_REQUEST: {
				// grantResults is empty when the request is interrupted, so its length is checked
				// before index 0 is read.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takeSelfiePressed(null);
				} else {
					Toast.makeText(this, "Camera is required for TrustMe.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void whyButtonPressed(View view) {
		materialDialog = new MaterialDialog.Builder(context).title("TrustMe Verification")
				.content("This selfie, along with your email and mobile number, will ONLY be used for security purposes. We will NEVER share ANY of this data with anyone else.")
				.positiveText("OK")
				.build();
		materialDialog.show();
	}

	/**
	 * Request code matched in onActivityResult.
	 */
	final int				CAMERA_CAPTURE	= 1;
	final int				CROP_PIC			= 2;
	private Uri				picUri;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private final int		CAMERA_PERMISSION_REQUEST = 333;
	private Bitmap			croppedBitmap;
	Vibrator				_v;
	ProgressDialog			progress;
	/**
	 * Square selfie set by onActivityResult and uploaded by the success branch when non-null.
	 */
	Bitmap					tempResized;
	private File			savedImage;
	TextInputEditText		number;

	private File createImageFile() throws IOException {

		String imageFileName = "trustme_image";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile puts random characters between prefix and suffix, so each capture gets a
		// new file rather than overwriting the last.
		File image = File.createTempFile(imageFileName, /* prefix */
										 ".jpg", /* suffix */
										 storageDir /* directory */);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow is treated as a back press.
		if(id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * 
	 * Display the About Dialog.
	 * 
	 */
	public void showTOSandPPolicy(View v) {
		materialDialog = new MaterialDialog.Builder(context).title("About")
				.customView(R.layout.about_layout, false)
				.negativeText("Close")
				.build();
		materialDialog.show();
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Scales by the horizontal physical dpi over 160, not by the density bucket: 10 dp at an
		// xdpi of 320 gives round(10 × 2) = 20 px.
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public void showPrivacyPolicy(View v) {
		// The UtilFuncs.isTeleNav() check picks which hosted privacy page opens in the browser;
		// otherwise the default page opens.
		if(UtilFuncs.isTeleNav()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner-legal.example/privacy"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rewards-portal.example/privacy"));
			startActivity(intent);
		}
	}

	public void showTerms(View v) {
		// Same choice as showPrivacyPolicy, for the terms page.
		if(UtilFuncs.isTeleNav()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner-legal.example/terms"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rewards-portal.example/terms-of-service/consumer"));
			startActivity(intent);
		}
	}
}
