/*
 * Declares one generic call that sends an ApiBaseRequest and returns the response body converted
 * to returnType.
 */
package com.galvedor.microservices.restclient.service;

import com.galvedor.microservices.restclient.model.ApiBaseRequest;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

public interface ApimService {

  public <R, S> S send(ApiBaseRequest<R> request, Class<S> returnType) throws ValidationException;
}
