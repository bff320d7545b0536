/*
 * Builds the multipart POST that sends one georeport's or one survey's answers to the server. Both
 * public builders pass their answer list and photo list to one private builder, and the only
 * difference between them is the kind word placed in the URL. The answers become a single JSON
 * text part, written by a shared Gson that leaves out every byte[] field, while each photo's bytes
 * go as a file part of their own. Nothing is sent here: the returned request does nothing until
 * the caller adds it to a queue.
 */
package com.belvedex.beepapi.facade;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.belvedex.beepapi.representations.GeoReportAnswersPostRepresentation;
import com.belvedex.beepapi.representations.GeoReportImageRepresentation;
import com.belvedex.beepapi.representations.SurveyAnswerRepresentation;
import com.belvedex.beepapi.representations.SurveyImageRepresentation;
import com.belvedex.beeputil.network.volley.VolleyMultipartRequest;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import javax.inject.Inject;

/**
 * Builds the Beep API requests of a hotel module. The caller adds them to its request queue.
 */
public class HotelModuleFacade {
    /**
     * The Beep API server's base URL: this machine, where the stand-in server of stubs/server
     * listens.
     */
    public static final String BASE_URL = "http://localhost:8765/api/";

    /**
     * The answers go as JSON; their photos' bytes go as file parts, not inside the JSON.
     */
    private static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        // The match is on the field's declared type, so any byte[] field anywhere in the answer
        // graph is dropped, not only a photo's content; an answer's photo entries still carry
        // name, fileName and type in the JSON.
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getDeclaredClass() == byte[].class;
        }

        // No class is left out as a whole; only the byte[] rule applies.
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * The facade holds no state, so one injected instance can build any number of requests.
     */
    @Inject
    public HotelModuleFacade() {
    }

    public VolleyMultipartRequest createGeoReportAnswers(Context context,
                                                         Response.Listener<NetworkResponse> listener,
                                                         Response.ErrorListener errorListener,
                                                         String hotelId, String moduleId,
                                                         GeoReportAnswersPostRepresentation answers) {
        // The file parts come from the post object's own image list, not from the image lists
        // inside each answer.
        return createAnswers("georeport", listener, errorListener, hotelId, moduleId, answers.getAnswers(), answers.getImages());
    }

    public VolleyMultipartRequest createSurveyAnswers(Context context,
                                                      Response.Listener<NetworkResponse> listener,
                                                      Response.ErrorListener errorListener,
                                                      String hotelId, String moduleId,
                                                      List<SurveyAnswerRepresentation> answers,
                                                      List<SurveyImageRepresentation> images) {
        return createAnswers("survey", listener, errorListener, hotelId, moduleId, answers, images);
    }

    /**
     * POSTs to hotels/{hotel}/modules/{module}/{kind}/answers a part "answers" with the answers as
     * JSON and one file part per photo.
     */
    private VolleyMultipartRequest createAnswers(String kind,
                                                 Response.Listener<NetworkResponse> listener,
                                                 Response.ErrorListener errorListener,
                                                 String hotelId, String moduleId,
                                                 List<?> answers,
                                                 List<? extends GeoReportImageRepresentation> images) {
        // For example, hotelId "h1", moduleId "m2" and kind "survey" give BASE_URL followed by
        // "hotels/h1/modules/m2/survey/answers".
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                BASE_URL + "hotels/" + hotelId + "/modules/" + moduleId + "/" + kind + "/answers",
                listener, errorListener);
        // The JSON is produced here, when the request is built, so changing the answers list after
        // this call does not change what is posted.
        request.addParam("answers", GSON.toJson(answers));
        // images must not be null; an empty list sends only the answers part. Each photo's name
        // becomes its part name, so two photos for one question share a part name.
        for (GeoReportImageRepresentation image : images) {
            request.addFile(image.getName(), image.getFileName(), image.getType(), image.getContent());
        }
        return request;
    }
}
