-- TB_API_AUDIT, the table AuditMsg maps; headers and messages hold whole requests and responses.
CREATE TABLE IF NOT EXISTS TB_API_AUDIT (
    AUDIT_MSG_ID    BIGINT AUTO_INCREMENT PRIMARY KEY,
    OPERATION       VARCHAR(255),
    TRANS_ID        VARCHAR(255),
    URL             VARCHAR(2048),
    REQUEST_TYPE    VARCHAR(50),
    REQUEST_HEADERS CLOB,
    REQUEST_MSG     CLOB,
    RESPONSE_MSG    CLOB,
    CRT_DT          TIMESTAMP,
    MOD_DT          TIMESTAMP,
    CRT_BY          VARCHAR(255),
    MOD_BY          VARCHAR(255)
);
