/*
 * Exposes the JPA transaction manager a second time under the name transactionManager, marked
 * primary, and loads further transaction settings from an XML resource on the classpath.
 */
package com.galvedor.microservices.core.config.jpa;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

@ImportResource("classpath:context/application-context-transaction.xml")
@Configuration
public class AppConfigTransaction {

	/**
	 * Init platform transaction {@link PlatformTransactionManager}
	 * 
	 * @param jpaTransactionManager {@link JpaTransactionManager}
	 * @return {@link PlatformTransactionManager}
	 */
	@Bean("transactionManager")
	@Primary
	public PlatformTransactionManager createPlatformTransactionManager(
			@Qualifier(value = "jpaTransactionManager") JpaTransactionManager jpaTransactionManager) {
		// This is the same instance, not a new one, so both bean names share one manager, and
		// @Primary makes it the one injected when no qualifier is given.
		return jpaTransactionManager;
	}
}
