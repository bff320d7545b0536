package com.belvedex.beepapi.representations;

import java.io.Serializable;

public class HotelRepresentation implements Serializable {
    private String _id;
    /**
     * The hotel's colour as an ARGB int, used to tint selections and the progress bar.
     */
    private int placeColor;

    public String get_id() {
        return _id;
    }

    public int getPlaceColor() {
        return placeColor;
    }
}
