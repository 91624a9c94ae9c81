/*
 * Request parameters built with Lombok's builder. Jackson writes clientId, redirectUri and
 * spEsvcId as client_id, redirect_uri and sp_esvcId, and all other fields under their Java names.
 */
package com.galvedor.microservices.restclient.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Setter
@Getter
public class SpcpBaseRequest implements Serializable {

	@JsonProperty("client_id")
	private String clientId;
	@JsonProperty("redirect_uri")
	private String redirectUri;
	private String state;
	private String nonce;
	private String scope;
	private String responseType;
	private String responseMode;
	private String purpose;
	@JsonProperty("sp_esvcId")
	private String spEsvcId;
	private String attributes;

}
