/*
 * Wraps a coordinate pair for an answer's location and keeps the caller's array itself, not a
 * copy.
 */
package com.belvedex.beepapi.representations;

import java.io.Serializable;

/**
 * A point as longitude, then latitude.
 */
public class HotelLocationRepresentation implements Serializable {
    private final Double[] coordinates;

    public HotelLocationRepresentation(Double[] coordinates) {
        this.coordinates = coordinates;
    }
}
