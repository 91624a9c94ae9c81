/*
 * Serves a request body that is already held in memory as a blocking servlet stream, which lets
 * the body be read again after it was cached.
 */
package com.galvedor.microservices.corefilter.cached;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.ByteArrayInputStream;

/**
 * Reads the body bytes cached by CachedBodyHttpServletRequest; each instance starts at the first
 * byte.
 */
public class CachedBodyServletInputStream extends ServletInputStream {

    private final ByteArrayInputStream cachedBodyInputStream;

    public CachedBodyServletInputStream(byte[] cachedBody) {
        this.cachedBodyInputStream = new ByteArrayInputStream(cachedBody);
    }

    @Override
    public boolean isFinished() {
        // The stream is finished once every cached byte has been read, and an empty body is
        // finished from the start.
        return cachedBodyInputStream.available() == 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setReadListener(ReadListener readListener) {
        // Listener-driven non-blocking reads are refused, so callers must use the blocking read.
        throw new UnsupportedOperationException();
    }

    @Override
    public int read() {
        // Returns -1 after the last cached byte, as ByteArrayInputStream does.
        return cachedBodyInputStream.read();
    }
}
