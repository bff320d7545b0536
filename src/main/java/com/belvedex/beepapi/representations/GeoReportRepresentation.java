/*
 * Holds a module's georeport: its list of fields and the message shown at the end.
 */
package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

public class GeoReportRepresentation implements Serializable {
    private List<GeoReportFieldRepresentation> fields;
    private String finalMessage;

    public List<GeoReportFieldRepresentation> getFields() {
        return fields;
    }

    public String getFinalMessage() {
        return finalMessage;
    }
}
