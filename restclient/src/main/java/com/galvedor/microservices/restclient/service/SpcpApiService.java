/*
 * Declares one operation that sends an SpcpBaseRequest and returns SpcpBaseResponse; its checked
 * exceptions cover TLS context setup failures and rejected request fields.
 */
package com.galvedor.microservices.restclient.service;

import com.galvedor.microservices.restclient.model.SpcpBaseRequest;
import com.galvedor.microservices.restclient.model.SpcpBaseResponse;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public interface SpcpApiService {

  SpcpBaseResponse connectSpcp(SpcpBaseRequest request)
      throws KeyManagementException, NoSuchAlgorithmException, ValidationException;

}
