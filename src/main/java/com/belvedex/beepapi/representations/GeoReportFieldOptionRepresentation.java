package com.belvedex.beepapi.representations;

import java.io.Serializable;

/**
 * One option of a choice field. display 0 shows the option text; any other value shows imageText
 * with the image of that name on the server.
 */
public class GeoReportFieldOptionRepresentation implements Serializable {
    private String option;
    private int display;
    private String imageText;
    private String image;

    public String getOption() {
        return option;
    }

    public int getDisplay() {
        return display;
    }

    public String getImageText() {
        return imageText;
    }

    public String getImage() {
        return image;
    }
}
