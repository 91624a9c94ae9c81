/*
 * Builds the Redis connection and the per-cache expiry settings for Spring's caching from
 * application properties. The host, port, optional password and SSL flag feed
 * redisConnectionFactory, which returns a Lettuce connection factory and adds a client
 * configuration only when SSL is on. Separately, the cache parameter string is parsed into a
 * name-to-minutes map when the customizer bean is created. The returned customizer then registers
 * one cache configuration per map entry on the Redis cache manager builder. A missing or malformed
 * parameter string fails bean creation with IllegalArgumentException.
 */
package com.galvedor.microservices.redis.config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.cache.RedisCacheManagerBuilderCustomizer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceClientConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.util.StringUtils;

/**
 * Redis Cache Configuration that will allow cache configs stated in
 * 'spring.redis.cache.params' to be applied. Sample properties are shown below:
 *
 *  spring.redis.host=${redis_hostname}
 *  spring.redis.port=${redis_port}
 *  spring.redis.pw=${redis_password}
 *  spring.redis.ssl=${redis_ssl}
 *  spring.redis.cache.params=${redis_cache_params}
 */
@Configuration
@EnableCaching
public class RedisCacheConfig {

    @Value("${spring.redis.host}")
    private String redisHost;


    /**
     * Kept as text and parsed in redisConnectionFactory, so a non-numeric port fails there with
     * NumberFormatException.
     */
    @Value("${spring.redis.port}")
    private String redisPort;


    /**
     * Defaults to empty, and an empty or whitespace-only value means no password is set on the
     * connection.
     */
    @Value("${spring.redis.pw:}")
    private String redisPw;


    @Value("${spring.redis.ssl:false}")
    private boolean redisSsl;


    /**
     * Has no default, so the property must be defined; an empty value is rejected by
     * extractCacheParams.
     */
    @Value("${spring.redis.cache.params}")
    private String cacheParams;


    private static final String MISSING_ARGUMENT_MSG = "spring.redis.cache.params is missing." +
            " Expects strings of 'cacheName, ttlValue, cacheName, ttlValue'";


    private static final String INCORRECT_FORMAT_MSG = "spring.redis.cache.params format is " +
            "incorrect. Expects strings of 'cacheName, ttlValue, cacheName, ttlValue'";


    private final Logger log = LogManager.getLogger(RedisCacheConfig.class);


    @Bean
    public LettuceConnectionFactory redisConnectionFactory() {
        log.debug("[RedisCacheConfig] redisConnectionFactory() - Start");

        RedisStandaloneConfiguration redisStandaloneConfiguration =
                new RedisStandaloneConfiguration(this.redisHost, Integer.parseInt(this.redisPort));

        if (StringUtils.hasText(this.redisPw)) {
            redisStandaloneConfiguration.setPassword(RedisPassword.of(this.redisPw));
        }

        log.info("[RedisCacheConfig] RedisSSL - " + this.redisSsl);

        // Only the SSL path supplies a client configuration; the non-SSL path builds the factory
        // from the standalone settings alone.
        if (this.redisSsl) {
            LettuceClientConfiguration lettuceClientConfiguration = LettuceClientConfiguration
                    .builder()
                    .clientName("lettuceClient")
                    .useSsl()
                    .build();

            return new LettuceConnectionFactory(redisStandaloneConfiguration,
                    lettuceClientConfiguration);
        }

        return new LettuceConnectionFactory(redisStandaloneConfiguration);
    }


    @Bean
    public RedisCacheManagerBuilderCustomizer redisCacheManagerBuilderCustomizer() {
        log.debug("[RedisCacheConfig] redisCacheManagerBuilderCustomizer() - Start");

        // Parsing runs here, when the bean is created, so bad input fails at startup; the lambda
        // only reads the finished map.
        Map<String, Integer> cacheParamMap = extractCacheParams();

        // Each value is a count of minutes, so the entry "users, 30" gives cache "users" a
        // 30-minute entry time-to-live.
        return builder -> cacheParamMap.forEach(
                (key, ttlValue) -> builder.withCacheConfiguration(key,
                RedisCacheConfiguration.defaultCacheConfig()
                        .entryTtl(Duration.ofMinutes(ttlValue))));
    }


    /**
     * Splits on commas and pairs alternate tokens as name then TTL, trimming each; "users,
     * 30,orders,5" yields {users=30, orders=5}. If a name repeats, the later value wins because
     * put overwrites the earlier one.
     */
    private Map<String, Integer> extractCacheParams() {
        if (!StringUtils.hasText(this.cacheParams)) {
            throw new IllegalArgumentException(MISSING_ARGUMENT_MSG);
        }

        String[] cacheParamsArray = this.cacheParams.split(",");

        // An odd token count, such as "users, 30, orders", means a name has no TTL, so it is
        // rejected before any parsing.
        if (cacheParamsArray.length % 2 != 0) {
            throw new IllegalArgumentException(INCORRECT_FORMAT_MSG);
        }

        Map<String, Integer> cacheParamMap = new HashMap<>();

        try {
            // Stepping by two keeps index + 1 in range, because the length check above guarantees
            // an even count.
            for (int index = 0; index < cacheParamsArray.length; index = index + 2) {
                cacheParamMap.put(cacheParamsArray[index].trim(),
                        Integer.parseInt(cacheParamsArray[index + 1].trim()));
            }
        } catch (NumberFormatException nfe) {
            // A TTL that is not an integer, such as "ten", gets the same format message, and the
            // NumberFormatException is not attached as the cause.
            throw new IllegalArgumentException(INCORRECT_FORMAT_MSG);
        }

        return cacheParamMap;
    }

}
