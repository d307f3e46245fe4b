/*
 * Base for HTTP requests: subclasses supply the method and URL, and callers add string parameters
 * and ids. send copies the parameters into a bundle, URL-encodes them into the query string, and
 * writes a JSON body of common parameters plus a dkey derived from the context and the time value.
 * A status other than 200 becomes an IOException; otherwise the body is returned as a UTF-8
 * string. The entity and ids are only stored and returned here, not used by send.
 */
package com.ralnevio.v4.net;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.device.DeviceKeys;
import com.ralnevio.report.JsonBuilder;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.params.CommonParams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : http request
 *
 */
public abstract class BaseRequest
{
	/**
	 * A later put with the same key replaces the earlier value; null values are sent as empty.
	 */
	protected HashMap<String, String> params;
	private HttpEntity entity;
	private LinkedList<Long> ids;
	private static final String LOG_TAG = BaseRequest.class.getSimpleName();

	public BaseRequest()
	{
		ids = new LinkedList<Long>();
		params = new HashMap<String, String>();
	}

	public void addParam(String key, String value)
	{
		params.put(key, value);
	}

	public void setEntity(HttpEntity entity)
	{
		this.entity = entity;
	}

	private String encodePair(String key, String value)
	{
		String res = "";
		try
		{
			// A null value is encoded as empty, so key "a" with null gives "a=".
			if (value == null)
			{
				value = "";
			}
			res = URLEncoder.encode(key, "UTF-8") + "="
					+ URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}
		return res;
	}

	public void addIds(Long... ids)
	{
		if (ids != null)
		{
			// Each element is unboxed, so a null element among the ids throws
			// NullPointerException.
			for (long id : ids)
			{
				this.ids.add(id);
			}
		}
	}

	public abstract String getMethod();

	public abstract String getUrl();

	public HashMap<String, String> getParams()
	{
		return this.params;
	}

	public HttpEntity getEntity()
	{
		return this.entity;
	}

	public Long[] getIds()
	{
		// Builds a new array in insertion order, so changes to the returned array leave the list
		// alone.
		Long[] result = new Long[this.ids.size()];
		for (int i = 0; i < this.ids.size(); i++)
		{
			result[i] = this.ids.get(i);
		}
		return result;
	}

	public JSONObject buildCommonJson(Context context)
	{
		JSONObject json = new JSONObject();
		try
		{
			Bundle params = new Bundle();
			CommonParams.commonParams(params);
			for (String key : params.keySet())
			{
				json.put(key, params.getString(key));
			}
			// dkey depends on the "time" entry that CommonParams put in the bundle; if that key is
			// absent, getString passes null.
			json.put("dkey",DeviceKeys.getKey(context,  params.getString("time")));
		} catch (JSONException e)
		{
			PBLog.e(LOG_TAG, "build normal json params error", e);
		}
		return json;
	}

	/**
	 * 将key与value转换为"key=value"形式
	 * */
	public String buildQuery(Bundle params, String exceptKey)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet())
		{
			// A key is skipped when "&key=" occurs in "&" + exceptKey: with exceptKey "a=1&b=2",
			// key b is found and skipped while key c is kept; with "" the haystack is just "&", so
			// every key is kept.
			if (("&" + exceptKey).indexOf("&" + key.concat("=")) == -1)
			{
				String pair = encodePair(key, params.getString(key));
				// Every pair starts with "&", so the URL built in send looks like url?&k=v.
				sb.append("&");
				sb.append(pair);
			}
		}
		return sb.toString();
	}

	/**
	 * An answer other than 200, or no server, is an IOException.
	 */
	public String send(Context context) throws IOException
	{
		Bundle query = new Bundle();
		for (String key : params.keySet())
		{
			query.putString(key, params.get(key));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(getUrl() + "?"
				+ buildQuery(query, "")).openConnection();
		connection.setRequestMethod(getMethod());
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(buildCommonJson(context).toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// Reading the status code completes the exchange after the body has been written and
		// closed.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			throw new IOException(getUrl() + " answered " + connection.getResponseCode());
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected JSONObject toJson(Object data)
	{
		JsonBuilder builder = new JsonBuilder();
		return builder.build(data);
	}
}
