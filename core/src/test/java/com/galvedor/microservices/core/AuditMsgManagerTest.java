/*
 * Exercises AuditMsgManager against the test context's datastore. Creating a row fills the
 * auditing fields, a lookup by an unknown id gives null, and the native response update returns
 * the number of rows it changed. createdBy takes the auditor from AuditorContext and falls back to
 * SYSTEM when none is set. The context is cleared after each test so that one test's auditor
 * cannot leak into the next.
 */
package com.galvedor.microservices.core;

import static org.assertj.core.api.Assertions.assertThat;

import com.galvedor.microservices.core.context.AuditorContext;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class AuditMsgManagerTest {

	@Autowired
	private AuditMsgManager auditMsgManager;

	@Autowired
	private PlatformTransactionManager transactionManager;

	@AfterEach
	void clearAuditor() {
		AuditorContext.clear();
	}

	@Test
	void createsRetrievesAndUpdatesAuditRows() {
		// A 5000-character request checks that the column stores long text without cutting it
		// short.
		AuditMsg created = auditMsgManager.createAuditMsg(AuditMsg.builder().transId("TID:core")
				.requestType("WEB").requestMsg("x".repeat(5000)).build());

		AuditMsg found = auditMsgManager.retrieveAuditMsgById(created.getId());
		assertThat(found.getRequestMsg()).hasSize(5000);
		assertThat(found.getCreatedBy()).isEqualTo("SYSTEM");
		assertThat(found.getModifiedBy()).isEqualTo("SYSTEM");
		assertThat(found.getCreationDate()).isNotNull();
		assertThat(found.getLastModifiedDate()).isNotNull();
		// An id that matches no row yields null rather than throwing.
		assertThat(auditMsgManager.retrieveAuditMsgById(-1L)).isNull();
		assertThat(auditMsgManager.retrieveAllAuditMsg()).extracting(AuditMsg::getId).contains(created.getId());

		// The native update runs inside the caller's transaction, as ApimServiceImpl calls it.
		TransactionTemplate tx = new TransactionTemplate(transactionManager);
		String response = "r".repeat(5000);
		// The update returns the count of changed rows: 1 for the created id and 0 for an id that
		// matches nothing.
		Integer updated = tx.execute(s -> auditMsgManager.updateResponseMessageById(response, created.getId()));
		Integer unknown = tx.execute(s -> auditMsgManager.updateResponseMessageById(response, -1L));
		assertThat(updated).isEqualTo(1);
		assertThat(unknown).isZero();
		assertThat(auditMsgManager.retrieveAuditMsgById(created.getId()).getResponseMsg()).isEqualTo(response);
	}

	@Test
	void auditorComesFromAuditorContext() {
		AuditorContext.setAuditor("alice");
		AuditMsg created = auditMsgManager.createAuditMsg(AuditMsg.builder().requestType("WEB").build());
		assertThat(auditMsgManager.retrieveAuditMsgById(created.getId()).getCreatedBy()).isEqualTo("alice");
	}
}
