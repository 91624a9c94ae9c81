package com.galvedor.microservices.restclient.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The SPCP connect answer: the authorisation code or id token the request asked for, and the
 * state it was sent with.
 */
@Builder
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SpcpBaseResponse implements Serializable {

	private String code;
	/**
	 * Bound from the JSON key id_token; code and state use their own field names as keys.
	 */
	@JsonProperty("id_token")
	private String idToken;
	private String state;

}
