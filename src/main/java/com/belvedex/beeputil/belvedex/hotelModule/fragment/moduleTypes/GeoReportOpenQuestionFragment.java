/*
 * Shows a free-text survey question, with its text and details above an input box that takes focus
 * when the page appears. No state is kept while the user types. getAnswer reads the box from the
 * current view only when it is asked, so it must run while that view exists. Text that is blank
 * after trimming gives an empty answer list; any other text is sent once, exactly as typed.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;

import java.util.ArrayList;
import java.util.List;

import mx.hondamiramontes.R;

public class GeoReportOpenQuestionFragment extends FieldsAbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView messageTextView = view.findViewById(R.id.open_question_text);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));

        messageTextView.setText(field.getField());
        final TextView detail = view.findViewById(R.id.open_detail_text);
        detail.setTextColor(Color.parseColor("#585858"));
        detail.setText(field.getDetails());

        final EditText editText = view.findViewById(R.id.answerOpen);
        // None of these callbacks changes any state; the typed text is read only in getAnswer.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                if (s.length() != 0){
                }

            }

            @Override
            public void afterTextChanged(Editable edt) {


            }
        });
        // Focus is requested so that the cursor starts in the answer box.
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);

    }

    @Override
    public GeoReportAnswerRepresentation getAnswer() {
        List<Object> answer = new ArrayList<>();
        // getView returns null before onCreateView and after the view is destroyed, so this call
        // needs the page's view to be alive.
        EditText editText = getView().findViewById(R.id.answerOpen);
       if(editText != null) {
           // Trimming is used only for the check: "  hi " is sent as "  hi ", while "   " adds
           // nothing and leaves the answer empty.
           if (!editText.getText().toString().trim().isEmpty()) {
               answer.add(editText.getText().toString());
           }
       }
        return buildGeoreportAnswerRepresentation(answer);
    }

    public static GeoReportOpenQuestionFragment newInstance(GeoReportFieldRepresentation field,
                                                                 HotelModuleRepresentationWithPlace module,
                                                                 int ordinal, int totalQuestions) {

        // The values go into the arguments bundle, which Android keeps when it re-creates the
        // fragment.
        final GeoReportOpenQuestionFragment fragment = new GeoReportOpenQuestionFragment();
        fragment.setArguments(getDefaultBundle(field, module, ordinal, totalQuestions));
        return fragment;
    }
}
