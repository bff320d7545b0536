package com.belvedex.beepapi.representations;

/**
 * A survey question's option carries the same display rule as a georeport field's option.
 */
public class SurveyQuestionOptionRepresentation extends GeoReportFieldOptionRepresentation {
}
