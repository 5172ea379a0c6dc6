/*
 * Provides storage helpers of three kinds. Drawables can be exported as PNG files into a folder on
 * external storage derived from the package name. Single string settings are read and written in
 * the private SharedPreferences file "egls_agp_configs". Plain-text config files are written and
 * parsed as key=value lines. The preference methods share prefsCache and reload it on each call;
 * resRootDir is computed once and reused.
 */
package com.norlavex.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.norlavex.platform.components.AGPLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AGPStorageUtil {

	/**
	 * Refilled from SharedPreferences at the start of each getConfigValue and setConfigValue call,
	 * so no call depends on its earlier contents.
	 */
	private static Map prefsCache = null;

	/**
	 * Set only while external storage is mounted; while it stays null, each getResRootDir call
	 * tries again.
	 */
	private static String resRootDir = null;

	private static String getResRootDir(Activity activity) {
		if (TextUtils.isEmpty(resRootDir)) {
			String packageName = activity.getPackageName();
			String sdcardState = Environment.getExternalStorageState();
			if (android.os.Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				try {
					File sdcardDir = Environment.getExternalStorageDirectory();
					// The folder is the app's Android/data/<package>/files directory under the
					// external storage root; the cached string ends with a separator.
					File resPath = new File(sdcardDir.getAbsolutePath() + File.separator + "Android"
							+ File.separator + "data" + File.separator + packageName + File.separator
							+ File.separator + "files");
					resRootDir = resPath.getAbsolutePath() + File.separator;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		AGPLogger.log("getResRootDir():resRootDir = " + resRootDir);
		return resRootDir;
	}

	/**
	 * Returns the PNG path, or null when storage is not mounted, no drawable has that name or an
	 * I/O error occurs. Any existing file with the same name is replaced.
	 */
	public static String saveDrawableToPng(Activity activity, String drawableName) {
		// Stays null unless the whole write succeeds, which makes null the single failure signal.
		String toPngPath = null;
		BufferedOutputStream bos = null;
		try {
			String resDirString = getResRootDir(activity);
			if (resDirString == null) {
				return null;
			}
			File resDir = new File(resDirString);
			if (!resDir.exists()) {
				resDir.mkdirs();
			}
			// File drops the trailing separator from its path, so one is added before the file
			// name.
			File pngFile = new File(resDir + File.separator + drawableName + ".png");
			if (pngFile.exists()) {
				pngFile.delete();
			}
			pngFile.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(pngFile));
			Bitmap btm = BitmapFactory.decodeResource(activity.getResources(),
					AGPResourceUtil.getDrawableId(activity, drawableName));
			// This early return still passes through finally, which closes the stream.
			if (btm == null) {
				return null;
			}
			// The quality value of 100 has no effect for PNG, which is lossless.
			btm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			toPngPath = resDir + File.separator + drawableName + ".png";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return toPngPath;
	}

	/**
	 * Returns the stored value for key, or defaultValue when it is absent. A stored value that is
	 * not a String would throw ClassCastException at the cast.
	 */
	public static String getConfigValue(Context context, String key, String defaultValue) {
		String returnValue = defaultValue;
		SharedPreferences prefs = context.getSharedPreferences("egls_agp_configs", Context.MODE_PRIVATE);
		prefsCache = prefs.getAll();
		if (prefsCache.get(key) != null) {
			returnValue = (String) prefsCache.get(key);
		}
		return returnValue;
	}

	private static void createParentDirs(File file) {
		if ((file == null) || (file.exists()) || (!file.isFile()) || (file.getParentFile() == null)) {
			return;
		}
		if ((file.getParentFile().exists()) && (file.getParentFile().isDirectory())) {
			return;
		}
		// Ancestors are created first because mkdir makes only one directory level at a time.
		createParentDirs(file.getParentFile());
		file.getParentFile().mkdir();
	}

	// Writes the map to an existing file as "key=value" lines.
	public static void writeConfigFile(File file, HashMap configMap) {
		// Returns without writing unless the file already exists as a regular file.
		if ((file == null) || (!file.exists()) || (!file.isFile())) {
			return;
		}
		String filePath = file.getAbsolutePath();
		Set set = configMap.entrySet();
		StringBuilder temp = new StringBuilder();
		for (Iterator i = set.iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			// Entries with empty keys are skipped. Example: {"left":"12","top":"300"} becomes
			// "left=12\r\ntop=300\r\n", in HashMap iteration order.
			if (((String) entry.getKey()).length() != 0) {
				temp.append((String) entry.getKey());
				temp.append('=');
				temp.append((String) entry.getValue());
				temp.append("\r\n");
			}
		}
		// getBytes uses the platform default charset, while readConfigFile turns each byte into
		// one char, so only single-byte text round-trips unchanged.
		byte[] buffer = temp.toString().getBytes();
		if (buffer == null) {
			buffer = new byte[0];
		}
		try {
			File f = new File(filePath);
			createParentDirs(f);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opening the stream truncates the file, so it afterwards holds only the current map.
			FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
			fos.write(buffer);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the buffer with available() and reads until the buffer is full; returns null if
	 * opening or reading fails.
	 */
	private static byte[] readFileBytes(String filePath) {
		FileInputStream stream = null;
		byte[] buf = null;
		try {
			stream = new FileInputStream(filePath);
			buf = new byte[stream.available()];
			for (int offset = 0; buf.length - offset != 0;) {
				offset += stream.read(buf, offset, buf.length - offset);
			}
			stream.close();
			stream = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			buf = null;
		} catch (IOException e) {
			e.printStackTrace();
			buf = null;
		}
		return buf;
	}

	/**
	 * Puts the pair into the map from getAll, then rewrites every entry with putString, so all
	 * stored values end up as Strings. A non-String value already stored would throw
	 * ClassCastException in the loop.
	 */
	public static void setConfigValue(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("egls_agp_configs", Context.MODE_PRIVATE);
		prefsCache = prefs.getAll();
		if (prefsCache == null) {
			prefsCache = new HashMap();
		}
		prefsCache.put(key, value);
		SharedPreferences.Editor editor = prefs.edit();
		// The editor applies clear() before the puts when it commits, so the stored result is
		// exactly the merged map.
		editor.clear();
		for (Iterator i = prefsCache.keySet().iterator(); i.hasNext();) {
			// Reusing the key parameter is harmless here, because its pair was already put into
			// the map.
			key = (String) i.next();
			editor.putString(key, (String) prefsCache.get(key));
			editor.commit();
		}
		prefsCache = null;
	}

	// Reads "key=value" lines from the file into the map.
	public static void readConfigFile(File file, HashMap toMap) {
		// A missing file leaves toMap untouched.
		if ((file == null) || (!file.exists()) || (!file.isFile())) {
			return;
		}
		String filePath = file.getAbsolutePath();
		byte[] buffer;
		buffer = readFileBytes(filePath);
		if (buffer == null) {
			return;
		}
		List item = new ArrayList();
		StringBuilder str = new StringBuilder();
		// Splits the text into lines. Example: bytes "a=1\r\nb=2" give items "a=1" and "b=2". An
		// empty line still gives an empty item, which later stores key "" with value "".
		for (int i = 0; i < buffer.length; ++i) {
			char aChar = (char) buffer[i];
			if (buffer[i] == '\r') {
				// "\r" is taken as the start of "\r\n"; the next byte is skipped
				++i;
				item.add(str);
				str = new StringBuilder();
			} else if (buffer[i] == '\n') {
				item.add(str);
				str = new StringBuilder();
			} else {
				str.append(aChar);
			}
		}
		// A last line with no terminator is kept only if it is not empty.
		if (str.length() != 0) {
			item.add(str);
		}
		int length = item.size();
		StringBuilder key = null;
		StringBuilder value = null;
		boolean inKey = true;
		String tempItem;
		// Each line is split at its first '=', so later '=' signs stay in the value: "url=a=b"
		// gives key "url" and value "a=b". A line with no '=' becomes the key with an empty value.
		// Later lines overwrite earlier ones and any existing entries in toMap.
		for (int i = 0; i < length; ++i) {
			tempItem = ((StringBuilder) item.get(i)).toString();
			key = new StringBuilder();
			value = new StringBuilder();
			inKey = true;
			for (int j = 0, iLen = tempItem.length(); j < iLen; ++j) {
				if (inKey) {
					if (tempItem.charAt(j) == '=') {
						inKey = false;
						continue;
					} else {
						key.append(tempItem.charAt(j));
						continue;
					}
				} else {
					value.append(tempItem.charAt(j));
					continue;
				}
			}
			String skey = key.toString();
			String svalue = value.toString();
			toMap.put(skey, svalue);
		}
	}

}
