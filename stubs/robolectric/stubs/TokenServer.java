/*
 * Stand-in for the game's token server (not rebuilt), on 127.0.0.1: a GET with a code query
 * parameter gets {"obj":{"access_token":…,"refresh_token":…}} made from that code.
 */
package stubs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenServer extends LocalServer
{
	public TokenServer() throws IOException
	{
		super();
	}

	@Override
	protected String answer(String strPath, Map<String, String> query)
	{
		String strCode = query.get("code");
		if (strCode == null || strCode.isEmpty())
		{
			return null;
		}
		try
		{
			JSONObject tokens = new JSONObject().put("access_token", "access-" + strCode).put("refresh_token", "refresh-" + strCode);
			return new JSONObject().put("obj", tokens).toString();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
