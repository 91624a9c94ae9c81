/*
 * Builds a WebClient response filter that logs every response at info level. It turns any 4xx or
 * 5xx status into a NestedApiException naming the called uri, and all other statuses pass through
 * unchanged. The uri argument is used only in that error text. The error reply's body is read as
 * BaseResponse<BasePayload> and then discarded, so its code and message never reach the exception.
 */
package com.galvedor.microservices.restfulexception.filter;

import com.galvedor.microservices.restfulentity.entity.common.BasePayload;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.reactive.function.client.ExchangeFilterFunction;

import reactor.core.publisher.Mono;

public class ErrorExchangeFilter
{
	private static final Logger LOG = LogManager.getLogger(ErrorExchangeFilter.class);
	
	public static ExchangeFilterFunction errorHandler(String uri) 
	{
		return ExchangeFilterFunction.ofResponseProcessor( clientResponse -> 
		{
			LOG.info(clientResponse.toString());
			
			if ( clientResponse.statusCode().is5xxServerError() ) 
			{
				// The body is read before failing, which consumes the response. The error follows
				// once the body completes, so an empty body fails the same way.
				return clientResponse.bodyToMono( new ParameterizedTypeReference< BaseResponse<BasePayload> > () {} ).then( Mono.error( new NestedApiException( "Exception encountered in " + uri ) ) );
			} 
			else if ( clientResponse.statusCode().is4xxClientError() ) 
			{
				// Same handling as the 5xx branch: the body is drained, then the same
				// NestedApiException is emitted.
				return clientResponse.bodyToMono( new ParameterizedTypeReference< BaseResponse<BasePayload> > () {} ).then( Mono.error( new NestedApiException( "Exception encountered in " + uri ) ) );
			} 
			else 
			{
				return Mono.just(clientResponse);
			} 
		});
	}
}
