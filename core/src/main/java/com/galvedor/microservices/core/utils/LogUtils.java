/*
 * Holds a shared Log4j logger and a helper that rewrites quotes and control characters as Java
 * escape sequences before text is logged.
 */
package com.galvedor.microservices.core.utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogUtils {
	public static final Logger LOG = LogManager.getLogger(LogUtils.class);
	
	private LogUtils() {}
	
	public static String escapeString(String content) {
		// Null and empty input come back unchanged; otherwise a newline becomes backslash-n, so
		// one value cannot span log lines.
		if (StringUtils.isNotEmpty(content)) {
			return StringEscapeUtils.escapeJava(content);
		}
		
		return content;
	}
}
