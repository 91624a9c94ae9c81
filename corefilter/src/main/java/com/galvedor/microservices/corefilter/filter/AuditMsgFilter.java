/*
 * Servlet filter that writes an audit record for each request whose content type is not multipart.
 * It caches the request body and wraps the response, and it saves the request details before the
 * rest of the chain runs. After the chain it adds the response body to the same AuditMsg and saves
 * that object again through AuditMsgManager. The transaction id comes from the auditMsgTxId header
 * or is generated. URLs that start with a prefix in the skip list are not audited. The finally
 * block always copies the cached response body out to the real response and clears the log and
 * auditor contexts.
 */
package com.galvedor.microservices.corefilter.filter;

import com.galvedor.microservices.core.context.AuditorContext;
import com.galvedor.microservices.core.context.LogContext;
import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.core.utils.LogUtils;
import com.galvedor.microservices.core.utils.StringMaskingUtils;
import com.galvedor.microservices.corefilter.cached.CachedBodyHttpServletRequest;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.WebUtils;

@Component("auditMsgFilter")
@Order(Integer.MAX_VALUE)
public class AuditMsgFilter implements Filter {

    private static final Logger LOG = LogManager.getLogger(AuditMsgFilter.class);
    private AuditMsgManager auditMsgManager;

    /**
     * A pipe-separated list of extra URL prefixes to skip, empty by default; "/health|/metrics"
     * adds two prefixes.
     */
    @Value("${non.corefilter.force.url:}")
    private String nonAuditUrl;
    /**
     * Filled once in onStart and only read after that by isExplicitNonAuditURL.
     */
    private final List<String> nonAuditUrlList = new ArrayList<>();

    @Autowired
    public void setAuditMsgManager(AuditMsgManager auditMsgManager) {
        this.auditMsgManager = auditMsgManager;
    }

    @PostConstruct
    public void onStart() {
        // The emptiness check keeps a repeated onStart call from adding the same prefixes twice.
        if (nonAuditUrlList.isEmpty()) {
            nonAuditUrlList.add("/swagger-ui");
            nonAuditUrlList.add("/v3/api-docs"); // set non audit URL list, the rest is configurable property
            if (StringUtils.isNotBlank(nonAuditUrl)) {
                LOG.info("Application will force not to log the following URL: {}", nonAuditUrl);
                // Commons split treats adjacent separators as one, so "a||b" gives ["a", "b"] with
                // no empty prefix; an empty prefix would match every URL.
                String[] urlList = StringUtils.split(nonAuditUrl, '|');
                nonAuditUrlList.addAll(Arrays.asList(urlList));
            }
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // left this method blank
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // A blank or missing header gets a newly generated id, so every request has a transaction
        // id before any audit data is built.
        if (StringUtils.isBlank(((HttpServletRequest) request).getHeader("auditMsgTxId"))) {
            LogContext.setTransID();
        } else {
            LogContext.setTransID(((HttpServletRequest) request).getHeader("auditMsgTxId"));
        }

        // The same AuditMsg is filled by the request save and then by the response save, so the
        // transaction id, URL and headers set first are still there at the second save.
        AuditMsg auditMsg = new AuditMsg();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Passing AuditMsgFilter to capture Request body");
        }
        CachedBodyHttpServletRequest requestToCache = null;
        ContentCachingResponseWrapper responseToCache = null;
        try {
            String contentType = request.getContentType();
            // Multipart requests skip caching, wrapping and auditing completely; requestToCache
            // and responseToCache stay null, so the finally block only clears the contexts.
            if (contentType != null && contentType.contains("multipart/form-data")) {
                filterChain.doFilter(request, response);
            } else {
                // The constructor reads the whole body now; if that throws IOException, the
                // finally block still clears the contexts before the exception propagates.
                requestToCache = new CachedBodyHttpServletRequest((HttpServletRequest) request);

                // wrap the response to cache its body for auditing
                responseToCache = new ContentCachingResponseWrapper((HttpServletResponse) response);

                if (!isExplicitNonAuditURL(requestToCache.getRequestURI())) {
                    // The request is saved before the chain runs, so a record exists even when
                    // downstream code throws.
                    performAuditMsgRequestQuietly(requestToCache, auditMsg);
                }

                // Downstream code gets the wrappers, so it reads the cached body and writes into
                // the response cache.
                filterChain.doFilter(requestToCache, responseToCache);
            }
        } finally {
            // Runs even when the chain threw, so the response record holds whatever body had been
            // cached by then.
            if (requestToCache != null && !isExplicitNonAuditURL(requestToCache.getRequestURI())) {
                performAuditMsgResponseQuietly(responseToCache, auditMsg);
            }
            // to write the response of ContentCachingResponseWrapper to intercepted response
            // as the content is cached not to intercepted response, will receive empty
            // response
            if (responseToCache != null) {
                // Without this copy the client would receive an empty body, because everything
                // written downstream went only into the cache.
                responseToCache.copyBodyToResponse();
            }

            // Cleared on every path, multipart included, after the audit records have read the
            // transaction id.
            LogContext.clear();
            AuditorContext.clear();
        }
    }

