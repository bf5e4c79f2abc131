/*
 * Wraps an org.json JSONObject so that lookups of absent keys, or any lookup on a null wrapped
 * object, return an empty string, array or object instead of throwing.
 */
package cn.norvovik.pccn.component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONObject {
	JSONObject jsonObject = new JSONObject();
	public MyJSONObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	public String getString(String key) throws JSONException{
		if(has(key))
			return jsonObject.getString(key);
		return "";
	}
	
	/**
	 * A present key holding a non-array value still throws JSONException.
	 */
	public JSONArray getJSONArray(String key) throws JSONException {
		if(has(key))
			return jsonObject.getJSONArray(key);
		return new JSONArray();
	}
	
	public JSONObject getJSONObject(String key) throws JSONException {
		if(has(key))
			return jsonObject.getJSONObject(key);
		return new JSONObject();
	}
	
	public boolean has(String key) {
		return (jsonObject != null && jsonObject.has(key));
	}
}
