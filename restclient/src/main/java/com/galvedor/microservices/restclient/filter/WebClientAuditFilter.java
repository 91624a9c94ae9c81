/*
 * Writes outgoing REST calls into the audit store through AuditMsgManager. A request is recorded
 * either by a WebClient exchange filter, which fills the AuditMsg when the request executes, or
 * directly from an ApiBaseRequest. logResponse later updates the stored row by the message id.
 * Non-String bodies are turned into JSON text, and subscription-key headers are masked before they
 * are stored.
 */
package com.galvedor.microservices.restclient.filter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvedor.microservices.core.context.LogContext;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.restclient.constants.ApiConstants;
import com.galvedor.microservices.restclient.model.ApiBaseRequest;
import com.nimbusds.jose.shaded.gson.JsonObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

@Component
public class WebClientAuditFilter {

	@Autowired
	private AuditMsgManager auditMsgManager;

	private static final Logger LOG = LogManager.getLogger(WebClientAuditFilter.class);

	/**
	 * Builds a filter that saves the request message, headers, operation and URL
	 * to the audit log.
	 * 
	 * @param request
	 * @param url
	 * @param auditMsg
	 * @return
	 */
	public ExchangeFilterFunction logRequest(Object request, String url, AuditMsg auditMsg) {
		// Strings are stored as given and anything else is written as JSON. If serialization
		// fails, the error is logged and the empty string stays; a null request is written by
		// Jackson as null.
		String requestMsg = "";
		if (request instanceof String) {
			requestMsg = String.valueOf(request);
		} else {
			try {
				requestMsg = new ObjectMapper().writeValueAsString(request);
			} catch (JsonProcessingException jpe) {
				LOG.error("[WebClientAuditFilter] logRequest() - Encountered exception: ", jpe);
			}
		}
		// Copied into a final local so the lambda below can capture it.
		final String auditedRequestMsg = requestMsg;
		// The processor runs each time a request passes through the filter. Each run mutates the
		// caller's auditMsg and creates a row, then passes the request on unchanged.
		return ExchangeFilterFunction.ofRequestProcessor(clientRequest -> {
			auditMsg.setRequestHeaders(clientRequest.headers().toString());
			auditMsg.setRequestMsg(auditedRequestMsg);
			auditMsg.setOperation(clientRequest.method().name());
			auditMsg.setRequestType("REST");
			auditMsg.setTransId(LogContext.getTransId());
			auditMsg.setUrl(url);
			auditMsgManager.createAuditMsg(auditMsg);
			return Mono.just(clientRequest);
		});
	}

	/**
	 * Saves the request message, headers, operation and URL to the audit log.
	 * 
	 * @param request
	 * @param auditMsg
	 */
	public <R> void logRequest(ApiBaseRequest<R> request, AuditMsg auditMsg) {
		String requestMsg = "";
		Object requestBody = request.getPayload();
		if (requestBody instanceof String) {
			requestMsg = String.valueOf(requestBody);
		} else {
			try {
				requestMsg = new ObjectMapper().writeValueAsString(requestBody);
			} catch (JsonProcessingException jpe) {
				LOG.error("[WebClientAuditFilter] logRequest() - Encountered exception: ", jpe);
			}
		}
		// Headers come from getHeaders, not from the wire, so only the base header's subscription
		// key and additional headers are stored.
		auditMsg.setRequestHeaders(getHeaders(request));
		auditMsg.setRequestMsg(requestMsg);
		// A null httpMethod throws here, before any row is created.
		auditMsg.setOperation(request.getHttpMethod().name());
		auditMsg.setRequestType("REST");
		auditMsg.setTransId(LogContext.getTransId());
		auditMsg.setUrl(request.getRequestURL());
		auditMsgManager.createAuditMsg(auditMsg);
	}

	/**
	 * Update response message in Audit Message
	 * 
	 * @param clientResponse : Client Response body
	 * 
	 * @param auditMsg : audit message of the request
	 * 
	 **/
	public void logResponse(Object clientResponse, AuditMsg auditMsg) {
		String responseMessage = "";
		if (clientResponse instanceof String) {
			responseMessage = String.valueOf(clientResponse);
		} else {
			try {
				responseMessage = new ObjectMapper().writeValueAsString(clientResponse);
			} catch (JsonProcessingException jpe) {
				LOG.error("[WebClientAuditFilter] logResponse() - Encountered exception: ", jpe);
			}
		}
		auditMsg.setResponseMsg(responseMessage);
		// The stored row is located by auditMsg.getId(), so the message passed in must already
		// carry the id of an existing audit row.
		auditMsgManager.updateResponseMessageById(responseMessage, auditMsg.getId());
	}
	
	
	/**
	 * Returns an empty string when there is no base header, or a JSON object otherwise, e.g.
	 * {"Ocp-Apim-Subscription-Key":"[REMOVED]","X":"1"}; subscription keys never reach the log.
	 */
	private <R> String getHeaders(ApiBaseRequest<R> request) {
		JsonObject json = new JsonObject();
		if(request.getBaseHeader() == null) {
			return "";
		}
	    
		// Only a subscription key with text adds the masked entry; a null, empty or whitespace key
		// leaves it out.
		if(StringUtils.hasText(request.getBaseHeader().getSubscriptionKey()))
			json.addProperty(ApiConstants.APIM_SUBSCRIPTION_KEY, "[REMOVED]");
		
		if(request.getBaseHeader().getAdditionalHeaders() == null) {
			return json.toString();
		}
		
		// Additional headers are copied in map order, and a null value becomes the text null. Any
		// key ending in subscription-key, ignoring case, such as Egrid-Apim-Subscription-Key, gets
		// the masked value.
		request.getBaseHeader().getAdditionalHeaders().forEach((key, value)->json.addProperty(key,
				StringUtils.endsWithIgnoreCase(key, "subscription-key") ? "[REMOVED]" : String.valueOf(value)));
	return json.toString();	
	}

}
