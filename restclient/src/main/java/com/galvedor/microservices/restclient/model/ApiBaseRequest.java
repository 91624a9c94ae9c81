/*
 * Generic envelope for one outgoing call: header settings, a payload of type T, target URL and
 * HTTP method, plus callback and redirect URLs.
 */
package com.galvedor.microservices.restclient.model;

import java.io.Serializable;

import org.springframework.http.HttpMethod;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiBaseRequest<T> implements Serializable {
	private ApiBaseHeader baseHeader;
	private T payload;
	private String requestURL;
	private HttpMethod httpMethod;
	private String oobCallbackURL;
	private String redirectURL;


}
