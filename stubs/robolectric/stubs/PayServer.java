/*
 * Stand-in for the Qcoin pay server, a billing service that is not rebuilt, on 127.0.0.1. One
 * account, which holds nothing until a test's own call tops it up. /payinfo answers with the
 * order's record, signed with the MD5 of its other entries in key order; /submit pays the order
 * from the account when its balance covers the amount.
 */
package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer extends LocalServer
{
	private BigDecimal mBalance = BigDecimal.ZERO;
	private int mTradeCount = 0;

	public PayServer() throws IOException
	{
		super();
	}

	public synchronized void topUp(String strAmount)
	{
		mBalance = mBalance.add(new BigDecimal(strAmount));
	}

	@Override
	protected synchronized String answer(String strPath, Map<String, String> query)
	{
		BigDecimal amount = new BigDecimal(query.get("amount")).setScale(2);
		try
		{
			JSONObject reply = new JSONObject().put("result_code", "0000").put("result_msg", "");
			if (strPath.equals("/payinfo"))
			{
				TreeMap<String, String> record = new TreeMap<String, String>();
				record.put("support_bank", "MOBILE_QCOIN");
				record.put("product_name", query.get("product_name"));
				record.put("rec_amount", amount.toPlainString());
				record.put("balance", mBalance.setScale(2).toPlainString());
				record.put("haspaypwd", "Y");
				record.put("ts", String.valueOf(System.currentTimeMillis()));
				record.put("sign", sign(record));
				return reply.put("record", new JSONObject(record)).toString();
			}
			if (strPath.equals("/submit"))
			{
				if (mBalance.compareTo(amount) < 0)
				{
					return reply.put("result_code", "8805").put("result_msg", "Q币余额不足").toString();
				}
				mBalance = mBalance.subtract(amount);
				String strTradeCode = query.get("order_id") + "-" + (++mTradeCount);
				return reply.put("record", new JSONObject().put("mer_trade_code", strTradeCode)).toString();
			}
			return null;
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String sign(TreeMap<String, String> record)
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : record.entrySet())
		{
			text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
