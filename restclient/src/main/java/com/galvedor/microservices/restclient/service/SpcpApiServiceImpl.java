/*
 * Posts an SpcpBaseRequest as a URL-encoded form to spcpConnectUrl and returns the decoded
 * SpcpBaseResponse. It uses one RestTemplate built on first use from
 * HttpUtils.getTls12RestTemplate. connectSpcp first validates the required fields and makes sure
 * the audit interceptor is on the template. It then turns the request into form fields with
 * Jackson, posts it and checks the status. Missing fields raise ValidationException before any
 * network work, and a non-2xx status that reaches the check raises InterfaceException.
 */
package com.galvedor.microservices.restclient.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvedor.microservices.restclient.interceptor.AuditRequestResponseInterceptor;
import com.galvedor.microservices.restclient.model.SpcpBaseRequest;
import com.galvedor.microservices.restclient.model.SpcpBaseResponse;
import com.galvedor.microservices.restclient.util.HttpUtils;
import com.galvedor.microservices.restfulexception.exception.InterfaceException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class SpcpApiServiceImpl implements SpcpApiService {
  private static final Logger LOG = LogManager.getLogger(SpcpApiServiceImpl.class);

  @Autowired
  private AuditRequestResponseInterceptor auditRequestResponseInterceptor;

  /**
   * Built by getRestTemplate on first use and reused by later calls, together with whatever
   * interceptors were set on it.
   */
  private RestTemplate restTemplate;

  /**
   * When the property is absent, the default is the literal text "null", not a null reference, so
   * the post would go to that text as a URL.
   */
  @Value("${spcpConnectUrl:null}")
  private String spcpConnectUrl;

  /**
   * Same default rule as spcpConnectUrl.
   */
  @Value("${myInfoAuthorizeUrl:null}")
  private String myInfoAuthorizeUrl;

  @Override
  public SpcpBaseResponse connectSpcp(SpcpBaseRequest request)
      throws KeyManagementException, NoSuchAlgorithmException, ValidationException {
    validateSpcpConnect(request);

    // The shared template gets the audit interceptor once, under its lock, so concurrent calls
    // never see its interceptor list cleared and refilled.
    RestTemplate restTemplate = getRestTemplate();
    List<ClientHttpRequestInterceptor> interceptor = new ArrayList<ClientHttpRequestInterceptor>();
    interceptor.add(auditRequestResponseInterceptor);
    synchronized (restTemplate) {
      // A template that already holds any interceptors keeps them unchanged, so the audit
      // interceptor is added only when the list is empty.
      if (restTemplate.getInterceptors().isEmpty()) {
        restTemplate.setInterceptors(interceptor);
      }
    }
    // Sent as a form: each non-null field under its JSON name (client_id, redirect_uri, ...).
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
    // A new ObjectMapper is made per call; setAll stores exactly one value per form key, and
    // non-string property values are read back as strings by the Map<String, String> conversion.
    form.setAll(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .convertValue(request, new TypeReference<Map<String, String>>() {}));
    HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(form, headers);

    // The template's message converters write the form and decode the answer into
    // SpcpBaseResponse, and the audit interceptor sees both.
    ResponseEntity<SpcpBaseResponse> response = restTemplate.exchange(spcpConnectUrl,
        HttpMethod.POST, requestEntity, SpcpBaseResponse.class);

    if (!response.getStatusCode().is2xxSuccessful()) {
      String errorMessage =
          "API call to url = [" + spcpConnectUrl + "] failed with status code = "
              + response.getStatusCodeValue();
      LOG.error("[SpcpApiServiceImpl] connectSpcp() - {}", response.getBody());
      throw new InterfaceException(errorMessage);
    }
    return response.getBody();
  }

  /**
   * Caches the template in the field after the first build; if the build throws, the field stays
   * null and the next call tries again.
   */
  private RestTemplate getRestTemplate() throws KeyManagementException, NoSuchAlgorithmException {
    if (restTemplate != null) {
      return restTemplate;
    }

    restTemplate = HttpUtils.getTls12RestTemplate();

    return restTemplate;
  }

  /**
   * Requires non-empty clientId, state, nonce, responseType and responseMode, checked in that
   * order, so the first missing one decides the message.
   */
  private void validateSpcpConnect(SpcpBaseRequest request) throws ValidationException {
    if (StringUtils.isEmpty(request.getClientId())) {
      throw new ValidationException("SPCP ClientId is missing!");
    }
    if (StringUtils.isEmpty(request.getState())) {
      throw new ValidationException("Request State is missing!");
    }
    if (StringUtils.isEmpty(request.getNonce())) {
      throw new ValidationException("Request NONCE is missing!");
    }
    if (StringUtils.isEmpty(request.getResponseType())) {
      throw new ValidationException("Response Type(code|id_token) is missing!");
    }
    if (StringUtils.isEmpty(request.getResponseMode())) {
      throw new ValidationException("Response mode is missing!");
    }
  }



}
