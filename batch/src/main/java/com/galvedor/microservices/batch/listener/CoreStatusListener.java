/*
 * Logs the progress of each Spring Batch step it is registered on: the step's identifiers before
 * it starts, and its read, write and commit totals after it ends.
 */
package com.galvedor.microservices.batch.listener;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.stereotype.Component;

@Component("coreStatusListener")
public class CoreStatusListener {

    private static final Logger LOG = LogManager.getLogger(CoreStatusListener.class);

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // MessageFormat renders numeric arguments with locale grouping, so an id of 12345 appears
        // as 12,345 in an English locale.
        LOG.info(MessageFormat.format("Step Name: {0}", stepExecution.getStepName()));
        LOG.info(MessageFormat.format("Job Execution Id: {0}", stepExecution.getJobExecutionId()));
        LOG.info(MessageFormat.format("Step Id: {0}", stepExecution.getId()));
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        LOG.info(MessageFormat.format("Step Id: {0}", stepExecution.getId()));

        LOG.info(MessageFormat.format("Total Read Count : {0}", stepExecution.getReadCount()));
        LOG.info(MessageFormat.format("Total Write Count: {0}", stepExecution.getWriteCount()));
        LOG.info(MessageFormat.format("Total Commit Count: {0}", stepExecution.getCommitCount()));
        // Returning null leaves the step's exit status as Spring Batch already set it, rather than
        // replacing it.
        return null;
    }
}
