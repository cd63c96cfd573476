/*
 * Fetches trust product lists, wealth article lists and a count of newer products from fixed HTTP
 * endpoints. The JSON bodies are mapped into response beans with Gson. getTrustList and
 * getNewerCount send form parameters through HttpUtil.post, while getWealthList does a GET with a
 * caller-supplied query string. Failures show up as null rather than as exceptions.
 */
package com.torralor.common.network;

import com.torralor.trust.bean.CFJJProductResponse;
import com.torralor.trust.bean.VMProductResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 从网络获取数据的类.
 */
public class GetDataFromNetWork {

	/** 类对象 */
	private static GetDataFromNetWork instance;

	/**
	 * 获取实例对象
	 * 
	 * @return GetDataFromNetWork 实例对象
	 */
	public static GetDataFromNetWork getInstance() {
		// The instance is created on the first call and reused on every later call; it holds no
		// fields, so all callers share the same stateless object.
		if (instance == null) {
			instance = new GetDataFromNetWork();
		}
		return instance;
	}

	public VMProductResponse getTrustList(HashMap<String, String> parameter) {
		String url = "http://wm2.example/index.php/android/getWmProductList";
		
		String data = HttpUtil.post(url,parameter);
		
		// HttpUtil.post gives null when an exception occurs, and this branch also rejects any body
		// that contains "false" after its first character. An empty body from a non-200 reply
		// passes this check; Gson then returns null for it.
		if(data == null || data.indexOf("false")>0)
		{
			return null;
		}
		
		// The anonymous TypeToken subclass carries the target type for Gson. For this non-generic
		// class it is simply VMProductResponse.
		Type type = new TypeToken<VMProductResponse>() {
		}.getType();

		Gson gson = new Gson();
		VMProductResponse vMProductResponse = gson.fromJson(data, type);

		return vMProductResponse;
	}

	public CFJJProductResponse getWealthList(String val) {
		// val is appended as-is after the question mark, so the caller must supply an already
		// encoded query string.
		String url = "http://shell.example/android/list.php?" + val;
		String data = null;
		try {
			// An exception here leaves data null. Gson returns null for null or empty input, so a
			// failed or non-200 request yields a null response.
			data = HttpUtil.getHttpString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Type type = new TypeToken<CFJJProductResponse>() {
		}.getType();

		Gson gson = new Gson();
		CFJJProductResponse cFJJProductResponse = gson.fromJson(data, type);

		return cFJJProductResponse;
	}
	
	public VMProductResponse getNewerCount(Date fromDate)
	{
		String url="http://wm2.example/index.php/android/getProductCount?ver=v1.1.2";
		HashMap<String, String> parameter=new HashMap<String, String>();
		try
		{
			// Without a date, no fromdate parameter is sent at all.
			if(fromDate!=null)
			{
				// A plain space between date and time; the form body encodes it.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				parameter.put("fromdate",StringUtils.trimToEmpty(sdf.format(fromDate)));
			}
			
			// Any exception, whether from the post or from parsing, is caught below and turned
			// into null.
			String data = HttpUtil.post(url,parameter);
			Type type = new TypeToken<VMProductResponse>() {
			}.getType();

			Gson gson = new Gson();
			return gson.fromJson(data, type);
		}
		catch(Exception ex)
		{
			return null;
		}
		
	}
}
