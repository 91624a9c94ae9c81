/*
 * Supplies the name that Spring Data auditing writes into createdBy and modifiedBy, taken from the
 * calling thread's AuditorContext.
 */
package com.galvedor.microservices.core.impl;

import com.galvedor.microservices.core.context.AuditorContext;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.AuditorAware;
import org.springframework.lang.NonNull;

public class AuditorAwareImpl implements AuditorAware<String> {

	@NonNull
	@Override
	public Optional<String> getCurrentAuditor() {
		// Get current user from the auditor context, falling back to SYSTEM
		final String currentAuditor = AuditorContext.getAuditor();
		// Null, empty or whitespace-only names become SYSTEM, so the Optional is never empty.
		return StringUtils.isBlank(currentAuditor) ? Optional.of("SYSTEM") : Optional.of(currentAuditor);
	}
}
