/*
 * Wraps a JSON-RPC style object that holds a "method" string and a "params" array, either parsed
 * from text or built from a method name and string arguments. toString returns the underlying
 * JSON, or "null" when none was built.
 */
package app.chat3;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRpcRequest {
	public JSONObject json;
	public String method;
	public JSONArray params;

	public JsonRpcRequest(String text) {
		if(null == text || text.length() <= 0)
			return;
		try {
			json = new JSONObject(text);
			if(null == json)
				return;
			// getString throws when "method" is missing, so json stays set while method and params
			// remain null.
			method = json.getString("method");
			
			params = json.getJSONArray("params");
			if(null == params)
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return String.valueOf(json);
	}
	
	public JsonRpcRequest(String method, String[] params){
		try {
			json = new JSONObject();
			// An empty method name leaves the key out; ("login", {"a","b"}) gives
			// {"method":"login","params":["a","b"]}.
			if(method.length() > 0)
				json.put("method", method);
			JSONArray array = new JSONArray(Arrays.asList(params));
			json.put("params", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
