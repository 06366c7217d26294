/*
 * Keeps one lazily created DataHolder plus a static SparseArray of Views, which getSparseArray
 * returns whether or not an instance exists.
 */
package com.brinevan.ion.models;

import android.util.SparseArray;
import android.view.View;

public class DataHolder {
    private static DataHolder holder;
    private static SparseArray<View> _viewMap = new SparseArray<>();

    public static DataHolder getInstance() {
        if (holder == null) {
            holder = new DataHolder();
        }
        return holder;
    }

    public static SparseArray<View> getSparseArray(){
        return _viewMap;
    }
}
