package com.belvedex.beeputil.ui.image;

import com.belvedex.beepapi.facade.HotelModuleFacade;

public class ImageUtil {

    /**
     * The URL on the Beep API server of an option's image, from its name.
     */
    public static String buildImagesSurvey(String image) {
        return HotelModuleFacade.BASE_URL + "images/" + image;
    }
}
