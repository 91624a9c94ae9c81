/*
 * Contract for creating, listing, fetching by id and updating the response message of audit
 * message records.
 */
package com.galvedor.microservices.core.service;

import com.galvedor.microservices.core.model.AuditMsg;

import java.util.List;

public interface AuditMsgService {
	
	AuditMsg createAuditMsg(AuditMsg auditMsg);

	List<AuditMsg> retrieveAllAuditMsg();

	AuditMsg retrieveAuditMsgById(Long id);
	
	int updateResponseMessageById(String responseMsg, Long id);

}
