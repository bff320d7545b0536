package com.belvedex.beeputil.belvedex.hotelModule.util;

import com.yalantis.contextmenu.lib.MenuObject;

/**
 * An entry of a module's context menu.
 */
public class BelveDexMenuObject extends MenuObject {
}
