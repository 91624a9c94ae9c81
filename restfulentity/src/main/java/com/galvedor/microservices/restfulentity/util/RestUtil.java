/*
 * Builds request and response envelopes with fresh headers for each call. Every factory sets the
 * header refNo from one shared generator. The refNo is the application name from PropertyRestUtil,
 * then a yyMMddHHmmss timestamp, then a sequence padded to three digits, for example 7 becoming
 * "007". Error responses carry result "E" and success responses carry "Y"; requests carry no
 * result.
 */
package com.galvedor.microservices.restfulentity.util;

import com.galvedor.microservices.restfulentity.entity.common.BaseHeaders;
import com.galvedor.microservices.restfulentity.entity.common.BasePayload;
import com.galvedor.microservices.restfulentity.entity.common.BaseRequest;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulentity.entity.common.ErrorPayload;
import com.galvedor.microservices.restfulentity.enums.EReturnInd;

import java.util.List;

public class RestUtil {
    /**
     * One generator is shared by all factories, so they draw from a single counter. getRefNo is
     * synchronized, and after the sequence passes 999 it sleeps one second, which can delay any
     * factory call.
     */
    private static final GenerateRefno GENERATE_REFNO = new GenerateRefno();

    private RestUtil() {

    }

    /**
     * Sets no payload; the error payload carries the code and the description.
     */
    public static BaseResponse<BasePayload> createErrorBaseResponse(String error, String description) {
        final BaseResponse<BasePayload> baseResponse = new BaseResponse<>();
        baseResponse.setResult(EReturnInd.E.name());

        final BaseHeaders baseHeaders = new BaseHeaders();
        // If PropertyRestUtil has not been constructed yet, string concatenation in getRefNo makes
        // the prefix the literal "null".
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseResponse.setBaseHeaders(baseHeaders);
        baseResponse.setError(createErrorPayload(error, description));

        return baseResponse;
    }

    /**
     * Like the two-argument version, but the description stays null.
     */
    public static BaseResponse<BasePayload> createErrorBaseResponse(String error) {
        // Same steps as the two-argument version, so both give the same envelope shape.
        final BaseResponse<BasePayload> baseResponse = new BaseResponse<>();
        baseResponse.setResult(EReturnInd.E.name());

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseResponse.setBaseHeaders(baseHeaders);
        baseResponse.setError(createErrorPayload(error, null));

        return baseResponse;
    }

    /**
     * Leaves the payload unset, for operations that only report success.
     */
    public static BaseResponse<BasePayload> createNoPayloadSuccessBaseResponse() {
        final BaseResponse<BasePayload> baseResponse = new BaseResponse<>();
        baseResponse.setResult(EReturnInd.Y.name());

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseResponse.setBaseHeaders(baseHeaders);

        return baseResponse;
    }

    /**
     * For a List argument, Java picks the more specific List overload below instead of this one.
     */
    public static <T> BaseResponse<T> createSuccessBaseResponse(T payload) {
        final BaseResponse<T> baseResponse = new BaseResponse<>();
        baseResponse.setResult(EReturnInd.Y.name());

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseResponse.setBaseHeaders(baseHeaders);
        baseResponse.setPayload(payload);

        return baseResponse;
    }

    /**
     * The payload type becomes List<T>, so the whole list is the payload and is not wrapped in
     * another type.
     */
    public static <T> BaseResponse<List<T>> createSuccessBaseResponse(List<T> payload) {
        final BaseResponse<List<T>> baseResponse = new BaseResponse<>();
        baseResponse.setResult(EReturnInd.Y.name());

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseResponse.setBaseHeaders(baseHeaders);
        baseResponse.setPayload(payload);

        return baseResponse;
    }

    /**
     * Unlike the responses, the request sets no result indicator; the refNo step is the same.
     */
    public static <T> BaseRequest<T> createBaseRequest(T payload) {
        final BaseRequest<T> baseRequest = new BaseRequest<>();

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseRequest.setBaseHeaders(baseHeaders);
        baseRequest.setPayload(payload);

        return baseRequest;
    }

    public static <T> BaseRequest<List<T>> createBaseRequest(List<T> payload) {
        final BaseRequest<List<T>> baseRequest = new BaseRequest<>();

        final BaseHeaders baseHeaders = new BaseHeaders();
        baseHeaders.setRefNo(GENERATE_REFNO.getRefNo(PropertyRestUtil.getRefName()));
        baseRequest.setBaseHeaders(baseHeaders);
        baseRequest.setPayload(payload);

        return baseRequest;
    }

    /**
     * The code is always the given error string; the description may be null, as in the
     * one-argument error factory.
     */
    private static ErrorPayload createErrorPayload(String error, String description) {
        final ErrorPayload payload = new ErrorPayload();
        payload.setCode(error);
        payload.setDescription(description);
        return payload;
    }
}
