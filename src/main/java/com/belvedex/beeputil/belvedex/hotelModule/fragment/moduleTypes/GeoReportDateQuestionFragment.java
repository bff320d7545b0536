/*
 * A georeport page that asks for a date. It shows the field's label and details, and when next is
 * tapped it reads the DatePicker and hands the picked day to the base class as a single text
 * value. newInstance stores everything the base class needs in the arguments.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mx.hondamiramontes.R;

/**
 * Date question. The answer is the picked date as yyyy-MM-dd.
 */
public class GeoReportDateQuestionFragment extends FieldsAbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the answerDate picker and the two text views, plus the next and
        // back buttons the base class wires up.
        return inflater.inflate(R.layout.fragment_date_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base call comes first, so the buttons are wired before the texts are filled.
        super.onViewCreated(view, savedInstanceState);
        TextView messageTextView = view.findViewById(R.id.open_question_text);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        messageTextView.setText(field.getField());
        TextView detail = view.findViewById(R.id.open_detail_text);
        detail.setTextColor(Color.parseColor("#585858"));
        detail.setText(field.getDetails());
    }

    @Override
    public GeoReportAnswerRepresentation getAnswer() {
        List<Object> answer = new ArrayList<>();
        // The view exists whenever this runs, because it is only reached from the next button's
        // click.
        DatePicker datePicker = getView().findViewById(R.id.answerDate);
        // DatePicker months start at 0.
        answer.add(String.format(Locale.US, "%04d-%02d-%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
        // For example, month index 2 with day 7 becomes "-03-07", because the month is shifted by
        // one and both parts are zero-padded to two digits; Locale.US keeps the digits ASCII on
        // every device.
        return buildGeoreportAnswerRepresentation(answer);
    }

    /**
     * The ordinal becomes questionNumber, the position at which the host stores this page's
     * answer.
     */
    public static GeoReportDateQuestionFragment newInstance(GeoReportFieldRepresentation field,
                                                            HotelModuleRepresentationWithPlace module,
                                                            int ordinal, int totalQuestions) {
        GeoReportDateQuestionFragment fragment = new GeoReportDateQuestionFragment();
        fragment.setArguments(getDefaultBundle(field, module, ordinal, totalQuestions));
        return fragment;
    }
}
