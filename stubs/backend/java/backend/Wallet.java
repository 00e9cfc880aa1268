/*
 * The backend stand-in's wallet (see Backend): the balance and pay password of each user (the
 * wallets table, which fast-delivery payment shares), the SMS codes sent for setting the pay
 * password and for withdrawing (the codes sent are kept in smsCodes, where tests read them), bank
 * cards, cash flows with their details, withdrawing to a card, automatic payment of property fees
 * from the balance, and top-ups paid through the outside payment service: a top-up is credited
 * when that service tells the server so, charged(), which tests call.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Wallet {

	static void register(final Backend backend) {
		backend.on("/phoneverify.php", request -> {
			if (Backend.find(backend.table("users"), "mobile", request.param("mobile")) == null) {
				return Backend.fail("该手机号未注册");
			}
			JsonObject answer = Backend.ok("验证码已发送");
			answer.add("uniqueid", SignUp.code(backend, request.param("mobile"), request.param("action")).get("uniqueid"));
			return answer;
		});
		backend.on("/interface/pay/", "payment", "settings", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("user"));
			String wrong = checkCode(backend, request, request.param("user"), "pay_setting");
			if (wrong != null) {
				return Backend.fail(wrong);
			}
			if (!request.param("pay_pass").equals(request.param("re_pay_pass"))) {
				return Backend.fail("两次输入的密码不一致");
			}
			wallet(backend, user.get("userId").getAsString()).add("payPassword", request.params.get("pay_pass"));
			return Backend.ok();
		});
		backend.on("/interface/pay/", "payment", "cash", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("user"));
			String userId = user.get("userId").getAsString();
			JsonObject answer = Backend.ok();
			if (request.param("autoStatus") != null) {
				Backend.find(backend.table("autoPayment"), "userId", userId).addProperty("status", "1".equals(request.param("autoStatus")));
				return answer;
			}
			JsonObject wallet = wallet(backend, userId);
			answer.add("cash", wallet.get("balance"));
			JsonObject pay = new JsonObject();
			pay.add("pay_pass", wallet.get("payPassword"));
			answer.add("pay", pay);
			return answer;
		});
		backend.on("/mobileInterface/user/mywallet/searchRsp", request -> {
			String userId = Backend.find(backend.table("users"), "mobile", request.param("mobileNum")).get("userId").getAsString();
			JsonObject identity = Backend.find(backend.table("identities"), "userId", userId);
			JsonArray cards = new JsonArray();
			for (JsonObject card : Backend.rows(backend.table("bankCards"), "userId", userId)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "id", "bank", "cardname", "cardno", "isSelected" }) {
					row.add(key, card.get(key));
				}
				cards.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.addProperty("userId", userId);
			answer.add("userName", identity == null ? null : identity.get("userName"));
			answer.add("identity", identity == null ? null : identity.get("userIdentity"));
			answer.add("bankLists", cards);
			return answer;
		});
		backend.on("/mobileInterface/user/mywallet/cto", request -> {
			JsonObject chosen = Backend.find(backend.table("bankCards"), "id", request.param("id"));
			if (chosen == null) {
				return Backend.fail("银行卡不存在");
			}
			for (JsonObject card : Backend.rows(backend.table("bankCards"), "userId", chosen.get("userId").getAsString())) {
				card.addProperty("isSelected", card == chosen ? "1" : "0");
			}
			return Backend.ok();
		});
		backend.on("/interface/pay/", "payment", "choose_bank", request -> {
			String userId = request.param("userid");
			JsonObject info = request.params.getAsJsonObject("withdrawInfo");
			JsonObject card = new JsonObject();
			card.addProperty("id", String.valueOf(backend.table("bankCards").size() + 1));
			card.addProperty("userId", userId);
			card.add("bank", info.get("bank"));
			card.add("cardname", info.get("CardName"));
			card.add("cardno", info.get("CardNo"));
			for (String key : new String[] { "provinceid", "cityid", "areaid", "branch", "openaddress" }) {
				card.add(key, info.get(key));
			}
			card.addProperty("isSelected", Backend.rows(backend.table("bankCards"), "userId", userId).isEmpty() ? "1" : "0");
			backend.table("bankCards").add(card);
			return Backend.ok();
		});
		backend.on("/interface/pay/", "payment", "withdraw", request -> {
			String userId = request.param("userid");
			JsonObject user = Backend.find(backend.table("users"), "userId", userId);
			JsonObject card = Backend.find(backend.table("bankCards"), "id", request.param("card_id"));
			if (user == null || card == null || !card.get("userId").getAsString().equals(userId)) {
				return Backend.fail("请选择转出银行卡");
			}
			String wrong = checkCode(backend, request, user.get("mobile").getAsString(), "withdraw");
			if (wrong != null) {
				return Backend.fail(wrong);
			}
			JsonObject wallet = wallet(backend, userId);
			if (!wallet.get("payPassword").getAsString().equals(request.param("pay_pass"))) {
				return Backend.fail("支付密码错误");
			}
			BigDecimal amount = new BigDecimal(request.param("amount"));
			BigDecimal balance = new BigDecimal(wallet.get("balance").getAsString());
			if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
				return Backend.fail("转出金额不能大于账户余额");
			}
			wallet.addProperty("balance", balance.subtract(amount).setScale(2).toPlainString());
			JsonObject flow = flow(backend, userId, "-" + amount.setScale(2).toPlainString(), "转出到银行卡", "8", "4", "提现");
			flow.add("cardNo", card.get("cardno"));
			return Backend.ok();
		});
		backend.on("/interface/pay/", "payment", "add_cash", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("user"));
			BigDecimal amount = new BigDecimal(request.param("amount"));
			if (user == null || amount.signum() <= 0) {
				return Backend.fail("充值金额有误");
			}
			JsonObject charge = new JsonObject();
			charge.addProperty("orderNo", String.format("CZ%06d", backend.table("charges").size() + 1));
			charge.add("userId", user.get("userId"));
			charge.addProperty("amount", amount.setScale(2).toPlainString());
			charge.addProperty("paid", false);
			backend.table("charges").add(charge);
			JsonObject answer = Backend.ok();
			answer.add("out_trade_no", charge.get("orderNo"));
			answer.add("total_fee", charge.get("amount"));
			answer.addProperty("subject", "账户充值");
			answer.addProperty("body", "账户充值" + charge.get("amount").getAsString() + "元");
			answer.addProperty("notify_url", request.base + "/interface/pay/notify");
			answer.addProperty("return_url", request.base + "/interface/pay/return");
			answer.addProperty("service", "mobile.securitypay.pay");
			answer.addProperty("seller_email", "");
			answer.addProperty("partner", "");
			return answer;
		});
		backend.on("/mobileInterface/user/mywallet/pdl", request -> {
			String userId = Backend.find(backend.table("users"), "mobile", request.param("mobileNum")).get("userId").getAsString();
			List<JsonObject> flows = Backend.rows(backend.table("cashflows"), "userId", userId);
			flows.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
			JsonArray rows = new JsonArray();
			for (JsonObject flow : flows) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "id", "flowwID", "time", "price", "note", "mold" }) {
					row.add(key, flow.get(key));
				}
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("lists", Backend.page(rows, request.intParam("pageNum", 1), request.intParam("pageSize", 10), answer, "pageCount"));
			return answer;
		});
		backend.on("/mobileInterface/shop/paycashflow/detail", request -> {
			JsonObject flow = Backend.find(backend.table("cashflows"), "id", request.param("cashflowId"));
			if (flow == null) {
				return Backend.fail("交易不存在");
			}
			JsonObject data = new JsonObject();
			data.add("transactionTypeName", flow.get("typeName"));
			data.add("transactionType", flow.get("mold"));
			data.add("payType", flow.get("payType"));
			data.add("createTime", flow.get("time"));
			data.add("cardNo", flow.get("cardNo"));
			data.addProperty("money", flow.get("price").getAsString().replace("-", ""));
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on("/mobileInterface/shop/paycashflow/propertydetail", request -> {
			JsonObject flow = Backend.find(backend.table("cashflows"), "id", request.param("cashflowId"));
			if (flow == null || !flow.has("items")) {
				return Backend.fail("交易不存在");
			}
			JsonObject answer = Backend.ok();
			answer.add("data", flow.get("items"));
			return answer;
		});
	}

	/** The outside payment service tells the server that the top-up is paid: the balance gets it. */
	public static void charged(Backend backend, String orderNo) {
		JsonObject charge = Backend.find(backend.table("charges"), "orderNo", orderNo);
		if (!charge.get("paid").getAsBoolean()) {
			charge.addProperty("paid", true);
			String userId = charge.get("userId").getAsString();
			JsonObject wallet = wallet(backend, userId);
			wallet.addProperty("balance", new BigDecimal(wallet.get("balance").getAsString()).add(new BigDecimal(charge.get("amount").getAsString())).toPlainString());
			flow(backend, userId, "+" + charge.get("amount").getAsString(), "账户充值", "5", "2", "充值");
		}
	}

	/** Why the request's SMS code is not the one last sent to the mobile for the action, or null. */
	private static String checkCode(Backend backend, Backend.Request request, String mobile, String action) {
		JsonObject sent = Backend.find(backend.table("smsCodes"), "uniqueid", request.param("uniqueid"));
		if (sent == null || !sent.get("mobile").getAsString().equals(mobile) || !sent.get("action").getAsString().equals(action)) {
			return "请先获取验证码";
		}
		return sent.get("code").getAsString().equals(request.param("checkcode")) ? null : "验证码错误";
	}

	private static JsonObject wallet(Backend backend, String userId) {
		return Backend.find(backend.table("wallets"), "userId", userId);
	}

	/** A new cash flow of the user, now. */
	private static JsonObject flow(Backend backend, String userId, String price, String note, String mold, String payType, String typeName) {
		int id = backend.table("cashflows").size() + 1;
		Date now = new Date();
		JsonObject flow = new JsonObject();
		flow.addProperty("id", "CF" + id);
		flow.addProperty("userId", userId);
		flow.addProperty("flowwID", "LS" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", id));
		flow.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		flow.addProperty("price", price);
		flow.addProperty("note", note);
		flow.addProperty("mold", mold);
		flow.addProperty("payType", payType);
		flow.addProperty("typeName", typeName);
		backend.table("cashflows").add(flow);
		return flow;
	}
}
