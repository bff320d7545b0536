package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to one survey question: the question's id, the chosen or typed values and the
 * photos.
 */
public class SurveyAnswerRepresentation implements Serializable {
    private final String question;
    private final List<Object> answer;
    private final List<SurveyImageRepresentation> images;

    public SurveyAnswerRepresentation(String question, List<Object> answer, List<SurveyImageRepresentation> images) {
        this.question = question;
        this.answer = answer;
        this.images = images;
    }

    public List<SurveyImageRepresentation> getImages() {
        return images;
    }
}
