/*
 * Builds Spring RestTemplates backed by Apache HttpClient 5 over an SSL context fixed to one
 * protocol, and generates time-stamped random transaction identifiers. Each getRestTemplate call
 * creates its own connection pool and client, so templates share no connections.
 */
package com.galvedor.microservices.restclient.util;

import com.galvedor.microservices.restclient.constants.ApiConstants;
import com.galvedor.microservices.restfulentity.util.DateUtil;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.pool.PoolConcurrencyPolicy;
import org.apache.hc.core5.pool.PoolReusePolicy;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class HttpUtils {

	/**
	 * One SecureRandom serves every nonce call, and SecureRandom is safe for concurrent use by
	 * several threads.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Fixes the protocol to TLS 1.2 and delegates to getRestTemplate.
	 */
	public static RestTemplate getTls12RestTemplate() throws KeyManagementException, NoSuchAlgorithmException {
		return getRestTemplate("TLSv1.2");
	}

	public static RestTemplate getRestTemplate(String protocol) throws KeyManagementException, NoSuchAlgorithmException {
		// SSL socket factory -> pooled connection manager -> HTTP client -> request factory

		SSLContext sslContext = new SSLContextBuilder().setProtocol(protocol).build();

		SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);

		// STRICT enforces the pool's per-route and total connection limits exactly, and LIFO hands
		// out the most recently returned connection first. The SocketConfig read timeout of 10000
		// minutes is set alongside a one-minute socket timeout in the connection config.
		PoolingHttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
				.setSSLSocketFactory(csf)
				.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(Timeout.ofMinutes(10000)).build())
				.setPoolConcurrencyPolicy(PoolConcurrencyPolicy.STRICT).setConnPoolPolicy(PoolReusePolicy.LIFO)
				.setDefaultConnectionConfig(ConnectionConfig.custom().setSocketTimeout(Timeout.ofMinutes(1))
						.setConnectTimeout(Timeout.ofMinutes(1)) // establish connection with one minute
						.setTimeToLive(TimeValue.ofMinutes(10)) // 10 minutes, new connection will be created instead of
																// reusing old one
						.build())
				.build();

		CloseableHttpClient client = HttpClients.custom().setConnectionManager(connectionManager).build();

		HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(
				client);
		// This connect timeout is set on the Spring factory, separately from the one-minute
		// connect timeout in the connection config.
		httpComponentsClientHttpRequestFactory.setConnectTimeout(ApiConstants.CONNECTION_TIMEOUT);

		// Spring restTemplate()
		return new RestTemplate(new BufferingClientHttpRequestFactory(httpComponentsClientHttpRequestFactory));
	}

	/**
	 * Generates random transaction id
	 */
	public static String generateRandomNonce(String prefix) {

		// <prefix><yyyyMMddHHmmss><4 random digits>

		Calendar calendar = Calendar.getInstance(DateUtil.getSingaporeTimezone());
		// The timestamp is taken in the zone returned by DateUtil.getSingaporeTimezone, whatever
		// the server's own zone is.
		String datetime = DateUtil.getDate(calendar.getTime(), "yyyyMMddHHmmss");

		int randomNo = random.nextInt(10000); // 0 to 9999
		// %04d pads the number to four digits, so prefix "TX" with random number 42 gives TX, then
		// the 14-digit timestamp, then 0042. The result is therefore always the prefix followed by
		// 18 characters.
		return prefix + datetime + String.format("%04d", randomNo);
	}

}
