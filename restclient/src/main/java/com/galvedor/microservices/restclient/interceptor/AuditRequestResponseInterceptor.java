/*
 * Intercepts each blocking HTTP client call, logs its target and timing, runs it, and saves an
 * audit row with the request headers, a masked request body and the response body. A call that
 * throws is saved with the response marked NA, and the exception is rethrown. Errors while saving
 * are only logged. The manager arrives through setter injection and is shared by all calls.
 */
package com.galvedor.microservices.restclient.interceptor;

import com.galvedor.microservices.core.context.LogContext;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.core.utils.StringMaskingUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * Logs outgoing HTTP calls and saves their request and response to the audit
 * log.
 *
 */
@Component("auditRequestResponseInterceptor")
public class AuditRequestResponseInterceptor implements ClientHttpRequestInterceptor {

	private static final Logger LOG = LogManager.getLogger(AuditRequestResponseInterceptor.class);

	/**
	 * Audit message manager.
	 */
	private AuditMsgManager auditMsgManager;

	/**
	 * AuditLog setter method.
	 *
	 * @param auditMsgManager to set
	 */
	@Autowired
	public void setAuditMsgManager(final AuditMsgManager auditMsgManager) {
		this.auditMsgManager = auditMsgManager;
	}

	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {

		// Start and end times feed only the info log lines; they are not stored in the audit row.
		Timestamp startTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
		ClientHttpResponse response = null;

		// Starts empty so that saveAuditLog stores NA for the headers when no request is
		// available.
		String requestHeaders = StringUtils.EMPTY;
		String requestBody = null;
		String responseBody = null;

		if (request != null) {
			LOG.info("Connecting to {} at {}", request.getURI(), startTime);
			
			
			if (LOG.isDebugEnabled()) {
				if (body != null) {
					LOG.debug(new String(body, StandardCharsets.UTF_8));
				}
				LOG.debug("**********************************************************************");
			}
			requestHeaders = request.getHeaders().toString();

			if (body != null) {
				// The body is decoded as UTF-8 and passed through
				// StringMaskingUtils.maskNRICFINValues before it can reach the audit store.
				requestBody = StringMaskingUtils.maskNRICFINValues(new String(body, StandardCharsets.UTF_8));
			}

			// Errors are logged and rethrown to the caller, after an audit row is saved with the
			// response marked NA.
			try {
				response = execution.execute(request, body);
			} catch (Exception e) {
				LOG.error(e);
				saveAuditLog(requestHeaders, requestBody, null, request.getURI().toString(), request.getMethod().name());
				throw e;
			}

			Timestamp endTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
			LOG.info("Sent to {} at {}.", request.getURI(), endTime);
			
			
		} else {

			// With no request, the call runs without logging or masking.
			response = execution.execute(request, body);

		}

		if (response != null && response.getBody() != null) {
			// copyToString reads the response body stream to its end before the response is
			// returned to the caller.
			responseBody = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
			LOG.debug(responseBody);
		}

		// Reached only when execution returned, so each completed call saves one row here, and a
		// failed call saves only the row from the catch block.
		saveAuditLog(requestHeaders, requestBody, responseBody, request.getURI().toString(), request.getMethod().name());

		return response;
	}

	/**
	 * This method is for saving log into database
	 *
	 * @param requestHeaders   Request header value
	 * @param requestContent   Request content
	 * @param responseContent  Response content
	 * @param requestUrl
	 * @param requestOperation
	 */
	private void saveAuditLog(String requestHeaders, String requestContent, String responseContent, String requestUrl,
			String requestOperation) {
		// Blank values become NA; for example, a null response body or an empty request body is
		// stored as NA.
		if (StringUtils.isBlank(requestHeaders)) {
			requestHeaders = "NA";
		}
		if (StringUtils.isBlank(requestContent)) {
			requestContent = "NA";
		}
		if (StringUtils.isBlank(responseContent)) {
			responseContent = "NA";
		}
		AuditMsg auditMsg = new AuditMsg();
		auditMsg.setTransId(LogContext.getTransId());
		auditMsg.setUrl(requestUrl);
		auditMsg.setOperation(requestOperation);
		// Marked INTERFACE, unlike the REST type set by WebClientAuditFilter.
		auditMsg.setRequestType("INTERFACE");
		auditMsg.setRequestHeaders(requestHeaders);
		auditMsg.setRequestMsg(requestContent);
		auditMsg.setResponseMsg(responseContent);
		// Saving failures are caught and logged so that the HTTP result still reaches the caller.
		try {
			auditMsgManager.createAuditMsg(auditMsg);
		} catch (Exception e) {
			LOG.error("AuditLogException: ", e);
		}
	}

}
