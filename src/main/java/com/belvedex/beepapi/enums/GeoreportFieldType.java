package com.belvedex.beepapi.enums;

/**
 * The kinds of georeport field (and survey question), by the number the server sends.
 */
public enum GeoreportFieldType {
    OPEN_QUESTION(0),
    MULTIPLE_SELECTION_ONE_ANSWER(1),
    MULTIPLE_SELECTION_MULTIPLE_ANSWERS(2),
    PHOTOREPORT(3),
    DATE(4);

    private final int value;

    GeoreportFieldType(int value) {
        this.value = value;
    }

    /**
     * Never null: a number that names no type is an open question.
     */
    public static GeoreportFieldType getTypeFromInt(int value) {
        for (GeoreportFieldType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OPEN_QUESTION;
    }
}
