/*
 * Single-action contract that BatchTasklet calls once per step execution.
 */
package com.galvedor.microservices.batch.manager;

public interface BatchTaskletManager {
    void executeTasklet();
}
