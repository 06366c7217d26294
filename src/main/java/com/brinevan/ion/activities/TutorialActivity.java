/*
 * Builds a paged walkthrough screen and picks one of four page sets by testing
 * UtilFuncs.isTeleNav(), isShop2Give() and isDonorRewards() in that order, with the first match
 * winning and a fourth set as the fallback. Each page is a GenericTutorialFragment whose argument
 * Bundle carries an "image" drawable id and, on most pages, a "title" and "body" string. The
 * fragments are collected in _tabFragments, wrapped in a TutorialAdapter and shown by the
 * ViewPager. A page indicator bound to the pager relabels the bottom button as pages change, and
 * the button either advances a page or leaves the screen. One analytics event is logged in each
 * onCreate.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.TutorialAdapter;
import com.brinevan.ion.fragments.GenericTutorialFragment;
import com.brinevan.ion.uiobjects.UntouchableCirclePageIndicator;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.ArrayList;

/**
 * Shares the ViewPager, the bottom button and the page indicator as fields, because the anonymous
 * listeners created in onCreate read them after onCreate has returned.
 */
public class TutorialActivity extends LocationControlBaseActivity{
    /**
     * Filled once in onCreate in page order, so list index i is page i; the adapter receives this
     * same list.
     */
    private ArrayList<Fragment> _tabFragments = new ArrayList<Fragment>();
    private ViewPager _viewPager;
    /**
     * Assigned only in the first three branches; the fallback branch uses a local indicator
     * instead.
     */
    UntouchableCirclePageIndicator titleIndicator;
    Context context;
    /**
     * Kept as a field because the page listeners change its label long after onCreate.
     */
    Button endText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.TutorialBackgroundTheme);
        setContentView(R.layout.tutorial_page_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        context = this;

        // The branches are exclusive; each repeats the same steps of building fragments, wiring
        // the button, attaching the adapter, binding the indicator and logging.
        if(UtilFuncs.isTeleNav())
        {
            // Five pages with indices 0 to 4; the click and page handlers below assume 4 is the
            // last index.
            for (int i = 0; i < 5; i += 1) {
                Bundle args = new Bundle();
                // Page 0 puts only an image into its Bundle, so that fragment gets no "title" or
                // "body" argument.
                if (i == 0){
                    args.putInt("image", R.drawable.asset_tut_learnmore_1);
                }
                else if (i == 1){
                    args.putInt("image", R.drawable.asset_tut_learnmore_2);
                    args.putString("title", "Earning Rewards");
                    args.putString("body", "Get Scout Pointz instantly every\ntime you pay with the app.\n\n1,000 Pointz = $1.00");
                }
                else if (i == 2){
                    args.putInt("image", R.drawable.asset_tut_learnmore_3);
                    args.putString("title", "Paying With Your Phone");
                    args.putString("body", "Pay with an eGift Card or 3-digit CODE\nat any Marketplace merchant.");
                }
                else if (i == 3){
                    args.putInt("image", R.drawable.asset_tut_learnmore_4);
                    args.putString("title", "Using Your Rewards");
                    args.putString("body", "Apply your rewards in real-time at\ncheckout, whenever you want.");
                }
                else if (i == 4){
                    args.putInt("image", R.drawable.asset_tut_learnmore_5);
                    args.putString("title", "Shopping Nearby and Online");
                    args.putString("body", "Explore our Marketplace of nearby\nand online merchants.");
                }

                // Fragment.instantiate sets args as the fragment's arguments, which the framework
                // keeps when it recreates the fragment.
                Fragment fragment = Fragment.instantiate(this, GenericTutorialFragment.class.getName(), args);
                _tabFragments.add(fragment);
            }

            _viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

            // The adapter is built from the finished list, so every page must be added before this
            // point.
            TutorialAdapter tutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), _tabFragments);

            endText = (Button)findViewById(R.id.button);
            endText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Index 4 is the last of five pages: a tap there leaves the screen through
                    // onBackPressed, and on pages 0 to 3 it moves forward one page.
                    if (_viewPager.getCurrentItem() == 4){
                        onBackPressed();
                    } else {
                        _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
                    }
                }

            });

            // The adapter is attached before titleIndicator.setViewPager, so the pager already
            // holds its pages when the indicator is bound to it.
            _viewPager.setAdapter(tutorialAdapter);

            titleIndicator = (UntouchableCirclePageIndicator) findViewById(R.id.titles);

            // The page listener is registered on the indicator rather than directly on the pager;
            // only onPageSelected has a body.
            titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Matches the click handler: the label reads "Get Started" on the page where a
                    // tap leaves the screen, and "NEXT" on every other page.
                    if (position == 4) {
                        endText.setText("Get Started");
                    } else {
                        endText.setText("NEXT");
                    }
                }



            });
            titleIndicator.setViewPager(_viewPager);

            // getDefaultReportingBundle is not declared here, so it comes from the base activity;
            // the same event name is logged whichever branch runs.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_LEARNMORE), getDefaultReportingBundle());
        }
        else if(UtilFuncs.isShop2Give())
        {
            // Same five-slot structure as the first branch, with donation-themed images and text;
            // page 0 again carries only an image.
            for (int i = 0; i < 5; i += 1) {
                Bundle args = new Bundle();
                if (i == 0){
                    args.putInt("image", R.drawable.asset_logo);
                }
                else if (i == 1){
                    args.putInt("image", R.drawable.asset_makingdonations);
                    args.putString("title", "Making Donations");
                    args.putString("body", "Make no-cost, automatic donations instantly\nevery time you pay with the app.\n\nA percentage of your total checkout is donated on your behalf.\n\nView your lifetime donations conveniently in\nthe app Menu.");
                }
                else if (i == 2){
                    args.putInt("image", R.drawable.asset_payingwithhyourphone);
                    args.putString("title", "Paying With Your Phone");
                    args.putString("body", "Enter the amount of your checkout\nand tap \"Pay\".\n\nShow the e-Gift Card provided to the cashier");
                }
                else if (i == 3){
                    args.putInt("image", R.drawable.asset_buyingegiftcards);
                    args.putString("title", "Buying eGift Cards");
                    args.putString("body", "Buy eGift Cards or send them to Friends\nusing the app and you'll make\nautomatic donations when you pay.");
                }
                else if (i == 4){
                    args.putInt("image", R.drawable.asset_shoppingonlinenearby);
                    args.putString("title", "Shopping Nearby and Online");
                    args.putString("body", "Explore our Marketplace of nearby\nand online merchants.\n\nAdd a payment method and then\nyou're ready to Shop2Give.");
                }

                Fragment fragment = Fragment.instantiate(this, GenericTutorialFragment.class.getName(), args);
                _tabFragments.add(fragment);
            }

            _viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

            TutorialAdapter tutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), _tabFragments);

            endText = (Button)findViewById(R.id.button);
            endText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Like the first branch, this uses 4 as the last index and must change if
                    // pages are added or removed.
                    if (_viewPager.getCurrentItem() == 4){
                        onBackPressed();
                    } else {
                        _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
                    }
                }

            });

            _viewPager.setAdapter(tutorialAdapter);

            titleIndicator = (UntouchableCirclePageIndicator) findViewById(R.id.titles);

            titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the button label in step with the click rule above: "Get Started" on
                    // index 4, "NEXT" before it.
                    if (position == 4) {
                        endText.setText("Get Started");
                    } else {
                        endText.setText("NEXT");
                    }
                }



            });
            titleIndicator.setViewPager(_viewPager);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_LEARNMORE), getDefaultReportingBundle());
        }
        else if (UtilFuncs.isDonorRewards()){
            // The first two pages are those of the donation branch above.
            for (int i = 0; i < 5; i += 1) {
                Bundle args = new Bundle();
                if (i == 0){
                    args.putInt("image", R.drawable.asset_logo);
                }
                else if (i == 1){
                    args.putInt("image", R.drawable.asset_makingdonations);
                    args.putString("title", "Making Donations");
                    args.putString("body", "Make no-cost, automatic donations instantly\nevery time you pay with the app.\n\nA percentage of your total checkout is donated on your behalf.\n\nView your lifetime donations conveniently in\nthe app Menu.");
                }
                else if (i == 2){
                    args.putInt("image", R.drawable.asset_payingwithhyourphone);
                    args.putString("title", "Paying With Your Phone");
                    args.putString("body", "Enter the amount of your checkout\nand tap \"Pay\".\n\nShow the e-Gift Card provided to the cashier.");
                }
                else if (i == 3){
                    args.putInt("image", R.drawable.asset_buyingegiftcards);
                    args.putString("title", "Using Your Donor Rewards");
                    // From index 3 on, this set differs from the donation branch: rewards text on
                    // page 3 and a different closing line on page 4.
                    args.putString("body", "Apply your Donor Rewards in real-time at\ncheckout, whenever you want.");
                }
                else if (i == 4){
                    args.putInt("image", R.drawable.asset_shoppingonlinenearby);
                    args.putString("title", "Shopping Nearby and Online");
                    args.putString("body", "Explore our Marketplace of nearby\nand online merchants.\n\nAdd a payment method and then\nyou're ready to use Donor Rewards.");
                }

                Fragment fragment = Fragment.instantiate(this, GenericTutorialFragment.class.getName(), args);
                _tabFragments.add(fragment);
            }

            _viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

            TutorialAdapter tutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), _tabFragments);

            endText = (Button)findViewById(R.id.button);
            endText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same rule as the other five-page sets: the final page leaves and earlier
                    // pages advance.
                    if (_viewPager.getCurrentItem() == 4){
                        onBackPressed();
                    } else {
                        _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
                    }
                }

            });

            _viewPager.setAdapter(tutorialAdapter);

            titleIndicator = (UntouchableCirclePageIndicator) findViewById(R.id.titles);

            titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 4) {
                        endText.setText("Get Started");
                    } else {
                        endText.setText("NEXT");
                    }
                }



            });
            titleIndicator.setViewPager(_viewPager);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_LEARNMORE), getDefaultReportingBundle());
        }
        else
        {
            // The fallback set has seven pages with indices 0 to 6, and each page gets an image
            // and a title but no body.
            for (int i = 0; i < 7; i += 1) {
                Bundle args = new Bundle();
                if (i == 0){
                    args.putInt("image", R.drawable.asset_tut_learnmore_1);
                    args.putString("title", "Welcome to the\nMobile Rewards Marketplace");
                }
                else if (i == 1){
                    args.putInt("image", R.drawable.asset_tut_learnmore_2);
                    args.putString("title", "Paying with your Phone");
                }
                else if (i == 2){
                    args.putInt("image", R.drawable.asset_tut_learnmore_3);
                    args.putString("title", "Earning Rewards");
                }
                else if (i == 3){
                    args.putInt("image", R.drawable.asset_tut_learnmore_4);
                    args.putString("title", "Spending Rewards");
                }
                else if (i == 4){
                    args.putInt("image", R.drawable.asset_tut_learnmore_5);
                    args.putString("title", "How to Make a Purchase");
                }
                else if (i == 5){
                    args.putInt("image", R.drawable.asset_tut_learnmore_6);
                    args.putString("title", "Purchasing and Using\neGift Cards Online");
                }
                else if (i == 6){
                    args.putInt("image", R.drawable.asset_tut_learnmore_7);
                    args.putString("title", "Your Receipt");
                }

                Fragment fragment = Fragment.instantiate(this, GenericTutorialFragment.class.getName(), args);
                _tabFragments.add(fragment);
            }

            _viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);

            TutorialAdapter tutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), _tabFragments);

            endText = (Button)findViewById(R.id.button);
            endText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the button never advances; a tap on any page leaves the screen, and
                    // only its label changes.
                    onBackPressed();
                }
            });

            _viewPager.setAdapter(tutorialAdapter);

            // Held in a local, so the titleIndicator field stays null when this branch runs.
            UntouchableCirclePageIndicator pageIndicator = (UntouchableCirclePageIndicator) findViewById(R.id.titles);

            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 6 is the last of seven pages, where the label reads "Done"; on earlier
                    // pages it reads "Close", and both labels trigger the same exit.
                    if (position == 6) {
                        endText.setText("Done");
                    } else {
                        endText.setText("Close");
                    }
                }


            });
            pageIndicator.setViewPager(_viewPager);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_LEARNMORE), getDefaultReportingBundle());
        }
    }

    /**
     * Advances one page. The public signature with a View
     * parameter matches what an android:onClick layout attribute requires.
     */
    public void tutorialNextButtonPressed(View view){
        // Uses the _viewPager that every onCreate branch assigns; unlike the button handlers, it
        // never checks for the last page and never leaves the screen.
        _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
    }

}
