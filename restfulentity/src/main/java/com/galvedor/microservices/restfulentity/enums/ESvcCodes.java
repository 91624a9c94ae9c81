/*
 * Service codes, each mapped to a service name, using the same codes as EErrorTypes.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum ESvcCodes {
    INVT("InventoryService"),
    PRDT("ProductService"),
    ORDR("OrderService"),
    NOTI("NotificationService");

    private String desc;

    ESvcCodes(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
