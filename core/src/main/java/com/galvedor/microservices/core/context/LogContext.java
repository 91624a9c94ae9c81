/*
 * Keeps a per-thread transaction ID and copies it into the SLF4J MDC under the key ThreadID, so
 * log patterns can print it.
 */
package com.galvedor.microservices.core.context;

import java.text.MessageFormat;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.slf4j.MDC;

public final class LogContext {

	private static final ThreadLocal<String> THREAD_LOCAL_OBJ = new ThreadLocal<>();
	private static final Logger LOG = LogManager.getLogger(LogContext.class);

	private LogContext() {

	}

	public static void setTransID() {
		UUID id = UUID.randomUUID();
		// The result is TID: followed by a random UUID, and the MDC stores it wrapped in square
		// brackets.
		String tid = MessageFormat.format("TID:{0}", id);
		THREAD_LOCAL_OBJ.set(tid);
		MDC.put("ThreadID", "[" + tid + "]");

		if (LOG.isDebugEnabled()) {
			LOG.debug("Setting TID to {}", tid);
		}

	}

	public static void setTransID(String tid) {
		// Any given string is stored as is, with no TID: prefix added.
		THREAD_LOCAL_OBJ.set(tid);
		MDC.put("ThreadID", "[" + tid + "]");

		if (LOG.isDebugEnabled()) {
			LOG.debug("Setting TID to {}", tid);
		}
	}

	/**
	 * Removes both the thread-local and the MDC entry, so the two stay in step for the next task
	 * on this thread.
	 */
	public static void clear() {
		THREAD_LOCAL_OBJ.remove();
		MDC.remove("ThreadID");
	}

	public static String getTransId() {
		return THREAD_LOCAL_OBJ.get();
	}
}
