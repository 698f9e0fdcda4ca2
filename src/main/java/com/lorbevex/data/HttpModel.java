/*
 * Bundles a request string with either a text or an object response and the matching listener.
 * Only the fields for the constructor used are set; the rest stay null, and tag stays 0 unless the
 * four-argument constructor is used.
 */
package com.lorbevex.data;

public class HttpModel {
	public String mRequest;
	public String mResponse;
	public Object mResponseObj;
	public HttpConnect.HttpListener mListener;
	public HttpConnect.HttpObjectListener mObjListener;
	public int tag;
	
	public HttpModel(String request,String response ,HttpConnect.HttpListener listener)
	{
		mRequest = request;
		mResponse = response;
		mListener = listener;
	}
	
	/**
	 * Sets mResponseObj and mObjListener only, so mResponse and mListener stay null.
	 */
	public HttpModel(String request,Object responseobj ,HttpConnect.HttpObjectListener listener)
	{
		mRequest = request;
		mResponseObj = responseobj;
		mObjListener = listener;
	}
	
	public HttpModel(String request,String response ,HttpConnect.HttpListener listener,int tag)
	{
		mRequest = request;
		mResponse = response;
		mListener = listener;
		this.tag = tag;
	}
}
