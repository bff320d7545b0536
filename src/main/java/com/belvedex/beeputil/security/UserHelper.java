package com.belvedex.beeputil.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvedex.beepapi.representations.GuestRepresentation;
import com.google.gson.Gson;

import javax.inject.Inject;

/**
 * The signed-in guest, as the sign-in stores it: the guest's JSON under CURRENT_USER in the
 * PREFERENCES shared preferences.
 */
public class UserHelper {
    public static final String PREFERENCES = "beep_user";
    public static final String CURRENT_USER = "CURRENT_USER";
    private final SharedPreferences preferences;

    @Inject
    public UserHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences.getString(CURRENT_USER, null) != null;
    }

    public GuestRepresentation getCurrentUser() {
        return new Gson().fromJson(preferences.getString(CURRENT_USER, null), GuestRepresentation.class);
    }
}
