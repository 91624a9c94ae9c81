/*
 * Result indicators; RestUtil stores the constant name, Y or E, as the result.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum EReturnInd {
    Y("Success"),
    F("Fail"),
    E("Error");

    private String desc;

    EReturnInd(String desc) { this.desc = desc; }

    public String getDesc() {
        return desc;
    }
}
