/*
 * Builds a landing screen of tappable tiles, each leading somewhere else. One tile opens an invite
 * dialog that hands a phone number to MainActivity.sendInvite. Two tiles open fixed pages in
 * WebViewActivity. Another opens the stored distributor's page, or asks the user to pick a
 * distributor first. The last opens an outside view intent that carries the user's email. All data
 * it reads (user info and the chosen distributor) comes from the IonRewards application object,
 * and the fragment itself keeps only the inflated view.
 */
package com.brinevan.ion.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.DistributorSelectActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.WebViewActivity;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.TitleAndURL;
import com.brinevan.ion.utilities.PhoneTextChangedListener;

import java.net.URLEncoder;

/**
 * Landing screen whose tiles each start another activity or dialog; it holds no data of its own
 * beyond the view.
 */
public class DELandingFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; it stays null when that method bails out to the splash
     * screen.
     */
    View landingView;

    /**
     * Tags the fragment with its kind through the inherited type field.
     */
    public DELandingFragment() {
        type = FragmentTypeEnum.DE_LANDING_FRAGMENT;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Missing user info means the session data is gone, so the app restarts at SplashActivity.
        // Returning null leaves this fragment with no view, and none of the tile listeners below
        // get set.
        if (getActivity().getApplication() == null || ((IonRewards)getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so Back
            // cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return null;
        }

        landingView = inflater.inflate(R.layout.de_landing_layout, container, false);

        landingView.findViewById(R.id.invite_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The boolean passed to customView is false, so the invite layout is not
                    // wrapped in a scroll view. The listeners below are attached to the dialog
                    // after show() is called.
                    MaterialDialog d = new MaterialDialog.Builder(getActivity()).title("Send DE Rewards Invite").customView(R.layout.invite, false).positiveText("Send Invite").negativeText("Cancel").show();
                    final EditText contactText = (EditText) d.findViewById(R.id.contact);
                    // The contact field and the Send button are wired inside the show callback,
                    // while the dialog's views exist.
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Formats the number as it is typed, which is why the digit check
                            // below must strip the added symbols.
                            contactText.addTextChangedListener(new PhoneTextChangedListener(contactText));
                            // Replaces the Send button's own click handling, so the dialog closes
                            // only through the explicit dismiss on valid input. For example,
                            // "(123) 456-7890" strips to "1234567890", which has 10 characters and
                            // is sent. "123-4567" strips to 7 characters and only shows the toast.
                            d.getActionButton((DialogAction.POSITIVE)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Parentheses, hyphens and spaces added by
                                    // PhoneTextChangedListener are removed before counting, and at
                                    // least 10 digits must remain. The formatted text, not the
                                    // stripped one, is what goes to sendInvite.
                                    if (contactText.getText().toString().replaceAll("[()\\s-]+", "").length() >= 10) {
                                        ((MainActivity) getActivity()).sendInvite(contactText.getText().toString());
                                        // Dismissed only after sendInvite returns, so a short
                                        // number keeps the dialog open for correction.
                                        d.dismiss();
                                    } else
                                        Toast.makeText(getActivity(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Focuses the field and asks for the soft keyboard so the user can
                            // type at once.
                            contactText.requestFocus();
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(contactText, InputMethodManager.SHOW_IMPLICIT);

                        }

                    });
                    // On cancel (Back or a tap outside), the keyboard is hidden using the field's
                    // window token, so it does not stay up after the dialog closes.
                    d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            contactText.clearFocus();
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(contactText.getWindowToken(), 0);
                        }
                    });

                } catch (Exception e) { }
            }
        });

        landingView.findViewById(R.id.videos_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Fixed page shown in WebViewActivity, which reads the "url" and "title" extras.
                intent.putExtra("url", "http://landing.example/videos");
                intent.putExtra("title", "Videos");
                startActivity(intent);
            }
        });

        landingView.findViewById(R.id.buy_de_products_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no distributor stored yet, the user is sent to pick one, and no page opens
                // on this tap.
                if(((IonRewards) getActivity().getApplication()).getDeDistributor() == null) {
                    Intent intent = new Intent(getActivity(), DistributorSelectActivity.class);
                    startActivity(intent);
                    return;
                }

                TitleAndURL titleAndURL = ((IonRewards) getActivity().getApplication()).getDeDistributor();
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", titleAndURL.getUrl());
                intent.putExtra("title", titleAndURL.getTitle());
                // This is the only tile that sets the "distributor" extra on its WebViewActivity
                // intent.
                intent.putExtra("distributor", true);
                startActivity(intent);
            }
        });

        landingView.findViewById(R.id.pro_box_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://landing.example/probox/");
                intent.putExtra("title", "Pro Box");
                startActivity(intent);
            }

        });

        landingView.findViewById(R.id.mrm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The email is URL-encoded as UTF-8, so characters such as '@' and '+' become
                    // %40 and %2B in the query. A null email or a missing handler for the view
                    // intent throws an exception that the catch swallows, and nothing opens.
                    String mrmUrl = "https://partner-app.example?email=" + URLEncoder.encode(((IonRewards)getActivity().getApplication()).getUserInfo().get("email"), "UTF-8");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(mrmUrl));
                    startActivity(myIntent);
                } catch (Exception e) { }
            }
        });

        return landingView;
    }

}
