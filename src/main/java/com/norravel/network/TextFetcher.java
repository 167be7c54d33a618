package com.norravel.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.norravel.guagua.tool.AppUtils;

public final class TextFetcher{	
	private URL url = null;
	/**
	 * Returns the body as UTF-8 lines without terminators. Failures are only logged, so the list
	 * may be partial or empty but is never null.
	 */
	public final List fetchLines(final String urlForString){
		List resultList = new ArrayList();
		BufferedReader bufferReader = null;
		HttpURLConnection httpConn = null;
		try {
			url=new URL(urlForString);
			httpConn=(HttpURLConnection)url.openConnection();
			httpConn.setDoInput(true);
			// Only the connect time is bounded, to 30 seconds.
			httpConn.setConnectTimeout(30000);
			bufferReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"UTF-8"));
			String line = "";
			
			while((line = bufferReader.readLine()) != null){
				resultList.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AppUtils.closeQuietly(bufferReader);
			AppUtils.disconnectQuietly(httpConn);
		}
		return resultList;
	}
}
