// Part of the stub server (see StubServer): reading packages, WeChat orders and their payment notice, and the readings an ECG upload pays with.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class PaymentApi {
	/** The reading package on sale (its priceid, readings and price); priceid 1 is one ECG reading (EcgApi's price). */
	static final int PACKAGE = 11, PACKAGE_READINGS = 10;

	static class Order {
		int orderid, priceid, count;
		String prepayid;
		Account owner;
		boolean paid;
	}

	private final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
	/** Per user: readings left of bought packages, free experiences (and single readings paid by WeChat) left. */
	private final Map<Integer, int[]> counts = new ConcurrentHashMap<>();

	PaymentApi(StubServer s) {
		s.route("GET", "/api/v1/ecg/package/price", r -> {
			r.user();
			return new JSONArray().put(StubServer.json("priceid", PACKAGE, "name", "心电图阅读套餐（" + PACKAGE_READINGS + "次）",
					"count", PACKAGE_READINGS, "price", "99.00", "oldprice", "199.00"));
		});
		// a WeChat order, unpaid until WeChat's payment notice names its prepayid
		s.route("POST", "/api/v1/ecg/order", r -> {
			Order o = new Order();
			o.owner = r.user();
			o.priceid = r.intParam("priceid", 0);
			if (o.priceid != 1 && o.priceid != PACKAGE) {
				throw new ApiError(StubServer.FAIL1, "没有该价格");
			}
			o.count = r.intParam("count", 1);
			o.orderid = s.nextId();
			o.prepayid = "wx" + o.orderid;
			orders.add(o);
			return StubServer.json("orderid", o.orderid, "prepayid", o.prepayid, "packageid", o.priceid);
		});
		// WeChat's payment notice (WeChat's server calls it once the user paid; the app never does)
		s.route("POST", "/api/v1/ecg/order/notify", r -> {
			for (Order o : snapshot()) {
				if (o.prepayid.equals(r.param("prepayid")) && !o.paid) {
					o.paid = true;
					if (o.priceid == PACKAGE) {
						counts(o.owner)[0] += o.count * PACKAGE_READINGS;
					} else {
						counts(o.owner)[1] += o.count;
					}
					return "";
				}
			}
			throw new ApiError(StubServer.FAIL1, "no such unpaid order");
		});
		s.route("GET", "/api/v1/ecg/package/listing", r -> answer(r.user(), false));
		// the counts after a payment, and whether this user's last order of packageid is paid
		s.route("GET", "/api/v1/ecg/package/count", r -> {
			Account me = r.user();
			boolean paid = false;
			for (Order o : snapshot()) {
				if (o.owner == me && o.priceid == r.intParam("packageid", 0)) {
					paid = o.paid;
				}
			}
			return answer(me, paid);
		});
	}

	/** An ECG upload paid with a package reading (paytype 2) or a free experience (paytype 3) takes one. */
	void charge(Request r) throws ApiError {
		int paytype = r.intParam("paytype", 0);
		if (paytype == 2 || paytype == 3) {
			int[] c = counts(r.user());
			if (c[paytype - 2] == 0) {
				throw new ApiError(StubServer.FAIL1, paytype == 2 ? "阅读套餐次数不足" : "免费体验次数不足");
			}
			c[paytype - 2]--;
		}
	}

	private JSONObject answer(Account a, boolean paid) {
		int[] c = counts(a);
		return StubServer.json("readcount", c[0], "giftcount", c[1], "paid", paid);
	}

	private int[] counts(Account a) {
		return counts.computeIfAbsent(a.userid, k -> new int[2]);
	}

	private List<Order> snapshot() {
		synchronized (orders) {
			return new ArrayList<>(orders);
		}
	}
}
