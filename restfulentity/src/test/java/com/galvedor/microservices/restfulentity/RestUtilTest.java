/*
 * Checks the RestUtil envelope factories, the GenerateRefno counter, and the null-on-miss lookups
 * in CodeTable and EErrorCodes. Each envelope is expected to carry a ref number made of "svc"
 * followed by 15 digits, built as 12 digits plus a 3-digit counter.
 */
package com.galvedor.microservices.restfulentity;

import static org.assertj.core.api.Assertions.assertThat;

import com.galvedor.microservices.restfulentity.entity.common.BaseRequest;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulentity.enums.CodeTable;
import com.galvedor.microservices.restfulentity.enums.EErrorCodes;
import com.galvedor.microservices.restfulentity.util.GenerateRefno;
import com.galvedor.microservices.restfulentity.util.RestUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class RestUtilTest {

	private static final String REF_NO = "svc\\d{15}";

	@Test
	void successEnvelopesCarryPayloadAndRefNo() {
		BaseResponse<String> single = RestUtil.createSuccessBaseResponse("p");
		assertThat(single.getResult()).isEqualTo("Y");
		assertThat(single.getPayload()).isEqualTo("p");
		assertThat(single.getBaseHeaders().getRefNo()).matches(REF_NO);

		BaseResponse<List<String>> list = RestUtil.createSuccessBaseResponse(List.of("a", "b"));
		assertThat(list.getResult()).isEqualTo("Y");
		assertThat(list.getPayload()).containsExactly("a", "b");

		// A no-payload success has both payload and error null but still gets a ref number.
		assertThat(RestUtil.createNoPayloadSuccessBaseResponse()).satisfies(r -> {
			assertThat(r.getResult()).isEqualTo("Y");
			assertThat(r.getPayload()).isNull();
			assertThat(r.getError()).isNull();
			assertThat(r.getBaseHeaders().getRefNo()).matches(REF_NO);
		});
	}

	@Test
	void errorEnvelopesCarryCodeAndDescription() {
		assertThat(RestUtil.createErrorBaseResponse("VE", "bad")).satisfies(r -> {
			assertThat(r.getResult()).isEqualTo("E");
			assertThat(r.getError().getCode()).isEqualTo("VE");
			assertThat(r.getError().getDescription()).isEqualTo("bad");
			assertThat(r.getBaseHeaders().getRefNo()).matches(REF_NO);
		});
		// The single-argument form leaves the description null.
		assertThat(RestUtil.createErrorBaseResponse("EUNK")).satisfies(r -> {
			assertThat(r.getResult()).isEqualTo("E");
			assertThat(r.getError().getCode()).isEqualTo("EUNK");
			assertThat(r.getError().getDescription()).isNull();
		});
	}

	@Test
	void envelopesMadeOneAfterAnotherCarryDifferentRefNos() {
		String first = RestUtil.createNoPayloadSuccessBaseResponse().getBaseHeaders().getRefNo();
		// Two envelopes of different kinds made back to back still get different ref numbers.
		String second = RestUtil.createBaseRequest("p").getBaseHeaders().getRefNo();
		assertThat(second).isNotEqualTo(first);
	}

	@Test
	void requestEnvelopesCarryPayloadAndRefNo() {
		BaseRequest<String> single = RestUtil.createBaseRequest("p");
		assertThat(single.getPayload()).isEqualTo("p");
		assertThat(single.getBaseHeaders().getRefNo()).matches(REF_NO);
		BaseRequest<List<String>> list = RestUtil.createBaseRequest(List.of("a"));
		assertThat(list.getPayload()).containsExactly("a");
		assertThat(list.getBaseHeaders().getRefNo()).matches(REF_NO);
	}

	@Test
	void refNoCountsWithinOneInstanceAndStaysDistinctAfter999() {
		// A new instance, so its counter starts at 000.
		GenerateRefno generator = new GenerateRefno();
		Set<String> refNos = new HashSet<>();
		for (int i = 0; i <= 999; i++) {
			String refNo = generator.getRefNo("x");
			// The i-th call ends with i as three digits, for example 0 gives 000, 42 gives 042 and
			// 999 gives 999.
			assertThat(refNo).matches("x\\d{12}" + String.format("%03d", i));
			refNos.add(refNo);
		}
		// The 1001st call wraps the counter back to 000.
		String afterRollover = generator.getRefNo("x");
		assertThat(afterRollover).endsWith("000");
		refNos.add(afterRollover);
		// 1001 distinct values show that the 12 leading digits changed at the wrap, so the second
		// "…000" differs from the first.
		assertThat(refNos).hasSize(1001);
	}

	@Test
	void lookupsReturnNullWhenUnknown() {
		// The table name is matched in lower case here; an unknown table gives null rather than an
		// exception.
		assertThat(CodeTable.getEnumByTable("tb_code_product")).isEqualTo(CodeTable.PRDT);
		assertThat(CodeTable.getEnumByTable("TB_NONE")).isNull();
		assertThat(EErrorCodes.findByDesc("Validation error")).isEqualTo(EErrorCodes.VE);
		// The description lookup is case-sensitive.
		assertThat(EErrorCodes.findByDesc("validation error")).isNull();
		assertThat(EErrorCodes.findByName("FUE")).isEqualTo(EErrorCodes.FUE);
		assertThat(EErrorCodes.findByName("NOPE")).isNull();
		// A null name gives null rather than an exception.
		assertThat(EErrorCodes.findByName(null)).isNull();
	}
}
