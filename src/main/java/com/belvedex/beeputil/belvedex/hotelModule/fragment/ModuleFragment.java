/*
 * Base for a module screen. onCreate reads the module from the arguments, then onViewCreated calls
 * the subclass's setup, so setup can use both the module and getView(). Subclasses also supply
 * hooks for the menu.
 */
package com.belvedex.beeputil.belvedex.hotelModule.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belvedex.beepapi.representations.HotelModuleRepresentationWithPlace;
import com.belvedex.beeputil.belvedex.hotelModule.util.BelveDexMenuObject;
import com.yalantis.contextmenu.lib.MenuObject;

import java.util.ArrayList;

/**
 * A module's screen. The module comes in the arguments under MODULE; setup() runs once the view
 * exists.
 */
public abstract class ModuleFragment extends Fragment {
    public static final String MODULE = "MODULE";

    protected HotelModuleRepresentationWithPlace module;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set and must hold a module under MODULE; a fragment created
        // without arguments fails here.
        module = (HotelModuleRepresentationWithPlace) getArguments().getSerializable(MODULE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup runs only after the view exists, which is why subclasses can look up views through
        // getView() inside it.
        setup();
    }

    protected abstract void setup();

    /**
     * The survey screen returns the list unchanged, adding no entries of its own.
     */
    protected abstract ArrayList<MenuObject> configureIndividualModuleOptions(ArrayList<MenuObject> menuObjects);

    protected abstract void configureIndividualItemClick(BelveDexMenuObject belveDexMenuObject);
}
