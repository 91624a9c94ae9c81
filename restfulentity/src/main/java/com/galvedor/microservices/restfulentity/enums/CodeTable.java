/*
 * Maps short codes to code-table names.
 */
package com.galvedor.microservices.restfulentity.enums;

public enum CodeTable {
    PRDT("TB_CODE_PRODUCT"),
    ORDR("TB_CODE_ORDER"),
    ORDRLI("TB_CODE_ORDER_LINE_ITEMS"),
    INVT("TB_CODE_INVENTORY");

    private String codeTable;

    CodeTable(String codeTable) {
        this.codeTable = codeTable;
    }

    public String getCodeTable() {
        return codeTable;
    }

    /**
     * Searches values in order, ignoring case, so "tb_code_order" gives ORDR. A null or unknown
     * name returns null.
     */
    public static CodeTable getEnumByTable(String codeTable) {
        for(CodeTable codeTableEnum : values()) {
            if(codeTableEnum.getCodeTable().equalsIgnoreCase(codeTable)) {
                return codeTableEnum;
            }
        }
        return null;
    }
}
