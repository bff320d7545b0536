/*
 * Shows a survey as a pager with one page per question and posts every answer at once. setup first
 * requires a signed-in guest, then builds the pages and an answer list with one slot per question.
 * Each page stores its answer through commitAnswer, then calls nextQuestion; on the last page
 * nextQuestion gathers every answer's photos and queues one multipart request through the facade.
 * The answers survive recreation through the instance state, and pendingSent blocks page moves
 * while a post is running.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvedex.beepapi.enums.GeoreportFieldType;
import com.belvedex.beepapi.facade.HotelModuleFacade;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyImageRepresentation;
import com.belvedex.beepapi.representations.SurveyQuestionRepresentation;
import com.belvedex.beeputil.belvedex.hotelModule.adapter.GeoReportFieldsPagerAdapter;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.ModuleFragment;
import com.belvedex.beeputil.belvedex.hotelModule.util.BelveDexMenuObject;
import com.belvedex.beeputil.security.UserHelper;
import com.yalantis.contextmenu.lib.MenuObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import mx.hondamiramontes.BeepApplication;
import mx.hondamiramontes.R;
import mx.hondamiramontes.VolleySingleton;
import mx.hondamiramontes.login.activity.SocialNetworksActivity;

/**
 * A survey module's screen: one page per question, answers committed page by page and posted
 * together, with their photos, from the last page.
 */
