/*
 * Shows one multiple-choice question where several options can be selected, as a list of rows
 * styled with the hotel colour. Three parallel lists keep one entry per option row: responses
 * holds the label, images holds the image reference or "-", and press holds "yes" or "no". The row
 * click listener toggles press (and posi) by position, and getAnswer reads press back to report
 * the selected labels in list order.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldOptionRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.belvedex.hotelModule.adapter.MultiQuestionAdapter;
import com.belvedex.beeputil.ui.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import mx.hondamiramontes.R;

public class GeoReportMultipleAnswerQuestionFragment extends FieldsAbstractFragment {

    public static final String MULTIPLE_QUESTION_MULTIPLE_ANSWER = "MULTIPLE_QUESTION_MULTIPLE_ANSWER";
    public static final String MODULE = "MODULE";
    MultiQuestionAdapter adapter;
    /**
     * Labels of selected rows in click order, kept in step by the click listener; getAnswer reads
     * press instead.
     */
    List<Object> posi;
    ListView survey_list;
    /**
     * responses, images and press grow together by exactly one entry per row, so an index refers
     * to the same option in all three.
     */
    List<Object> responses;
    List<String> press;
    List<String> images;
    int counters = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_option_multiple_answer_question, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageTextView = view.findViewById(R.id.multiple_option_multiple_answer_question_text);
        TextView multipleCuestion_detail = view.findViewById(R.id.multipleCuestion_detail);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        multipleCuestion_detail.setTextColor(Color.parseColor("#585858"));
        messageTextView.setText(field.getField());
        multipleCuestion_detail.setText(field.getDetails());
        responses = new ArrayList<>();
        press = new ArrayList<>();
        images = new ArrayList<String>();

        // "-" marks an option without an image
        if (field.getFieldOptions() != null) {
            for (GeoReportFieldOptionRepresentation option : field.getFieldOptions()) {
                if (option != null) {
                    if (option.getDisplay() == 0) {
                        responses.add(option.getOption());
                        images.add("-");
                    } else if (option.getImageText() != null) {
                        responses.add(option.getImageText());
                        if (option.getImage() != null) {
                            images.add(ImageUtil.buildImagesSurvey(option.getImage()));
                        } else {
                            images.add("-");
                        }
                    } else {
                        responses.add(option.getOption());
                        images.add("-");
                    }
                } else {
                    responses.add("");
                    images.add("-");
                }
                press.add("no");
            }
        } else {
            responses.add("");
            press.add("no");
            images.add("-");
        }
        int hotelColor = module.getHotel().getPlaceColor();
        // Receives the three lists and the hotel colour; each toggle below calls
        // notifyDataSetChanged so the adapter redraws.
        adapter = new MultiQuestionAdapter(getContext(), responses, images, press, hotelColor);
        adapter.notifyDataSetChanged();
        survey_list = view.findViewById(R.id.survey_list);
        survey_list.setAdapter(adapter);
        survey_list.setSelector(android.R.color.transparent);
        customView(survey_list, Color.WHITE, module.getHotel().getPlaceColor());

        // Multiple selection is tracked separately in posi and press by the click listener.
        survey_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        posi = new ArrayList<>();
        survey_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
                // press is keyed by row position, so rows with the same text toggle apart.
                if ("yes".equals(press.get(position))) {
                    posi.remove(responses.get(position));
                    press.remove(position);
                    press.add(position, "no");
                } else {
                    posi.add(responses.get(position));
                    press.remove(position);
                    press.add(position, "yes");
                }
                adapter.notifyDataSetChanged();
            }

        });

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Uses a rectangle with radii 8 on the two top corners (x and y for each) and square bottom
     * corners, filled with backgroundColor and outlined with a 3 px stroke in borderColor.
     */
    public static void customView(View v, int backgroundColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        float[] radius = {8, 8, 8, 8, 0, 0, 0, 0};
        shape.setCornerRadii(radius);
        shape.setColor(backgroundColor);
        shape.setStroke(3, borderColor);
        v.setBackground(shape);
    }

    /**
     * Walks press by index, so the order follows the list and not the order of clicks. For
     * example, responses [A, B, C] with press [no, yes, yes] gives [B, C], and no selection gives
     * an empty list.
     */
    @Override
    public GeoReportAnswerRepresentation getAnswer() {
        List<Object> answer = new ArrayList<>();
        for (int i = 0; i <this.responses.size();i++){
            if ("yes".equals(this.press.get(i))){
                answer.add(this.responses.get(i));
            }
        }
        return buildGeoreportAnswerRepresentation(answer);
    }

    /**
     * Packs the field, module, page index and page total into the fragment's arguments with
     * getDefaultBundle, so they are restored with the fragment after recreation.
     */
    public static GeoReportMultipleAnswerQuestionFragment newInstance(GeoReportFieldRepresentation field, HotelModuleRepresentationWithPlace module, int questionNumber, int totalQuestions) {
        GeoReportMultipleAnswerQuestionFragment fragment = new GeoReportMultipleAnswerQuestionFragment();
        fragment.setArguments(getDefaultBundle(field, module, questionNumber, totalQuestions));
        return fragment;
    }

}
