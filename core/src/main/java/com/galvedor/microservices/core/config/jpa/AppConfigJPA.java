/*
 * Builds the JPA transaction manager bound to the context's EntityManagerFactory and imports the
 * auditing setup, so loading this class also turns on entity auditing.
 */
package com.galvedor.microservices.core.config.jpa;

import com.galvedor.microservices.core.config.audit.AppJpaAuditConfig;

import jakarta.persistence.EntityManagerFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.orm.jpa.JpaTransactionManager;

@Configuration
@Import(AppJpaAuditConfig.class)
public class AppConfigJPA {

	/**
	 * Init JPA transaction {@link JpaTransactionManager}
	 * 
	 * @param entityManagerFactory {@link EntityManagerFactory}
	 * @return {@link JpaTransactionManager}
	 */
	@Bean(name = "jpaTransactionManager")
	JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		// AppConfigTransaction looks this bean up by the name jpaTransactionManager, so renaming
		// the bean breaks that lookup.
		final JpaTransactionManager transactionManager = new JpaTransactionManager();
		transactionManager.setEntityManagerFactory(entityManagerFactory);
		return transactionManager;
	}
}
