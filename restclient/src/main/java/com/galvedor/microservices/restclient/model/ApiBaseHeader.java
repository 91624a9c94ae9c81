/*
 * Header settings for one API call, created through the Lombok builder, where content type
 * defaults to JSON and cache control to no-cache unless set.
 */
package com.galvedor.microservices.restclient.model;

import java.util.Map;

import org.springframework.http.MediaType;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class ApiBaseHeader {

	@Builder.Default
	private MediaType contentType = MediaType.APPLICATION_JSON;

	@Builder.Default
	private String cacheControl = "no-cache";

	private String subscriptionKey;
	private String digitalSignature;
	private String clientId;
	private String clientSecret;
	private Map<String,Object> additionalHeaders;

}
