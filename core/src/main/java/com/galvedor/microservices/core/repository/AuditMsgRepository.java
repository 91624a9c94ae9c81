/*
 * Spring Data repository for AuditMsg rows keyed by Long, adding one native update that overwrites
 * a row's stored response message.
 */
package com.galvedor.microservices.core.repository;

import com.galvedor.microservices.core.model.AuditMsg;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface AuditMsgRepository extends JpaRepository<AuditMsg, Long> {
	
	/**
	 * Needed because the query writes; the returned int counts changed rows, zero when no row
	 * matches.
	 */
	@Modifying
	@Query(value="UPDATE TB_API_AUDIT SET RESPONSE_MSG = ?1 WHERE AUDIT_MSG_ID = ?2", nativeQuery=true)
	int updateResponseMessageById(String responseMsg, Long id);
}
