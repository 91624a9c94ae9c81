/*
 * Shared constants for the REST client: HTTP header names for content type, cache control,
 * subscription keys and a digital signature, plus two timeout values.
 */
package com.galvedor.microservices.restclient.constants;

public class ApiConstants {
	/**
	 * The private constructor keeps this holder of static values from being instantiated.
	 */
	private ApiConstants() {}
	
	public static final String CONTENT_TYPE="Content-Type";
	public static final String CACHE_CONTROL="Cache-Control";
	public static final String APIM_SUBSCRIPTION_KEY="Ocp-Apim-Subscription-Key";
	public static final String EGRID_SUBSCRIPTION_KEY="Egrid-Apim-Subscription-Key";
	public static final String INTERNET_APIM_SUBSCRIPTION_KEY="Internet-Apim-Subscription-Key";
	public static final String INTRANET_APIM_SUBSCRIPTION_KEY="Intranet-Apim-Subscription-Key";
	public static final String DIGITAL_SIGNATURE="Digital-Signature";
	public static final int CONNECTION_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 10000;
	
	//spcp
	public static final String FORM_URLENCODED = "x-www-form-urlencoded";
}
