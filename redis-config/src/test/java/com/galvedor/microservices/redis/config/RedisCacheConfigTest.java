/*
 * Starts a minimal context with Redis and cache auto-configuration, RedisCacheConfig and its error
 * handler, using a Redis on a fixed local port. spring.redis.cache.params is read as name and
 * number pairs that set a per-cache expiry, and caches not listed get no expiry. The tests check
 * that a listed cache stores with its TTL and an unlisted one without expiry. They also check that
 * an unreachable Redis only disables caching and that malformed params abort startup.
 */
package com.galvedor.microservices.redis.config;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Redis runs on port 6390 of this machine (.ci/run starts it). */
class RedisCacheConfigTest {

    static class Lookup {
        private final AtomicInteger calls = new AtomicInteger();

        public int calls() {
            return calls.get();
        }

        @Cacheable("products")
        public String product(String id) {
            calls.incrementAndGet();
            return "product-" + id;
        }

        @Cacheable("others")
        public String other(String id) {
            return "other-" + id;
        }
    }

    /**
     * The params list products with 5 and orders with 1. others is absent from that list, and the
     * first test relies on that for its no-expiry check.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, CacheAutoConfiguration.class))
            .withUserConfiguration(RedisCacheConfig.class, RedisCacheErrorHandler.class)
            .withBean(Lookup.class)
            .withPropertyValues("spring.redis.host=127.0.0.1", "spring.redis.port=6390",
                    "spring.redis.cache.params=products, 5, orders, 1");

    @Test
    void namedCacheGetsItsTtlOthersKeepTheDefault() {
        runner.run(context -> {
            StringRedisTemplate redis = new StringRedisTemplate(context.getBean(RedisConnectionFactory.class));
            // Removes keys left by earlier runs so the first product call must miss. Keys take the
            // form cacheName::key.
            redis.delete(List.of("products::p1", "others::o1"));
            Lookup lookup = context.getBean(Lookup.class);

            assertThat(lookup.product("p1")).isEqualTo("product-p1");
            assertThat(lookup.product("p1")).isEqualTo("product-p1");
            // The second call was served from Redis, so the method body ran only once.
            assertThat(lookup.calls()).isEqualTo(1);
            // products with 5 gives a 5-minute TTL: 300 seconds at write time, slightly less by
            // the time getExpire reads it.
            assertThat(redis.getExpire("products::p1")).isBetween(290L, 300L);

            assertThat(lookup.other("o1")).isEqualTo("other-o1");
            assertThat(redis.hasKey("others::o1")).isTrue();
            // A getExpire result of -1 means the key exists but has no expiry.
            assertThat(redis.getExpire("others::o1")).isEqualTo(-1L);
        });
    }

    @Test
    void unreachableRedisStillAnswers() {
        // On port 1 every cache access fails. The error handler lets each call fall through to the
        // method, so the method runs for both calls and still returns its value.
        runner.withPropertyValues("spring.redis.port=1").run(context -> {
            Lookup lookup = context.getBean(Lookup.class);
            assertThat(lookup.product("p2")).isEqualTo("product-p2");
            assertThat(lookup.product("p2")).isEqualTo("product-p2");
            assertThat(lookup.calls()).isEqualTo(2);
        });
    }

    /**
     * Blank params, an odd item count and a non-numeric TTL each stop startup with an
     * IllegalArgumentException whose message starts with the expected text.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "' '|spring.redis.cache.params is missing.",
            "products, 5, orders|spring.redis.cache.params format is incorrect.",
            "products, five|spring.redis.cache.params format is incorrect." })
    void malformedParamsStopStartup(String params, String message) {
        // rootCause unwraps the context failure down to the exception the configuration threw.
        runner.withPropertyValues("spring.redis.cache.params=" + params).run(context -> assertThat(context)
                .getFailure().rootCause().isInstanceOf(IllegalArgumentException.class).hasMessageStartingWith(message));
    }
}
