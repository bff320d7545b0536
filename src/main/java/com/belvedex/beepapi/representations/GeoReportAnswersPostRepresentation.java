package com.belvedex.beepapi.representations;

import java.util.List;

/**
 * Everything one georeport post carries: the answers, and all their photos as one list.
 */
public class GeoReportAnswersPostRepresentation {
    private final List<GeoReportAnswerRepresentation> answers;
    private final List<GeoReportImageRepresentation> images;

    public GeoReportAnswersPostRepresentation(List<GeoReportAnswerRepresentation> answers, List<GeoReportImageRepresentation> images) {
        this.answers = answers;
        this.images = images;
    }

    public List<GeoReportAnswerRepresentation> getAnswers() {
        return answers;
    }

    public List<GeoReportImageRepresentation> getImages() {
        return images;
    }
}
