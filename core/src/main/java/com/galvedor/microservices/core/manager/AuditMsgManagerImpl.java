/*
 * Spring bean named auditMsgManager that passes each AuditMsgManager call straight to
 * AuditMsgService without adding logic, so results and exceptions come back unchanged.
 */
package com.galvedor.microservices.core.manager;

import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.core.service.AuditMsgService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("auditMsgManager")
public class AuditMsgManagerImpl implements AuditMsgManager {

	private AuditMsgService auditMsgService;

	/**
	 * @return the auditMsgService
	 */
	public AuditMsgService getAuditMsgService() {
		return auditMsgService;
	}

	/**
	 * @param auditMsgService the auditMsgService to set
	 */
	@Autowired
	public void setAuditMsgService(AuditMsgService auditMsgService) {
		this.auditMsgService = auditMsgService;
	}

	@Override
	public AuditMsg createAuditMsg(AuditMsg auditMsg) {
		return auditMsgService.createAuditMsg(auditMsg);
	}

	@Override
	public AuditMsg retrieveAuditMsgById(Long id) {
		return auditMsgService.retrieveAuditMsgById(id);
	}

	@Override
	public List<AuditMsg> retrieveAllAuditMsg() {
		return auditMsgService.retrieveAllAuditMsg();
	}

	@Override
	public int updateResponseMessageById(String responseMsg, Long id) {
		// The returned count comes from the service unchanged.
		return auditMsgService.updateResponseMessageById(responseMsg, id);
	}

}
