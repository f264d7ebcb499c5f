/*
 * Stand-in for the mall's server, which is not available here: the app's HTTP gateway
 * (GET /service/app?method=...), the push server that sends a deal's paid result (PushServer) and
 * the shopper's payment, which happens outside the app (pay / payOrder).
 * It listens on 127.0.0.1 only, keeps its state in memory, seeded from mall-data.json (see the
 * "_doc" lines there for the statuses), and answers every call from that state.
 *
 * Replies: {"success":true|false,"message":"...","data":...}, always HTTP 200 on the gateway.
 * Account rule: a deal counts once paid (statuses 2-5) with its amount less its refunds;
 * it is cleared when it was paid before today (local date), else not cleared.
 * A goods order's refund request left unanswered for REFUND_WINDOW_MS is refunded by the server.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class MallServer {

	public static final String DEFAULT_DATA = "stubs/mallserver/mall-data.json";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int DURATION_MINUTES = 10;
	/** The app's Config.REFUND_MINUTES: 24 hours after a refund request, the server refunds by itself. */
	private static final long REFUND_WINDOW_MS = 24 * 3600000L;
	private static volatile MallServer current;

	static class Seed {
		List<Merchant> merchants = new ArrayList<>();
		List<Deal> deals = new ArrayList<>();
		List<Goods> goodsOrders = new ArrayList<>();
		List<Ticket> tickets = new ArrayList<>();
		List<Booking> bookings = new ArrayList<>();
	}

	static class Merchant {
		String customerId, name, password, cashier, userName, storeName, address, tel;
	}

	static class Deal {
		String orderCode, customerId, cashierId, payer, at;
		BigDecimal amount, refunded = BigDecimal.ZERO;
		int status, day;
		transient long createTime, payTime, expireAt;
	}

	static class Goods {
		String id, orderNo, customerId, goodsName, price, contact, tel, at, refundAmount;
		String payType = "在线支付";
		int quantity, status, refunding, day;
		double refundHoursAgo;
		transient long createTime, refundTime;
	}

	static class Ticket {
		String ticketNo, name;
		boolean used;
	}

	static class Booking {
		String orderNo, orderId, packageName, name, userName;
		int totalNum, useDay;
		boolean confirmed;
	}

	private final Seed state;
	private final HttpServer http;
	private final PushServer push;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "mall-http");
		t.setDaemon(true);
		return t;
	});
	private int seq;

	private MallServer(Seed seed, int httpPort, int pushPort) throws IOException {
		state = seed;
		long now = now();
		for (Deal d : state.deals) {
			d.createTime = at(d.day, d.at, now);
			d.payTime = d.status >= 2 ? d.createTime : 0;
			d.expireAt = d.createTime + DURATION_MINUTES * 60000L;
		}
		for (Goods g : state.goodsOrders) {
			g.createTime = at(g.day, g.at, now);
			g.refundTime = g.refundHoursAgo > 0 ? now - (long) (g.refundHoursAgo * 3600000L) : 0;
		}
		push = new PushServer(this, pushPort);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/service/app", ex -> reply(ex, 200, gateway(query(ex))));
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on 127.0.0.1 with the default data file; port 0 takes any free port. */
	public static MallServer start(int httpPort, int pushPort) throws IOException {
		return start(httpPort, pushPort, System.getProperty("mall.data", DEFAULT_DATA));
	}

	/** Starts a server with fresh state read from dataPath; it becomes the current server. */
	public static MallServer start(int httpPort, int pushPort, String dataPath) throws IOException {
		Seed seed;
		try (Reader in = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(in, Seed.class);
		}
		MallServer server = new MallServer(seed, httpPort, pushPort);
		current = server;
		return server;
	}

	public int getPushPort() {
		return push.getPort();
	}

	public String getGatewayUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/service/app";
	}

	public void stop() {
		http.stop(0);
		push.close();
		pool.shutdownNow();
		if (current == this) {
			current = null;
		}
	}

	/** The shopper pays on the current server; see pay(String, String). */
	public static String payOrder(String orderCode, String userName) {
		MallServer s = current;
		if (s == null) {
			throw new IllegalStateException("mall server not started");
		}
		return s.pay(orderCode, userName);
	}

	/**
	 * The shopper pays the unpaid deal orderCode: it becomes paid now, and the result line is
	 * pushed to whoever watches the code and returned. A refusal throws IllegalStateException
	 * with the reason.
	 */
	public synchronized String pay(String code, String userName) {
		Deal d = deal(code);
		long now = now();
		if (d == null) {
			throw new IllegalStateException("订单不存在：" + code);
		}
		if (d.status != 0) {
			throw new IllegalStateException(d.status == 1 ? "订单支付失败，不能再支付" : "订单已支付");
		}
		if (now > d.expireAt) {
			throw new IllegalStateException("订单已过期");
		}
		d.status = 2;
		d.payTime = now;
		d.payer = empty(userName) ? "顾客" : userName;
		String result = GSON.toJson(paid(d));
		push.send(d.orderCode, result);
		return result;
	}

	private static Map<String, Object> paid(Deal d) {
		return map("code", "0000", "msg", "支付成功", "orderAmount", money(d.amount), "userName", d.payer);
	}

	/**
	 * Push server: the answer for a client watching code, or null when it must wait for the payment
	 * (the connection is then registered under the lock, so no payment is missed).
	 */
	synchronized String watch(String code, PushServer.Conn conn) {
		Deal d = deal(code);
		Map<String, Object> r;
		if (d == null) {
			r = map("code", "1001", "msg", "订单不存在");
		} else if (d.status == 1) {
			r = map("code", "1003", "msg", "订单支付失败");
		} else if (d.status >= 2) {
			r = paid(d);
		} else if (now() > d.expireAt) {
			r = map("code", "1002", "msg", "订单已过期");
		} else {
			push.add(code, conn);
			return null;
		}
		return GSON.toJson(r);
	}

	private synchronized Map<String, Object> gateway(Map<String, String> q) {
		String method = q.getOrDefault("method", "");
		refundLapsed(now());
		try {
			switch (method) {
			case "appConfig":
				return ok("", map("ip", "127.0.0.1", "port", String.valueOf(getPushPort())));
			case "serverTime":
				return ok("", now());
			case "login":
				return login(q.get("name"), q.get("password"));
			case "account":
				return account(q.get("customerId"));
			case "createOrder":
				return createOrder(q.get("customerId"), q.get("cashierId"), q.get("amount"));
			case "getDetalQuery":
				return dealList(q);
			case "cancelOrder":
				return cancelOrder(q.get("orderCode"), q.get("amount"));
			case "getOrderList":
				return orderList(q);
			case "getOrderCount":
				return orderCount(q.get("customerId"));
			case "getOrderDetail":
				return orderDetail(goods(q.get("id"), null));
			case "getOrdersDetail":
				return orderDetail(goods(q.get("orderNo"), q.get("customerId")));
			case "consume":
				return consume(goods(q.get("id"), null));
			case "orderOperator":
				return orderOperator(goods(q.get("id"), null), q.get("code"), q.get("msg"));
			case "checkTicket":
				return checkTicket(q.get("orderNo"));
			case "orderDetail":
				return booking(q.get("orderNo"));
			case "confirmorder":
				return confirmBooking(q.get("orderId"));
			default:
				return fail("未知的接口：" + method);
			}
		} catch (RuntimeException e) {
			return fail("服务器内部错误：" + e);
		}
	}

	private Map<String, Object> login(String name, String password) {
		for (Merchant m : state.merchants) {
			if (m.name.equals(name) && m.password.equals(password)) {
				return ok("登录成功", map("customerId", m.customerId, "cashier", m.cashier, "userName", m.userName));
			}
		}
		return fail("用户名或密码错误");
	}

	private Map<String, Object> account(String customerId) {
		if (merchant(customerId) == null) {
			return fail("商户不存在");
		}
		long today = startOfDay(now());
		BigDecimal cleared = BigDecimal.ZERO, notCleared = BigDecimal.ZERO;
		for (Deal d : state.deals) {
			if (d.customerId.equals(customerId) && d.status >= 2) {
				BigDecimal net = d.amount.subtract(d.refunded);
				if (d.payTime < today) {
					cleared = cleared.add(net);
				} else {
					notCleared = notCleared.add(net);
				}
			}
		}
		return ok("", map("totalAmount", money(cleared.add(notCleared)), "clearedAmount", money(cleared),
				"notClearedAmount", money(notCleared)));
	}

	private Map<String, Object> createOrder(String customerId, String cashierId, String amount) {
		if (merchant(customerId) == null) {
			return fail("商户不存在");
		}
		BigDecimal value = decimal(amount);
		if (value == null || value.signum() <= 0 || value.stripTrailingZeros().scale() > 2) {
			return fail("金额不正确");
		}
		Deal d = new Deal();
		long now = now();
		d.orderCode = "SK" + Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++seq % 1000);
		d.customerId = customerId;
		d.cashierId = cashierId;
		d.amount = value;
		d.createTime = now;
		d.expireAt = now + DURATION_MINUTES * 60000L;
		state.deals.add(d);
		return ok("下单成功", map("orderCode", d.orderCode, "duration", String.valueOf(DURATION_MINUTES)));
	}

	private Map<String, Object> dealList(Map<String, String> q) {
		String customerId = q.get("customerId");
		if (merchant(customerId) == null) {
			return fail("商户不存在");
		}
		List<Deal> deals = new ArrayList<>();
		for (Deal d : state.deals) {
			if (d.customerId.equals(customerId)) {
				deals.add(d);
			}
		}
		deals.sort(Comparator.comparingLong((Deal d) -> d.createTime).reversed());
		List<Object> page = new ArrayList<>();
		for (Deal d : page(deals, q)) {
			page.add(map("orderCode", d.orderCode, "status", d.status, "orderAmount", d.amount.doubleValue(),
					"createTime", d.createTime));
		}
		return ok("", page);
	}

	/** Refunds part or all of a paid deal: status 5 when nothing is left, else 3. */
	private Map<String, Object> cancelOrder(String code, String amount) {
		Deal d = deal(code);
		if (d == null) {
			return fail("订单不存在");
		}
		if (d.status != 2 && d.status != 4) {
			return fail("该订单当前状态不能退款");
		}
		BigDecimal value = decimal(amount);
		BigDecimal left = d.amount.subtract(d.refunded);
		if (value == null || value.signum() <= 0) {
			return fail("退款金额必须大于0");
		}
		if (value.compareTo(left) > 0) {
			return fail("退款金额不能大于可退金额￥" + money(left));
		}
		d.refunded = d.refunded.add(value);
		boolean full = value.compareTo(left) == 0;
		d.status = full ? 5 : 3;
		return ok((full ? "退款成功，退款金额￥" : "部分退款成功，退款金额￥") + money(value), null);
	}

	private static Predicate<Goods> tab(int type) {
		switch (type) {
		case 1:
			return g -> g.refunding == 0 && g.status == 2;
		case 2:
			return g -> g.refunding == 1 && (g.status == 2 || g.status == 6);
		case 3:
			return g -> g.status == 7 || g.status == 8;
		default:
			return g -> true;
		}
	}

	private List<Goods> goodsOf(String customerId, int type) {
		List<Goods> list = new ArrayList<>();
		for (Goods g : state.goodsOrders) {
			if (g.customerId.equals(customerId) && tab(type).test(g)) {
				list.add(g);
			}
		}
		list.sort(Comparator.comparingLong((Goods g) -> g.createTime).reversed());
		return list;
	}

	private Map<String, Object> orderList(Map<String, String> q) {
		String customerId = q.get("customerId");
		int type = number(q.get("type"), 0);
		if (merchant(customerId) == null) {
			return fail("商户不存在");
		}
		if (type < 0 || type > 3) {
			return fail("订单类型不正确");
		}
		List<Goods> all = goodsOf(customerId, type);
		List<Object> page = new ArrayList<>();
		for (Goods g : page(all, q)) {
			page.add(view(g));
		}
		return ok("", map("total", all.size(), "totalSize", all.size(), "pageNo", Math.max(1, number(q.get("pageNo"), 1)),
				"pageSize", pageSize(q), "data", page));
	}

	private Map<String, Object> orderCount(String customerId) {
		if (merchant(customerId) == null) {
			return fail("商户不存在");
		}
		return ok("", map("notConsumeCount", String.valueOf(goodsOf(customerId, 1).size()),
				"refundIngCount", String.valueOf(goodsOf(customerId, 2).size()),
				"expiredCount", String.valueOf(goodsOf(customerId, 3).size())));
	}

	private Map<String, Object> orderDetail(Goods g) {
		return g == null ? fail("未找到该订单") : ok("", view(g));
	}

	private Map<String, Object> consume(Goods g) {
		if (g == null) {
			return fail("未找到该订单");
		}
		if (g.status != 2 || g.refunding != 0) {
			return fail("该订单当前状态不能发货：" + statusDesc(g));
		}
		g.status = 3;
		return ok("发货成功，订单已使用", null);
	}

	/** code "0": refund agreed (status 4); "1": rejected with msg, back to use (status 2). */
	private Map<String, Object> orderOperator(Goods g, String code, String msg) {
		if (g == null) {
			return fail("未找到该订单");
		}
		if (!tab(2).test(g)) {
			return fail("该订单不在退款中");
		}
		if ("0".equals(code)) {
			g.status = 4;
			g.refunding = 0;
			return ok("已同意退款，退款金额￥" + g.refundAmount, null);
		}
		if ("1".equals(code)) {
			if (empty(msg)) {
				return fail("请填写拒绝退款的原因");
			}
			g.status = 2;
			g.refunding = 0;
			g.refundTime = 0;
			g.refundAmount = null;
			return ok("已拒绝退款，原因：" + msg, null);
		}
		return fail("操作类型不正确");
	}

	/** A refund request the merchant has not answered within the window is refunded now. */
	private void refundLapsed(long now) {
		for (Goods g : state.goodsOrders) {
			if (tab(2).test(g) && g.refundTime > 0 && now >= g.refundTime + REFUND_WINDOW_MS) {
				g.status = 4;
				g.refunding = 0;
			}
		}
	}

	private Map<String, Object> checkTicket(String no) {
		for (Ticket t : state.tickets) {
			if (t.ticketNo.equalsIgnoreCase(no == null ? "" : no.trim())) {
				if (t.used) {
					return fail("该票已使用：" + t.name);
				}
				t.used = true;
				return ok("验票成功：" + t.name, null);
			}
		}
		return fail("无效的票号：" + no);
	}

	private Booking bookingBy(String orderNo, String orderId) {
		for (Booking b : state.bookings) {
			if (b.orderNo.equalsIgnoreCase(orderNo == null ? "" : orderNo.trim()) || b.orderId.equals(orderId)) {
				return b;
			}
		}
		return null;
	}

	private Map<String, Object> booking(String orderNo) {
		Booking b = bookingBy(orderNo, null);
		if (b == null) {
			return fail("未找到预约订单：" + orderNo);
		}
		String useDate = today(now()).plusDays(b.useDay).toString();
		return ok("", map("orderId", b.orderId, "name", b.name, "result", b.confirmed, "userName", b.userName,
				"totalNum", b.totalNum, "useDate", useDate, "packageName", b.packageName));
	}

	private Map<String, Object> confirmBooking(String orderId) {
		Booking b = bookingBy(null, orderId);
		if (b == null) {
			return fail("预约订单不存在");
		}
		if (b.confirmed) {
			return fail("该预约已确认，不能重复提交");
		}
		b.confirmed = true;
		return ok("确认成功", null);
	}

	private Map<String, Object> view(Goods g) {
		Merchant m = merchant(g.customerId);
		BigDecimal price = new BigDecimal(g.price);
		String refundTime = g.refundTime > 0 ? format(g.refundTime) : "";
		Map<String, Object> v = map("id", g.id, "orderNo", g.orderNo, "goodsName", g.goodsName,
				"storeName", m.storeName, "price", money(price), "goodsQuantity", String.valueOf(g.quantity),
				"goodsAmount", money(price.multiply(BigDecimal.valueOf(g.quantity))), "image", "",
				"address", m.address, "contact", g.contact, "tel", g.tel, "payType", g.payType,
				"createTime", format(g.createTime), "status", g.status, "statusDesc", statusDesc(g),
				"refunding", g.refunding, "refundTime", refundTime,
				"longRefundTime", g.refundTime > 0 ? String.valueOf(g.refundTime) : "",
				"refundOrderNo", g.refundTime > 0 ? "TK" + g.orderNo.substring(2) : "",
				"refundType", g.refundTime > 0 ? "原路退回" : "");
		if (g.refundAmount != null) {
			v.put("commodityOrderRefund", map("refundAmount", g.refundAmount, "refundTime", refundTime));
		}
		return v;
	}

	private static String statusDesc(Goods g) {
		switch (g.status) {
		case 1:
			return "待付款";
		case 2:
			return g.refunding == 1 ? "退款中" : "待使用";
		case 3:
			return "已使用";
		case 4:
			return "已退款";
		case 6:
			return "退款审核中";
		case 7:
			return "已过期";
		case 8:
			return "已过期(已退款)";
		default:
			return "未知";
		}
	}

	// ---- lookups and small helpers ----

	private Merchant merchant(String customerId) {
		for (Merchant m : state.merchants) {
			if (m.customerId.equals(customerId)) {
				return m;
			}
		}
		return null;
	}

	private Deal deal(String code) {
		for (Deal d : state.deals) {
			if (d.orderCode.equals(code)) {
				return d;
			}
		}
		return null;
	}

	/** A goods order by id or by number (any case); with customerId it must be that merchant's. */
	private Goods goods(String idOrNo, String customerId) {
		for (Goods g : state.goodsOrders) {
			if ((g.id.equals(idOrNo) || g.orderNo.equalsIgnoreCase(idOrNo == null ? "" : idOrNo.trim()))
					&& (customerId == null || g.customerId.equals(customerId))) {
				return g;
			}
		}
		return null;
	}

	private static int pageSize(Map<String, String> q) {
		int size = number(q.get("pageSize"), 20);
		return size <= 0 ? 20 : Math.min(size, 100);
	}

	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int size = pageSize(q);
		int from = (Math.max(1, number(q.get("pageNo"), 1)) - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	private static LocalDate today(long now) {
		return Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long startOfDay(long now) {
		return today(now).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** day days from today at HH:mm local time, never later than now. */
	private static long at(int day, String at, long now) {
		LocalTime time = at == null ? LocalTime.NOON : LocalTime.parse(at);
		long t = today(now).plusDays(day).atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return Math.min(t, now);
	}

	private static String format(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(TIME);
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(String message, Object data) {
		Map<String, Object> m = map("success", true, "message", message);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return map("success", false, "message", message);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
