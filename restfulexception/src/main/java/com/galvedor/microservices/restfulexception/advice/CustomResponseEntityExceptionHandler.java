/*
 * Maps exceptions from the REST controllers to error responses. Each method is an
 * @ExceptionHandler that logs the exception and returns a BaseResponse built by
 * RestUtil.createErrorBaseResponse from an EErrorCodes constant name and a message. Spring sends a
 * thrown exception to the handler whose declared type is the closest match in its hierarchy, so
 * the Exception handler only receives what no more specific handler covers. The message is the
 * exception's own message, fixed text, or the enum constant's description. Only validation
 * failures build their message, through findErrorMessages.
 */
package com.galvedor.microservices.restfulexception.advice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galvedor.microservices.restfulentity.entity.common.BasePayload;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulentity.enums.EErrorCodes;
import com.galvedor.microservices.restfulentity.util.RestUtil;
import com.galvedor.microservices.restfulexception.exception.BatchException;
import com.galvedor.microservices.restfulexception.exception.CpgException;
import com.galvedor.microservices.restfulexception.exception.FileUploadException;
import com.galvedor.microservices.restfulexception.exception.InterfaceConfigurationException;
import com.galvedor.microservices.restfulexception.exception.InterfaceException;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;
import com.galvedor.microservices.restfulexception.exception.NoRecordFoundException;
import com.galvedor.microservices.restfulexception.exception.ResourceAlreadyExistsException;
import com.galvedor.microservices.restfulexception.exception.ResourceNotFoundException;
import com.galvedor.microservices.restfulexception.exception.TransformationException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import jakarta.persistence.EntityNotFoundException;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.orm.jpa.JpaObjectRetrievalFailureException;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Controller
@RestControllerAdvice
public class CustomResponseEntityExceptionHandler {

	/**
	 * Each handler passes the exception as the logger's last argument, so its stack trace is
	 * written with the log line.
	 */
	private static final Logger LOG = LogManager.getLogger(CustomResponseEntityExceptionHandler.class);
	
	/**
	 * Handles request bodies rejected by bean validation under code FIVF. Each field error becomes
	 * "field=message", and the entries are joined with newlines. For errors on name and age this
	 * gives "name=must not be blank\nage=must be positive". With no field errors the message stays
	 * an empty string, not null.
	 */
	@ExceptionHandler(MethodArgumentNotValidException.class)
	public @ResponseBody BaseResponse<BasePayload> handleMethodArgumentNotValid(MethodArgumentNotValidException methodArgException) {
		LOG.warn("RestErrorHandler caught exception", methodArgException);
		List<String> errorMessages = findErrorMessages(methodArgException);
		String errorMessage = "";
		if (CollectionUtils.isNotEmpty(errorMessages)) {
			errorMessage = StringUtils.join(errorMessages, "\n");
		}

		return RestUtil.createErrorBaseResponse(EErrorCodes.FIVF.name(), errorMessage);
	}

