package com.belvedex.beepapi.representations;

import java.io.Serializable;

/**
 * The signed-in guest, as the sign-in stores it.
 */
public class GuestRepresentation implements Serializable {
    private String _id;
    private String name;
}
