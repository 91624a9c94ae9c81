/*
 * Runs the rest of the filter chain inside a try block; @Order(Integer.MIN_VALUE) gives it the
 * highest precedence among ordered filters. If any exception comes out of the chain, it logs the
 * exception and answers with status 500 and a JSON string body in place of the exception.
 */
package com.galvedor.microservices.corefilter.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component("exceptionHandlerFilter")
@Order(Integer.MIN_VALUE)
public class ExceptionHandlerFilter extends OncePerRequestFilter {

    @Override
    public void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) {

        try {
            filterChain.doFilter(request, response);
        } catch (Exception e) {
            logger.error("Exception escaped the filter chain", e);
            // If the response was already committed, the servlet container ignores the later
            // status and content type changes, and the client keeps the output that was already
            // sent.
            generateErrorBaseResponse(response);
        }
    }

    private void generateErrorBaseResponse(HttpServletResponse httpResponse) {

        httpResponse.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        httpResponse.setContentType(MediaType.APPLICATION_JSON_VALUE);

        try {
            // The message goes out as a JSON string, matching the declared content type.
            httpResponse.getWriter().write("\"ServletException / IOException encountered\"");

        } catch (IOException e) {
            // If writing fails, only the 500 status set above is left for the client.
            logger.error("Unable to write Error message at top most filter, using generic HTTP Status 500");
        }
    }
}
