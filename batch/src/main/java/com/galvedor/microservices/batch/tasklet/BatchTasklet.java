/*
 * Adapts a BatchTaskletManager to Spring Batch's Tasklet interface so that a step runs the
 * manager's work.
 */
package com.galvedor.microservices.batch.tasklet;

import com.galvedor.microservices.batch.manager.BatchTaskletManager;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class BatchTasklet implements Tasklet {

    private BatchTaskletManager batchTaskletManager;

    public BatchTaskletManager getBatchTaskletManager() {
        return batchTaskletManager;
    }

    public void setBatchTaskletManager(BatchTaskletManager batchTaskletManager) {
        this.batchTaskletManager = batchTaskletManager;
    }

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        // The manager must be set through the setter before the step runs. Any exception it throws
        // propagates out of execute and fails the step.
        batchTaskletManager.executeTasklet();
        // FINISHED tells Spring Batch not to call execute again, so the work runs once per step
        // execution.
        return RepeatStatus.FINISHED;
    }
}
