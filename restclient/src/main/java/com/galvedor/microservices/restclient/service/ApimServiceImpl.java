/*
 * Sends an ApiBaseRequest as a blocking GET, POST or PUT through WebClient and converts the
 * response body to the caller's class. send validates the request and audits it through
 * WebClientAuditFilter. One AuditMsg is shared by the request and response logging. It then
 * dispatches by HTTP method and audits the result. Each request method retries 5xx answers through
 * the shared retryOn5xx policy. Any failure that escapes is audited and turned into
 * NestedApiException, which the transaction settings exclude from rollback.
 */
package com.galvedor.microservices.restclient.service;

import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.restclient.constants.ApiConstants;
import com.galvedor.microservices.restclient.filter.WebClientAuditFilter;
import com.galvedor.microservices.restclient.model.ApiBaseHeader;
import com.galvedor.microservices.restclient.model.ApiBaseRequest;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.text.MessageFormat;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.util.retry.Retry;

@Service("apimService")
public class ApimServiceImpl implements ApimService {
  private static final Logger LOG = LogManager.getLogger(ApimServiceImpl.class);

  private static final String EXCEPTION_IN_URL_MSG = "Exception encountered in url: ";

  private static final String EXCEPTION_STATUS_CODE_REPLY_API_MSG = "API call returns {0} status code.";

  private static final String UNEXPECTED_API_EXCEPTION_MSG =
      "Unexpected exception encountered in API call";

  /**
   * Three retries after the first attempt make at most four calls; with a fixed five-second pause,
   * an endpoint that keeps answering 5xx holds the caller for about fifteen seconds plus the call
   * times.
   */
  private static final int RETRY_COUNT = 3;
  private static final int RETRY_INTERVAL = 5;

  /**
   * A fresh WebClient is built from this builder for every request.
   */
  @Autowired
  private WebClient.Builder webClientBuilder;

  @Autowired
  private WebClientAuditFilter auditFilter;

  /**
   * Shared by GET, POST and PUT: retries only 5xx answers, and once the retries run out the last
   * WebClientResponseException itself is raised, so its status and body reach the caller.
   */
  private final Retry retryOn5xx = Retry.fixedDelay(RETRY_COUNT, Duration.ofSeconds(RETRY_INTERVAL))
      .filter(this::is5xxServerError).onRetryExhaustedThrow((spec, signal) -> signal.failure());

  /**
   * REQUIRES_NEW runs each call in its own transaction on jpaTransactionManager, suspending any
   * caller transaction; NestedApiException is excluded from rollback, so this transaction commits
   * even when send fails with it.
   */
  @Transactional(transactionManager = "jpaTransactionManager", propagation = Propagation.REQUIRES_NEW,
      noRollbackFor = NestedApiException.class)
  @Override
  public <R, S> S send(ApiBaseRequest<R> request, Class<S> returnType) throws ValidationException {
    LOG.debug("[ApimServiceImpl] send() - START");
    // Runs before any logging because the content-type log below would throw NullPointerException
    // on a missing header; a ValidationException leaves here unaudited and is not wrapped.
    validateApimRequest(request);
    String url = request.getRequestURL();
    LOG.info("[ApimServiceImpl] send() - url = {}", url);
    LOG.info("[ApimServiceImpl] send() - Content Type = {}", request.getBaseHeader().getContentType());
    LOG.info("[ApimServiceImpl] send() - Request Body = {}", request.getPayload());
    S baseResponse = null;
    // The same AuditMsg goes to logRequest and to whichever logResponse call runs, so both audit
    // entries share one object.
    AuditMsg auditMsg = new AuditMsg();
    try {
      // Audit request
      auditFilter.logRequest(request, auditMsg);
      // Only GET, POST and PUT are dispatched; for any other method baseResponse stays null, that
      // null is still audited, and the check after the try raises NestedApiException naming the
      // URL.
      if (HttpMethod.GET.equals(request.getHttpMethod())) {
        baseResponse = getRequest(request, returnType, auditMsg);
      } else if (HttpMethod.POST.equals(request.getHttpMethod())) {
        baseResponse = postRequest(request, returnType, auditMsg);
      } else if (HttpMethod.PUT.equals(request.getHttpMethod())) {
        baseResponse = putRequest(request, returnType, auditMsg);
      }
      // Audit response
      auditFilter.logResponse(baseResponse, auditMsg);
    } catch (WebClientResponseException exp) {
      LOG.error("[ApimServiceImpl] send() - StatusCode = {}", exp.getStatusCode());
      LOG.error("[ApimServiceImpl] send() - ResponseMessage = {}", exp.getResponseBodyAsString());
      // Audit response if any exception encountered to record the response
      auditFilter.logResponse("StatusCode = " + exp.getStatusCode() + ", Message = "
          + exp.getResponseBodyAsString(), auditMsg);
      throw new NestedApiException(MessageFormat.format(
          EXCEPTION_STATUS_CODE_REPLY_API_MSG, exp.getStatusCode()));
    } catch (Exception exp) {
      LOG.error("[ApimServiceImpl] send() - Encountered exception: - {}", exp.getMessage());
      // Audit response if any exception encountered to record the response
      auditFilter.logResponse("Exception encountered = " + exp.getMessage(), auditMsg);
      throw new NestedApiException(UNEXPECTED_API_EXCEPTION_MSG);
    }
    // A 2xx answer with an empty body makes the Mono complete empty, so block returns null and the
    // call ends here as well.
    if (baseResponse == null) {
      throw new NestedApiException(EXCEPTION_IN_URL_MSG + url);
    }
    return baseResponse;
  }

