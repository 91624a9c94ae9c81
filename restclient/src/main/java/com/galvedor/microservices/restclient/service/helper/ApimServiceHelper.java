/*
 * Builds POST requests for ApimService across the intranet, internet and egrid API gateways,
 * attaching each gateway's subscription key either as the main header key or as an extra header.
 * Each key comes from a Spring property: when keyVaultName is empty the property value is used as
 * is, otherwise it is passed with the vault name to AzureUtils.getKey. The two JSON methods rebind
 * the loosely typed response payload to the caller's class with Jackson. The egrid method sends
 * XML with its metadata in the query string and does not use the response.
 */
package com.galvedor.microservices.restclient.service.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvedor.microservices.core.utils.AzureUtils;
import com.galvedor.microservices.restclient.constants.ApiConstants;
import com.galvedor.microservices.restclient.model.ApiBaseHeader;
import com.galvedor.microservices.restclient.model.ApiBaseRequest;
import com.galvedor.microservices.restclient.service.ApimService;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulexception.exception.InterfaceException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

@Component
public class ApimServiceHelper {

	/**
	 * All four properties default to an empty string when absent. The send methods treat an empty
	 * key as unconfigured, and an empty vault name means each key property is used as the raw key
	 * value.
	 */
	@Value("${internet.apim.subscriptionKey:}")
	private String internetApimSubKey;

	@Value("${intranet.apim.subscriptionKey:}")
	private String intranetApimSubKey;

	@Value("${egrid.apim.subscriptionKey:}")
	private String egridSubKey;

	@Value("${keyVaultName:}")
	private String keyvault;

	@Autowired
	private ApimService apimService;

	private final Logger log = LogManager.getLogger(ApimServiceHelper.class);

	/**
	 * MessageFormat pattern whose {0} is replaced with the quoted property name, for example
	 * 'intranet.apim.subscriptionKey'.
	 */
	private String missingKey = "The key {0} is missing in the properties file!";

	/**
	 * The intranet key is required and becomes the main subscription key, while the internet key
	 * is optional and, when set, is added as an extra header, so the request carries keys for both
	 * gateways. The optional header is resolved before the required key is checked, so a missing
	 * intranet key throws ValidationException only after that lookup.
	 */
	public <T, G> BaseResponse<G> sendToInternetFromIntranetApim(T payload, String apimUrl, Class<G> responseType)
			throws InterfaceException, ValidationException {

		ApiBaseRequest<T> apiRequest = new ApiBaseRequest<>();
		Map<String, Object> additionalHeaders = new HashMap<>();

		if (!StringUtils.isEmpty(internetApimSubKey)) { // from intranet to internet
			additionalHeaders.put(ApiConstants.INTERNET_APIM_SUBSCRIPTION_KEY,
					"".equals(keyvault) ? internetApimSubKey : AzureUtils.getKey(keyvault, internetApimSubKey));
		}

		if (StringUtils.isEmpty(intranetApimSubKey))
			throw new ValidationException(MessageFormat.format(missingKey, "'intranet.apim.subscriptionKey'"));

		ApiBaseHeader apiHeader = ApiBaseHeader.builder().contentType(MediaType.APPLICATION_JSON).subscriptionKey(
				"".equals(keyvault) ? intranetApimSubKey : AzureUtils.getKey(keyvault, intranetApimSubKey))
				.additionalHeaders(additionalHeaders).build();

		apiRequest.setBaseHeader(apiHeader);
		apiRequest.setPayload(payload);
		apiRequest.setRequestURL(apimUrl);
		apiRequest.setHttpMethod(HttpMethod.POST);

		// send is given the raw BaseResponse class, so the payload does not arrive typed as G.
		// convertValue rebinds it through Jackson to responseType, which must be a class Jackson
		// can map that payload into.
		BaseResponse<G> baseResponse = apimService.send(apiRequest, BaseResponse.class);
		ObjectMapper mapper = new ObjectMapper();
		G responsePayload = mapper.convertValue(baseResponse.getPayload(), responseType);

		baseResponse.setPayload(responsePayload);

		return baseResponse;
	}

