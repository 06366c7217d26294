/*
 * Carries one schedule entry as Gson parses it: up to two open/close intervals plus seven day
 * flags saying where they apply.
 */
package com.brinevan.ion.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one opening-hours entry of a location: one or two intervals, in seconds since
 * midnight, on the days whose flags are set.
 */
public class LocationHours {

    /**
     * Seconds since midnight: opening at 9:00 is 32400 and closing at 17:30 is 63000.
     */
    @SerializedName("open")
    private Integer open;

    @SerializedName("close")
    private Integer close;

    /**
     * Null when the reply omits the keys; a split day such as 9:00 to 13:00 and 15:00 to 19:00
     * fills both pairs, 32400/46800 then 54000/68400.
     */
    @SerializedName("open-2")
    private Integer open2;

    @SerializedName("close-2")
    private Integer close2;

    /**
     * Primitive flags: a day missing from the reply reads false, whereas a missing Integer time
     * reads null.
     */
    @SerializedName("monday")
    private boolean monday;

    @SerializedName("tuesday")
    private boolean tuesday;

    @SerializedName("wednesday")
    private boolean wednesday;

    @SerializedName("thursday")
    private boolean thursday;

    @SerializedName("friday")
    private boolean friday;

    @SerializedName("saturday")
    private boolean saturday;

    @SerializedName("sunday")
    private boolean sunday;

    public Integer getOpen() {
        return open;
    }

    public Integer getClose() {
        return close;
    }

    public Integer getOpen2() {
        return open2;
    }

    public Integer getClose2() {
        return close2;
    }

    public boolean getMonday() {
        return monday;
    }

    public boolean getTuesday() {
        return tuesday;
    }

    public boolean getWednesday() {
        return wednesday;
    }

    public boolean getThursday() {
        return thursday;
    }

    public boolean getFriday() {
        return friday;
    }

    public boolean getSaturday() {
        return saturday;
    }

    public boolean getSunday() {
        return sunday;
    }
}
