/*
 * Wraps a JSONObject so that missing keys or a null object yield defaults: an empty string,
 * JSONArray or JSONObject. getString and getArray rethrow a JSONException from a wrongly typed
 * value without declaring it, while getObject declares it.
 */
package cn.norvovik.pccn.component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJson {

	JSONObject json = new JSONObject();
	
	public SafeJson(JSONObject json){
		this.json = json;
	}
	
	private boolean hasKey(String key){
		return this.json != null && this.json.has(key);
	}
	
	public final String getString(String key) {
		try {
			return this.hasKey(key) ? this.json.getString(key) : "";
		} catch (JSONException e) {
			throw SafeJson.<RuntimeException>sneakyThrow(e);
		}
	}

	public final JSONArray getArray(String key) {
		try {
			return this.hasKey(key) ? this.json.getJSONArray(key) : new JSONArray();
		} catch (JSONException e) {
			throw SafeJson.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public final JSONObject getObject(String key) throws JSONException{
		return this.hasKey(key) ? this.json.getJSONObject(key) : new JSONObject();
	}

	// 不声明受检异常而直接抛出 JSONException
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original JSONException propagates unchanged;
		// the return type only lets callers write throw.
		throw (T) thrown;
	}
	
}
