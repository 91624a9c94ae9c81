/*
 * Turns on Spring Data JPA auditing and registers the auditor source as a bean named auditorAware,
 * the name that auditorAwareRef must match for auditing to find it.
 */
package com.galvedor.microservices.core.config.audit;

import com.galvedor.microservices.core.impl.AuditorAwareImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@EnableJpaAuditing(auditorAwareRef = "auditorAware")
public class AppJpaAuditConfig {
	@Bean
	public AuditorAware<String> auditorAware() {
		return new AuditorAwareImpl();
	}
}