public class SurveyModuleFragment extends ModuleFragment {
    /**
     * This key stores the answer list in the saved instance state, so answers survive the fragment
     * being recreated.
     */
    private static final String ANSWERS = "ANSWERS";
    private final String TAG = "SurveyMFragment";
    @Inject
    HotelModuleFacade hotelModuleFacade;
    @Inject
    UserHelper userHelper;
    private ViewPager pager;
    private ProgressBar commonProgressBar;
    /**
     * One slot per question, indexed by question number.
     */
    private ArrayList<SurveyAnswerRepresentation> answers;
    /**
     * Set to true when a post starts and reset by both the success and the error listener; while
     * true, next and back do nothing.
     */
    private boolean pendingSent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BeepApplication) getActivity().getApplication()).getComponent().inject(this);
        // Only a recreated fragment finds saved answers; on a fresh start answers stays null until
        // setup fills it.
        if (savedInstanceState != null) {
            // The bundle holds exactly what onSaveInstanceState put under this key: the answer
            // list, or null.
            answers = (ArrayList<SurveyAnswerRepresentation>) savedInstanceState.getSerializable(ANSWERS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // answers is still null if setup stopped at the sign-in check; the null is saved and read
        // back as null.
        outState.putSerializable(ANSWERS, answers);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_module_survey, container, false);
    }

    @Override
    protected void setup() {
        // A guest who is not signed in gets a message, is sent to the sign-in screen and the host
        // activity closes. The early return leaves the pager unbuilt.
        if (!userHelper.isLoggedIn()) {
            Toast.makeText(getActivity(), getString(R.string.error_login_required_survey), Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SocialNetworksActivity.class));
            getActivity().finish();
            return;
        }
        commonProgressBar = getView().findViewById(R.id.common_progress_bar);
        // The module must carry a survey; a module without one fails here.
        List<SurveyQuestionRepresentation> questions = module.getSurvey().getQuestions();
        List<Fragment> fragments = new ArrayList<>();
        // Answers restored with the instance state are kept; a fresh start gets one empty slot per question.
        if (answers == null) {
            // nCopies gives a fixed list, so it is copied into an ArrayList that allows set. Three
            // questions give three null slots.
            answers = new ArrayList<>(Collections.<SurveyAnswerRepresentation>nCopies(questions.size(), null));
        }
        for (int i = 0; i < questions.size(); i++) {
            SurveyQuestionRepresentation question = questions.get(i);
            // Only one-answer choice and photo report have their own pages. Multiple answers, date
            // and any unknown number all fall to an open-question page, so questionType 4 is shown
            // as an open question.
            switch (GeoreportFieldType.getTypeFromInt(question.getQuestionType())) {
                case MULTIPLE_SELECTION_ONE_ANSWER:
                    // i is both this page's index in the pager and the slot its answer fills.
                    fragments.add(MultipleOptionOneAnswerQuestionFragment.newInstance(question, module, i, questions.size()));
                    break;
                case PHOTOREPORT:
                    fragments.add(PhotoReportFragment.newInstance(question, module, i, questions.size()));
                    break;
                default:
                    fragments.add(OpenQuestionFragment.newInstance(question, module, i, questions.size()));
                    break;
            }
        }
        pager = getView().findViewById(R.id.viewpager);
        // The child fragment manager makes this fragment the pages' parent, which the pages rely
        // on when they cast getParentFragment().
        pager.setAdapter(new GeoReportFieldsPagerAdapter(getChildFragmentManager(), fragments));
        // With the limit equal to the page count, the pager keeps every page alive, so input typed
        // on one page is still there after moving away and back.
        pager.setOffscreenPageLimit(fragments.size());
        // Pages change only through nextQuestion/prevQuestion, so every page's answer is committed.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, which turns off swiping between pages.
                return true;
            }
        });
    }

    public void commitAnswer(int questionNumber, SurveyAnswerRepresentation answer) {
        // questionNumber is the page's position, so it always falls within the list; visiting a
        // page again replaces its earlier answer.
        answers.set(questionNumber, answer);
    }

    /**
     * Moves forward one page, or on the last page posts all answers. Further taps do nothing until
     * the post answers.
     */
    public void nextQuestion() {
        // A second tap while a post is running changes nothing and sends nothing.
        if (pendingSent) {
            return;
        }
        // With three questions, page 1 moves on to page 2, because 2 < 3; on page 2 the check
        // fails and the answers are posted.
        if (pager.getCurrentItem() + 1 < answers.size()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        pendingSent = true;
        // The pages are hidden, not removed, so they can be shown again with their input intact if
        // the post fails.
        pager.setAlpha(0.f);
        commonProgressBar.setVisibility(View.VISIBLE);
        List<SurveyImageRepresentation> images = new ArrayList<>();
        // Every page's photos are gathered into one list, in page order, and each one becomes a
        // file part of the request.
        for (SurveyAnswerRepresentation answer : answers) {
            // Pages without photos store null rather than an empty list, so null is skipped here.
            if (answer.getImages() != null) {
                images.addAll(answer.getImages());
            }
        }
        // The request is only built by the facade; adding it to the shared Volley queue is what
        // sends it.
        VolleySingleton.getInstance().getRequestQueue().add(hotelModuleFacade.createSurveyAnswers(
                getActivity(),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Volley calls both listeners on the main thread, so the views can be
                        // changed here directly.
                        pendingSent = false;
                        commonProgressBar.setVisibility(View.GONE);
                        // getActivity() is null if the fragment was detached while the post was
                        // running; in that case nothing more is shown.
                        if (getActivity() != null) {
                            String message = module.getSurvey().getFinalMessage();
                            // The survey's own final message is used when the server sent one;
                            // otherwise the app's thank-you text is shown.
                            Toast.makeText(getActivity(), message != null ? message : getString(R.string.message_thank_you_survey), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a missing message into the text "null", so the log
                        // call always receives a string.
                        Log.e(TAG, String.valueOf(error.getMessage()), error);
                        pendingSent = false;
                        commonProgressBar.setVisibility(View.GONE);
                        // The pages come back with their answers unchanged, so tapping next on the
                        // last page tries the post again.
                        pager.setAlpha(1.f);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                module.getHotel().get_id(),
                module.get_id(),
                answers,
                images));
    }

    public void prevQuestion() {
        // Going back is ignored on the first page and while a post is running.
        if (!pendingSent && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected ArrayList<MenuObject> configureIndividualModuleOptions(ArrayList<MenuObject> menuObjects) {
        // Surveys add nothing to the module menu.
        return menuObjects;
    }

    /**
     * No menu item does anything special on a survey.
     */
    @Override
    protected void configureIndividualItemClick(BelveDexMenuObject belveDexMenuObject) {
    }
}
