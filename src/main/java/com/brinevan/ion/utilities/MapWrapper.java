/*
 * Holds one string-to-long HashMap, taken in and handed back as the same reference.
 */
package com.brinevan.ion.utilities;

import java.util.HashMap;

/**
 * Wraps a map so Gson can save and load it as one object.
 */
public class MapWrapper {

    private HashMap<String, Long> myMap;

    public MapWrapper(HashMap<String, Long> myMap) {
        this.myMap = myMap;
    }

    public HashMap<String, Long> getMyMap() {
        return myMap;
    }
}
