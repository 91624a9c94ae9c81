/*
 * Holds the current auditor name per thread, which AuditorAwareImpl reads whenever auditing fills
 * the createdBy and modifiedBy fields.
 */
package com.galvedor.microservices.core.context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuditorContext {

	private static final ThreadLocal<String> THREAD_LOCAL_OBJ = new ThreadLocal<>();
	private static final Logger LOG = LogManager.getLogger(AuditorContext.class);

	private AuditorContext() {

	}

	public static void setAuditor(String userAuditor) {
		THREAD_LOCAL_OBJ.set(userAuditor);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Setting User auditor to {}", userAuditor);
		}

	}

	/**
	 * Call this when the work ends; on pooled threads a leftover value would be attributed to the
	 * next task.
	 */
	public static void clear() {
		THREAD_LOCAL_OBJ.remove();
	}

	public static String getAuditor() {
		return THREAD_LOCAL_OBJ.get();
	}
}
