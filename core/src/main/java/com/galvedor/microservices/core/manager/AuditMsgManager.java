/*
 * Contract for storing, reading and updating audit message records, including replacing a response
 * message by ID.
 */
package com.galvedor.microservices.core.manager;

import com.galvedor.microservices.core.model.AuditMsg;

import java.util.List;

public interface AuditMsgManager {
	AuditMsg createAuditMsg(AuditMsg auditMsg);

	AuditMsg retrieveAuditMsgById(Long id);

	List<AuditMsg> retrieveAllAuditMsg();

	int updateResponseMessageById(String responseMsg, Long id);
}
