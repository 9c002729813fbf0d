/*
 * Performs HTTP work as a lazily created singleton. getFirmwareVersion queues a string GET on a
 * Volley queue built on first use and logs the reply or error. downFile starts a new thread whose
 * runnable streams the body to a file, reports progress after each chunk, then sends a result
 * code.
 */
package com.belbedor.fiiwatch.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrerex.ble.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public  class   HttpRequestImpl  implements HttpRequest {

	private static HttpRequestImpl instance=null;
	/**
	 * Built on the first getFirmwareVersion call and reused afterwards.
	 */
	private RequestQueue mQueue;
	
	private   HttpRequestImpl(){}
	
	
	/**
	 * The static synchronized modifier already holds the class lock, so the inner block re-enters
	 * it.
	 */
	public   static   synchronized HttpRequestImpl  getInstance(){
		
		if(instance==null){
			
			 synchronized (HttpRequestImpl.class) {
				 
				 if(instance==null){
					 instance = new HttpRequestImpl();
				 }
			}
		}
		return  instance;
	}


	@Override
	public void getFirmwareVersion(Context context, String url, final HttpReqCallback callback) {
		     if(mQueue == null)
		    	 mQueue = Volley.newRequestQueue(context.getApplicationContext());
		     StringRequest   stringRequest = new StringRequest(url,new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					LogUtil.d(response);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtil.e(error.getMessage()+error);
				}
			});
		     
		     mQueue.add(stringRequest);
	}
	
	
	
	class    MyRunnable  implements  Runnable{
		private  String  strUrl;
		private  String  fileName;
		private  HttpReqCallback  callback;

		
		public  MyRunnable(String url,String fileName,HttpReqCallback callback){
			this.strUrl = url;
			this.fileName = fileName;
			this.callback = callback;
		}
		
		@Override
		public void run(){
		  URL url;
			try {
				url = new URL(strUrl);
			    HttpURLConnection   conn= (HttpURLConnection) url.openConnection();
				// Only connecting is bounded, at 6000 ms; no read timeout is set.
				conn.setConnectTimeout(6000);
				//判断请求Url是否成功
				if(conn.getResponseCode()!=200) 
					throw new RuntimeException("请求url失败");
				
				InputStream   is = conn.getInputStream();
				FileOutputStream  fileOutputStream=null;
			    // -1 when the server sends no Content-Length; passed unchanged as totalSize.
			    int  length = conn.getContentLength();
				int count=0;
			    if(is != null){
			    	File  file =new File(LogUtil.GetPath("file"),fileName);
			    	fileOutputStream = new FileOutputStream(file);
			    	byte[]  b = new byte[1024];
			    	int  readLength=-1;
			    	// Each read of up to 1024 bytes is reported, e.g. a 2500-byte body read in
			    	// full chunks gives progress 1024, 2048, 2500.
			    	while(  (readLength = is.read(b)) !=-1  ){
			    		fileOutputStream.write(b,0,readLength);
			    		 count+=readLength;
			    		 if(callback!=null){
			    			   callback.onProgress(length, count);
			    		 }
			    	}
			    }
			    fileOutputStream.flush();
				if(fileOutputStream!=null) fileOutputStream.close();
				
				// E.g. length 2500 with only 2048 bytes read reports EVENT_DOWN_FILE_ERROR.
				if(callback != null){
					// -1: the server sent no length, and the stream ended normally
					if(length == count || length == -1)  
						  callback.onResponse(EVENT_DOWN_FILE_SUCCESS);
					else 
						  callback.onResponse(EVENT_DOWN_FILE_ERROR);
				}
			} catch (Exception e) {
				// A non-200 status arrives here as the RuntimeException above; any partial file is
				// left on disk.
				if(callback != null)
					callback.onResponse(EVENT_DOWN_FILE_ERROR);
			}
		}
	}
	
	@Override
	public void downFile(String fileName,String url, final HttpReqCallback callback) {
		   // Returns at once; progress and result callbacks run on the new thread.
		   new  Thread(new  MyRunnable(url, fileName, callback)).start();
	}
}
