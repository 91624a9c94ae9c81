/*
 * Names the business area an error belongs to, each with a display label.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum EErrorTypes {
    INVT("Inventory"),
    PRDT("Product"),
    ORDR("Order"),
    NOTI("Notification");

    private String desc;

    EErrorTypes(String desc) {
        this.desc = desc;
    }

    public String getDesc() { return desc; }
}
