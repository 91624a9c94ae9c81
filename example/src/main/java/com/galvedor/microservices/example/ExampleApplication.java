package com.galvedor.microservices.example;

import com.galvedor.microservices.batch.listener.CoreStatusListener;
import com.galvedor.microservices.batch.listener.JobStatusListener;
import com.galvedor.microservices.batch.tasklet.BatchTasklet;
import com.galvedor.microservices.core.manager.AuditMsgManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * An example service over the shared parts: scanning com.galvedor.microservices loads the audit
 * trail (its repository and entity too, found from that package), the web filters, the exception
 * advice, the mail service, the Redis cache config and the REST clients. Spring Boot runs the one
 * job below at startup.
 */
@SpringBootApplication(scanBasePackages = "com.galvedor.microservices")
@EnableJpaRepositories("com.galvedor.microservices")
@EntityScan("com.galvedor.microservices")
public class ExampleApplication {

	private static final Logger LOG = LogManager.getLogger(ExampleApplication.class);

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	/**
	 * Builds the one job Spring Boot runs at startup. The job listener wraps the whole run and the
	 * step listener wraps only "auditCountStep".
	 */
	@Bean
	public Job auditCountJob(JobRepository jobRepository, PlatformTransactionManager transactionManager,
			JobStatusListener jobStatusListener, CoreStatusListener coreStatusListener, AuditMsgManager auditMsgManager) {
		BatchTasklet tasklet = new BatchTasklet();
		// The lambda runs when the step executes, not when this bean is built. It loads every
		// audit row just to log how many there are.
		tasklet.setBatchTaskletManager(
				() -> LOG.info("Audit rows: {}", auditMsgManager.retrieveAllAuditMsg().size()));
		// The job and step names are what the job repository records runs under.
		return new JobBuilder("auditCountJob", jobRepository).listener(jobStatusListener)
				.start(new StepBuilder("auditCountStep", jobRepository).tasklet(tasklet, transactionManager)
						.listener(coreStatusListener).build())
				.build();
	}
}
