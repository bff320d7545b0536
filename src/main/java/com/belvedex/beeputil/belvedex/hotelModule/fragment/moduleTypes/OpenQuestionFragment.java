/*
 * Shows a free-text survey question, with the question and detail text above an input field that
 * takes focus as soon as the view exists. The typed text is not stored while the user writes.
 * getAnswer reads the field directly when it is called.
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

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionRepresentation;

import java.util.ArrayList;
import java.util.List;

import mx.hondamiramontes.R;

public class OpenQuestionFragment extends QuestionAbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageTextView = view.findViewById(R.id.open_question_text);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        messageTextView.setText(question.getQuestion());
        TextView detail= view.findViewById(R.id.open_detail_text);
        detail.setTextColor(Color.parseColor("#585858"));
        detail.setText(question.getDetails());
        final EditText editText = view.findViewById(R.id.answerOpen);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.length()!=0){
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus lands on the input field right away, so the user can start typing without tapping
        // it first.
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
    }

    @Override
    public SurveyAnswerRepresentation getAnswer() {

        List<Object> answer = new ArrayList<>();

        // The field is looked up again from the fragment's view on each call rather than kept in a
        // field.
        EditText editText =  getView().findViewById(R.id.answerOpen);
        // Text that is empty or only whitespace gives an empty answer list. Otherwise the text is
        // sent untrimmed, so "  ok " is sent as "  ok ".
        if( editText != null && !editText.getText().toString().trim().isEmpty()){
            answer.add( editText.getText().toString());
        }

        return buildSurveyAnswerRepresentation(answer);
    }

    /**
     * Arguments come from the shared default bundle, the same way as for the other question pages.
     */
    public static OpenQuestionFragment newInstance(SurveyQuestionRepresentation question,
                                                   HotelModuleRepresentationWithPlace module,
                                                   int index, int total) {

        OpenQuestionFragment fragment = new OpenQuestionFragment();

        fragment.setArguments(QuestionAbstractFragment.getDefaultBundle(question, module, index, total));

        return fragment;
}
}