  /**
   * Retry filter: only a WebClientResponseException with a 5xx status qualifies, and its body is
   * logged on each such attempt; 4xx answers and request-level errors return false and fail
   * without retry.
   */
  private boolean is5xxServerError(Throwable throwable) {
    if (throwable instanceof WebClientResponseException clientException) {
      if (clientException.getStatusCode().is5xxServerError()) {
        LOG.error("[ApimServiceImpl] is5xxServerError() - API Response = "
            + clientException.getResponseBodyAsString());
        return true;
      }
    }
    return false;
  }

  private <R, S> S getRequest(ApiBaseRequest<R> request, Class<S> returnType, AuditMsg auditMsg) {
    String url = request.getRequestURL();

    // No content type or body is set for GET; block waits for the body decoded into returnType,
    // retries included.
    return webClientBuilder.build().get() // GET request
        .uri(url) // set url
        .headers(httpHeaders -> {
          // Add additional headers, such as SUBSCRIPTION_KEY
          httpHeaders.add(ApiConstants.APIM_SUBSCRIPTION_KEY, request.getBaseHeader().getSubscriptionKey()); // add generic headers
          // Additional headers are optional; add appends, so a key equal to the subscription key
          // header gives a second value instead of replacing it, and each value is turned into
          // text with String.valueOf.
          if (request.getBaseHeader().getAdditionalHeaders() != null) {
            request.getBaseHeader().getAdditionalHeaders()
                .forEach((key, value) -> httpHeaders.add(key, String.valueOf(value)));
          }
        }) // set headers
        .retrieve() // retrieve response
        .bodyToMono(returnType)
        .retryWhen(retryOn5xx)
        .block(); // get Mono and wait for response
  }

  private <R, S> S postRequest(ApiBaseRequest<R> request, Class<S> returnType, AuditMsg auditMsg) {
    String url = request.getRequestURL();

    // Same header handling as getRequest, plus the header's content type, which decides how
    // bodyValue encodes the payload.
    return webClientBuilder.build().post() // POST request
        .uri(url) // set url
        .contentType(request.getBaseHeader().getContentType()) // set content type
        .headers(httpHeaders -> {
          // Add additional headers, such as SUBSCRIPTION_KEY
          httpHeaders.add(ApiConstants.APIM_SUBSCRIPTION_KEY, request.getBaseHeader().getSubscriptionKey()); // add generic headers
          if (request.getBaseHeader().getAdditionalHeaders() != null) {
            request.getBaseHeader().getAdditionalHeaders()
                .forEach((key, value) -> httpHeaders.add(key, String.valueOf(value)));
          }
        }) // add headers
        .bodyValue(request.getPayload()) // set body
        .retrieve() // retrieve response
        .bodyToMono(returnType)
        .retryWhen(retryOn5xx)
        .block(); // get Mono and wait for response
  }

  private <R, S> S putRequest(ApiBaseRequest<R> request, Class<S> returnType, AuditMsg auditMsg) {
    String url = request.getRequestURL();
    // Same as postRequest but with PUT; because retryWhen resubscribes, a retried POST or PUT
    // sends the same payload again.
    return webClientBuilder.build().put() // PUT request
        .uri(url) // set url
        .contentType(request.getBaseHeader().getContentType()) // set content type
        .headers(httpHeaders -> {
          // Add additional headers, such as SUBSCRIPTION_KEY
          httpHeaders.add(ApiConstants.APIM_SUBSCRIPTION_KEY, request.getBaseHeader().getSubscriptionKey()); // add generic headers
          if (request.getBaseHeader().getAdditionalHeaders() != null) {
            request.getBaseHeader().getAdditionalHeaders()
                .forEach((key, value) -> httpHeaders.add(key, String.valueOf(value)));
          }
        }) // add headers
        .bodyValue(request.getPayload()) // set body
        .retrieve() // retrieve response
        .bodyToMono(returnType)
        .retryWhen(retryOn5xx)
        .block(); // get Mono and wait for response
  }

  /**
   * Checks header, subscription key, method and URL in that order and stops at the first failure;
   * for the key and the URL an empty string counts as missing. The content type is not checked.
   */
  private <T> void validateApimRequest(ApiBaseRequest<T> request) throws ValidationException {
    ApiBaseHeader header = request.getBaseHeader();
    if (header == null) {
      throw new ValidationException("APIM Header is missing!");
    }
    if (StringUtils.isEmpty(header.getSubscriptionKey())) {
      throw new ValidationException("APIM Subscription Key is missing in the header!");
    }

    if (request.getHttpMethod() == null) {
      throw new ValidationException("APIM HTTP Method[GET|POST|etc] is missing!");
    }

    if (StringUtils.isEmpty(request.getRequestURL())) {
      throw new ValidationException("APIM RequestURL is missing!");
    }
  }

}
