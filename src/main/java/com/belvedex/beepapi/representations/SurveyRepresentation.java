/*
 * Holds a module's survey: its questions, in page order, and the closing message.
 */
package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

public class SurveyRepresentation implements Serializable {
    private List<SurveyQuestionRepresentation> questions;
    private String finalMessage;

    public List<SurveyQuestionRepresentation> getQuestions() {
        return questions;
    }

    /**
     * May be null; the survey screen then shows its own thank-you text instead.
     */
    public String getFinalMessage() {
        return finalMessage;
    }
}
