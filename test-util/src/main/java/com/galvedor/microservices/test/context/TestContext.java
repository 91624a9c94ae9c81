/*
 * Static holder of a lazily created, process-wide identifier and a constant system identifier.
 */
package com.galvedor.microservices.test.context;

import org.apache.commons.lang3.StringUtils;

public final class TestContext {

	private TestContext() {}
	private static String createdId = null;

	public static final synchronized String getCreatedId() {
		// The first call stores the current epoch milliseconds, and later calls return that same
		// value.
		if (StringUtils.isBlank(createdId)) {
			createdId = String.valueOf(System.currentTimeMillis());
		}

		return createdId;
	}
	
	public static final synchronized String getCreatedIdSystem() {		
		return "SYSTEM";
	}

}
