/*
 * Shows a single-choice survey question: the question and detail text on top and a list of options
 * below, with one row marked at a time. onViewCreated turns the question's options into three
 * lists with matching indexes: the row text, an image address or a "-" placeholder, and a
 * "yes"/"no" pressed flag. It hands all three to MultiQuestionAdapter. A row tap rewrites the
 * flags and refreshes the adapter, and getAnswer later reads the same flags to return the marked
 * row's text.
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

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionOptionRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionRepresentation;
import com.belvedex.beeputil.belvedex.hotelModule.adapter.MultiQuestionAdapter;
import com.belvedex.beeputil.ui.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import mx.hondamiramontes.R;

public class MultipleOptionOneAnswerQuestionFragment extends QuestionAbstractFragment {
    ListView survey_list;
    List<String>images;
    /**
     * Row texts, one per row. responses, images and press always grow together, so index i in each
     * describes the same row.
     */
    List<Object> responses;
    /**
     * Holds only the text of the row tapped last. It is cleared and refilled on each tap.
     */
    List<Object> posi;
    /**
     * Pressed flag per row, "yes" for the marked row and "no" for all others. The adapter and
     * getAnswer both read it.
     */
    List<String>press;
    MultiQuestionAdapter adapters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_option_one_answer_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageTextView = view.findViewById(R.id.multiple_option_one_answer_question_text);
        TextView multipleCuestion_detail=view.findViewById(R.id.multipleCuestion_detail);
        messageTextView.setTextColor(Color.parseColor("#2E2E2E"));
        multipleCuestion_detail.setTextColor(Color.parseColor("#585858"));
        messageTextView.setText(question.getQuestion());
        multipleCuestion_detail.setText(question.getDetails());
        responses= new ArrayList<>();
        press= new ArrayList<>();
        images= new ArrayList<>();
        // With no option list at all, the else branch below still builds one blank, unpressed row.
        if (question.getQuestionOptions()!=null){
        for (SurveyQuestionOptionRepresentation option : question.getQuestionOptions()) {
            if(option!=null){
            // Display 0 shows the plain option text. Any other value uses the image text when one
            // is set, paired with an image address from ImageUtil or "-" when the option has no
            // image. Without image text it falls back to the plain option text.
            if (option.getDisplay() == 0) {
                responses.add(option.getOption());
                images.add("-");
            } else{
                if(option.getImageText()!=null){
                    responses.add(option.getImageText());
                    if(option.getImage()!=null) {
                        images.add(ImageUtil.buildImagesSurvey(option.getImage()));
                    }else{
                        images.add("-");
                    }
                }else{
                    responses.add(option.getOption());
                    images.add("-");
                }

            }}else{
                // A null option still gets a blank row, so row indexes stay aligned with the
                // question's option list.
                responses.add("");
                images.add("-");
            }
            press.add("no");
        }}else {
            responses.add("");
            press.add("no");
            images.add("-");
        }
        // The hotel's place color is both passed to the adapter and used as the list's border
        // color.
        int hotelColor = module.getHotel().getPlaceColor();
        adapters= new MultiQuestionAdapter(getContext(),responses,images,press,hotelColor);
        adapters.notifyDataSetChanged();
        survey_list= view.findViewById(R.id.survey_listone);
        customView(survey_list,Color.WHITE,module.getHotel().getPlaceColor());
        survey_list.setAdapter(adapters);
        // Single choice mode matches the press flags, which never hold more than one "yes".
        survey_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        posi= new ArrayList<>();
        survey_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
                // Every row is visited, so a new tap also clears the previous mark. Removing and
                // re-adding at i replaces the flag in place and keeps the list size. For example,
                // with three rows, tapping row 2 gives [no, no, yes].
                for (int i=0;i<responses.size();i++){
                    if (position==i){
                        posi.clear();
                        posi.add(responses.get(i));
                        press.remove(i);
                        press.add(i,"yes");
                    }else {
                        press.remove(i);
                        press.add(i,"no");
                    }

                }
                adapters.notifyDataSetChanged();
            }
        });
        // Keeps the soft keyboard closed, both for the window's later state and for any keyboard
        // already open on this view's window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow( view.getWindowToken(),0);
    }
    /**
     * The radii array holds x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
     * the top corners are rounded by 8px. The border is 3px in borderColor.
     */
    public static void customView(View v,int backgroundColor, int borderColor){
        /*Create a new Shape */
        GradientDrawable shape=new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        /*Specify the radius of the four corners*/
        shape.setCornerRadii(new float[]{8, 8, 8, 8, 0, 0, 0, 0});
        shape.setColor(backgroundColor);/* Set the border width and color*/
        shape.setStroke(3, borderColor);
        v.setBackground(shape);
    }
    @Override
    public SurveyAnswerRepresentation getAnswer() {

        List<Object> answer = new ArrayList<>();

        // Only the row marked in press is sent, even when another row has the same text. If
        // nothing was tapped, the answer is an empty list.
        for (int i=0; i< responses.size();i++){
            if("yes".equals(press.get(i))){
                answer.add(responses.get(i));
            }
        }

        return buildSurveyAnswerRepresentation(answer);
    }

    /**
     * Build this page through this factory, so question, module, index and total travel in the
     * arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static MultipleOptionOneAnswerQuestionFragment newInstance(SurveyQuestionRepresentation question,
                                                                      HotelModuleRepresentationWithPlace module,
                                                                      int index, int total) {

        MultipleOptionOneAnswerQuestionFragment fragment = new MultipleOptionOneAnswerQuestionFragment();

        fragment.setArguments(QuestionAbstractFragment.getDefaultBundle(question, module, index, total));

        return fragment;
    }
}
