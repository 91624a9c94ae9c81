/*
 * Builds a one-step Spring Batch job around a BatchTasklet whose manager each test supplies,
 * launches it, and checks both the job outcome and the audit row that the listeners write. The run
 * helper attaches the job listener and the step listener the same way the example application's
 * job does. batchRow then finds the BATCH row whose request message equals the job name. One test
 * counts how often the manager runs on success, and the other makes the manager throw and expects
 * FAILED at both job and step level.
 */
package com.galvedor.microservices.batch;

import static org.assertj.core.api.Assertions.assertThat;

import com.galvedor.microservices.batch.listener.CoreStatusListener;
import com.galvedor.microservices.batch.listener.JobStatusListener;
import com.galvedor.microservices.batch.manager.BatchTaskletManager;
import com.galvedor.microservices.batch.tasklet.BatchTasklet;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.PlatformTransactionManager;

@SpringBootTest
class BatchJobTest {

	@Autowired
	private JobRepository jobRepository;
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	private JobLauncher jobLauncher;
	@Autowired
	private JobStatusListener jobStatusListener;
	@Autowired
	private CoreStatusListener coreStatusListener;
	@Autowired
	private AuditMsgManager auditMsgManager;

	/**
	 * Each call builds a new job named name, whose step is named name plus "Step". Launching with
	 * empty JobParameters means a repeated name refers to the same job instance in the repository,
	 * so names must differ between runs in one context.
	 */
	private JobExecution run(String name, BatchTaskletManager manager) throws Exception {
		BatchTasklet tasklet = new BatchTasklet();
		tasklet.setBatchTaskletManager(manager);
		Job job = new JobBuilder(name, jobRepository).listener(jobStatusListener)
				.start(new StepBuilder(name + "Step", jobRepository).tasklet(tasklet, transactionManager)
						.listener(coreStatusListener).build())
				.build();
		return jobLauncher.run(job, new JobParameters());
	}

	/**
	 * orElseThrow raises NoSuchElementException when no BATCH row carries this job name, so a
	 * missing row fails the test instead of yielding null.
	 */
	private AuditMsg batchRow(String jobName) {
		return auditMsgManager.retrieveAllAuditMsg().stream()
				.filter(m -> "BATCH".equals(m.getRequestType()) && jobName.equals(m.getRequestMsg()))
				.findFirst().orElseThrow();
	}

	@Test
	void jobRunsTheManagerOnceAndAuditsItsStatus() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// The method reference runs::incrementAndGet serves as the manager, so the counter records
		// how many times the tasklet invoked it.
		JobExecution execution = run("countJob", runs::incrementAndGet);

		assertThat(runs).hasValue(1);
		assertThat(execution.getStatus()).isEqualTo(BatchStatus.COMPLETED);
		AuditMsg row = batchRow("countJob");
		// The response message holds the ExitStatus toString, which for a completed run contains
		// COMPLETED.
		assertThat(row.getResponseMsg()).isEqualTo(execution.getExitStatus().toString()).contains("COMPLETED");
		// Batch rows have no request URL, so the row stores NA as its URL and Batch as its
		// operation.
		assertThat(row.getUrl()).isEqualTo("NA");
		assertThat(row.getOperation()).isEqualTo("Batch");
		assertThat(row.getTransId()).startsWith("TID:");
	}

	@Test
	void managerThatThrowsFailsTheStep() throws Exception {
		// The exception leaves the tasklet, and Spring Batch records it on the step execution. The
		// step, and with it the job, ends FAILED, and the exception is not thrown out of
		// jobLauncher.run.
		JobExecution execution = run("failJob", () -> {
			throw new IllegalStateException("manager failed");
		});

		assertThat(execution.getStatus()).isEqualTo(BatchStatus.FAILED);
		assertThat(execution.getStepExecutions()).singleElement()
				.extracting(s -> s.getStatus()).isEqualTo(BatchStatus.FAILED);
		// The failed exit status string includes exitCode=FAILED, and the audit row keeps it just
		// as it does for a successful run.
		assertThat(batchRow("failJob").getResponseMsg()).contains("exitCode=FAILED");
	}
}
