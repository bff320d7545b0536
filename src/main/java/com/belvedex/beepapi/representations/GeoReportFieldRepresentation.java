/*
 * Holds one georeport field as read from the server: its id, label, details, type number and
 * options. It has no constructor or setters, so its getters are the only way to reach its values.
 */
package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

/**
 * One georeport field. fieldType is a {@link com.belvedex.beepapi.enums.GeoreportFieldType}
 * number.
 */
public class GeoReportFieldRepresentation implements Serializable {
    private String _id;
    private String field;
    private String details;
    private int fieldType;
    private List<GeoReportFieldOptionRepresentation> fieldOptions;

    /**
     * FieldsAbstractFragment puts this id into every answer it builds for this field.
     */
    public String get_id() {
        return _id;
    }

    public String getField() {
        return field;
    }

    public String getDetails() {
        return details;
    }

    public int getFieldType() {
        return fieldType;
    }

    public List<GeoReportFieldOptionRepresentation> getFieldOptions() {
        return fieldOptions;
    }
}