	/**
	 * Mirrors sendToInternetFromIntranetApim with the roles swapped: the internet key is required
	 * as the main subscription key and the intranet key is an optional extra header. The payload
	 * is sent as a String rather than a typed object.
	 */
	public <T, G> BaseResponse<G> sendToIntranetFromInternetApim(String payload, String apimUrl, Class<G> responseType)
			throws KeyManagementException, NoSuchAlgorithmException, InterfaceException, ValidationException {

		ApiBaseRequest<String> apiRequest = new ApiBaseRequest<>();
		Map<String, Object> additionalHeaders = new HashMap<>();

		if (!StringUtils.isEmpty(intranetApimSubKey)) { // from internet to intranet
			additionalHeaders.put(ApiConstants.INTRANET_APIM_SUBSCRIPTION_KEY,
					"".equals(keyvault) ? intranetApimSubKey : AzureUtils.getKey(keyvault, intranetApimSubKey));
		}

		if (StringUtils.isEmpty(internetApimSubKey))
			throw new ValidationException(MessageFormat.format(missingKey, "'internet.apim.subscriptionKey'"));

		ApiBaseHeader apiHeader = ApiBaseHeader.builder().contentType(MediaType.APPLICATION_JSON).subscriptionKey(
				"".equals(keyvault) ? internetApimSubKey : AzureUtils.getKey(keyvault, internetApimSubKey))
				.additionalHeaders(additionalHeaders).build();

		apiRequest.setBaseHeader(apiHeader);
		apiRequest.setPayload(payload);
		apiRequest.setRequestURL(apimUrl);
		apiRequest.setHttpMethod(HttpMethod.POST);

		BaseResponse<G> baseResponse = apimService.send(apiRequest, BaseResponse.class);
		ObjectMapper mapper = new ObjectMapper();
		G responsePayload = mapper.convertValue(baseResponse.getPayload(), responseType);

		baseResponse.setPayload(responsePayload);

		return baseResponse;
	}

	/**
	 * Both the intranet and egrid keys are checked before any request is built, so a missing key
	 * fails before any key vault lookup. The intranet key is the main subscription key and the
	 * egrid key an extra header, and the body is declared as XML.
	 */
	public void sendMessageToEgrid(String message, String serviceId, String requestNo, String mailNo,
			String aggregateNo, String apimUrl) throws ValidationException, KeyManagementException,
			NoSuchAlgorithmException, InterfaceException {

		if (StringUtils.isEmpty(intranetApimSubKey))
			throw new ValidationException(MessageFormat.format(missingKey, "'intranet.apim.subscriptionKey'"));

		if (StringUtils.isEmpty(egridSubKey))
			throw new ValidationException(MessageFormat.format(missingKey, "'egrid.apim.subscriptionKey'"));

		ApiBaseRequest<String> apiRequest = new ApiBaseRequest<>();
		Map<String, Object> additionalHeaders = new HashMap<>();

		additionalHeaders.put(ApiConstants.EGRID_SUBSCRIPTION_KEY,
				"".equals(keyvault) ? egridSubKey : AzureUtils.getKey(keyvault, egridSubKey));

		ApiBaseHeader apiHeader = ApiBaseHeader.builder().contentType(MediaType.APPLICATION_XML).subscriptionKey(
				"".equals(keyvault) ? intranetApimSubKey : AzureUtils.getKey(keyvault, intranetApimSubKey))
				.additionalHeaders(additionalHeaders).build();

		apiRequest.setBaseHeader(apiHeader);
		apiRequest.setPayload(message);
		// For message "abc", requestNo R1, mailNo M1, serviceId S1 and aggregateNo A1, the suffix
		// is ?RequestNumber=R1&MailNumber=M1&SubjectID=S1&DataLength=3&AggregateNumber=A1.
		// DataLength is the character count of message, and a null message throws at
		// message.length().
		StringBuilder sb = new StringBuilder();
		sb.append("?RequestNumber=" + requestNo);
		sb.append("&MailNumber=" + mailNo);
		sb.append("&SubjectID=" + serviceId);
		sb.append("&DataLength=" + message.length());
		sb.append("&AggregateNumber=" + aggregateNo);
		String requestUrl = apimUrl + sb;
		log.debug("[ApimServiceHelper] sendMessageToEgrid() - requestUrl = {}", requestUrl);
		apiRequest.setRequestURL(requestUrl);
		apiRequest.setHttpMethod(HttpMethod.POST);

		// The returned String is not used by this method.
		apimService.send(apiRequest, String.class);
	}

}
