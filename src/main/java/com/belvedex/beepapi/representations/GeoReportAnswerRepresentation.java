package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to one georeport field: the field's id, the chosen or typed values, the photos, and
 * where the guest was when answering.
 */
public class GeoReportAnswerRepresentation implements Serializable {
    private final String field;
    private final List<Object> answer;
    private final List<GeoReportImageRepresentation> images;
    private HotelLocationRepresentation location;

    public GeoReportAnswerRepresentation(String field, List<Object> answer, List<GeoReportImageRepresentation> images) {
        this.field = field;
        this.answer = answer;
        this.images = images;
    }

    public List<GeoReportImageRepresentation> getImages() {
        return images;
    }

    public void setLocation(HotelLocationRepresentation location) {
        this.location = location;
    }
}
