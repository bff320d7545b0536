/*
 * Base for one survey page. A subclass's newInstance stores the question, the module, the page
 * position and the page count in the arguments through getDefaultBundle, and onCreate reads them
 * back. The next button asks the subclass for its answer through getAnswer, hands it to the host
 * SurveyModuleFragment at this page's position and moves on; the back button only moves back. The
 * two build helpers put the question's id into each answer.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyImageRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionRepresentation;

import java.util.List;

import mx.hondamiramontes.R;

/**
 * A survey page, hosted by SurveyModuleFragment. Its next button commits the page's answer
 * at the page's position and moves on; its back button moves back.
 */
public abstract class QuestionAbstractFragment extends Fragment {
    /**
     * These keys are written by getDefaultBundle and read by onCreate, so they have to match.
     */
    private static final String QUESTION = "QUESTION";
    private static final String MODULE = "MODULE";
    private static final String QUESTION_NUMBER = "QUESTION_NUMBER";
    private static final String TOTAL_QUESTIONS = "TOTAL_QUESTIONS";

    protected SurveyQuestionRepresentation question;
    protected HotelModuleRepresentationWithPlace module;
    protected int questionNumber;
    protected int totalQuestions;
    protected Button nextButton;

    /**
     * Each subclass's newInstance hands this bundle to setArguments; onCreate assumes every key is
     * present.
     */
    protected static Bundle getDefaultBundle(SurveyQuestionRepresentation question,
                                             HotelModuleRepresentationWithPlace module,
                                             int questionNumber, int totalQuestions) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(QUESTION, question);
        bundle.putSerializable(MODULE, module);
        bundle.putInt(QUESTION_NUMBER, questionNumber);
        bundle.putInt(TOTAL_QUESTIONS, totalQuestions);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page created without these arguments fails here, because getArguments() returns null.
        question = (SurveyQuestionRepresentation) getArguments().getSerializable(QUESTION);
        module = (HotelModuleRepresentationWithPlace) getArguments().getSerializable(MODULE);
        questionNumber = getArguments().getInt(QUESTION_NUMBER);
        totalQuestions = getArguments().getInt(TOTAL_QUESTIONS);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass layouts must provide next_button and back_button, or the listeners below cannot
        // be set.
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SurveyModuleFragment adds its pages through its child fragment manager, which is
                // what makes it the parent fragment this cast expects.
                SurveyModuleFragment host = (SurveyModuleFragment) getParentFragment();
                // The answer is stored first: on the last page nextQuestion posts the whole answer
                // list at once, so swapping these two calls would post an empty slot for that
                // page.
                host.commitAnswer(questionNumber, getAnswer());
                host.nextQuestion();
            }
        });
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SurveyModuleFragment) getParentFragment()).prevQuestion();
            }
        });
    }

    /**
     * Called on each tap of next; it must read the page's current input every time.
     */
    public abstract SurveyAnswerRepresentation getAnswer();

    protected SurveyAnswerRepresentation buildSurveyAnswerRepresentation(List<Object> answer) {
        // null here means the page has no photos, and the host skips it when collecting file
        // parts.
        return buildSurveyAnswerRepresentation(answer, null);
    }

    protected SurveyAnswerRepresentation buildSurveyAnswerRepresentation(List<Object> answer,
                                                                       List<SurveyImageRepresentation> images) {
        // The answer records this question's id, so the server can match the answer to its
        // question.
        return new SurveyAnswerRepresentation(question.get_id(), answer, images);
    }
}
