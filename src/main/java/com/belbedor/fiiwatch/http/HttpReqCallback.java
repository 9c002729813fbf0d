/*
 * Receives a request's final result object and its byte-count progress.
 */
package com.belbedor.fiiwatch.http;

public  interface   HttpReqCallback {	
	public void  onResponse(Object  response);
	public void  onProgress(int totalSize, int progressSize);
}
