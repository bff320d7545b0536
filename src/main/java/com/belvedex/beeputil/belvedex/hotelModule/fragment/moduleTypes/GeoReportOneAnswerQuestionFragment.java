/*
 * Shows a single-choice survey question, with the question text and details above a list that has
 * one row per field option. onViewCreated builds three lists with the same indices: row text, an
 * image string or the "-" placeholder, and a "yes"/"no" pressed flag. A tap sets the tapped row's
 * flag to "yes" and every other flag to "no", then redraws the adapter from those same lists.
 * getAnswer returns the text of the rows flagged "yes", so it needs onViewCreated to have filled
 * the lists first.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.content.Context;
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

public class GeoReportOneAnswerQuestionFragment extends FieldsAbstractFragment {
    /**
     * Adapter over responses, images and press; the click handler changes press and then calls
     * notifyDataSetChanged on this adapter so the rows redraw.
     */
    MultiQuestionAdapter adapters;
    ListView survey_list;
    /**
     * Holds the text of the last tapped row; it is cleared before each add, so it never has more
     * than one entry.
     */
    List<Object> posi;
    /**
     * Row texts; entry i here, in images and in press all describe row i, and the click loop and
     * getAnswer rely on this.
     */
    List<Object> responses;
    List<String> images;
    List<String> press;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_option_one_answer_question, container, false);    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView messageTextView = view.findViewById(R.id.multiple_option_one_answer_question_text);
        final TextView multipleCuestion_detail = view.findViewById(R.id.multipleCuestion_detail);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        multipleCuestion_detail.setTextColor(Color.parseColor("#585858"));


        messageTextView.setText(field.getField());
        multipleCuestion_detail.setText(field.getDetails());
        responses = new ArrayList<>();
        press = new ArrayList<>();
        images = new ArrayList<>();
        // A null option list still yields one empty row, so responses, images and press are never
        // empty.
        if(field.getFieldOptions() != null) {
            for (GeoReportFieldOptionRepresentation fieldOption : field.getFieldOptions()) {

                if(fieldOption != null) {
                    // Display 0 shows the plain option text with no image; any other value uses
                    // the image text, with its image when one is set, and falls back to the option
                    // text when there is no image text.
                    if (fieldOption.getDisplay() == 0) {
                        responses.add(fieldOption.getOption());
                        images.add("-");
                    } else {
                        if(fieldOption.getImageText() != null) {
                            responses.add(fieldOption.getImageText());
                      if(fieldOption.getImage() != null) {
                          images.add(ImageUtil.buildImagesSurvey(fieldOption.getImage()));
                      }else{
                          images.add("-");
                      }
                        }else{
                            responses.add(fieldOption.getOption());
                            images.add("-");
                        }
                    }
                }else{
                    // A null option keeps its slot as an empty row, so rows stay in the field's
                    // option order.
                    responses.add("");
                    images.add("-");
                }


                // Every row starts unpressed, so getAnswer returns an empty list until the user
                // taps a row.
                press.add("no");
        }
        }else{
            responses.add("");
            press.add("no");
            images.add("-");
        }

        final int hotelColor = module.getHotel().getPlaceColor();
        adapters = new MultiQuestionAdapter(getContext(), responses,images, press,hotelColor);
        adapters.notifyDataSetChanged();
        survey_list = view.findViewById(R.id.survey_listone);
        // Gives the list a white fill with a top-rounded border in the hotel's place colour.
        customView(survey_list,Color.WHITE,module.getHotel().getPlaceColor());
        survey_list.setAdapter(adapters);
        // Single choice mode lets the ListView track one checked row, matching the one "yes" flag
        // the click handler keeps.
        survey_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        posi = new ArrayList<>();
        survey_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
                // Only the tapped row is marked as pressed
                for(int i = 0; i<responses.size(); i++){
                    if (position == i ) {
                        posi.clear();
                        posi.add(responses.get(i));
                        // Removing and then inserting at i replaces the flag in place, so press
                        // keeps its size and row order.
                        press.remove(i);
                        press.add(i,"yes");
                    }
                    else {
                        press.remove(i);
                        press.add(i,"no");
                    }

                }
                adapters.notifyDataSetChanged();
            }
        });


        // Keeps the soft keyboard hidden: the window mode covers later focus changes, and the
        // direct hide call closes a keyboard already open for this window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);


    }

    /**
     * Paints a rectangle with a 3-pixel border; the radii array holds x/y pairs for the top-left,
     * top-right, bottom-right and bottom-left corners, so {8,8,8,8,0,0,0,0} rounds only the two
     * top corners by 8 pixels.
     */
    public static void customView(View v,  int backgroundColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 8, 8, 8, 8, 0, 0, 0, 0 });
        shape.setColor(backgroundColor);
        shape.setStroke(3, borderColor);
        v.setBackground(shape);
    }

    /**
     * Needs onViewCreated to have run, because that is where responses and press are created.
     * Options are returned in list order, and the list is empty when no row was tapped.
     */
    @Override
    public GeoReportAnswerRepresentation getAnswer() {
        List<Object> answer = new ArrayList<>();
        for (int i = 0; i < responses.size(); i++) {
            if("yes".equals(press.get(i))){
                answer.add(responses.get(i));
            }
        }
        return buildGeoreportAnswerRepresentation(answer);
    }

    /**
     * The values go into the arguments bundle, which Android keeps when it re-creates the
     * fragment.
     */
    public static GeoReportOneAnswerQuestionFragment newInstance(GeoReportFieldRepresentation field,
                                                                   HotelModuleRepresentationWithPlace module,
                                                                   int ordinal, int totalQuestions) {

        final GeoReportOneAnswerQuestionFragment fragment = new GeoReportOneAnswerQuestionFragment();
        fragment.setArguments(getDefaultBundle(field, module, ordinal, totalQuestions));
        return fragment;
    }
}
