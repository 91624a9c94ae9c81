/*
 * Holds the REST path pieces and builds full endpoint paths by joining them, in the form /api,
 * then a resource segment, then an action segment. Every field is a static final String made only
 * from literals and other such constants, so each is a compile-time constant and can be used where
 * Java requires one, such as annotation attributes.
 */
package com.galvedor.microservices.restfulentity.constants;

public class RestUrlConstants {
    private RestUrlConstants(){
        // constants holder, not meant to be instantiated
    }

    public static final String BASE_SYSTEM_NAME = "";

    /**
     * Root prefix that every composed endpoint inherits through BASEURL.
     */
    public static final String API_CONTROLLER = "/api";
    /**
     * Action segments go after a resource path. Each begins with a slash, so plain concatenation
     * gives well-formed paths.
     */
    public static final String SAVE = "/save";
    public static final String CREATE = "/create";
    public static final String SEND = "/send";
    public static final String UPDATE = "/update";
    public static final String UPDATE_LIST = "/updateList";
    public static final String DELETE = "/delete";
    public static final String RETRIEVE = "/retrieve";
    public static final String RETRIEVE_ALL = "/retrieveAll";
    public static final String VALIDATE = "/validate";

    /**
     * Resource segments sit between the /api prefix and an action segment.
     */
    public static final String PRODUCT = "/product";
    public static final String ORDER = "/order";
    public static final String INVENTORY = "/inventory";
    public static final String NOTIFICATION = "/notification";
    public static final String IS_IN_STOCK = "/isInStock";


    // **************************************************************************
    //  ENDPOINTS FOR API
    // **************************************************************************
    public static final String BASEURL = API_CONTROLLER;

    //    PRODUCT
    public static final String PRDT_URL = BASEURL + PRODUCT;
    /**
     * Example: "/api" + "/product" + "/create" gives "/api/product/create". The other product
     * paths follow the same pattern.
     */
    public static final String PRDT_CREATE_URL = PRDT_URL + CREATE;
    public static final String PRDT_UPDATE_URL = PRDT_URL + UPDATE;
    public static final String PRDT_UPDATE_LIST_URL = PRDT_URL + UPDATE_LIST;
    public static final String PRDT_DELETE_URL = PRDT_URL + DELETE;
    public static final String PRDT_RETRIEVE_URL = PRDT_URL + RETRIEVE;
    public static final String PRDT_RETRIEVE_ALL_URL = PRDT_URL + RETRIEVE_ALL;

    //    ORDER
    public static final String ORDR_URL = BASEURL + ORDER;
    /**
     * Order paths offer only create, retrieve and retrieveAll. Example: ORDR_RETRIEVE_ALL_URL is
     * "/api/order/retrieveAll".
     */
    public static final String ORDR_CREATE_URL = ORDR_URL + CREATE;
    public static final String ORDR_RETRIEVE_URL = ORDR_URL + RETRIEVE;
    public static final String ORDR_RETRIEVE_ALL_URL = ORDR_URL + RETRIEVE_ALL;

    //    INVENTORY
    public static final String INVT_URL = BASEURL + INVENTORY;
    /**
     * Inventory is the only resource given the isInStock action, giving
     * "/api/inventory/isInStock".
     */
    public static final String INVT_IS_IN_STOCK_URL = INVT_URL + IS_IN_STOCK;
    public static final String INVT_CREATE_URL = INVT_URL + CREATE;
    public static final String INVT_UPDATE_URL = INVT_URL + UPDATE;
    public static final String INVT_UPDATE_LIST_URL = INVT_URL + UPDATE_LIST;
    public static final String INVT_DELETE_URL = INVT_URL + DELETE;
    public static final String INVT_RETRIEVE_URL = INVT_URL + RETRIEVE;
    public static final String INVT_RETRIEVE_ALL_URL = INVT_URL + RETRIEVE_ALL;

    //    NOTIFICATION
    public static final String NOTI_URL = BASEURL + NOTIFICATION;
    /**
     * Notification has a single endpoint, "/api/notification/send".
     */
    public static final String NOTI_SEND_URL = NOTI_URL + SEND;
}
