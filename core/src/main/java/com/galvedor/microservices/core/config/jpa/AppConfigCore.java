/*
 * Root configuration that imports the transaction and JPA configurations and enables AspectJ-style
 * proxying for aspects in the context.
 */
package com.galvedor.microservices.core.config.jpa;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

@EnableAspectJAutoProxy
@Configuration
@Import({ AppConfigTransaction.class, AppConfigJPA.class })
public class AppConfigCore {

}
