/*
 * Downloads a URL's body as text and parses it as one JSON object. It returns a map holding that
 * object's three arrays, loopTimes, loopContentList and fixedContentsList, under the same keys.
 * The static getInfo runs on the caller's thread. On an I/O or JSON error it logs the exception
 * and returns the map with whatever was added before the failure.
 */
package com.renvevia.android.third.Notification.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExpress extends Thread {

	private static String TAG = "JsonExpress";
	/**
	 * Static and overwritten by every getInfo call, so concurrent calls share and replace this one
	 * field.
	 */
	public static URLConnection connection = null;

	public static HashMap<String, Object> getInfo (String infoUrl){
		HashMap<String, Object> tmpInfo = new HashMap<String, Object> ();
		Log.i(TAG, infoUrl);
		InputStream fin = null;
		try {
			connection = new URL(infoUrl).openConnection();
			// Both limits are 20000 ms, which is 20 seconds for connecting and 20 seconds for each
			// read.
			connection.setConnectTimeout(20000);  //设置连接超时时间
			connection.setReadTimeout(20000);  	//设置读取超时时间
			connection.connect();	//打开连接
			fin = connection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(fin));
            StringBuilder buffer = new StringBuilder(256);
            while (true) 
            {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them. This leaves the JSON meaning unchanged, since JSON strings cannot contain
                // raw newlines.
                String temp = br.readLine();
                if (temp == null) 
                {
                	break;
                }
                else 
                {
                	buffer.append(temp);
                }
            }

    		JSONObject jsonObj;
    		jsonObj = new JSONObject(buffer.toString());
    		// getJSONArray throws if a key is missing or is not an array. For example, a body
    		// without fixedContentsList yields a map holding only the first two entries.
    		tmpInfo.put ("loopTimes", jsonObj.getJSONArray("loopTimes"));
    		tmpInfo.put ("loopContentList", jsonObj.getJSONArray("loopContentList"));
    		tmpInfo.put ("fixedContentsList", jsonObj.getJSONArray("fixedContentsList"));
    		Log.i(TAG, "loopTimes = " + jsonObj.getJSONArray("loopTimes").toString());
    		Log.i(TAG, "loopContentList = " + jsonObj.getJSONArray("loopContentList").toString());
    		Log.i(TAG, "fixedContentsList = " + jsonObj.getJSONArray("fixedContentsList").toString());
        
        } catch (IOException e) {
             e.printStackTrace();
        } catch (JSONException e) {
             e.printStackTrace();
        } finally{
        	if(fin != null){
            	try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
		// Never null; an unreachable URL gives an empty map.
		return tmpInfo;
    }
}
