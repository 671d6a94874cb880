/*
 * Copies a server reply's "msg", "obj" and "result" fields into plain values, and keeps no link to
 * the JSON afterwards.
 */
package com.galmetra.bus.consumer.model;

import org.json.JSONObject;

public class ApiResponse {
	private String message;
	private String data;
	private int resultCode;	
	
	/**
	 * Missing keys give "" for the strings and 0 for the code. A nested "obj" object or array is
	 * kept as its JSON text, so callers parse data again themselves.
	 */
	public ApiResponse(JSONObject obj) {
		message = obj.optString("msg");
		data = obj.optString("obj");
		resultCode = obj.optInt("result");
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}	
	// 部分调用方以 getCode()/getStatus() 读取结果码
	public int getCode() { return resultCode; }
	public int getStatus() { return resultCode; }
}
