/*
 * Turns an object's own instance fields into a JSON object keyed by field name.
 */
package com.ralnevio.report;

import com.ralnevio.util.PBLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder
{
	public JSONObject build(Object data)
	{
		JSONObject json = new JSONObject();
		try
		{
			// getDeclaredFields covers only the runtime class, not its superclasses. Any error
			// ends the loop, and the method returns the fields added so far.
			for (Field field : data.getClass().getDeclaredFields())
			{
				if (!Modifier.isStatic(field.getModifiers()))
				{
					field.setAccessible(true);
					json.put(field.getName(), field.get(data));
				}
			}
		} catch (IllegalAccessException | JSONException e)
		{
			PBLog.e("JsonBuilder", "build json error", e);
		}
		return json;
	}
}
