/*
 * Base for one georeport page. A subclass's newInstance stores the field, the module, the page
 * position and the page count in the arguments through getDefaultBundle, and onCreate reads them
 * back. Once the view exists, the next button asks the subclass for its answer through getAnswer,
 * hands it to the host GeoReportModuleFragment at this page's position and tells the host to go
 * on; the back button only asks the host to go back. The two build helpers put the field's id into
 * each answer.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.GeoReportImageRepresentation;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;

import java.util.List;

import mx.hondamiramontes.R;

/**
 * A georeport page, hosted by GeoReportModuleFragment. Its next button commits the page's answer
 * at the page's position and moves on; its back button moves back.
 */
public abstract class FieldsAbstractFragment extends Fragment {
    /**
     * These keys are written by getDefaultBundle and read by onCreate; the two must use the same
     * strings.
     */
    private static final String FIELD = "FIELD";
    private static final String MODULE = "MODULE";
    private static final String QUESTION_NUMBER = "QUESTION_NUMBER";
    private static final String TOTAL_QUESTIONS = "TOTAL_QUESTIONS";

    protected GeoReportFieldRepresentation field;
    protected HotelModuleRepresentationWithPlace module;
    protected int questionNumber;
    protected int totalQuestions;
    protected Button nextButton;

    /**
     * Subclasses pass the result to setArguments in their newInstance, and onCreate depends on
     * every one of these keys being present.
     */
    protected static Bundle getDefaultBundle(GeoReportFieldRepresentation field,
                                             HotelModuleRepresentationWithPlace module,
                                             int questionNumber, int totalQuestions) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FIELD, field);
        bundle.putSerializable(MODULE, module);
        bundle.putInt(QUESTION_NUMBER, questionNumber);
        bundle.putInt(TOTAL_QUESTIONS, totalQuestions);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the arguments from getDefaultBundle, getArguments() is null and this line fails.
        field = (GeoReportFieldRepresentation) getArguments().getSerializable(FIELD);
        module = (HotelModuleRepresentationWithPlace) getArguments().getSerializable(MODULE);
        questionNumber = getArguments().getInt(QUESTION_NUMBER);
        totalQuestions = getArguments().getInt(TOTAL_QUESTIONS);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every subclass layout must contain next_button and back_button, or setting the listeners
        // fails.
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page must be added through the child fragment manager of a
                // GeoReportModuleFragment, or the cast fails.
                GeoReportModuleFragment host = (GeoReportModuleFragment) getParentFragment();
                // The answer is stored before the host is told to move on, so whatever
                // nextQuestion does next already sees this page's answer.
                host.commitAnswer(questionNumber, getAnswer());
                host.nextQuestion();
            }
        });
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GeoReportModuleFragment) getParentFragment()).prevQuestion();
            }
        });
    }

    /**
     * Called on every tap of next, so it must build a new answer from what the view shows at that
     * moment.
     */
    public abstract GeoReportAnswerRepresentation getAnswer();

    protected GeoReportAnswerRepresentation buildGeoreportAnswerRepresentation(List<Object> answer) {
        // A page without photos passes null for the image list rather than an empty list.
        return buildGeoreportAnswerRepresentation(answer, null);
    }

    protected GeoReportAnswerRepresentation buildGeoreportAnswerRepresentation(List<Object> answer,
                                                                               List<GeoReportImageRepresentation> images) {
        // Only the field id, values and photos are set here; the answer's location stays unset.
        return new GeoReportAnswerRepresentation(field.get_id(), answer, images);
    }
}
