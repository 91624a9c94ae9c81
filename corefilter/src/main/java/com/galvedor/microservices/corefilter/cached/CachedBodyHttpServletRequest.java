/*
 * Reads the whole request body into memory once, when the wrapper is built, so that the body can
 * be read many times. Each call to getInputStream or getReader builds a new reader over the same
 * cached bytes. The wrapped request's stream is used up by then, so form parameters are rebuilt
 * from the cached bytes on the first getParameterMap call and kept. The other parameter methods
 * read from that kept map.
 */
package com.galvedor.microservices.corefilter.cached;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;

public class CachedBodyHttpServletRequest extends HttpServletRequestWrapper {

    /**
     * Filled once by the constructor; getCachedBody hands out this same array, so changing it
     * changes what later streams return.
     */
    private byte[] cachedBody;
    /**
     * Stays null until the first getParameterMap call, then holds an unmodifiable map that is
     * reused.
     */
    private Map<String, String[]> parameterMap;

    public CachedBodyHttpServletRequest(HttpServletRequest request) throws IOException {
        super(request);
        // The original stream is closed once copied, so every later read of the body must go
        // through this wrapper.
        try (InputStream requestInputStream = request.getInputStream()) {
            this.cachedBody = StreamUtils.copyToByteArray(requestInputStream);
        }
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        return new CachedBodyServletInputStream(this.cachedBody);
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // InputStreamReader is built without a charset, so it decodes with the platform default
        // rather than the request's encoding.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(this.cachedBody)));
    }

    /**
     * The wrapped request can no longer read a form body, so its parameters (the query string
     * ones) are joined here with those of the cached form body.
     */
    @Override
    public Map<String, String[]> getParameterMap() {
        if (parameterMap == null) {
            // The parent's parameters (the query string ones) are copied into a LinkedHashMap,
            // which keeps them in their first order.
            Map<String, String[]> parameters = new LinkedHashMap<>(super.getParameterMap());
            if (StringUtils.startsWithIgnoreCase(getContentType(), MediaType.APPLICATION_FORM_URLENCODED_VALUE)) {
                Charset charset = getCharacterEncoding() == null ? StandardCharsets.UTF_8
                        : Charset.forName(getCharacterEncoding());
                // tokenizeToStringArray trims tokens and drops empty ones, so "a=1&&b=2" yields
                // just two pairs.
                for (String pair : StringUtils.tokenizeToStringArray(new String(cachedBody, charset), "&")) {
                    int index = pair.indexOf('=');
                    String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), charset);
                    // The split is at the first '=' only, so "a=1=2" gives value "1=2", and a bare
                    // "flag" gives value "".
                    String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), charset);
                    // Repeated names are appended rather than replaced: query a=1 plus body a=2
                    // gives {"1", "2"}.
                    parameters.merge(name, new String[] {value}, StringUtils::concatenateStringArrays);
                }
            }
            parameterMap = Collections.unmodifiableMap(parameters);
        }
        return parameterMap;
    }

    @Override
    public String getParameter(String name) {
        String[] values = getParameterMap().get(name);
        return values == null ? null : values[0];
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        return getParameterMap().get(name);
    }

    public byte[] getCachedBody() {
        return cachedBody;
    }
}
