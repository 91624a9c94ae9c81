/*
 * Supplies Spring's caching with an error handler that logs cache failures instead of rethrowing
 * them. Each of the four callbacks logs the cache name at info level and the exception message at
 * error level, then returns normally. A failed get is then handled as a cache miss, so the
 * annotated method runs. A failed put, evict or clear leaves the cache as it was while the caller
 * continues.
 */
package com.galvedor.microservices.redis.config;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.cache.Cache;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.CacheErrorHandler;
import org.springframework.context.annotation.Configuration;

@EnableCaching
@Configuration
public class RedisCacheErrorHandler extends CachingConfigurerSupport {


    private static final Logger LOG = LogManager.getLogger(RedisCacheErrorHandler.class);


    /**
     * errorHandler is the only override here, so the other caching settings keep the superclass
     * defaults.
     */
    @Override
    public CacheErrorHandler errorHandler() {
        return new CacheErrorHandler() {

            @Override
            public void handleCacheGetError(RuntimeException exception, Cache cache, Object key) {
                LOG.info(MessageFormat.format("Failure getting from cache {0}.", cache.getName()));
                // Only the message is logged, not the stack trace or the key, and the same pattern
                // repeats in every callback below.
                LOG.error(exception.getMessage());
            }


            @Override
            public void handleCachePutError(RuntimeException exception,
                                            Cache cache, Object key, Object value) {
                LOG.info(MessageFormat.format("Failure putting into cache {0}.", cache.getName()));
                LOG.error(exception.getMessage());
            }


            @Override
            public void handleCacheEvictError(RuntimeException exception, Cache cache, Object key) {
                LOG.info(MessageFormat.format("Failure evicting from cache {0}.", cache.getName()));
                LOG.error(exception.getMessage());
            }


            @Override
            public void handleCacheClearError(RuntimeException exception, Cache cache) {
                LOG.info(MessageFormat.format("Failure clearing cache {0}.", cache.getName()));
                LOG.error(exception.getMessage());
            }
        };
    }
}
