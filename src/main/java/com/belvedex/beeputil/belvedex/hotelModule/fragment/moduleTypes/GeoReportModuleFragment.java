/*
 * Runs a multi-page geo-report form inside a module screen, where each page is one question
 * fragment and the answers are uploaded together at the end. onViewCreated prepares one answer
 * slot per field, or restores answers, location and upload state from the bundle, then asks for
 * fine location permission. Once it is granted, initSetup starts location updates and builds the
 * ViewPager. The question pages call commitAnswer, nextQuestion and prevQuestion on this fragment.
 * nextQuestion on the last page locks the screen and posts every answer and image as one multipart
 * request through the shared Volley queue, and its success and error callbacks undo that lock.
 * pendingSent and isEnabled are the shared flags that hold the form still during an upload.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvedex.beepapi.enums.GeoreportFieldType;
import com.belvedex.beepapi.facade.HotelModuleFacade;
import com.belvedex.beepapi.representations.GeoReportAnswerRepresentation;
import com.belvedex.beepapi.representations.GeoReportAnswersPostRepresentation;
import com.belvedex.beepapi.representations.GeoReportFieldRepresentation;
import com.belvedex.beepapi.representations.GeoReportImageRepresentation;
import com.belvedex.beepapi.representations.GuestRepresentation;
import com.belvedex.beepapi.representations.HotelLocationRepresentation;
import com.belvedex.beeputil.belvedex.hotelModule.adapter.GeoReportFieldsPagerAdapter;
import com.belvedex.beeputil.belvedex.hotelModule.fragment.ModuleFragment;
import com.belvedex.beeputil.belvedex.hotelModule.util.BelveDexMenuObject;
import com.belvedex.beeputil.gps.GPSService;
import com.belvedex.beeputil.network.volley.VolleyMultipartRequest;
import com.belvedex.beeputil.security.UserHelper;
import com.google.android.gms.location.DetectedActivity;
import com.yalantis.contextmenu.lib.MenuObject;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationBasedOnActivityProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mx.hondamiramontes.BeepApplication;
import mx.hondamiramontes.R;
import mx.hondamiramontes.VolleySingleton;
import mx.hondamiramontes.login.activity.SocialNetworksActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GeoReportModuleFragment extends ModuleFragment {

    /**
     * Starting fix from the GPS service, or the 0,0 fallback; it is saved and restored across
     * recreation so initSetup can reuse it.
     */
    private Location currentLocation;
    public static final String CURRENT_LOCATION = "CURRENT_LOCATION";
    private static final String ANSWERS = "ANSWERS";
    private static final String PENDING_SENT = "PENDING_SENT";
    private static final String PROGRESS_VISIBILITY = "PROGRESS_VISIBILITY";

    private final String TAG = "GeoReportMFragment";
    private ProgressBar commonProgressBar;
    /**
     * True from the moment nextQuestion starts until it moves a page or a network callback
     * arrives, so repeated taps cannot queue a second upload.
     */
    private boolean pendingSent;
    View mContentView;
    /**
     * One slot per form field, in field order, filled by commitAnswer; slot i belongs to the page
     * built with index i in getFragments.
     */
    private ArrayList<GeoReportAnswerRepresentation> answers;
    boolean isDataValid = true;
    boolean isValidLocation = true;
    boolean isEnabled = true;
    ArrayList<String> cords = new ArrayList<>();

    @Inject
    HotelModuleFacade hotelModuleFacade;
    private RequestQueue requestQueue;
    private ViewPager pager;
    private GeoReportFieldsPagerAdapter pageAdapter;
    /**
     * Running page index used by getFragments; after it runs it equals the number of fields.
     */
    int counter;
    private GPSService gpsService;

    /**
     * Most recent position from the SmartLocation listener; commitAnswer copies it into each
     * answer.
     */
    public HotelLocationRepresentation locationUser;
    public GuestRepresentation currentUser;
    ActionBar mActionBar;
    @Inject
    UserHelper userHelper;

    public GeoReportModuleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BeepApplication) getActivity().getApplication()).getComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_module_survey, container, false);

        // Touches that reach the root view are consumed while isEnabled is true, and are let
        // through once nextQuestion clears it for the upload.
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isEnabled;
            }
        });
        gpsService = new GPSService(getActivity());
        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        mActionBar = actionBarActivity.getSupportActionBar();
        return mContentView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideKeyboardForFocusedView(getActivity());
        commonProgressBar = view.findViewById(R.id.common_progress_bar);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commonProgressBar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        commonProgressBar.setLayoutParams(layoutParams);

        // A fresh start builds empty answer slots. A restore takes location, answers and the
        // pending flag from the bundle. Both then ask for location permission and build the pages.
        if (savedInstanceState == null) {
            answers = new ArrayList<>();
            // For example, a report with 4 fields starts as [null, null, null, null], so
            // commitAnswer can set any index in any order.
            for (int i = 0; i < module.getGeoreport().getFields().size(); i++) {
                answers.add(null);
            }
            pendingSent = false;
        } else {
            currentLocation = savedInstanceState.getParcelable(CURRENT_LOCATION);
            answers = (ArrayList<GeoReportAnswerRepresentation>) savedInstanceState.getSerializable(ANSWERS);
            pendingSent = savedInstanceState.getBoolean(PENDING_SENT);
            // A missing key reads as INVISIBLE; the bar is reset to GONE and shown again only if
            // an upload spinner was visible when the state was saved.
            int progressVisibility = savedInstanceState.getInt(PROGRESS_VISIBILITY, View.INVISIBLE);
            commonProgressBar.setVisibility(View.GONE);
            if (progressVisibility == View.VISIBLE)
                commonProgressBar.setVisibility(View.VISIBLE);
        }
        // The PermissionsDispatcher helper calls initSetup when ACCESS_FINE_LOCATION is already
        // granted. Otherwise it goes through the rationale, denied or never-ask handlers below.
        GeoReportModuleFragmentPermissionsDispatcher.initSetupWithCheck(this);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(CURRENT_LOCATION, currentLocation);
        outState.putSerializable(ANSWERS, answers);
        outState.putBoolean(PENDING_SENT, pendingSent);
        // commonProgressBar is only assigned in onViewCreated, so a save before the view exists
        // skips the visibility entry.
        if (commonProgressBar != null)
            outState.putInt(PROGRESS_VISIBILITY, commonProgressBar.getVisibility());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Ends the continuous updates that initSetup started, so the GPS stops with the screen.
        SmartLocation.with(getActivity()).location().stop();
        super.onDestroyView();
    }

    @OnShowRationale(value = android.Manifest.permission.ACCESS_FINE_LOCATION)
    void showRationaleForGps(PermissionRequest request) {
        showRationaleDialog(R.string.permission_gps_rationale, request);
    }

    @OnPermissionDenied(value = android.Manifest.permission.ACCESS_FINE_LOCATION)
    void onGpsDenied() {
        Toast.makeText(getActivity(), R.string.permission_gps_denied, Toast.LENGTH_LONG).show();
        // Without the permission the host activity is closed, so the form is never built.
        getActivity().finish();
    }

    @OnNeverAskAgain(value = android.Manifest.permission.ACCESS_FINE_LOCATION)
    void onGpsNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_gps_never_askagain, Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to the dispatcher, which then runs initSetup or one of the
        // denied handlers.
        GeoReportModuleFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The dialog cannot be dismissed, so the user must choose: proceed asks the system for the
     * permission again, and cancel leads to onGpsDenied.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                request.cancel();
            }
        }).setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    @Override
    protected void setup() {
    }

    /**
     * Runs only with fine location granted. It settles the starting location, starts continuous
     * updates, builds one pager page per field and flags a 0,0 start as invalid. A guest who is
     * not logged in is sent to the login screen instead and this screen is closed.
     */
    @SuppressWarnings({
            "MissingPermission"
    })
    @NeedsPermission(value = {android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void initSetup() {
        // A restored location is kept.
        if (currentLocation == null)
            currentLocation = gpsService.getLocation();
        // If GPSService also gives nothing, latitude and longitude are set to 0, which the check
        // near the end of this method treats as no fix.
        if (currentLocation == null) {
            currentLocation = new Location("");
            currentLocation.setLatitude(0);
            currentLocation.setLongitude(0);
        }
        if (userHelper.isLoggedIn()) {
            // Each update replaces locationUser, storing the array in longitude, latitude order,
            // so answers committed later carry the latest known position.
            SmartLocation.with(getActivity())
                    .location(new LocationBasedOnActivityProvider(new LocationBasedOnActivityProvider.LocationBasedOnActivityListener() {
                        @Override
                        public LocationParams locationParamsForActivity(DetectedActivity detectedActivity) {
                            return null;
                        }
                    }))
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            locationUser = new HotelLocationRepresentation(new Double[]{location.getLongitude(), location.getLatitude()});
                        }
                    });

            // Kept in a field so the upload in nextQuestion adds to the same application-wide
            // queue.
            requestQueue = VolleySingleton.getInstance().getRequestQueue();

            List<Fragment> fragments = getFragments();
            pager = getView().findViewById(R.id.viewpager);

            pageAdapter = new GeoReportFieldsPagerAdapter(getChildFragmentManager(), fragments);
            pager.setAdapter(pageAdapter);
            // With the limit equal to the page count, every question fragment stays alive and
            // keeps its state while the user moves back and forth.
            pager.setOffscreenPageLimit(fragments.size());
            // Swiping is disabled; pages change only through nextQuestion/prevQuestion
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            currentUser = userHelper.getCurrentUser();

            // An exact 0,0 means the fallback above was used, because neither the restored state
            // nor the GPS service supplied a location.
            if ((currentLocation.getLongitude() == 0 && currentLocation.getLatitude() == 0)) {
                isDataValid = false;
                isValidLocation = false;
            }
        } else {
            // Without a logged-in user the pages are not built; the login screen is opened and
            // this activity is closed.
            Toast.makeText(getActivity(), getString(R.string.error_login_required_survey), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), SocialNetworksActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Moves forward one page, or on the last page submits the whole report. For example, with 3
     * pages at index 1, 1 + 1 < 3 so the pager moves to index 2. At index 2, 3 < 3 fails, so the
     * upload starts and pendingSent stays true until a callback resets it.
     */
    public void nextQuestion() {

        if (!pendingSent) {
            pendingSent = true;
            hideKeyboardForFocusedView(getActivity());

            int currentItemPosition = pager.getCurrentItem();
            int totalPages = pageAdapter.getCount();
            if (currentItemPosition + 1 < totalPages) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                pendingSent = false;
            } else {
                // Disables and hides the form and the action bar for the upload; the error
                // listener restores the same views.
                commonProgressBar.setClickable(false);
                mContentView.setClickable(false);
                mContentView.setEnabled(false);
                pager.setEnabled(false);
                pager.getRootView().setClickable(false);
                pager.getRootView().setEnabled(false);
                pager.setAlpha(0.f);
                mActionBar.hide();
                // anim progress
                commonProgressBar.setVisibility(View.VISIBLE);
                // Tints the spinner with the hotel's colour.
                commonProgressBar.getIndeterminateDrawable().setColorFilter(module.getHotel().getPlaceColor(), PorterDuff.Mode.MULTIPLY);
                isEnabled = false;
                // Collects the images of every answer into one flat list, which is sent next to
                // the answers in the post body.
                List<GeoReportImageRepresentation> images = new ArrayList<>();
                for (GeoReportAnswerRepresentation answerRepresentation : answers) {
                    if (answerRepresentation.getImages() != null) {
                        for (GeoReportImageRepresentation image : answerRepresentation.getImages()) {
                            images.add(image);
                        }
                    }
                }
                // The facade builds the multipart request from the activity, the two listeners,
                // the hotel id, the module id and the answers with their images. It only runs
                // after it is added to the queue below.
                VolleyMultipartRequest geoReportAnswersRequest = hotelModuleFacade.createGeoReportAnswers(
                        getActivity(),
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                commonProgressBar.setVisibility(View.GONE);
                                pendingSent = false;
                                // The response may arrive after the fragment has left its
                                // activity, so the toast and navigation happen only while it is
                                // still attached.
                                if (getActivity() != null) {
                                    String message;
                                    // The report's own final message wins, and the generic
                                    // thank-you text is the fallback.
                                    if (module.getGeoreport().getFinalMessage() != null)
                                        message = module.getGeoreport().getFinalMessage();
                                    else
                                        message = getString(R.string.message_thank_you_survey);

                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    mActionBar.show();
                                    getActivity().onBackPressed();
                                    getActivity().finish();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, error.getMessage(), error);
                                // Clears the upload lock and makes the form usable again, so the
                                // user can tap next on the last page to retry with the same
                                // answers.
                                pendingSent = false;
                                commonProgressBar.setVisibility(View.GONE);

                                mContentView.setClickable(true);
                                mContentView.setEnabled(true);
                                pager.setEnabled(true);
                                pager.getRootView().setClickable(true);
                                pager.getRootView().setEnabled(true);
                                pager.setAlpha(1.f);
                                isEnabled = true;

                                mActionBar.show();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        module.getHotel().get_id(),
                        module.get_id(),
                        new GeoReportAnswersPostRepresentation(answers, images)
                );
                requestQueue.add(geoReportAnswersRequest);
            }
        }
    }

    /**
     * Does nothing while an upload is running (isEnabled false), and never moves before the first
     * page.
     */
    public void prevQuestion() {
        hideKeyboardForFocusedView(getActivity());
        if (isEnabled)
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
    }

    /**
     * Stamps the answer with the latest listener position, which is still null before the first
     * update, and stores it in its slot. questionNumber must be from 0 to field count - 1, or
     * ArrayList.set throws.
     */
    public void commitAnswer(int questionNumber, GeoReportAnswerRepresentation geoReportAnswerRepresentation) {
        geoReportAnswerRepresentation.setLocation(locationUser);
        answers.set(questionNumber, geoReportAnswerRepresentation);
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus, because the window
     * token comes from that view.
     */
    public static void hideKeyboardForFocusedView(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Maps each field type to its question fragment, and any type without its own case gets the
     * open-question page. Each page receives its index and the total, which is how it reports back
     * through commitAnswer.
     */
    private List<Fragment> getFragments() {

        List<GeoReportFieldRepresentation> questions = module.getGeoreport().getFields();
        int total = module.getGeoreport().getFields().size();
        List<Fragment> fList = new ArrayList<>();
        counter = 0;
        for (GeoReportFieldRepresentation field : questions) {
            GeoreportFieldType fieldType = GeoreportFieldType.getTypeFromInt(field.getFieldType());
            switch (fieldType) {
                case MULTIPLE_SELECTION_ONE_ANSWER:
                    fList.add(GeoReportOneAnswerQuestionFragment.newInstance(field, module, counter, total));
                    break;
                case MULTIPLE_SELECTION_MULTIPLE_ANSWERS:
                    fList.add(GeoReportMultipleAnswerQuestionFragment.newInstance(field, module, counter, total));
                    break;
                case PHOTOREPORT:
                    fList.add(GeoReportPhotoReportFragment.newInstance(field, module, counter, total));
                    break;
                case DATE:
                    fList.add(GeoReportDateQuestionFragment.newInstance(field, module, counter, total));
                    break;
                default:
                    fList.add(GeoReportOpenQuestionFragment.newInstance(field, module, counter, total));
                    break;
            }
            counter++;
        }

        return fList;
    }

    /**
     * This module adds no options of its own to the context menu and ignores item clicks.
     */
    @Override
    protected ArrayList<MenuObject> configureIndividualModuleOptions(ArrayList<MenuObject> menuObjects) {
        return menuObjects;
    }

    @Override
    protected void configureIndividualItemClick(BelveDexMenuObject belveDexMenuObject) {
    }


}
