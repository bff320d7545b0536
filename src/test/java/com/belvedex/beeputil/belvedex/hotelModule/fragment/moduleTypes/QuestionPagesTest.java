/*
 * Checks what each question page of a geo-report module gives as its answer, read the way Gson
 * serializes it. The module holds four fields, one for each page from 0 to 3. The tests open them
 * as open-text, one-answer, multiple-answer and date pages, and both list pages share OPTIONS.
 * Each test sets the page's widgets directly and then reads getAnswer, without changing pages or
 * posting.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes.ModuleScreens.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import mx.hondamiramontes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionPagesTest {
    /**
     * Gson reads the single quotes leniently. The entries cover display 0, display 1 with an image
     * and its text, display 1 without an image, and a null entry.
     */
    static final String OPTIONS = "[{'option':'Pool','display':0},{'option':'Spa','display':1,'imageText':'Spa area','image':'spa.png'},"
            + "{'option':'Gym','display':1},null]";
    private GeoReportModuleFragment screen;

    @Before
    public void openModule() {
        logIn();
        grant(ACCESS_FINE_LOCATION);
        screen = screen(open(georeport("null", field("f0", 0, null), field("f1", 1, OPTIONS),
                field("f2", 2, OPTIONS), field("f3", 4, null))).get());
    }

    /**
     * Serializes the page's answer, checks that it names the page's field, and returns only the
     * answer array as JSON text, such as ["Pool","Gym"].
     */
    private static String answer(FieldsAbstractFragment page) {
        JsonObject answer = new Gson().toJsonTree(page.getAnswer()).getAsJsonObject();
        assertEquals(page.field.get_id(), answer.get("field").getAsString());
        return answer.get("answer").toString();
    }

    /**
     * Clicks the given rows in order, each with a row view freshly built by the adapter; with no
     * rows it only looks up the list.
     */
    private static ListView tap(FieldsAbstractFragment page, int listId, int... rows) {
        ListView list = page.getView().findViewById(listId);
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        return list;
    }

    /**
     * A freshly built row, so it reflects the adapter's current state, selection included.
     */
    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void openAnswerIsTheTextAsTypedAndBlankIsEmpty() {
        GeoReportOpenQuestionFragment page = page(screen, 0);
        EditText box = page.getView().findViewById(R.id.answerOpen);
        box.setText("  Late check-out ");
        // The text is kept as typed, spaces included; a blank box gives an empty array, not one
        // blank answer.
        assertEquals("[\"  Late check-out \"]", answer(page));
        box.setText("   ");
        assertEquals("[]", answer(page));
    }

    @Test
    public void oneAnswerKeepsOnlyTheLastTappedRowAndShowsOptionsByTheirDisplay() {
        GeoReportOneAnswerQuestionFragment page = page(screen, 1);
        assertEquals("[]", answer(page));
        ListView list = tap(page, R.id.survey_listone);
        String[] shown = {"Pool", "Spa area", "Gym", ""};
        int[] imageVisibility = {View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], ((TextView) row(list, i, R.id.option_text)).getText().toString());
            assertEquals(imageVisibility[i], row(list, i, R.id.option_image).getVisibility());
        }
        // Tapping Pool and then Spa leaves only Spa, and the answer is its shown text, Spa area,
        // not its option value.
        tap(page, R.id.survey_listone, 0, 1);
        assertEquals("[\"Spa area\"]", answer(page));
        // Only the selected row is drawn blue; the other rows are transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
    }

    @Test
    public void multipleAnswersToggleAndFollowTheOptionOrder() {
        GeoReportMultipleAnswerQuestionFragment page = page(screen, 2);
        // Taps Gym, Pool, Spa and Spa again: the second tap takes Spa off, and Pool comes before
        // Gym, in option order rather than tap order.
        tap(page, R.id.survey_list, 2, 0, 1, 1);
        assertEquals("[\"Pool\",\"Gym\"]", answer(page));
    }

    @Test
    public void dateAnswerIsThePickedDate() {
        GeoReportDateQuestionFragment page = page(screen, 3);
        ((DatePicker) page.getView().findViewById(R.id.answerDate)).updateDate(2026, 11, 24);
        assertEquals("[\"2026-12-24\"]", answer(page));
    }
}
