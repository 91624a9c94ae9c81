/*
 * Kinds of REST operation; each description equals the constant's own name.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum ERestAction {
    VALIDATE("VALIDATE"),
    SAVE("SAVE"),
    UPDATE("UPDATE"),
    DELETE("DELETE"),
    RETRIEVE("RETRIEVE");

    private String desc;

    ERestAction(String desc) {
        this.desc = desc;
    }

    public String getDesc() { return desc; }
}