	/**
	 * Fallback for any exception without a closer handler. The details go only to the log, and the
	 * client gets code EUNK with the fixed text "Unknown error.".
	 */
	@ExceptionHandler(Exception.class)
	public @ResponseBody BaseResponse<BasePayload> handleAllError(Exception e) {
		LOG.error("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.EUNK.name(), "Unknown error.");
	}
	
	@ExceptionHandler(TransformationException.class)
	public @ResponseBody BaseResponse<BasePayload> handleTransformationException(TransformationException e) {
		LOG.error("RestErrorHandler caught exception", e);
		// An exception built from a cause alone carries the cause's toString() as its message, so
		// that text reaches the client here. The same holds for every handler that passes
		// getMessage() through.
		return RestUtil.createErrorBaseResponse(EErrorCodes.EGEN.name(), e.getMessage());
	}
	
	@ExceptionHandler(ResourceNotFoundException.class)
	public @ResponseBody BaseResponse<BasePayload> handleResourceNotFoundException(ResourceNotFoundException e) {
		LOG.error("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ERNF.name(), e.getMessage());
	}
	
	@ExceptionHandler(ResourceAlreadyExistsException.class)
	public @ResponseBody BaseResponse<BasePayload> handleResourceAlreadyExistsException(ResourceAlreadyExistsException e) {
		LOG.error("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ERAE.name(), e.getMessage());
	}
	
	/**
	 * ErrorExchangeFilter raises NestedApiException for 4xx and 5xx downstream replies. When such
	 * a failure propagates out of a controller, it ends here as ENAE with the text "Exception
	 * encountered in <uri>". An instance made with the no-argument constructor gives a null
	 * message.
	 */
	@ExceptionHandler(NestedApiException.class)
	public @ResponseBody BaseResponse<BasePayload> handleNestedApiException(NestedApiException e) {
		LOG.error("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ENAE.name(), e.getMessage());
	}
	
	@ExceptionHandler(BatchException.class)
	public @ResponseBody BaseResponse<BasePayload> handleBatchException(BatchException e) {
		LOG.error("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.EBPE.name(), e.getMessage());
	}
	
	@ExceptionHandler(InterfaceException.class)
	public @ResponseBody BaseResponse<BasePayload> handleInterfaceException(InterfaceException e) {
		// Interface, interface configuration, CPG and signature failures are logged at warn level,
		// like validation. The other specific handlers log at error.
		LOG.warn("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.INTE.name(), e.getMessage());
	}
	
	@ExceptionHandler(InterfaceConfigurationException.class)
	public @ResponseBody BaseResponse<BasePayload> handleInterfaceConfigurationException(InterfaceConfigurationException e) {
		LOG.warn("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.INTCE.name(), e.getMessage());
	}
	
	@ExceptionHandler(CpgException.class)
	public @ResponseBody BaseResponse<BasePayload> handleCpgException(CpgException e) {
		LOG.warn("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ECPG.name(), e.getMessage());
	}

	/**
	 * Catches only java.security.SignatureException. The exception's message is only logged, and
	 * the client gets fixed text under ESIG.
	 */
	@ExceptionHandler(SignatureException.class)
	public @ResponseBody  BaseResponse<BasePayload> handleInvalidSignature(SignatureException e) {
		LOG.warn("RestErrorHandler caught exception", e);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ESIG.name(), "Signature is missing in header or invalid.");
	}
	
	/**
	 * Adds one "field=default message" entry per field error, in the binding result's order.
	 * Object-level (global) errors are not included, and a null binding result yields an empty
	 * list.
	 */
	private List<String> findErrorMessages(MethodArgumentNotValidException methodArgException) {
		List<String> errorMessages = new ArrayList<>();
		BindingResult bindingResult = methodArgException.getBindingResult();
		if (bindingResult != null) {
			List<FieldError> fieldErrors = bindingResult.getFieldErrors();
			for (FieldError error : fieldErrors) {
				errorMessages.add(error.getField() + "=" + error.getDefaultMessage());
			}
		}
		return errorMessages;
	}

	@ExceptionHandler(JsonProcessingException.class)
	public @ResponseBody BaseResponse<BasePayload> handleJsonProcessingException(JsonProcessingException jpe) {
		LOG.error("RestErrorHandler caught exception", jpe);
		// The JSON, entity-not-found and JPA retrieval handlers answer with the enum constant's
		// description instead of the exception text, so the wording is the same for every
		// occurrence.
		return RestUtil.createErrorBaseResponse(EErrorCodes.JPE.name(), EErrorCodes.JPE.getDesc());
	}

	@ExceptionHandler(EntityNotFoundException.class)
	public @ResponseBody BaseResponse<BasePayload>  handleEntityNotFoundException(EntityNotFoundException ene) {
		LOG.error("RestErrorHandler caught exception", ene);
		return RestUtil.createErrorBaseResponse(EErrorCodes.ENF.name(), EErrorCodes.ENF.getDesc());
	}

	@ExceptionHandler(ValidationException.class)
	public @ResponseBody BaseResponse<BasePayload> handleValidationException(ValidationException ve) {
		LOG.error("RestErrorHandler caught exception", ve);
		return RestUtil.createErrorBaseResponse(EErrorCodes.VE.name(), ve.getMessage());
	}

	/**
	 * JpaObjectRetrievalFailureException is a Spring type distinct from jakarta's
	 * EntityNotFoundException, so it needs its own handler and code.
	 */
	@ExceptionHandler(JpaObjectRetrievalFailureException.class)
	public @ResponseBody BaseResponse<BasePayload> handleJpaObjectRetrievalFailureException(JpaObjectRetrievalFailureException jorfe) {
		LOG.error("RestErrorHandler caught exception", jorfe);
		return RestUtil.createErrorBaseResponse(EErrorCodes.JORFE.name(), EErrorCodes.JORFE.getDesc());
	}

	@ExceptionHandler(NoRecordFoundException.class)
	public @ResponseBody BaseResponse<BasePayload> handleNoRecordFoundException(NoRecordFoundException nrfe) {
		LOG.error("RestErrorHandler caught exception", nrfe);
		return RestUtil.createErrorBaseResponse(EErrorCodes.NRFE.name(), nrfe.getMessage());
	}

	@ExceptionHandler(FileUploadException.class)
	public @ResponseBody BaseResponse<BasePayload> handleFileUploadException(FileUploadException fue) {
		LOG.error("RestErrorHandler caught exception", fue);
		return RestUtil.createErrorBaseResponse(EErrorCodes.FUE.name(), fue.getMessage());
	}
}
