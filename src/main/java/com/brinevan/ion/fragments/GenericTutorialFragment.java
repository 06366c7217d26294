/*
 * Shows one page of the tutorial: an image with an optional title and body, laid out differently
 * for each build brand. onCreate reads the "image" resource id, "title" and "body" from the
 * fragment arguments and decodes the bitmap once. onCreateView then puts them into the tutorial
 * layout.
 */
package com.brinevan.ion.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ion.R;
import com.brinevan.ion.utilities.UtilFuncs;

public class GenericTutorialFragment extends Fragment {

    String title, body;

    Bitmap image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required; the fragment must be created with a Bundle holding at least the
        // image resource id.
        Bundle bundle = getArguments();
        int resourceId = bundle.getInt("image");
        title = bundle.getString("title", null);
        body = bundle.getString("body", null);
        image = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_sprintstyle_tutorial_layout, container, false);
        // Brand checks run in order, so only the first matching branch applies. With neither title
        // nor body, TeleNav hides both texts, Shop2Give hides the title and shows a fixed body
        // line, and DonorRewards hides the title and blanks the body.
        if (UtilFuncs.isTeleNav()){
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);
            tutorialImage.setImageBitmap(image);
            // If only one of the two is null, that text view is set to null and shows empty.
            if(title==null && body==null) {
                view.findViewById(R.id.title_text).setVisibility(View.GONE);
                view.findViewById(R.id.body_text).setVisibility(View.GONE);
            } else{
                ((TextView) view.findViewById(R.id.title_text)).setText(title);
                ((TextView) view.findViewById(R.id.body_text)).setText(body);
            }
        }
        else if (UtilFuncs.isShop2Give() ) {
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);
            tutorialImage.setImageBitmap(image);
            if(title==null && body==null) {
                view.findViewById(R.id.title_text).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.body_text)).setText("Shop and support causes you love!");
            } else{
                ((TextView) view.findViewById(R.id.title_text)).setText(title);
                ((TextView) view.findViewById(R.id.body_text)).setText(body);
            }
        }
        else if (UtilFuncs.isDonorRewards() ) {
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);
            tutorialImage.setImageBitmap(image);
            if(title==null && body==null) {
                view.findViewById(R.id.title_text).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.body_text)).setText("");
            } else{
                ((TextView) view.findViewById(R.id.title_text)).setText(title);
                ((TextView) view.findViewById(R.id.body_text)).setText(body);
            }
        }
        else {
            ((TextView) view.findViewById(R.id.title_text)).setText(title);
            // Other builds set only the title; the body keeps whatever the layout defines.
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);
            tutorialImage.setImageBitmap(image);
        }
        return view;
    }

}
