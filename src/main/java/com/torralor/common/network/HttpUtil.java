/*
 * Static HTTP helpers built on the Apache HttpClient. post sends a UTF-8 form body through one
 * shared pooled client that is created lazily under a lock. getHttpString builds a fresh client
 * for each call and shuts it down afterwards. getBitmap downloads and decodes an image through
 * HttpURLConnection. Response bodies are read either by inputStreamToString, which joins lines, or
 * by EntityUtils.
 */
package com.torralor.common.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Http操作类
 * 
 */
public class HttpUtil {  
	
	private static final String TAG = "HLHttps";
	
    /**
     * Wait, in milliseconds, for a free connection from the pool, set through ConnManagerParams.
     */
    private static final int timeout = 1000;
    /**
     * Connect timeout in milliseconds for the shared client.
     */
    private static final int conTimeout = 6000;
    /**
     * Socket read timeout in milliseconds for the shared client.
     */
    private static final int reqTimeout = 10000;
    
    /**
     * Shared by every post call and built on first use in getHttpClient.
     */
    private static HttpClient customHttpClient;
    
    public static String post(String url, HashMap<String,String> parameter) {  
    	Log.i(TAG, "---------------------------------------");
    	try {  
            HttpClient httpClient = getHttpClient();  
            HttpPost request = new HttpPost(url);  
            // The header declares UTF-8, which matches the encoding given to the form entity
            // below.
            request.setHeader( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // 设置请求的参数  
            List<NameValuePair> params = new ArrayList<NameValuePair>();  
            // A null map yields an empty parameter list and so an empty form body.
            Set<String> vals=parameter==null?null:parameter.keySet();
           
            if(vals!=null){
            	Log.i(TAG, "请求参数>");
            	for (String key : vals) {  
            		params.add(new BasicNameValuePair(key, parameter.get(key)));
            		Log.i(TAG, "        |"+key+" : "+parameter.get(key));
            		// Only the logged URL changes here. The HttpPost was already built from the
            		// original url, so the request target stays the same. For example, base
            		// "x?v=1" with key a=2 is logged as "x?v=1&a=2".
            		url+="&"+key+"="+parameter.get(key);
            	}
            }
            
            
            Log.i(TAG, "访问地址（URL）> "+url);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");  
            request.setEntity(entity);  
            // 获取响应结果  
            HttpResponse response = httpClient.execute(request);  
            int statusCode = response.getStatusLine().getStatusCode();  
            HttpEntity resEntity = response.getEntity();
            String responseText = "";
            if (statusCode == 200 && resEntity != null) {  
            	InputStream is = resEntity.getContent();
            	// The body is rebuilt line by line, so line breaks are dropped from the returned
            	// text.
            	responseText = inputStreamToString(is);
            	Log.i(TAG, "返回值"+responseText);
            	System.out.println("1");
            } else {  
            	// Reading the body to its end hands the pooled connection back.
            	EntityUtils.consume(resEntity);
            	Log.i(TAG, "应答码"+statusCode);
            	 Log.i(TAG, "返回值>\"\"");
            	 // A non-200 status, or a 200 reply without an entity, gives an empty string,
            	 // which callers can tell apart from the null of the exception branch.
            	 return responseText;
            }  
            return responseText;  
        } catch (Exception e) {
        	Log.i(TAG, "Exception>"+e.getMessage());
        	Log.i(TAG, "返回值>null");
        	System.out.println("2");
            // Any exception, timeouts included, gives null.
            return null;  
        } 
    }
    
    /**
     * synchronized makes concurrent first calls build a single client. The
     * ThreadSafeClientConnManager then lets that one client serve requests from several threads.
     */
    private synchronized static HttpClient getHttpClient() {
        if (null == customHttpClient) {
            HttpParams params = new BasicHttpParams();  
            ConnManagerParams.setTimeout(params, timeout);
            
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
            HttpConnectionParams.setConnectionTimeout(params, conTimeout);
            HttpConnectionParams.setSoTimeout(params, reqTimeout);
             
            SchemeRegistry schReg = new SchemeRegistry();  
            // Plain http is mapped to port 80 and https to port 443 as the default ports.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
            // The pooled manager shares params with the client, so the three timeouts above apply
            // to every post.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
            customHttpClient = new DefaultHttpClient(conMgr, params);  
        }  
        return customHttpClient;  
    } 
    
    public static String inputStreamToString(InputStream is) {  
    	// A null stream yields null rather than an empty string.
    	if(is==null){
    		return null;
    	}
    	
        // No charset is named, so the reader decodes with the platform default, which is UTF-8 on
        // Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine strips line terminators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
            	sb.append(line);
            }
        } catch (IOException e) {
            // A read error is only printed, and whatever text was read before it is still
            // returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in every case, after a read error too.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }
    public static String getHttpString(String url) throws Exception {
        // Uses 3000 ms for both the connect and the socket timeout, with no extra headers.
        return getHttpString(url, null, 3000);
    }

    public static String getHttpString(String url, int time) throws Exception {
        // Same GET without extra headers, with a caller-chosen timeout in milliseconds.
        return getHttpString(url, null, time);
    }

    /**
     * A new client is created on every call and shut down after it. A time of 0 or less keeps the
     * library's default timeouts. Returns the body on status 200, an empty string for any other
     * status.
     */
    public static String getHttpString(String url, List<Header> header, int time)
            throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        if (time > 0) {
            httpclient.getParams().setIntParameter("http.connection.timeout",
                    time);
            httpclient.getParams()
                    .setIntParameter("http.socket.timeout", time);
        }
        if (header != null) {
            // The list becomes the client's default headers, which are sent with each request this
            // client makes.
            httpclient.getParams().setParameter("http.default-headers",
                    header);
        }
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // The whole body is read into a string here, before the finally block shuts the
                // client down.
                return EntityUtils.toString(httpResponse.getEntity());
            } else {
                return "";
            }
        } finally {
            // Shutting down in finally releases this call's connections whether the request
            // succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

	/**
	 * Returns null for a null or empty url, after an IO or URL error, or when BitmapFactory cannot
	 * decode the stream.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		URL connectUrl = null;
		HttpURLConnection conn = null;
		if (url == null || url.equals("")) {
			return bitmap;
		} else {
			try {
				connectUrl = new URL(url);
				conn = (HttpURLConnection) connectUrl
						.openConnection();
				// Opens the connection for reading so the image bytes can be read from its input
				// stream.
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Disconnecting also lets go of the stream's socket, after an IO error too.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return bitmap;
	}  
}
