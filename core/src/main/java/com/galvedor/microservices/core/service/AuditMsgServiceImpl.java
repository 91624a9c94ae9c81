/*
 * Implements the audit service by handing each call straight to an AuditMsgRepository, which is
 * injected once through the setter and must be set before any method runs.
 */
package com.galvedor.microservices.core.service;

import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.core.repository.AuditMsgRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "auditMsgService")
public class AuditMsgServiceImpl implements AuditMsgService {

	private AuditMsgRepository auditMsgRepository;

	public AuditMsgRepository getAuditMsgRepository() {
		return auditMsgRepository;
	}

	@Autowired
	public void setAuditMsgRepository(AuditMsgRepository auditMsgRepository) {
		this.auditMsgRepository = auditMsgRepository;
	}

	@Override
	public AuditMsg createAuditMsg(AuditMsg auditMsg) {
		// save returns the stored entity, which need not be the same instance as the argument, so
		// callers should use the result.
		return auditMsgRepository.save(auditMsg);
	}

	@Override
	public AuditMsg retrieveAuditMsgById(Long id) {
		Optional<AuditMsg> auditMsg = auditMsgRepository.findById(id);
		// A missing id gives null rather than an exception, so callers must check for null.
		return auditMsg.orElse(null);
	}

	@Override
	public List<AuditMsg> retrieveAllAuditMsg() {
		return auditMsgRepository.findAll();
	}
	
	@Override
	public int updateResponseMessageById(String responseMsg, Long id) {
		// This is a modifying query, so it needs a running transaction; the result is the number
		// of rows changed.
		return auditMsgRepository.updateResponseMessageById(responseMsg, id);
	}

}
