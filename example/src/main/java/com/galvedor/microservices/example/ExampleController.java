/*
 * Exposes the example service's endpoints, each wrapping its result in the shared BaseResponse
 * envelope. One sends a templated mail and one echoes a product payload. Another forwards an order
 * to the configured product create URL, and the last lists every audit row. When that URL points
 * back at this service, one order call produces an outgoing REST call and a second incoming
 * request to createProduct.
 */
package com.galvedor.microservices.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.mailservice.domain.Mail;
import com.galvedor.microservices.mailservice.service.EmailService;
import com.galvedor.microservices.restclient.service.helper.ApimServiceHelper;
import com.galvedor.microservices.restfulentity.constants.RestUrlConstants;
import com.galvedor.microservices.restfulentity.entity.common.BasePayload;
import com.galvedor.microservices.restfulentity.entity.common.BaseRequest;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulentity.util.RestUtil;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import jakarta.mail.MessagingException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

	@Autowired
	private EmailService emailService;

	@Autowired
	private ApimServiceHelper apimServiceHelper;

	@Autowired
	private AuditMsgManager auditMsgManager;

	/**
	 * The placeholder has no default, so the context fails to start when
	 * example.product.create.url is not set.
	 */
	@Value("${example.product.create.url}")
	private String productCreateUrl;

	@PostMapping(RestUrlConstants.NOTI_SEND_URL)
	public BaseResponse<BasePayload> sendNotification(@RequestBody BaseRequest<Mail> request) throws MessagingException {
		// A MessagingException propagates out of the handler and is not turned into an envelope
		// here.
		emailService.sendEmailWithTemplate(request.getPayload());
		return RestUtil.createNoPayloadSuccessBaseResponse();
	}

	@PostMapping(RestUrlConstants.PRDT_CREATE_URL)
	public BaseResponse<JsonNode> createProduct(@RequestBody BaseRequest<JsonNode> request) {
		// Returns the request payload unchanged inside a success envelope.
		return RestUtil.createSuccessBaseResponse(request.getPayload());
	}

	/**
	 * Forwards the request through the APIM helper to the product create URL.
	 */
	@PostMapping(RestUrlConstants.ORDR_CREATE_URL)
	public BaseResponse<JsonNode> createOrder(@RequestBody BaseRequest<JsonNode> request) throws ValidationException {
		// The JsonNode class argument tells the helper how to read the remote payload. A
		// ValidationException from the helper propagates to the caller.
		return apimServiceHelper.sendToInternetFromIntranetApim(request, productCreateUrl, JsonNode.class);
	}

	@GetMapping(RestUrlConstants.API_CONTROLLER + "/audit")
	public List<AuditMsg> audit() {
		// Returns every row without paging, so the response grows with each audited call.
		return auditMsgManager.retrieveAllAuditMsg();
	}
}
