package com.brinevan.ion.fragments;

import android.support.v4.app.Fragment;

import com.brinevan.ion.models.FragmentTypeEnum;

/**
 * Abstract fragment that all of the fragments inherit from
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by each subclass constructor to identify which fragment this is.
     */
    FragmentTypeEnum type;

    public FragmentTypeEnum getType() {
        return type;
    }
}
