package com.belvedex.beeputil.belvedex.hotelModule.fragment.moduleTypes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.belvedex.beepapi.facade.HotelModuleFacade;
import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.security.UserHelper;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import beepapi.BeepApiServer;
import mx.hondamiramontes.ModuleActivity;
import mx.hondamiramontes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens module screens the way the app does and drives them; modules are written as JSON with '
 * for ".
 */
final class ModuleScreens {

    static String field(String id, int type, String options) {
        return "{'_id':'" + id + "','field':'Question " + id + "','details':'Details','fieldType':" + type
                + ",'questionType':" + type + ",'question':'Question " + id + "'"
                + (options == null ? "" : ",'fieldOptions':" + options + ",'questionOptions':" + options) + "}";
    }

    static HotelModuleRepresentationWithPlace georeport(String finalMessage, String... fields) {
        return module("'georeport':{'finalMessage':" + finalMessage + ",'fields':[" + String.join(",", fields) + "]}");
    }

    static HotelModuleRepresentationWithPlace survey(String... questions) {
        return module("'survey':{'questions':[" + String.join(",", questions) + "]}");
    }

    private static HotelModuleRepresentationWithPlace module(String content) {
        String json = "{'_id':'m1','hotel':{'_id':'h1','placeColor':-16776961}," + content + "}";
        return new Gson().fromJson(json.replace('\'', '"'), HotelModuleRepresentationWithPlace.class);
    }

    static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(UserHelper.PREFERENCES, 0).edit()
                .putString(UserHelper.CURRENT_USER, "{\"_id\":\"g1\",\"name\":\"Ana\"}").commit();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static ActivityController<ModuleActivity> open(HotelModuleRepresentationWithPlace module) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class)
                .putExtra(ModuleActivity.MODULE, module);
        ActivityController<ModuleActivity> controller = Robolectric.buildActivity(ModuleActivity.class, intent).setup();
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ViewPager pager(Fragment screen) {
        return (ViewPager) screen.getView().findViewById(R.id.viewpager);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(Fragment screen, int position) {
        return (T) screen.getChildFragmentManager().getFragments().stream()
                .filter(page -> page.getArguments().getInt("QUESTION_NUMBER") == position).findFirst().get();
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Volley answers on its own threads, then on the main looper.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static HttpServer startServer(Path folder) throws IOException {
        return BeepApiServer.start(URI.create(HotelModuleFacade.BASE_URL).getPort(), folder);
    }

    static String stored(Path folder, String kind) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(kind + "/h1/m1/1/answers.json")));
    }
}
