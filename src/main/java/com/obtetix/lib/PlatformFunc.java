/*
 * Static helpers that expose device, file, dialog, web view and notification services through
 * class-level state. init must run first: it stores the activity, the listener that shows dialogs
 * and web views, and the broadcast receiver class, and it caches the MAC address and device UUID
 * that the getters return. Dialog clicks come back through setDialogWithButtonsClickResult, which
 * posts to the GL thread before calling the native method. Local notifications are alarms set with
 * AlarmManager that broadcast to the stored receiver class.
 */
package com.obtetix.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PlatformFunc {
	private static Cocos2dxActivityEx sContext = null;
	private static Class<?> sReceiver = null;
	private static String sMacAddress;
	private static String sDeviceUUID;
	/**
	 * Filled by cacheAllDirFiles and read by index through getCacheDirFileName; it is null before
	 * the first call and after removeCacheDirFiles.
	 */
	private static ArrayList<String> sCacheDirFiles = null;
	
	private static Cocos2dxHelperListenerEx sCocos2dxHelperListenerEx;
	
	public static void init(Cocos2dxActivityEx pContext, Cocos2dxHelperListenerEx pCocos2dxHelperListenerEx, Class<?> pReceiver) {
		sContext = pContext;
		sReceiver = pReceiver;
		sCocos2dxHelperListenerEx = pCocos2dxHelperListenerEx;
		WifiManager wifi = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
		// Read once here; getMacAddress returns this cached value rather than querying again.
		sMacAddress = wifi.getConnectionInfo().getMacAddress();
		sDeviceUUID = new DeviceUUIDFactory(pContext).getDeviceUUID().toString();
	}

	private static native void nativeSetDialogWithButtonsClickResult(int indexAt, int tag);
	/**
	 * Called from the dialog's click listeners with 1, 2 or 3 for the positive, negative or
	 * neutral button and the request's tag. The Runnable makes the native callback run on the GL
	 * thread.
	 */
	public static void setDialogWithButtonsClickResult(final int indexAt, final int tag){
		sCocos2dxHelperListenerEx.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PlatformFunc.nativeSetDialogWithButtonsClickResult(indexAt, tag);
			}
	    });
	}
	
	/**
	 * Returns the 32-character hex MD5 of data, lowercase unless capital is set. Each of the 16
	 * digest bytes gives two digits, high nibble first.
	 */
	public static String getMD5String(byte[] data, boolean capital) throws NoSuchAlgorithmException {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(data);
		byte[] tmp = md.digest(); 
		char[] str = new char[32]; 
 
		int k = 0;
		for (int i = 0; i < 16; i++) { 
			byte byte0 = tmp[i]; 
			// The byte is sign-extended to int before the shift, so & 0xf is needed to keep only
			// the high nibble. For example, byte 0xA7 becomes 0xFFFFFFA7, >>> 4 gives 0x0FFFFFFA,
			// and masking leaves 0xA; with the low nibble 7 the output is "a7".
			str[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
			str[k++] = hexDigits[byte0 & 0xf]; 
		}

		String ret = new String(str);
		if(capital) {
			ret = ret.toUpperCase();
		}
		
		return ret; 
	}
	
	public static String getCharsToMD5String(String source, boolean capital) throws NoSuchAlgorithmException {
		// Encodes source with the platform default charset before hashing.
		return getMD5String(source.getBytes(), capital);
	}
	
	public static String getMacAddress() {
		return sMacAddress;
	}
	
	public static String getDeviceUUID() {
		return sDeviceUUID;
	}
	
    public static void showDialogWithButtons(String pTitle, String pMessage, String pPositiveBtn, String pNegativeBtn, String pNeutralBtn, int delegateTag) {
    	sCocos2dxHelperListenerEx.showDialogWithButtons(pTitle, pMessage, pPositiveBtn, pNegativeBtn, pNeutralBtn, delegateTag);
	}
	
	/**
	 * Posts to the UI thread and uses the older text ClipboardManager, whose setText replaces the
	 * clipboard with plain text.
	 */
	public static void copyStringToClipboard(final String str) {
		sContext.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
		    public void run() {
				ClipboardManager clipboard = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(str);
			}
		});
	}
	
	/**
	 * Lists every file under path with names relative to it and returns the count. For example, a
	 * directory holding a.png and sub/b.png gives 2, after which getCacheDirFileName(0) and
	 * getCacheDirFileName(1) return the two names in the order listFiles produced them.
	 * Directories themselves are not listed.
	 */
	public static int cacheAllDirFiles(String path) {
		sCacheDirFiles = getAllDirFiles(path);
		return sCacheDirFiles.size();
	}
	
	public static String getCacheDirFileName(int i) {
		return sCacheDirFiles.get(i);
	}
	
	public static void removeCacheDirFiles() {
		sCacheDirFiles = null;
	}
	
	public static ArrayList<String> getAllDirFiles(String path) {
		ArrayList<String> list = new ArrayList<String>();
		File dir = new File(path);
		ergodic(dir, list, "");
		return list;
    }
 
    /**
     * Walks the tree depth first, appending to resultFileName and extending prefix by each
     * directory name plus "/". A path that is not a readable directory adds nothing, so
     * getAllDirFiles then returns an empty list.
     */
    private static ArrayList<String> ergodic(File file, ArrayList<String> resultFileName, String prefix) {
        File[] files = file.listFiles();
        if (files == null) {// 不是目录或无法读取
            return resultFileName;
        }
        for (File f : files) {
            if (f.isDirectory()) {// 判断是否文件夹
            	ergodic(f, resultFileName, prefix + f.getName() + "/");// 调用自身,查找子目录
            } else {
            	resultFileName.add(prefix + f.getName());
            }
        	
        }
        return resultFileName;
    }
    
    /**
     * Creates only the last path element, so its parent must already exist. Returns false when the
     * path already exists, even as a directory, or when mkdir fails.
     */
    public static boolean createSingleDirectory(String dir) {
    	File f = new File(dir);
    	if(!f.exists()) {
    		return f.mkdir();
    	}
    	return false;
    }
    
    /**
     * Like createSingleDirectory but also creates missing parents; saveFile and copyFile ignore
     * its false result when the directory already exists.
     */
    public static boolean createDirectory(String dir) {
    	File f = new File(dir);
    	if(!f.exists()) {
    		return f.mkdirs();
    	}
    	return false;
    }
    
    public static void removeDirectory(String dir) {
    	DeleteRecursive(new File(dir));
    }
    
    /**
     * Deletes the children before the directory itself, since File.delete removes only empty
     * directories; the result of each delete is ignored.
     */
    private static void DeleteRecursive(File fileOrDir) {
		if(fileOrDir.isDirectory()) {
			for (File child : fileOrDir.listFiles()) {
				DeleteRecursive(child);
			}
		}
		
		fileOrDir.delete();
	}
    
    public static boolean deleteFile(String fileName) {
    	File file = new File(fileName);
    	if(file.exists()) {
    		return file.delete();
    	}
    	
    	return false;
    }
    
    public static void saveFile(String fileName, byte[] data){
    	// Splits at the last "/": "/data/x/save.dat" gives path "/data/x" and name "save.dat".
    	// fileName must contain a "/", otherwise substring(0, -1) throws.
    	String path  = fileName.substring(0, fileName.lastIndexOf("/"));
    	String name =  fileName.substring(fileName.lastIndexOf("/")+1);
    	createDirectory(path);	

		File file = new File(path, name);	   	
    	// Any existing file is deleted first. Write errors are only logged; the stream is closed either way.
    	if (file.exists()) {		   		
    		file.delete ();			   		
    	}
    	
    	try (FileOutputStream out = new FileOutputStream (file)) {
    		out.write (data);			   		
    	}
    	catch (Exception e) {	

    		Log.e ("", e.getMessage());	
    		e.printStackTrace();
    	}			   		
	}
    
    public static void copyFile(String fileScr, String fileDst) {
    	// Uses the same last-"/" split as saveFile, so fileDst must contain a "/".
    	String path = fileDst.substring(0, fileDst.lastIndexOf("/"));
    	createDirectory(path);    	
    	try {
			File scr = new File(fileScr);
			File dst = new File(fileDst);
			
			// Both channels are closed on leaving, also when opening the output or the transfer fails.
			try (FileChannel inputChannel = new FileInputStream(scr).getChannel();
					FileChannel outputChannel = new FileOutputStream(dst).getChannel()) {
				// Copies inputChannel.size() bytes to position 0 of the destination, which
				// FileOutputStream has already truncated.
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			}
		} catch (FileNotFoundException e) {
			Log.d("", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("", e.getMessage());
			e.printStackTrace();
		}
    }
    
    public static boolean moveFile(String fileScr, String fileDst) {
    	// copyFile reports nothing, so the source is deleted only once the destination holds as many
    	// bytes as it. A failed copy keeps the source and gives false.
    	copyFile(fileScr, fileDst);
    	File dst = new File(fileDst);
    	if(!dst.isFile() || dst.length() != new File(fileScr).length()) {
    		return false;
    	}
    	// deleteFile gives false if the source is gone or cannot be deleted, which leaves both
    	// copies in place.
    	return deleteFile(fileScr);    	
	}
    
    /**
     * repeatInterval can be "day", "hour", "min" or "sec", matched ignoring case; any other value,
     * such as "", schedules a single alarm. The alarm broadcasts to the receiver class from init,
     * carrying alertBody and userMsgType as extras.
     */
    public static void showLocalNotification(String pDateType, int sec, String repeatInterval, String alertBody, String userMsgType) {
    	
    	PendingIntent sender = getPendingIntent(alertBody, userMsgType);
		
		Calendar calendar = Calendar.getInstance();
		// "Since1970" counts sec from the epoch, 1970-01-01 00:00 UTC. Every other date type counts
		// sec from now, the time Calendar.getInstance already holds.
		if(pDateType.equalsIgnoreCase("Since1970")) {
			calendar.setTimeInMillis(0);
		}
		calendar.add(Calendar.SECOND, sec);

		// For example, "hour" gives 3,600,000 ms. The products are int arithmetic, but the
		// largest, 86,400,000 for a day, fits.
		long ri = 0;
		if(repeatInterval.equalsIgnoreCase("day")) {
			ri = 1000 * 60 * 60 * 24;
		} else if(repeatInterval.equalsIgnoreCase("hour")) {
			ri = 1000 * 60 * 60;
		} else if(repeatInterval.equalsIgnoreCase("min")) {
			ri = 1000 * 60;
		} else if(repeatInterval.equalsIgnoreCase("sec")) {
			ri = 1000;
		}

		AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);

		if(ri == 0) {
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} else {
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), ri, sender);
		}
	}

	//取消定时通知
	public static void cancelLocalNotification (String userMsgType) {
		// AlarmManager.cancel matches alarms by Intent.filterEquals, which ignores extras, so the
		// null alertBody does not matter; the data URI built from userMsgType selects the alarm to
		// cancel.
		PendingIntent sender = getPendingIntent(null, userMsgType);

		AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

	}

	// 获取PendingIntent
	private static PendingIntent getPendingIntent(String alertBody, String userMsgType) {
		Intent i = new Intent(sContext.getApplicationContext(), sReceiver);
		i.putExtra("userMsgType", userMsgType);
		i.putExtra("alertBody", alertBody);

		i.setData(Uri.parse("content://calendar/calendar_alerts/" + userMsgType));
		// 这里setdata仅仅是为了唯一区分这个alert...
		return PendingIntent.getBroadcast(sContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}
    
    public static void showWebView(int x, int y, int w, int h, String url){
    	sCocos2dxHelperListenerEx.showWebView(x, y, w, h, url);
    }
    public static void hideWebView(){
    	sCocos2dxHelperListenerEx.hideWebView();
    }
    
	/**
	 * Returns "" when versionName is null or empty, or when the lookup fails.
	 */
	public static String getAppVersionName(){
		String versionName = "";
		try {
			PackageManager pm = sContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(),
					0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getAppVersionCode(){
		int versionCode = 0;
		try {
			PackageManager pm = sContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(),
					0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	/**
	 * Returns "" when the lookup or label loading fails.
	 */
	public static String getAppName(){
		String appName = "";
		try{
			PackageInfo pkg = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
			appName =  pkg.applicationInfo.loadLabel(sContext.getPackageManager()).toString();
		}catch (Exception e){
			Log.e("VersionInfo", "Exception", e);
		}
		return appName;
	}
	
	/**
	 * Implemented by Cocos2dxActivityEx and passed to init. It adds the three UI requests to the
	 * base cocos2dx listener, whose runOnGLThread setDialogWithButtonsClickResult uses.
	 */
	public interface Cocos2dxHelperListenerEx extends Cocos2dxHelper.Cocos2dxHelperListener {
    
        void showDialogWithButtons(String pTitle, String pMessage, String pPositiveBtn, String pNegativeBtn, String pNeutralBtn, int delegateTag);
        
        void showWebView(int x, int y, int w, int h, String url);
        
        void hideWebView();
	}
}
