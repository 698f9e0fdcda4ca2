/*
 * Static helpers that fetch text over HTTP: one GET that handles compressed replies, two POST
 * variants and a plain URL download. Each helper opens its own connection, reads the whole reply
 * and returns it as one string. On failure getData returns null and downloadFile returns an empty
 * string. The two POST methods return whatever was read before the error, which may be empty. The
 * line-based readers drop line endings, so a multi-line reply comes back joined into one line.
 */
package com.lorbevex.map;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpUtil {
	
	//使用HttpURLConnection返回指定http网页得内容
	public static String getData(String urlStr,String sEncoding){
		StringBuffer sb=new StringBuffer("");
		try {
			URL url =new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "mozlla/5.0");
			// Asking for gzip or deflate means the reply may be compressed, so the stream is
			// chosen below from the Content-Encoding header.
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setConnectTimeout(2500);
			conn.connect();
			//获取HTTP RESPONSE的HEADER信息
			String contentEncoding = conn.getContentEncoding();
			InputStream is=null;
			// For example, a header of "gzip" wraps the body in GZIPInputStream, while no header
			// or any other value reads the raw stream.
			if(contentEncoding!=null&&-1!=contentEncoding.indexOf("gzip")){
				is=new GZIPInputStream(conn.getInputStream());
			} else if (contentEncoding!=null&&-1!=contentEncoding.indexOf("deflate")) {
				is=new InflaterInputStream(conn.getInputStream());
			} else {
				is=conn.getInputStream();
			}
			//读取网页内容保存到StringBuffer
			BufferedReader ins = new BufferedReader(new InputStreamReader(is,sEncoding));
			String temp = null;
			while((temp=ins.readLine())!=null){
				sb.append(temp);
			}
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	public static String postData(String sURL,String postData){
		String sResult = "";
	    try {
	    	URL url = new URL(sURL);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();		
			con.setRequestMethod("POST");		
			con.setRequestProperty( "Proxy-Connection", "Keep-Alive" );		
			con.setDoOutput( true );		
			con.setDoInput( true );		
			OutputStream os = con.getOutputStream(); 
	    	DataOutputStream dos = new DataOutputStream(os);
	        // String.getBytes() here uses the platform default charset to encode the body.
	        dos.write(postData.getBytes());     
	        dos.flush();     
	        dos.close();
	        BufferedReader ins = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while ((line=ins.readLine())!=null){
				sResult += line;
			}	  
			con.disconnect();
	    } catch (Exception e) {
	      System.out.println("postData error:"+e.getMessage());
	      e.printStackTrace();
	    }
	    return sResult;
	}
	
	//发送POST请求
	public static String sendPost(String actionUrl, String param) {
		HttpURLConnection httpConn = null;
		String sResult = "";
		BufferedReader ins = null;
		PrintWriter out = null;
		try {
			int nRand = (int) (Math.random() * 10000);
			// A random number from 0 to 9999 is appended as a rand parameter, so "a=1" becomes,
			// for example, "a=1&rand=4821" and repeated identical posts differ.
			param = param + "&rand=" + nRand;
			URL url = new URL(actionUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Length",String.valueOf(param.length()));
			httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// 连接
			httpConn.connect();
			out = new PrintWriter(httpConn.getOutputStream());
			// 传递参数
			out.print(param);
			out.flush();
			out.close();
			// 读取返回值
			ins = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			String line;
			while ((line=ins.readLine())!=null)
				sResult += line;
		}  catch (IOException e) { 
			System.out.println("sendPost（）函数出错:" + actionUrl + param);
			System.out.println(e);
			e.printStackTrace();
		}
		 catch (Exception e2) {
			 System.out.println("sendPost（）函数出错:" + actionUrl + param);
		}  finally {
			try {
				if (ins != null)
					ins.close();
				if (out != null)
					out.close();
				if (httpConn != null)
					httpConn.disconnect();
				httpConn = null;
			} catch (Exception e) {
				httpConn = null;
			}
		}
		return sResult;
	}
	
	//下载指定网页文件
	public static String downloadFile(String downloadURL,String charSet) {
		InputStream in = null;
		BufferedReader br = null;
		char word;
		boolean caught = false;
		int forRead;
		StringBuffer sb = new StringBuffer();
		caught = false;
		
		if(charSet==null || charSet.equals("")){
			charSet = "UTF-8";
		}
		try {
			URL url = new URL(downloadURL);//指定需要的URL
			in = url.openStream();
			br = new BufferedReader(new InputStreamReader(in,charSet));
			// Reading one character at a time keeps line breaks, unlike the line-based readers
			// above.
			while ((forRead = br.read()) != -1) {
				word = (char) forRead;
				sb.append(word);
				}
				in.close();
			} catch (Exception e) { 
				System.out.println("downloadFile（）函数出错:");
				System.out.println(e.getMessage());
				e.printStackTrace();
			 caught = true;
		  }finally{
			  try {
				if (br != null) 
					 br.close();
				if (in != null)
					 in.close();
			 } catch (Exception e) {
				}
		  }
		// caught is set only in the catch block, so any failure discards partial content and
		// yields an empty string.
		if(caught){ return ""; }
		return (sb.toString());
	}
}
