/*
 * Holds one survey question as read from the server: id, text, details, type number and options.
 * It has no setters, so the getters are its only access.
 */
package com.belvedex.beepapi.representations;

import java.io.Serializable;
import java.util.List;

/**
 * One survey question. questionType uses the same numbers as a georeport field's type.
 */
public class SurveyQuestionRepresentation implements Serializable {
    private String _id;
    private String question;
    private String details;
    private int questionType;
    private List<SurveyQuestionOptionRepresentation> questionOptions;

    /**
     * QuestionAbstractFragment puts this id into every answer it builds for this question.
     */
    public String get_id() {
        return _id;
    }

    public String getQuestion() {
        return question;
    }

    public String getDetails() {
        return details;
    }

    /**
     * SurveyModuleFragment chooses the page kind from this number; any type other than one-answer
     * choice or photo report gets an open-question page.
     */
    public int getQuestionType() {
        return questionType;
    }

    public List<SurveyQuestionOptionRepresentation> getQuestionOptions() {
        return questionOptions;
    }
}
