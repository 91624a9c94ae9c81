/*
 * Checks three static helpers without a Spring context. LogContext keeps the transaction id and
 * the MDC ThreadID entry in step. Masking rewrites only values of the tested shape, and escaping
 * turns a value into one log line.
 */
package com.galvedor.microservices.core;

import static org.assertj.core.api.Assertions.assertThat;

import com.galvedor.microservices.core.context.LogContext;
import com.galvedor.microservices.core.utils.LogUtils;
import com.galvedor.microservices.core.utils.StringMaskingUtils;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class CoreRulesTest {

	@Test
	void logContextKeepsTransactionIdAndMdcTogether() {
		LogContext.setTransID();
		String tid = LogContext.getTransId();
		// A generated id is TID: followed by a lowercase UUID, and the MDC copy wraps that id in
		// square brackets.
		assertThat(tid).matches("TID:[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
		assertThat(MDC.get("ThreadID")).isEqualTo("[" + tid + "]");

		LogContext.setTransID("TID:given");
		assertThat(LogContext.getTransId()).isEqualTo("TID:given");
		assertThat(MDC.get("ThreadID")).isEqualTo("[TID:given]");

		LogContext.clear();
		assertThat(LogContext.getTransId()).isNull();
		assertThat(MDC.get("ThreadID")).isNull();
	}

	@Test
	void masksEveryNricAndFinAndNothingElse() {
		// S1234567D and G7654321X keep their first letter and their last three digits and letter,
		// with the four digits in between replaced: S1234567D becomes Sxxxx567D. A repeated value
		// is masked each time. A1234567B and the short S123D are left as they are.
		assertThat(StringMaskingUtils.maskNRICFINValues("{\"a\":\"S1234567D\",\"b\":\"G7654321X\",\"c\":\"S1234567D\"} A1234567B S123D"))
				.isEqualTo("{\"a\":\"Sxxxx567D\",\"b\":\"Gxxxx321X\",\"c\":\"Sxxxx567D\"} A1234567B S123D");
	}

	@Test
	void escapesLineBreaksAndQuotesForOneLogLine() {
		assertThat(LogUtils.escapeString("a\n\"b\"")).isEqualTo("a\\n\\\"b\\\"");
		assertThat(LogUtils.escapeString("")).isEmpty();
		// Null passes through as null instead of becoming an empty string.
		assertThat(LogUtils.escapeString(null)).isNull();
	}
}