    @Override
    public void destroy() {
        // left this method blank
    }

    /**
     * Only RuntimeException and IOException are caught and logged, so a failure while auditing
     * does not stop the request; Errors still propagate.
     */
    private void performAuditMsgRequestQuietly(CachedBodyHttpServletRequest requestToCache, AuditMsg auditMsg) {
        try {
            String requestUrl = "";
            String requestOperation = "";
            String requestHeaders = "";
            String requestData = "";

            if (requestToCache != null) {
                requestHeaders = getHeadersInfo(requestToCache);
                requestUrl = requestToCache.getRequestURI();
                requestOperation = requestToCache.getMethod();
                requestData = getRequestData(requestToCache);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(LogUtils.escapeString(requestData));
                }
            }

            // Runs even if requestToCache is null, saving empty URL, method and headers with "NA"
            // as the message.
            saveAuditLogRequest(requestHeaders, requestData, requestUrl, requestOperation, auditMsg);

        } catch (RuntimeException | IOException e) {
            // squash warning
            logWarn(e);
        }
    }

    /**
     * Response data is gathered and saved the same way as the request, and failures are logged as
     * warnings.
     */
    private void performAuditMsgResponseQuietly(HttpServletResponse responseToCache, AuditMsg auditMsg) {
        try {
            String responseData = "";

            if (responseToCache != null) {
                responseData = getResponseData(responseToCache);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(responseData);
                }
            }

            saveAuditLogResponse(responseData, auditMsg);

        } catch (RuntimeException | IOException e) {
            // squash warning
            logWarn(e);
        }
    }

    private void logWarn(Exception e) {
        LOG.warn("Encountered unchecked exception while auditing");
        LOG.warn(ExceptionUtils.getStackTrace(e), e);
    }

    /**
     * A blank body, or the null that getRequestData returns for an empty body, is stored as "NA".
     */
    private void saveAuditLogRequest(String requestHeaders, String requestContent, String requestUrl,
            String requestOperation, AuditMsg auditMsg) {
        if (StringUtils.isBlank(requestContent)) {
            requestContent = "NA";
        }

        auditMsg.setTransId(LogContext.getTransId());
        auditMsg.setLastModifiedDate(new Date());
        auditMsg.setUrl(requestUrl);
        auditMsg.setOperation(requestOperation);
        auditMsg.setRequestType("WEB");
        auditMsg.setRequestHeaders(requestHeaders);
        auditMsg.setRequestMsg(requestContent);
        auditMsgManager.createAuditMsg(auditMsg);
    }

    /**
     * Adds only the response message and saves the same object again; the other fields keep what
     * saveAuditLogRequest set.
     */
    private void saveAuditLogResponse(String responseContent, AuditMsg auditMsg) {
        if (StringUtils.isBlank(responseContent)) {
            responseContent = "NA";
        }

        auditMsg.setResponseMsg(responseContent);
        auditMsgManager.createAuditMsg(auditMsg);
    }

    /**
     * Builds a string such as [host="x", accept="y"]; credential values are stored as [REMOVED].
     */
    private String getHeadersInfo(CachedBodyHttpServletRequest request) {

        StringBuilder mapAsString = new StringBuilder("[");
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = headerNames.nextElement();
            String value = isCredentialHeader(key) ? "[REMOVED]" : request.getHeader(key);
            mapAsString.append(key).append("=\"").append(value).append("\"").append(", ");
        }

        // remove trailing comma and append last char
        mapAsString.delete(mapAsString.length() - 2, mapAsString.length()).append("]");
        return mapAsString.toString();
    }

    /**
     * Matches ignore case; the suffix check covers names such as "X-Subscription-Key".
     */
    private boolean isCredentialHeader(String headerName) {
        return HttpHeaders.AUTHORIZATION.equalsIgnoreCase(headerName)
                || HttpHeaders.PROXY_AUTHORIZATION.equalsIgnoreCase(headerName)
                || HttpHeaders.COOKIE.equalsIgnoreCase(headerName)
                || StringUtils.endsWithIgnoreCase(headerName, "subscription-key");
    }

    private String getRequestData(CachedBodyHttpServletRequest request) throws IOException {
        String payload = null;
        if (request != null) {
            // getInputStream gives a new stream over the cached bytes, so reading it here still
            // leaves the body readable for the filter chain later.
            InputStream inputStream = request.getInputStream();
            byte[] buf = StreamUtils.copyToByteArray(inputStream);

            // An empty body leaves payload null, which saveAuditLogRequest turns into "NA".
            if (buf.length > 0) {
                // get the content,
                String charEncoding = (request.getCharacterEncoding() == null)
                ? "UTF-8"
                : request.getCharacterEncoding();
                // format the content to proper string representation
                payload = StringMaskingUtils.maskNRICFINValues((new String(buf, 0, buf.length, charEncoding)));

                String reqUrl = request.getRequestURL().toString();
                // The check is a substring match on the full request URL, including scheme and
                // host.
                if (reqUrl.contains("app/service/oauth/token")) {
                    payload = removeAllPsd(payload);
                }
            }
        }
        return payload;
    }

    /**
     * Splits the body on '&' and then each pair on '='. A "password" pair with a value becomes
     * password=[REMOVED], so "u=a&password=p=q" becomes "u=a&password=[REMOVED]". Splitting drops
     * empty tokens, so other pairs can change too: "a=1&&b=2" becomes "a=1&b=2" and "a=b==c"
     * becomes "a=b=c". A bare "password" with no '=' has length 1 and is kept as it is.
     */
    private String removeAllPsd(final String content) {
        final String passKey = "password";
        String mContent = content;

        if (null != mContent) {
            String[] params = StringUtils.split(mContent, "&");

            // An empty body splits into an empty array, so the loop is skipped and the result is
            // "".
            if (params.length > 0) {
                for (int i = params.length - 1; i >= 0; i--) {
                    String[] keyValuePair = StringUtils.split(params[i], "=");
                    String key = keyValuePair[0];

                    if (passKey.equals(key) && keyValuePair.length > 1) {
                        // replace the whole value, including any '=' inside it
                        keyValuePair = new String[] {key, "[REMOVED]"};
                    }
                    params[i] = StringUtils.join(keyValuePair, "=");
                }
            }

            mContent = StringUtils.join(params, "&");
        }
        return mContent;
    }

    /**
     * A prefix match, so "/swagger-ui/index.html" matches "/swagger-ui"; the loop stops at the
     * first match.
     */
    private boolean isExplicitNonAuditURL(String url) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Checking is [{}] in explicit log URL list.", url);
        }

        boolean isExplicitNonAuditURL = false;

        for (String nonAuditableUrl : nonAuditUrlList) {
            if (url.startsWith(nonAuditableUrl)) {
                isExplicitNonAuditURL = true;
                break;
            }
        }

        return isExplicitNonAuditURL;
    }

    private String getResponseData(HttpServletResponse response) throws IOException {
        String payload = null;

        // getNativeResponse looks through any layers of wrappers for the caching wrapper; if none
        // is found, the payload stays null and is saved as "NA".
        ContentCachingResponseWrapper wrapper = WebUtils.getNativeResponse(response,
                ContentCachingResponseWrapper.class);
        if (wrapper != null) {

            if (LOG.isDebugEnabled()) {
                LOG.debug(wrapper.getResponse().getContentType());
            }

            // HTML and octet-stream responses are recorded only as a short label, not as their
            // body. The content type is read from the response that the wrapper holds.
            if (wrapper.getResponse() != null && wrapper.getResponse().getContentType() != null
                    && (wrapper.getResponse().getContentType().contains("text/html"))) {
                payload = "html";
            } else if (wrapper.getResponse() != null && wrapper.getResponse().getContentType() != null
                    && (wrapper.getResponse().getContentType().contains("application/octet-stream"))) {
                payload = "octet stream";
            }

            if (payload == null) {
                // getContentAsByteArray does not drain the cache, so copyBodyToResponse still has
                // the full body to send afterward.
                byte[] buf = wrapper.getContentAsByteArray();
                if (buf.length > 0) {
                    String charEncoding = (wrapper.getCharacterEncoding() == null)
                    ? "UTF-8"
                    : wrapper.getCharacterEncoding();
                    payload = StringMaskingUtils.maskNRICFINValues((new String(buf, 0, buf.length, charEncoding)));
                }
            }
        }
        return payload;
    }
}
