/*
 * Brackets each batch job run. Before the job it logs the start and sets a transaction id in
 * LogContext. After the job it logs the end time and duration, stores an audit record tagged with
 * that id, then clears the context. The before and after callbacks must pair up, because the audit
 * record reads the id that was set at job start.
 */
package com.galvedor.microservices.batch.listener;

import com.galvedor.microservices.core.context.LogContext;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;

import java.text.MessageFormat;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.annotation.AfterJob;
import org.springframework.batch.core.annotation.BeforeJob;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobStatusListener")
public class JobStatusListener {

    private static final Logger LOG = LogManager.getLogger(JobStatusListener.class);

    @Autowired
    private JobExplorer jobExplorer;

    private AuditMsgManager auditMsgManager;

    public AuditMsgManager getAuditMsgManager() {
        return auditMsgManager;
    }

    @Autowired
    public void setAuditMsgManager(AuditMsgManager auditMsgManager) {
        this.auditMsgManager = auditMsgManager;
    }

    @BeforeJob
    public void beforeJobStart(JobExecution jobExecution) {
        LOG.info(MessageFormat.format("Start Job [{0} ]  : start time: {1}", jobExecution.getJobInstance().getJobName(),
                jobExecution.getStartTime()));
        LogContext.setTransID();
    }

    @AfterJob
    public void afterJob(JobExecution jobExecution) {
        // Duration.between needs both the start and end times to be present; if either is missing
        // it throws before the audit record is saved.
        LOG.info(MessageFormat.format("End Job [{0} ]  : end time: {1} total duration: {2}",
                jobExecution.getJobInstance().getJobName(), jobExecution.getEndTime(),
                Duration.between(jobExecution.getStartTime(), jobExecution.getEndTime())));

        // The job name goes in as the request message and the exit status text as the response,
        // while the URL is fixed to NA and the operation to Batch.
        saveAuditLog(jobExecution.getJobInstance().getJobName(), jobExecution.getExitStatus().toString(), "NA",
                "Batch");
        // Clearing comes after the save because saveAuditLog reads the transaction id from
        // LogContext.
        LogContext.clear();
    }

    private void saveAuditLog(String requestContent, String responseContent, String requestUrl,
                              String requestOperation) {
        // Blank covers null, empty and whitespace-only text, and each of these is stored as NA.
        if (StringUtils.isBlank(requestContent)) {
            requestContent = "NA";
        }
        if (StringUtils.isBlank(responseContent)) {
            responseContent = "NA";
        }

        AuditMsg auditMsg = new AuditMsg();
        auditMsg.setTransId(LogContext.getTransId());
        auditMsg.setRequestHeaders("NA");
        auditMsg.setUrl(requestUrl);
        auditMsg.setOperation(requestOperation);
        auditMsg.setRequestType("BATCH");
        auditMsg.setRequestMsg(requestContent);
        auditMsg.setResponseMsg(responseContent);
        auditMsgManager.createAuditMsg(auditMsg);
    }
}
