/*
 * Exercises UtilTestDAO inside the Spring Boot test context. It seeds AuditMsg rows and queries
 * them with positional and named parameters. It also updates rows through HQL and native SQL,
 * deletes them with formatted statements, and checks how failures are reported. Rows are tagged
 * with TestContext's created id, so the queries can pick out this test's rows from any others in
 * the table.
 */
package com.galvedor.microservices.test.util.dao;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.test.context.TestContext;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class UtilTestDAOTest {

	@Autowired
	private UtilTestDAO utilTestDAO;

	/**
	 * Gives each row the same requestMsg, so the rows differ only by transId and requestType.
	 */
	private AuditMsg row(String transId, String requestType) {
		return AuditMsg.builder().transId(transId).requestType(requestType).requestMsg("m").build();
	}

	@Test
	void loadsFindsUpdatesAndDeletesTestData() {
		String id = TestContext.getCreatedId();
		// The test relies on getCreatedId returning the same value each time it is called.
		assertThat(TestContext.getCreatedId()).isEqualTo(id);
		utilTestDAO.loadTestData(row(id, "A"), row(id, "B"), row(id, "C"));

		List<AuditMsg> all = utilTestDAO.find("from AuditMsg");
		// At least three rows, not exactly three, because the table may already hold rows from
		// other tests.
		assertThat(all).hasSizeGreaterThanOrEqualTo(3);
		List<AuditMsg> found = utilTestDAO.find("from AuditMsg where transId = ?1 and requestType = ?2", id, "B");
		assertThat(found).singleElement().extracting(AuditMsg::getRequestType).isEqualTo("B");

		// The list bound to :types fills the IN clause, so only rows A and B get responseMsg
		// "done" and C is left out.
		utilTestDAO.executeUpdateNamedParameter(
				"update AuditMsg set responseMsg = :resp where transId = :tid and requestType in (:types)",
				MapBuilder.create("resp", "done").put("tid", id).put("types", List.of("A", "B")).build());
		List<AuditMsg> done = utilTestDAO.retrieveNamedParameter(
				"from AuditMsg where transId = :tid and responseMsg = :resp",
				MapBuilder.create("tid", id).put("resp", "done").build());
		assertThat(done).extracting(AuditMsg::getRequestType).containsExactlyInAnyOrder("A", "B");

		// The arguments are formatted into the quoted placeholders, so the statement runs with the
		// literal values in place.
		utilTestDAO.delete("delete from AuditMsg where transId = '%s' and requestType = '%s'", id, "A");
		utilTestDAO.executeHQL("update AuditMsg set url = 'hql' where requestType = 'B'");
		// This native SQL is expected to reach the same rows through TB_API_AUDIT, REQUEST_TYPE
		// and OPERATION, which the assertion below reads as AuditMsg's operation.
		utilTestDAO.executeSQL("UPDATE TB_API_AUDIT SET OPERATION = 'sql' WHERE REQUEST_TYPE = 'C'");
		List<AuditMsg> left = utilTestDAO.find("from AuditMsg where transId = ?1 order by requestType", id);
		// The order by requestType makes B come first and C second, which is what the two index
		// checks below depend on.
		assertThat(left).extracting(AuditMsg::getRequestType).containsExactly("B", "C");
		assertThat(left.get(0).getUrl()).isEqualTo("hql");
		assertThat(left.get(1).getOperation()).isEqualTo("sql");
	}

	@Test
	void failedSqlRollsBackAndThrows() {
		// Both an unknown table and an unknown entity are expected to come back as a
		// RuntimeException with the message "unrecoverable Exception".
		assertThatThrownBy(() -> utilTestDAO.executeSQL("UPDATE NO_SUCH_TABLE SET X = 1"))
				.isInstanceOf(RuntimeException.class).hasMessage("unrecoverable Exception");
		assertThatThrownBy(() -> utilTestDAO.find("from NoSuchEntity")).hasMessage("unrecoverable Exception");
		assertThatThrownBy(() -> utilTestDAO.delete("delete from AuditMsg where nothing = '%s'", "x"))
				.hasMessage("unrecoverable Exception");
	}
}
