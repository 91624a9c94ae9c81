/*
 * Error codes, each paired with a readable description. Callers can look a code up by its exact
 * description or by its constant name.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum EErrorCodes {
    EUNK("Unknown error in processing"),
    EPAR("Unable to read message i.e message is malformed or cannot be parsed"),
    ERNF("Resource not found"),
    ERAE("Resource already exists"),
    EPRC("Error in fields processing"),
    EHDR("Error in Header"),
    EGEN("Error in general request"),
    EMSG("Messaging error"),
    ESIG("Signature Exception"),
    ENAE("Nested API call exception encountered"),
    ENF("Error - missing or not found data"),
    EBPE("Batch exception encountered"),

    /**
     * These descriptions concern individual fields: validation, ranges, length, format, mandatory
     * values and duplicates.
     */
    FIVF("Error in fields processing - method arguments not valid"),
    FIVB("Error in fields processing - binding exception"),
    FIVC("Error in fields processing - constraints violated"),
    FIVR("Invalid range"),
    FMXL("Exceed maximum length"),
    FUXV("Unexpected value"),
    FFMT("Invalid format"),
    FMAN("Mandatory field"),
    FDUP("Duplicate entries"),

    JPE("Error - unable to convert data to JSON format"),
    JORFE("Error in retrieving data - unable to retrieve parent data"),
    NRFE("No Record Found Exception"),
    INTE("Error - Interface Exception encountered"),
    INTCE("Error - Interface Configuration Exception encountered"),
    ECPG("Error - unable to decrypt cipher or retrieve keystore"),
    VE("Validation error"),
    WARN("Warning error"),
    APIE("API Exception"),
    FUE("File Upload Exception");

    private String desc;

    EErrorCodes(String desc) {
        this.desc = desc;
    }

    public String getDesc() { return desc; }

    /**
     * Matches the description exactly and is case-sensitive. Because v.desc is never null, a null
     * argument just finds nothing and returns null.
     */
    public static EErrorCodes findByDesc(String desc) {
        for (EErrorCodes v : values()) {
            if (v.desc.equals( desc )) {
                return v;
            }
        }
        return null;
    }

    /**
     * Works like valueOf, but returns null instead of throwing IllegalArgumentException on an
     * unknown or null name.
     */
    public static EErrorCodes findByName(String name) {
        for (EErrorCodes v : values()) {
            if (v.name().equals( name )) {
                return v;
            }
        }
        return null;
    }
}
