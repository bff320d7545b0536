package com.belvedex.beepapi.representations;

import java.io.Serializable;

/**
 * A hotel module as the Beep API server sends it: the hotel it belongs to and its georeport or
 * survey.
 */
public class HotelModuleRepresentationWithPlace implements Serializable {
    private String _id;
    private HotelRepresentation hotel;
    private GeoReportRepresentation georeport;
    private SurveyRepresentation survey;

    public String get_id() {
        return _id;
    }

    public HotelRepresentation getHotel() {
        return hotel;
    }

    public GeoReportRepresentation getGeoreport() {
        return georeport;
    }

    public SurveyRepresentation getSurvey() {
        return survey;
    }
}
