/*
 * Runs a small HTTP gateway on a free loopback port for each test, which records the raw query of
 * the last request and answers with the status and body fields. ApiUtils.doGet and the services
 * are pointed at it, and the tests check the query they build and how they report a refusal or a
 * failed request. The tests change status and body before a call, and point the services at this
 * gateway through the mall.gateway system property.
 */
package com.mall.ibbg.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mall.ibbg.AppTestBase;
import com.mall.ibbg.manager.api.ApiUtils;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.param.OrderParam;
import com.mall.ibbg.manager.param.PageParam;
import com.mall.ibbg.manager.service.OrderService;
import com.mall.ibbg.manager.service.PartySellerService;
import com.mall.ibbg.manager.service.UserService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The network layer: the query ParametersUtils sends, and how the services take a refusal and a
 * failed request.
 */
public class NetworkLayerTest extends AppTestBase {

	/** A gateway of the test's own that records the query and answers status and body. */
	private HttpServer gateway;
	/**
	 * Volatile because the gateway's handler writes and reads these fields on its own thread,
	 * while the test thread sets or reads them.
	 */
	private volatile String query;
	private volatile int status = 200;
	private volatile String body = "ok";

	@Before
	public void startGateway() throws Exception {
		// Port 0 takes any free port, so gatewayUrl reads the port actually bound.
		gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", ex -> {
			query = ex.getRequestURI().getRawQuery();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		gateway.start();
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	private String gatewayUrl() {
		return "http://127.0.0.1:" + gateway.getAddress().getPort() + "/service/app";
	}

	@Test
	public void queryLeavesOutEmptyFieldsOnlyWithFilterOnAndEncodesValues() throws Exception {
		PageParam page = new PageParam("getDetalQuery", "C1001", 2, 20);
		// With no third argument, the empty type field is left out of the query. Passing false
		// below keeps it as "type=".
		assertEquals("ok", ApiUtils.doGet(page, gatewayUrl()));
		assertEquals("method=getDetalQuery&customerId=C1001&pageNo=2&pageSize=20", query);
		ApiUtils.doGet(page, gatewayUrl(), false);
		assertEquals("method=getDetalQuery&customerId=C1001&pageNo=2&pageSize=20&type=", query);

		OrderParam reject = new OrderParam("orderOperator");
		reject.id = "1008";
		reject.code = "1";
		reject.msg = "缺货 & 价格=错";
		// The URL already has a query, so the parameters follow "v=1" after an "&".
		ApiUtils.doGet(reject, gatewayUrl() + "?v=1");
		String prefix = "v=1&method=orderOperator&id=1008&code=1&msg=";
		assertEquals(prefix, query.substring(0, prefix.length()));
		// The encoded msg is decoded before it is compared, so only its value is checked and not
		// the exact escaping.
		assertEquals(reject.msg, URLDecoder.decode(query.substring(prefix.length()), "UTF-8"));
	}

	@Test
	public void refusalsCarryTheServersMessage() throws Exception {
		// A refused login comes back as a Response with isSuccess false; no exception is thrown.
		assertRefused(new UserService().doLogin("shop01", "654321"), "用户名或密码错误");

		// App config has no Response: a refusal is a BaseException with the message.
		System.setProperty("mall.gateway", gatewayUrl());
		body = "{\"success\":false,\"message\":\"系统维护中\"}";
		assertEquals("系统维护中", failure(() -> new UserService().getAppConfig()).getMessage());
	}

	@Test
	public void failedRequestsThrowBaseException() throws Exception {
		System.setProperty("mall.gateway", gatewayUrl());
		// Status 500 with a body that reports success must still throw, so the HTTP status is
		// checked and not only the body.
		status = 500;
		body = "{\"success\":true,\"message\":\"\",\"data\":1}";
		failure(() -> new UserService().getAccount("C1001"));
		status = 200;
		// A body that is not JSON must also end in a BaseException.
		body = "<html>维护中</html>";
		failure(() -> new OrderService().getOrderCount("C1001"));
		System.setProperty("mall.gateway", server.getGatewayUrl());
		// The mall.gateway property now points at the inherited server, which is stopped here, so
		// this call fails to connect.
		server.stop();
		failure(() -> new PartySellerService().confirmorder("9002"));
	}

	private static void assertRefused(Response response, String message) {
		assertFalse(response.isSuccess);
		assertEquals(message, response.message);
		assertNull(response.obj);
	}

	/**
	 * Returns the BaseException the call throws. Any other exception is passed on to the test.
	 */
	private static BaseException failure(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (BaseException e) {
			return e;
		}
		fail("no BaseException");
		// fail always throws, so this line is never reached; the compiler still needs a return.
		return null;
	}
}
