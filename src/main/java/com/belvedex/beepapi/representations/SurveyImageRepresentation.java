package com.belvedex.beepapi.representations;

/**
 * A survey photo is posted exactly like a georeport photo, named after its question's id.
 */
public class SurveyImageRepresentation extends GeoReportImageRepresentation {

    public SurveyImageRepresentation(byte[] content, String name, String fileName, String type) {
        super(content, name, fileName, type);
    }
}
