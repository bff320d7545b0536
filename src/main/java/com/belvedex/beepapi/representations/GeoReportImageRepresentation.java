package com.belvedex.beepapi.representations;

import java.io.Serializable;

/**
 * A photo sent as one file part of the answers post: name is the part's name (the field's id),
 * fileName and type its file name and MIME type.
 */
public class GeoReportImageRepresentation implements Serializable {
    private final byte[] content;
    private final String name;
    private final String fileName;
    private final String type;

    public GeoReportImageRepresentation(byte[] content, String name, String fileName, String type) {
        this.content = content;
        this.name = name;
        this.fileName = fileName;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }
}
