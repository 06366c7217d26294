/*
 * Shows the help screen: a list of support options from SupportAdapter, plus about and privacy
 * policy entries that both open MainActivity's terms and privacy view. onCreateView first requires
 * user info from the IonRewards application; without it, it restarts at the splash screen with no
 * view. Otherwise it logs a help-viewed analytics event.
 */
package com.brinevan.ion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.adapters.SupportAdapter;
import com.brinevan.ion.models.FragmentTypeEnum;

public class SupportFragment extends BaseFragment {

    View supportView;

    public SupportFragment() {
        type = FragmentTypeEnum.SUPPORT_FRAGMENT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Missing application or user info clears the task and restarts at the splash screen.
        // Returning null leaves this fragment without a view.
        if (getActivity().getApplication() == null || ((IonRewards) getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }

        supportView = inflater.inflate(R.layout.support_fragment_layout, container, false);

        ListView lv = (ListView) supportView.findViewById(R.id.support_options_list);
        // The adapter is given MainActivity itself, so this fragment has to be hosted by that
        // activity for the cast to hold.
        lv.setAdapter(new SupportAdapter((MainActivity) getActivity()));


        supportView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        supportView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showTOSandPPolicy();
            }
        });


        // A view holds only one click listener, so this one replaces the empty handler set above,
        // and about opens the same terms and privacy view.
        supportView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showTOSandPPolicy();
            }
        });

        // Log screen view to analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle defaultBundle = ((MainActivity)getActivity()).getDefaultReportingBundle();
        // Logs a help-viewed event with MainActivity's default reporting bundle each time this
        // view is created.
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_HELP), defaultBundle);

        return supportView;
    }
}
