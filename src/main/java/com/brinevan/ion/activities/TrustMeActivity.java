/*
 * Shows the user's trust status (email, mobile number, selfie) and lets them resend the
 * verification email, submit a mobile number and upload a selfie. All server calls go through the
 * bound RestService, and results come back as Messages on _handler, keyed by resource ids. Most
 * success paths fetch the user info again; that reply lands in ion_get_user_info_success, which
 * stores the user and repaints the rows through updateLines. The selfie path runs
 * takeSelfiePressed, then the camera, then onActivityResult, then resizeAndSendCameraImage, then
 * cropBitmapToSquareAndSend. mCurrentPhotoPath and savedUri carry the photo location from the
 * camera launch to its result, and lastNumberString carries the typed digits from the dialog to
 * the send calls.
 */
package com.brinevan.ion.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.FileUtility;
import com.brinevan.ion.utilities.UtilFuncs;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class TrustMeActivity extends IonBaseActivity {

	/**
	 * Content URI given to the camera as EXTRA_OUTPUT; it also serves as the second source when
	 * decoding or reading EXIF from mCurrentPhotoPath fails.
	 */
	Uri savedUri;
	/**
	 * The input inside the mobile dialog, assigned by verifyPhone; closeKeyboard reads its window
	 * token, so the dialog must have been built first.
	 */
	EditText number;
    private Uri picUri;
    private File savedImage;

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on CAMERA_CAPTURE.
	 */
	final int CAMERA_CAPTURE = 1;
	final int CROP_PIC = 2;
	
	/**
	 * Set by createImageFile just before the camera starts and read when its result arrives.
	 */
	String mCurrentPhotoPath;
	// Starts empty, as Cancel leaves it, so an over-long first input reverts to no digits.
	String lastNumberString = "";
	
    /**
     * Square bitmap kept while the service is unbound; initAfterBind sends it instead of fetching
     * user info.
     */
    Bitmap tempResized;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a user the app restarts at the splash screen in a cleared task; the return skips
		// all layout setup, and finish() spares onResume a second launch.
		if (getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
    		return;
		}
		
		setContentView(R.layout.trustme_layout);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("TrustMe");
    	
    	// Handler and dialog callbacks use this field rather than the anonymous class's own this.
    	context = this;
    	
    	// Service connection callbacks run on the main thread after onCreate returns, so the
    	// handler built on the next line already exists when the binding completes.
    	_restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
    	initBeforeBind();
    	
    	// Paints the rows from the user info already cached in the application, before any fresh
    	// fetch returns.
    	updateLines();
	}
	
	@Override
	protected void initBeforeBind() {
		// Every message first goes through handleDefaultMessages, and then through the ids this
		// screen handles.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleDefaultMessages(msg);
	        	switch (msg.what) {
	        		case R.id.bind_service_success:
	        			initAfterBind();
	        			break;
	        		case R.id.ion_resend_verification:
						// Closes any open dialog first, so the confirmation does not stack on the
						// Resend prompt.
						if (materialDialog != null && materialDialog.isShowing()) {
							materialDialog.dismiss();
						}
	        			materialDialog = new MaterialDialog.Builder(context).content("Verification email resent.\nPlease check your inbox or check spam folder.").positiveText("OK").build();
	        			materialDialog.show();
	        			break;
	        		case R.id.ion_send_phone_number:
	        			// After the number is submitted, fetching the user again lets updateLines
	        			// show the new phone status.
	        			updateUser();
	        			break;

					case R.id.passed_fraud_check:
						// Submits lastNumberString, which still holds the ten digits accepted by
						// the dialog's OK button.
						_restService.verifyPhone(context, _handler, lastNumberString);
						break;

					case R.id.failed_fraud_check:
						// Closes the progress dialog, if one was started, before showing the
						// error.
						if (progressDialog != null)
							progressDialog.dismiss();

						materialDialog = new MaterialDialog.Builder(context).title("Sign Up Error").content("Please try again. If the issue persists, please contact us at support@mail.example")
								.positiveText("OK").show();
						break;

	        		case R.id.ion_get_user_info_success:
	        			((IonRewards)getApplication()).setUser(msg.getData().getString("user"));
	        			updateLines();
	        			break;
	        			
	        		case R.id.ion_send_profile_img:
	        			notifyUser("Review in progress", "Thank You");
	        			updateUser();
	        			break;
	        	}
			}
		};
		
		((IonRewards) this.getApplication()).setCurrentHandler(_handler);
	}
		
	/**
	 * Collapses the screen to a single shield only when email is verified, phone_verified is 1 and
	 * selfieStatus is 1. Otherwise each row is styled on its own. For phone_verified, 1 shows
	 * green, 2 shows red with "Declined", 0 shows neutral with "Send text again", and null or any
	 * other value hides the shield. The null checks come before each comparison because these
	 * getters can return null.
	 */
	public void updateLines() {
		if (((IonRewards)getApplication()).isVerified() && ((IonRewards)getApplication()).phone_verified() != null && ((IonRewards)getApplication()).phone_verified() == 1 && ((IonRewards) getApplication()).selfieStatus() != null && ((IonRewards)getApplication()).selfieStatus() == 1) {
			findViewById(R.id.not_fully_trusted_layout).setVisibility(View.GONE);
			findViewById(R.id.fully_trusted_shield).setVisibility(View.VISIBLE);
		}
		else {
			ImageView emailShield = (ImageView) findViewById(R.id.email_verifed_shield);
			ImageView phoneShield = (ImageView) findViewById(R.id.phone_verified);
			
			// Colour resources are read as hex strings so that Color.parseColor can turn them into
			// colour filters.
			String mainTextColorHex = getResources().getString(R.color.MainTextColor);
			String errorColorHex = getResources().getString(R.color.ErrorColor);
			String greenColorHex = getResources().getString(R.color.ion_green_static);

			// A trusted user gets green email and phone rows whatever the separate email and phone
			// flags hold.
			if (((IonRewards)getApplication()).isUserTrusted()) {
				emailShield.setVisibility(View.VISIBLE);
				emailShield.setColorFilter(Color.parseColor(greenColorHex));
				((TextView) findViewById(R.id.verify_email_text)).setTextColor(getResources().getColor(R.color.MainTextColor));
				
				phoneShield.setVisibility(View.VISIBLE);
				phoneShield.setColorFilter(Color.parseColor(greenColorHex));
				((TextView) findViewById(R.id.verify_phone_text)).setTextColor(getResources().getColor(R.color.MainTextColor));
				((TextView) findViewById(R.id.verify_phone_pending)).setVisibility(View.GONE);
			}
			else {
				if (((IonRewards)getApplication()).isVerified()) {
					emailShield.setVisibility(View.VISIBLE);
					emailShield.setColorFilter(getResources().getColor(R.color.ion_green_static));
					((TextView) findViewById(R.id.verify_email_text)).setTextColor(Color.parseColor(mainTextColorHex));
					((TextView) findViewById(R.id.verify_email_text)).setText("Email verified");
				}
				else {
					emailShield.setVisibility(View.GONE);
					((TextView) findViewById(R.id.verify_email_text)).setTextColor(getResources().getColor(R.color.MainTextColor));
				}
				
				if (((IonRewards)getApplication()).phone_verified() != null && ((IonRewards)getApplication()).phone_verified() == 1) {
					phoneShield.setVisibility(View.VISIBLE);
					phoneShield.setColorFilter(Color.parseColor(greenColorHex));
					((TextView) findViewById(R.id.verify_phone_text)).setText("Mobile verified");
					((TextView) findViewById(R.id.verify_phone_pending)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.verify_phone_text)).setTextColor(getResources().getColor(R.color.MainTextColor));					
				}
				else if (((IonRewards)getApplication()).phone_verified() != null && ((IonRewards)getApplication()).phone_verified() == 2) {
					phoneShield.setVisibility(View.VISIBLE);
					phoneShield.setColorFilter(Color.parseColor(errorColorHex));
					((TextView) findViewById(R.id.verify_phone_pending)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.verify_phone_pending)).setText("Declined");
					((TextView) findViewById(R.id.verify_phone_pending)).setTextColor(getResources().getColor(R.color.ErrorColor));
					((TextView) findViewById(R.id.verify_phone_text)).setTextColor(getResources().getColor(R.color.ErrorColor));
				}
				else if (((IonRewards)getApplication()).phone_verified() != null && ((IonRewards)getApplication()).phone_verified() == 0) {
					phoneShield.setVisibility(View.VISIBLE);
					phoneShield.setColorFilter(Color.parseColor(mainTextColorHex));
					((TextView) findViewById(R.id.verify_phone_pending)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.verify_phone_pending)).setText("Send text again");
					((TextView) findViewById(R.id.verify_phone_pending)).setTextColor(getResources().getColor(R.color.SecondaryTextColor));
					((TextView) findViewById(R.id.verify_phone_text)).setTextColor(getResources().getColor(R.color.MainTextColor));									
				}
				else {
					phoneShield.setVisibility(View.GONE);
					((TextView) findViewById(R.id.verify_phone_text)).setTextColor(getResources().getColor(R.color.MainTextColor));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves exactly like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and CROP_PIC results fall through and are ignored.
        if(requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK){
        	resizeAndSendCameraImage();
        }
   }
    
    /**
     * Decodes the captured photo, rotates it to match its EXIF orientation and passes it on to be
     * cropped and sent. The progress dialog opened here is closed on every exit: by either catch,
     * or by cropBitmapToSquareAndSend.
     */
    private void resizeAndSendCameraImage() {
		progressDialog = ProgressDialog.show(this, null, "Loading Image...", true);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// Reads the file the camera wrote to mCurrentPhotoPath; the content URI is only a fallback.
		// It is decoded at FileUtility.sampleSize.
		Bitmap bm = FileUtility.decodeSampled(mCurrentPhotoPath, options);
		// If both decodes fail, bm stays null; the first use of it inside the try below throws,
		// and that is reported as "Image not found."
		if (bm == null) try {
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), savedUri);
		} catch (Exception e) {e.printStackTrace();}
		
		ExifInterface ei;
		// EXIF is read from the file path first, then from the path resolved from savedUri; if
		// neither works, nothing is sent.
		try {
			ei = new ExifInterface(mCurrentPhotoPath);
		} catch (Exception e) {
			try {
				String imagePath = FileUtility.getRealPathFromURI(context, savedUri);
				ei = new ExifInterface(imagePath);
			} catch (Exception e1) {
				progressDialog.dismiss();
				e1.printStackTrace();
				Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		try {
			// Only the three plain rotation tags map to degrees; flipped, transposed and undefined
			// orientations leave the bitmap unrotated.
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

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 8;
			options.inJustDecodeBounds = true;

			if (rotation != 0) {
				//rotate bitmap to match
				Matrix matrix = new Matrix();
			    // Rotating about the centre with filtering produces a new bitmap whose sides swap
			    // for 90 and 270; for example, 400×300 tagged ROTATE_90 becomes 300×400.
			    matrix.setRotate(rotation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
			    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			}
			
			//crop and send to server
			cropBitmapToSquareAndSend(bm);
		} catch (Exception e) {
			progressDialog.dismiss();
			e.printStackTrace();
			Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
			return;
		}
    }
    
    /**
     * Crops the centre square of the bitmap, using the shorter side, and uploads it, or keeps it
     * until the service is bound.
     */
    private void cropBitmapToSquareAndSend(Bitmap bm) {    	
		int height = bm.getHeight();
		int width = bm.getWidth();
				
		Bitmap square = null;
				
		//crop to square
		if (width > height) {
			// Trims the sides equally. For 400×300 the left offset is (400−300)/2 = 50, giving
			// 300×300. For 401×300 integer division also gives 50, so the single extra column is
			// dropped on the right.
			square = Bitmap.createBitmap(bm, (width - height) / 2, 0, height, height);
		}
		else if (height > width) {
			// Same centring vertically: 200×300 starts at y = 50 and keeps 200×200.
			square = Bitmap.createBitmap(bm, 0, (height - width) / 2, width, width);
		}
		else {
			square = bm;
		}
		
		if (progressDialog != null)
			progressDialog.dismiss();

		if (_restService != null) {
			_restService.sendSelfiePic(context, _handler, square);
		}
		else {
			// sent from initAfterBind once the service is bound
			tempResized = square;
			// Binds again so that initAfterBind runs and picks up tempResized.
			_restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
		}
    }
    
    private void performCrop(){
    	try {
    		UUID uuid = new UUID(24, 10);
    		savedImage = new File(getFilesDir(), uuid.toString() + ".jpg");

    		((IonRewards)getApplication()).setTempPath(savedImage.getAbsolutePath().substring(0));
    		((IonRewards)getApplication()).setTestSavedService(_restService);

    		performCrop(picUri); 
    	}
    	catch(ActivityNotFoundException anfe){
    		//display an error message
    		String errorMessage = "This device doesn't support the crop action!";
    		Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
    		toast.show();
    	}
    }

    
	/**
	 * Offers the camera only when selfieStatus is null or neither 0 nor 1; for 0 or 1 the tap does
	 * nothing.
	 */
	public void takeSelfiePressed(View v) {
		if (((IonRewards) getApplication()).selfieStatus() == null || (((IonRewards)getApplication()).selfieStatus() != 1 && ((IonRewards)getApplication()).selfieStatus() != 0)) {
			materialDialog = new MaterialDialog.Builder(context).content("This selfie is for TrustMe verification ONLY. Upload selfie now?").positiveText("YES").negativeText("NO").build();
			materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(android.content.DialogInterface dialog) {
					// The positive button's listener is set when the dialog is shown, once its
					// action buttons can be fetched, and it dismisses the dialog itself.
					materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
					   	@Override
					   	public void onClick(View v) {
							try {
								materialDialog.dismiss();

				    	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				    	        String deviceType = Build.MODEL;

				    					File photoFile = null;

				    					try {
				    						// Creating the file also records mCurrentPhotoPath; if
				    						// it fails, the camera is never started.
				    						photoFile = createImageFile();
				    					} catch (IOException ex) {
				    						if (progressDialog != null) progressDialog.dismiss();
				    						Toast.makeText(context, "Unable to access camera files.", Toast.LENGTH_SHORT).show();
				    						return;
				    					}

				    					if (photoFile != null) {
				    						//access through the file provider of the current app flavor
				    						if (isDeRewards()) {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.brinevan.derewards.fileprovider",
				    									photoFile);
				    						} else if (UtilFuncs.isYHS()) {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.brinevan.yhs.fileprovider",
				    									photoFile);
				    						} else if (UtilFuncs.isEzrPAY()) {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.brinevan.ezrpay.fileprovider",
				    									photoFile);
				    						} else if (UtilFuncs.isShop2Give()) {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.brinevan.shop2give.fileprovider",
				    									photoFile);
				    						} else if (UtilFuncs.isTeleNav()) {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.telenav.pay.fileprovider",
				    									photoFile);
				    						} else {
				    							savedUri = FileProvider.getUriForFile(context,
				    									"com.brinevan.ion.fileprovider",
				    									photoFile);
				    						}
				    					}

				    					// With EXTRA_OUTPUT the camera writes the full image into
				    					// the file behind savedUri, so the result Intent needs no
				    					// image data.
				    					intent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
				    					startActivityForResult(intent, CAMERA_CAPTURE);
				    	    }
				    	    catch(ActivityNotFoundException anfe){
				    	        //display an error message
				    	        String errorMessage = "Camera not found!";
				    	        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				    	    }
				    	    catch (Exception e) {
				    	    	e.printStackTrace();
				    	    }
				    	}
				    });
				}
			});
			
			materialDialog.show();
		}
	}
	
	/**
	 * createTempFile adds a generated part to the name, so each capture gets a new file in the
	 * app's external Pictures folder.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String imageFileName = "trustme_image";
	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(imageFileName, ".jpg", storageDir);

	    // Save the path for decoding the captured photo
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	public void updateUser() {
		// Needs a bound _restService; the reply arrives as ion_get_user_info_success.
		_restService.ionGetUserInfo(this, _handler, null);
	}
	
	public void linkPayment(View v) {
		// Shows only a hint, and only when approvedPaymentMethod is null or not 1; otherwise the
		// tap does nothing.
		if (((IonRewards)getApplication()).approvedPaymentMethod() == null || ((IonRewards)getApplication()).approvedPaymentMethod() != 1) {
			notifyUser("Go Back to Settings to link a credit card.", null);
		}
	}
	
	@Override
	public void notifyUser(String msg, String title) {
		if (materialDialog != null)
			materialDialog.dismiss();
		
		try {
			materialDialog = new MaterialDialog.Builder(this).content(msg).title(title).positiveText("OK").build();
			materialDialog.show();
		} catch (Exception e) {}
	}
	
	public void resendEmail(View v) {
		if (materialDialog != null)
			materialDialog.dismiss();

		// An email that is already verified needs no prompt, so only the earlier dialog is
		// dismissed.
		if (((IonRewards)getApplication()).isVerified())
			;
		else {
			materialDialog = new MaterialDialog.Builder(context).content("Please follow the link in the verification email we sent you after registration. If you would like us to resend the email, press Resend.")
				.positiveText("OK").negativeText("Resend").negativeColor(ContextCompat.getColor(context, R.color.ErrorColor))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						// A successful resend comes back as ion_resend_verification, which shows
						// the confirmation.
						_restService.resendEmail(context, _handler);
					}
				}).build();		
				materialDialog.show();					
		}
	}
	
	public void verifyPhone(View v) {
		// The dialog opens only while the number is not yet verified, that is, when phone_verified
		// is null or anything but 1.
		if (((IonRewards)getApplication()).phone_verified() == null || ((IonRewards)getApplication()).phone_verified() != 1) {
			materialDialog = new MaterialDialog.Builder(context).title("Enter Mobile").customView(R.layout.number_input, false)
					.positiveText("OK").negativeText("Cancel").build();
					
			number = (EditText) materialDialog.findViewById(R.id.number);
			number.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Strips parentheses, hyphens and spaces so that curr holds only what the user
				// typed.
				String curr = number.getText().toString().replaceAll("[()-]", "").replace(" ", "");
				
				// Each setText below triggers this method again; the reformatted text strips back
				// to lastNumberString, and this check stops the loop.
				if (curr.equals(lastNumberString))
					return;
		        
		        // Rejects an eleventh digit: typing 8 after 1234567890 reverts curr to 1234567890,
		        // which redisplays as (123) 456-7890.
		        if (curr.length() > 10) {
		        	curr = lastNumberString;
		        }
		        else {
		        	lastNumberString = curr;
		        }
		        
		        // Leaves an emptied field blank instead of showing "()"; lastNumberString has
		        // already been set to "".
		        if (curr.length() == 0) {
			        return;
		        }
		        
		        if (curr.length() > 0 && curr.length() <= 3) {
		        	// For example, "12" becomes "(12)", and "12345" becomes "(123) 45" in the next
		        	// branch.
		        	number.setText("(" + curr + ")");
		        }
		        else if (curr.length() > 3 && curr.length() <= 6) {
		        	// area code, then the rest
		        	number.setText("(" + curr.substring(0, 3) + ") " + curr.substring(3));
		        }
		        else if (curr.length() > 6) {
		        	// area code, three numbers, then the rest
		        	number.setText("(" + curr.substring(0, 3) + ") " + curr.substring(3, 6) + "-" + curr.substring(6));
		        }
		        else {
		        	number.setText("(" + curr.substring(0, 3) + ") " + curr.substring(3, 6) + "-" + curr.substring(6));
		        }

				// Reformatting moves the caret, so it is put back at the end for further typing.
				number.setSelection(number.getText().length());
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			    
			});

					
			materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(android.content.DialogInterface dialog) {
					// Overriding the button listeners keeps the dialog open when OK is pressed
					// with a short number.
					View positiveAction = materialDialog.getActionButton(DialogAction.POSITIVE);
					View negativeAction = materialDialog.getActionButton(DialogAction.NEGATIVE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(number, InputMethodManager.SHOW_IMPLICIT);
					positiveAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Accepts exactly ten digits, the most the watcher allows.
							if (lastNumberString != null && lastNumberString.length() == 10) {
								closeKeyboard();
								sendNumber();
								materialDialog.dismiss();
							}
							else {
								Toast.makeText(TrustMeActivity.this, "Number too short", Toast.LENGTH_SHORT).show();
							}
						}
					});
					negativeAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeKeyboard();
							lastNumberString = "";
							// Clearing the field triggers the watcher, which returns at once
							// because the text now matches the emptied lastNumberString.
							number.setText(lastNumberString);
							materialDialog.dismiss();
						}
					});
				}
			});
			
			materialDialog.show();			
		}		
	}

    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 600);
            cropIntent.putExtra("outputY", 600);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_PIC);
        }
        catch (ActivityNotFoundException anfe) {
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		
    	// Same guard as onCreate, for a user gone by the time the screen resumes; the return also
    	// stops this method on a screen that has no layout.
    	if (getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null) {
    		Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
    		return;
    	}
		
    	if (_restService != null && _handler != null) {
			_restService.ionGetUserInfo(this, _handler, null);
		}
	}
	
	public void sendNumber() {
		// Sends the digits kept by the dialog's watcher, not the formatted text in the field.
		_restService.verifyPhone(context, _handler, lastNumberString);
	}

	@Override
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
	}

	@Override
	protected void initAfterBind() {
		if (tempResized == null)
			_restService.ionGetUserInfo(this, _handler, null);
		else
			_restService.sendSelfiePic(context, _handler, tempResized);
	}
}
