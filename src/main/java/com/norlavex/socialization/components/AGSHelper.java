/*
 * Central singleton that gates a game's social features. It loads key-value property files from
 * external storage, drives a Google Play Games client for achievements, and routes share requests
 * to per-network helpers. Share and status methods read each network's credentials from the app's
 * manifest meta-data on every call, then initialize the matching helper. The share methods then
 * pick text, image or web-page sharing based on which of content, file path and URL are null.
 * Achievement calls depend on setup order: initSystemProp stores the activity, initAchievement
 * builds the client from it and marks the feature active, and the sign-in, open and stop calls do
 * nothing until that flag is set. The callbacks and the per-network open flags are static, so
 * every caller shares them.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.games.BaseGameUtils;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.line.AGSLineHelper;
import com.norlavex.socialization.naver.AGSNaverHelper;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.socialization.sina.AGSWeiboHelper;
import com.norlavex.socialization.tencent.AGSTencentHelper;
import com.norlavex.socialization.twitter.AGSTwitterHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSFileUtil;
import com.norlavex.socialization.utils.AGSResUtil;
import com.norlavex.socialization.utils.AGSTools;
import com.norlavex.socialization.wechat.AGSWeChatHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.naver.glink.android.sdk.Glink;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Held as one instance created lazily by getInstance. The private constructor does no setup, so
 * the init methods must be called explicitly.
 */
public class AGSHelper {
	
	/**
	 * Static, so other code can read the current listener without a reference to the singleton. It
	 * is null until a setter call replaces it.
	 */
	public static OnAGSShareCallback onAGSShareCallback = null;
	public static OnAGSDataSubmitCallback onAGSDataSubmitCallback = null;
	
	/**
	 * Per-network switches kept as static state. They are only read or written through the getters
	 * and setters below, and no share method in this class consults them.
	 */
	private static boolean isOpenWechatShare = false;
	private static boolean isOpenQQShare = false;
	private static boolean isOpenWeiboShare = false;
	private static boolean isOpenFacebookShare = false;
	private static boolean isOpenLineShare = false;
	private static boolean isOpenTwitterShare = false;
	private static boolean isOpenNaverCafeShare = false;
	
	/**
	 * Sampled once when the class loads, so the pool size follows the processor count reported
	 * then; for example, 8 cores gives 8 worker threads.
	 */
	private final static int fixedThreadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Created with the instance, and the class keeps a single instance, so every caller of
     * getFixedExecutorService submits to this one pool.
     */
    private ExecutorService fixedExecutorService = Executors.newFixedThreadPool(fixedThreadCount);

	
	private static AGSHelper instance = null;
	
	/**
	 * Becomes true only when initAchievement finds a Games app id and builds the client. While it
	 * is false, openAchievement, signInAchievement, signOutAchievement and onStop skip their work.
	 */
	private boolean isActiveAchievement = false;
	
	/**
	 * Set from outside through setGoogleSignedIn. signInAchievement will not connect the client
	 * unless it is true.
	 */
	private boolean isGoogleSignedIn = false;
	
	
	/**
	 * Both stay null until initSystemProp or initGameProp runs, and the getters return them
	 * unchanged.
	 */
	private File sysPropFile = null;
	private File gamePropFile = null;
	
	
	/**
	 * Created on first access by getSysPropData, so it is never null when read through that
	 * getter. It is filled from egls.prop.
	 */
	private HashMap<String, String> sysPropData = null;
	
	
	/**
	 * Created lazily by getGamePropData and filled from player.prop.
	 */
	private HashMap<String, String> gamePropData = null;
	
	/**
	 * Captured by initSystemProp and later used by initAchievement and openAchievement, so
	 * initSystemProp must run before them.
	 */
	private Activity gameActivity = null;
	
	//google achievement api
	private GoogleApiClient achievementApiClient;
	
	
	//restricted
	private AGSHelper(){
		
	}
	
	/**
	 * synchronized so that two threads racing on the first call cannot each create an instance.
	 */
	public synchronized static AGSHelper getInstance(){
		if( null == instance ){
			instance = new AGSHelper();
		}
		return instance;
	}
	
	//---------------------------------------------------------------
	
	//method for outside
	
	//===================================== life cycle

	public void onResume(){

	}
	
	public void onStop(){
		// Disconnects the Games client when the host stops, but only if achievements were
		// activated and the client is connected. signInAchievement, or a successful 9001 result,
		// connects it again.
		if( isActiveAchievement ){
			if( null != achievementApiClient  && achievementApiClient.isConnected() ){
				achievementApiClient.disconnect();
			}	
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 9001 is the request code handed to BaseGameUtils.resolveConnectionFailure in
	    // initAchievement, so a successful resolution lands here and the connection is retried. It
	    // assumes initAchievement has already built the client.
	    if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
	    	achievementApiClient.connect();
	    } 
	}
	
	//===================================== game properties & system properties
	
	
	public void initGameProp( Activity activity ){
		// The base directory is EGLS under external storage. mkdirs creates any missing parents,
		// and its result is not checked.
		String gamePropFileDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EGLS";
		File gamePropFileDir = new File( gamePropFileDirString );
		if( null != gamePropFileDir ){
			if (!gamePropFileDir.exists()){
				gamePropFileDir.mkdirs();
			}			
		}
		
		// A per-game subdirectory named by AGSTools.enCode applied to the package name, so
		// different games on one device keep separate player.prop files.
		gamePropFileDirString = gamePropFileDir.getAbsolutePath() + File.separator + AGSTools.enCode("e2g0l1s2", activity.getPackageName());
		gamePropFileDir = new File( gamePropFileDirString );
		if( null != gamePropFileDir ){
			if (!gamePropFileDir.exists()){
				gamePropFileDir.mkdirs();
			}
		}
		
		String gamePropFilePathString = gamePropFileDir.getAbsolutePath() + File.separator + "player.prop";
		gamePropFile = new File( gamePropFilePathString );
		if( null != gamePropFile ){
			// An empty file is created on first run so the load step has something to read. A
			// creation failure is only printed, and the exists check below then skips loading.
			if( !gamePropFile.exists() ){
				try {
					gamePropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		if( gamePropFile.exists() && gamePropFile.isFile() ){
			
			// Loads entries into the map returned by getGamePropData, which is the same object
			// across calls.
			AGSFileUtil.loadPropertyFile(gamePropFile, getGamePropData());
		}
		
		if( (null != getGamePropData() ) && getGamePropData().size() > 0 ){
			
		}
	}
	
	public void initSystemProp(Activity activity){
		// Stored first because initAchievement and openAchievement read gameActivity later.
		gameActivity = activity;
		
		// Uses the same EGLS directory as initGameProp but keeps a single egls.prop for all games
		// rather than one per package.
		String sysPropFileDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + 
				File.separator + "EGLS"; 
		File sysPropFileDir = new File( sysPropFileDirString );		
		if( null != sysPropFileDir ){
			if (!sysPropFileDir.exists()){
				sysPropFileDir.mkdirs();
			}
		}
		
		String sysPropFilePathString = sysPropFileDir.getAbsolutePath() + File.separator + "egls.prop";
		sysPropFile = new File( sysPropFilePathString );
		if( null != sysPropFile ){
			if( !sysPropFile.exists() ){
				try {
					sysPropFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Only a regular file is read; if the path exists as a directory, nothing is loaded.
		if( sysPropFile.exists() && sysPropFile.isFile() ){
			AGSFileUtil.loadPropertyFile(sysPropFile, getSysPropData() );
		}
		
		if( (null != getSysPropData() ) && getSysPropData().size() > 0 ){
			try{
				// Boolean.parseBoolean gives false for a missing key or any text other than true
				// (ignoring case). Only true switches printing on, so this file can enable logging
				// but never disable it.
				boolean isPrint = Boolean.parseBoolean( getSysPropData().get(AGSGlobal.SDK_PROP_NAME_LOG_PRINT) );
				if( isPrint ){
					AGSDebugUtil.setPrintLog( isPrint );
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//===================================== game center
	
	public void openAchievement(){
		if( !isActiveAchievement ){
			return;
		}
		// Requires a connected client; when it is not connected, the call does nothing rather than
		// starting sign-in. The achievements screen is started with request code 5001.
		if( isAchievementSignedIn() ){
			if( null != gameActivity ){
				gameActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(achievementApiClient),
						5001);	
			}
		}
	}
	
	public boolean isAchievementSignedIn(){
		if( null != achievementApiClient && achievementApiClient.isConnected() ){
			return true;
		}
		return false;
	}
	
	public void signInAchievement(){
		if( !isActiveAchievement ){
			return;
		}

		// Connects only when the client exists, is not already connected, and the caller has
		// reported a Google sign-in through setGoogleSignedIn. The outcome arrives later in the
		// callbacks registered in initAchievement.
		if( null != achievementApiClient && !achievementApiClient.isConnected() && isGoogleSignedIn() ){
			achievementApiClient.connect();
		}

	}
	
	public void signOutAchievement(){
		if( !isActiveAchievement ){
			return;
		}
		if( null != achievementApiClient && achievementApiClient.isConnected() ){
			// Games.signOut is issued only on a connected client; with achievements inactive or no
			// connection, the call does nothing.
			Games.signOut( achievementApiClient );
		}
	}
	
	public void initAchievement(){
		// Reads the Games app id from the manifest meta-data. Without it the feature stays
		// inactive, and the gated achievement methods return early.
		String gamesAppId = AGSTools.getApplicationMetaInfo(gameActivity).metaData.getString("com.google.android.gms.games.APP_ID", null);
		if( TextUtils.isEmpty(gamesAppId) ){
			isActiveAchievement =  false; 
		}else if( null == achievementApiClient ){
			achievementApiClient = new GoogleApiClient.Builder( gameActivity ).addConnectionCallbacks(
			    new GoogleApiClient.ConnectionCallbacks() {
			      @Override
			      public void onConnectionSuspended(int cause) {
			    	//attempt to reconnect
			    	  achievementApiClient.connect();
			      }

			      @Override
			      public void onConnected(Bundle connectionHint) {
			    	  	Player p = Games.Players.getCurrentPlayer( achievementApiClient );
			    	  	// Falls back to the placeholder when no current player is returned, so the
			    	  	// log line never prints null.
			    	  	String displayName = "???";
			    	  	if( p == null) {
			    	  		displayName = "???";
			    	  	}else{
			    	  		displayName = p.getDisplayName();
			    	  	}
			    	  	
			      		Log.e("libsnsgame", "displayName = " +displayName);
			      }
			    }
			  ).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			    @Override
			    public void onConnectionFailed(ConnectionResult connectionResult) {
			    	
			    	Log.e("libsnsgame", "getErrorCode = " + connectionResult.getErrorCode() );
			    	
			    	Log.e("libsnsgame", "getErrorMessage = " + connectionResult.getErrorMessage() );
			    	
					// Passes the failure to BaseGameUtils with request code 9001 and a string
					// resource for the error text. A successful resolution returns through
					// onActivityResult, which reconnects.
					BaseGameUtils.resolveConnectionFailure(gameActivity, achievementApiClient, connectionResult,
							9001,
							AGSResUtil.getStringId(gameActivity, "signin_other_error"));
			    }
			  }
			)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES)
			.build();
			// Marked active as soon as the client is built, before any connection has succeeded.
			isActiveAchievement = true;
		}
		
	}
	
	
	
	//=============================getter & setter 
	
	public HashMap<String, String> getSysPropData() {
		// Lazy creation lets callers read or put values before any property file has been loaded.
		if( null == sysPropData ){
			sysPropData = new HashMap<String, String>();
		}
		return sysPropData;
	}

	
	public HashMap<String, String> getGamePropData() {
		if( null == gamePropData ){
			gamePropData = new HashMap<String, String>();
		}
		return gamePropData;
	}


	public File getSysPropFile() {
		return sysPropFile;
	}

	public File getGamePropFile() {
		return gamePropFile;
	}

              //=================================CallBack Setter && Getter=====================================
	
	
	public void setOnAGSShareCallback(OnAGSShareCallback onAGSShareCallback){
		// Writes the static field, so the latest call replaces any earlier listener for every user
		// of the class.
		AGSHelper.onAGSShareCallback = onAGSShareCallback;
	}
	
	
	public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback onAGSDataSubmitCallback){
		AGSHelper.onAGSDataSubmitCallback = onAGSDataSubmitCallback;
	}
	
              //=================================Social Share===================================================
	

    public void openShare(Activity activity,String title,String content,String address,String url){
    	// A path that is missing or not a regular file is cleared to null, so the share screen
    	// gets no file instead of a broken one. An empty string skips this check and is passed
    	// through unchanged.
    	if( null != address && address.length()>0 ){
    		File file = new File(address);
    		if( !file.exists() || !file.isFile() ){
    			
    			address = null;
    			
    			AGSDebugUtil.logErrorPrint("AGSHelper - openShare()" + ":can not find file");
    		}
    	}
    	
    	// The keys title, content, fileAddress and contentUrl are what AGSShareActivity receives
    	// in its extras.
    	final Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putString("content", content);
    	bundle.putString("fileAddress", address);
    	bundle.putString("contentUrl", url);
    	
    	final Intent intent = new Intent(activity,AGSShareActivity.class);
    	intent.putExtras(bundle);
    	
    	// Starts the share screen without waiting for a result; AGSShareActivity takes over from
    	// here.
    	activity.startActivity(intent);
    	
    }
	
    /**
     * 
     * @param activity
     * @param title
     * @param content
     * @param filePath
     * @param url
     * @param isTimelineCb true 为分享到朋友圈 false 为分享微信好友
     */
	public void wxShare(Activity activity,String title,String content,String filePath,String url,boolean isTimelineCb){
		AGSDebugUtil.logPrint("wxShare():title = " + title);
		AGSDebugUtil.logPrint("wxShare():content = " + content);
		AGSDebugUtil.logPrint("wxShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("wxShare():url = " + url);
		AGSDebugUtil.logPrint("wxShare():isTimelineCb = " + isTimelineCb);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			// Credentials are read from manifest meta-data on every call. A missing or empty id
			// leads to the init-failure toast below.
			String wxAppId = appInfo.metaData.getString("wx_app_id");

			
			if( null != wxAppId && wxAppId.length()>0  ){
				
				// The WeChat API is initialized on every share, before the install check.
				AGSWeChatHelper.getInstance().initIWXAPI(activity, wxAppId);
				
				if( AGSWeChatHelper.getInstance().isInstalled() ){
					
					// The share type depends on which inputs are null. Content alone gives text, a
					// file without a URL gives an image, and any URL gives a web page that also
					// carries the title, content and file. For example, content="hi",
					// filePath=null, url="u" takes the web-page branch. With all three null,
					// nothing is shared and no message appears.
					if( null != content && null == filePath && null == url ){
					
						//it can only be text
						AGSWeChatHelper.getInstance().wxShareText(content, isTimelineCb);
						
					}else if( null != filePath && null == url ){
						
						AGSWeChatHelper.getInstance().wxShareImage(filePath, isTimelineCb,true);
						
					}else if( null != url ){
						
						AGSWeChatHelper.getInstance().wxShareWebPage(activity, title, content, filePath, url, isTimelineCb);
					}	
					
				}else{
					// Shown when the id is configured but WeChat is not installed.
					Toast.makeText(
							activity,
							activity.getString(AGSResUtil.getStringId(
									activity, "egls_share_wx_uninstalled")),
							Toast.LENGTH_SHORT).show();
				}
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_wx_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	public void qqShare(Activity activity,String title,String content,String filePath,String url){
		AGSDebugUtil.logPrint("qqShare():title = " + title);
		AGSDebugUtil.logPrint("qqShare():content = " + content);
		AGSDebugUtil.logPrint("qqShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("qqShare():url = " + url);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("qq_app_id");
			
			// Unlike the WeChat path, there is no install check; the QQ helper is initialized and
			// called directly.
			if( !TextUtils.isEmpty(appId) ){
				
				AGSTencentHelper.getInstance().initTencent(activity, appId);
					
					// Only filePath decides the type. If it is null, a words share still passes
					// the URL; otherwise an image share gets the title, content and URL.
					if( null == filePath  ){
					
						//it can only be text
						AGSTencentHelper.getInstance().qqShareWords(activity, title, content,url);
						
					}else{
						AGSTencentHelper.getInstance().qqShareImage(activity, title, content ,filePath,url);
					}
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_qq_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	public void wbShare(Activity activity,String title,String content,String filePath,String url){
		AGSDebugUtil.logPrint("wbShare():title = " + title);
		AGSDebugUtil.logPrint("wbShare():content = " + content);
		AGSDebugUtil.logPrint("wbShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("wbShare():url = " + url);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String appKey = appInfo.metaData.getString("wb_app_key");
			
			if( null != appKey && appKey.length()>0  ){
				
				AGSWeiboHelper.getInstance().initWBAPI(activity,appKey);
				
				// A toast reports a missing Weibo app when the install check fails; the id check
				// above has already passed.
				if( AGSWeiboHelper.getInstance().isInstalled() ){
					
					// Text is chosen only when content is set and both the file and the URL are
					// null. The other two branches both call wbShareImage with the content and the
					// file.
					if( null != content && null == filePath && null == url ){
					
						//it can only be text
						AGSWeiboHelper.getInstance().wbShareText(activity, content);
						
					}else if( null != filePath && null == url ){
						
						AGSWeiboHelper.getInstance().wbShareImage(activity, content,filePath);
						
					}else if( null != url ){
						AGSWeiboHelper.getInstance().wbShareImage(activity, content,filePath);
					}	
					
				}else{
					Toast.makeText(
							activity,
							activity.getString(AGSResUtil.getStringId(
									activity, "egls_share_wb_uninstalled")),
							Toast.LENGTH_SHORT).show();
				}
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_wb_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	public void fbShare(Activity activity,String title,String content,String address,String url){
		AGSDebugUtil.logPrint("fbShare():title = " + title);
		AGSDebugUtil.logPrint("fbShare():content = " + content);
		AGSDebugUtil.logPrint("fbShare():address = " + address);
		AGSDebugUtil.logPrint("fbShare():url = " + url);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			// The Facebook application id is only checked for presence here; initFBAPI receives
			// just the activity.
			String appKey = appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
			
			if( null != appKey && appKey.length()>0  ){
				
				FacebookHelper.getInstance().initFBAPI(activity);
				
				// The install check takes the activity. If it fails, a toast reports that Facebook
				// is not installed.
				if( FacebookHelper.getInstance().isInstalled(activity) ){
					
					// Same selection as the WeChat share: text for content alone, an image for a
					// file without a URL, and a web page whenever a URL is present.
					if( null != content && null == address && null == url ){
					
						//it can only be text
						FacebookHelper.getInstance().fbShareText(activity, content);
						
					}else if( null != address && null == url ){
						
						FacebookHelper.getInstance().fbShareImage(activity, content,address);
						
					}else if( null != url ){
						
						FacebookHelper.getInstance().fbShareWebPage(activity, title, content, address, url);
					}	
					
				}else{
					Toast.makeText(
							activity,
							activity.getString(AGSResUtil.getStringId(
									activity, "egls_share_fb_uninstalled")),
							Toast.LENGTH_SHORT).show();
				}
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_fb_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	public void lnShare(Activity activity,String title,String content,String filePath,String url){
		AGSDebugUtil.logPrint("lnShare():title = " + title);
		AGSDebugUtil.logPrint("lnShare():content = " + content);
		AGSDebugUtil.logPrint("lnShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("lnShare():url = " + url);
		
		// Line needs no app id; only the install check gates sharing.
		if( AGSLineHelper.getInstance().isInstalled( activity ) ){
			
			// These are separate if statements, but their conditions exclude one another (file
			// null and URL null, file set and URL null, URL set), so at most one call runs.
			if( null != content && null == filePath && null == url ){
			
				//it can only be text
				AGSLineHelper.getInstance().lnShareText(activity, content);
				
			}if( null != filePath && null == url ){
				
				AGSLineHelper.getInstance().lnShareImage(activity, filePath);
				
			}if( null != url ){
				
				AGSLineHelper.getInstance().lnShareImage(activity, filePath);
			}	
		}else{
			Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(
					activity, "egls_share_ln_uninstalled")), Toast.LENGTH_SHORT).show();
        }
	}
	
	
	public void twShare(Activity activity,String title,String content,String filePath,String contentUrl){
		AGSDebugUtil.logPrint("twShare():title = " + title);
		AGSDebugUtil.logPrint("twShare():content = " + content);
		AGSDebugUtil.logPrint("twShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("twShare():contentUrl = " + contentUrl);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String twAppKey = appInfo.metaData.getString("twitter_app_key");
			String twAppSecret = appInfo.metaData.getString("twitter_app_secret");
			String twCallbackUrl = appInfo.metaData.getString("twitter_callback_url");
			
			// Key and secret only need to be non-null here, while getStatusTwitter also requires
			// them to be non-empty, so an empty key passes this check.
			if( null != twAppKey && null != twAppSecret  ){
				
				// A missing callback URL becomes an empty string, so initTWAPI always receives a
				// non-null value.
				if( null == twCallbackUrl ){
					twCallbackUrl = "";
				}
				
				AGSTwitterHelper.getInstance().initTWAPI( activity, twAppKey,twAppSecret,twCallbackUrl );
					
				// Text needs content with no file or URL, an image needs a file without a URL, and
				// any URL selects the web-page share.
				if( null != content && null == filePath && null == contentUrl ){
				
					//it can only be text
					AGSTwitterHelper.getInstance().twShareText(activity, title, content);
					
				}else if( null != filePath && null == contentUrl ){
					
					AGSTwitterHelper.getInstance().twShareImage(activity, title, content,filePath);
					
				}else if( null != contentUrl ){
					
					AGSTwitterHelper.getInstance().twShareWebPage(activity, title, content, filePath, contentUrl);
				}	
				
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_tw_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * openType: 0 home, 1 notice, 2 event, 3 menu, 4 profile
	 */
	public void nvForum(Activity activity,int openType,String gameUserId,boolean isUseVideoRecord,boolean isUseScreenshot){
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String naverLoginClientId = appInfo.metaData.getString("naver_login_client_id");
			String naverLoginClientSecret = appInfo.metaData.getString("naver_login_client_secret");
			String naverCafeIdStr = appInfo.metaData.getString("naver_cafe_id");
			// Zero means not configured; a parsed id must be above zero to pass the check below.
			int naverCafeId = 0;
			
			if( null != naverCafeIdStr && naverCafeIdStr.length()>0  ){
				// A non-numeric value throws NumberFormatException. The NameNotFoundException
				// handler does not catch it, so it reaches the caller.
				naverCafeId =  Integer.parseInt(naverCafeIdStr);
			}
			
			if(  naverLoginClientId != null && naverLoginClientSecret != null  && naverCafeId > 0 ){

				AGSNaverHelper.getInstance().initNVAPI(activity,naverLoginClientId,naverLoginClientSecret,naverCafeId );
					
				// The game user id is synced only when it is non-empty. The video-record and
				// screenshot settings are applied on every call, before any screen opens.
				if( !TextUtils.isEmpty(gameUserId) ){
					Glink.syncGameUserId(activity, gameUserId);
				}
				Glink.setUseVideoRecord(activity, isUseVideoRecord);
				Glink.setUseScreenshot(activity, isUseScreenshot);
				// Maps openType to a screen as documented above; for example, 2 opens the event
				// screen. A value outside 0 to 4 leaves the helper initialized but opens nothing.
				switch(openType){
					case 0:
				       Glink.startHome(activity);
						break;
					case 1:
				       Glink.startNotice(activity);
						break;
					case 2:
				       Glink.startEvent(activity);
						break;
					case 3:
				       Glink.startMenu(activity);
						break;
					case 4:
				       Glink.startProfile(activity);
						break;
					default:break;
				}
				
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_tw_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	public void nvShare(Activity activity,String title,String content,String filePath,String contentUrl){
		AGSDebugUtil.logPrint("twShare():title = " + title);
		AGSDebugUtil.logPrint("twShare():content = " + content);
		AGSDebugUtil.logPrint("twShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("twShare():contentUrl = " + contentUrl);
		
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String naverLoginClientId = appInfo.metaData.getString("naver_login_client_id");
			String naverLoginClientSecret = appInfo.metaData.getString("naver_login_client_secret");
			String naverCafeIdStr = appInfo.metaData.getString("naver_cafe_id");
			int naverCafeId = 0;
			
			if( null != naverCafeIdStr && naverCafeIdStr.length()>0  ){
				naverCafeId =  Integer.parseInt(naverCafeIdStr);
			}
			
			// Same gate as nvForum: both client strings must be non-null and the cafe id above
			// zero.
			if(  naverLoginClientId != null && naverLoginClientSecret != null  && naverCafeId > 0 ){

				AGSNaverHelper.getInstance().initNVAPI(activity,naverLoginClientId,naverLoginClientSecret,naverCafeId );
					
				// Text for content alone, an image for a file without a URL, and a web page
				// whenever contentUrl is set.
				if( null != content && null == filePath && null == contentUrl ){
				
					//it can only be text
					AGSNaverHelper.getInstance().nvShareText(activity, title, content);
					
				}else if( null != filePath && null == contentUrl ){
					
					AGSNaverHelper.getInstance().nvShareImage(activity, title, content,filePath);
					
				}else if( null != contentUrl ){
					
					AGSNaverHelper.getInstance().nvShareWebPage(activity, title, content, filePath, contentUrl);
				}	
				
	        	
	        }else{
				Toast.makeText(
						activity,
						activity.getString(AGSResUtil.getStringId(activity,
								"egls_share_tw_init_fail")),
						Toast.LENGTH_SHORT).show();
	        }
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	
	//==============================status
	
	public boolean getStatusWeiXin(Activity activity) {
		// Reports only whether a WeChat app id is configured in the manifest, not whether WeChat
		// is installed. A failed package lookup gives false.
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String wxAppId = appInfo.metaData.getString("wx_app_id");
			if( null != wxAppId && wxAppId.length()>0){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getStatusTencent(Activity activity) {
		// Configuration check only: true when qq_app_id is present and non-empty.
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String qqAppId = appInfo.metaData.getString("qq_app_id");
			if( null != qqAppId && qqAppId.length()>0){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getStatusWeiBo(Activity activity) {
		// Configuration check only: true when wb_app_key is present and non-empty.
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String wbAppKey = appInfo.metaData.getString("wb_app_key");
			if( null != wbAppKey && wbAppKey.length()>0){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getStatusFacebook(Activity activity) {
		// True when the Facebook application id meta-data is present and non-empty; installation
		// is not checked.
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String fbAppId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
			if( null != fbAppId && fbAppId.length()>0){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getStatusTwitter(Activity activity) {
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String twAppKey = appInfo.metaData.getString("twitter_app_key");
			String twAppSecret = appInfo.metaData.getString("twitter_app_secret");
			// Both the key and the secret must be non-empty here, a stricter test than the one
			// twShare applies.
			if( null != twAppKey && twAppKey.length()>0  && null != twAppSecret && twAppSecret.length()>0 ){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getStatusNaverCafe(Activity activity) {
		boolean result = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			String naverLoginClientId = appInfo.metaData.getString("naver_login_client_id");
			String naverLoginClientSecret = appInfo.metaData.getString("naver_login_client_secret");
			String naverCafeIdStr = appInfo.metaData.getString("naver_cafe_id");
			
			// Same rule as nvForum: a missing or empty id stays 0 and fails the check, while a
			// non-numeric id throws NumberFormatException out of this method.
			int naverCafeId = 0;
			
			if( null != naverCafeIdStr && naverCafeIdStr.length()>0  ){
				naverCafeId =  Integer.parseInt(naverCafeIdStr);
			}
			
			if(  naverLoginClientId != null && naverLoginClientSecret != null  && naverCafeId > 0 ){
			
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//==============================getter and setter===========================
	
	public FacebookHelper getAGSFacebookHelper() {
		// Pass-throughs to each helper's getInstance, the same accessor the share methods call.
		return FacebookHelper.getInstance();
	}
	
	public AGSTencentHelper getAGSTencentHelper() {
		return AGSTencentHelper.getInstance();
	}
	
	public AGSWeiboHelper getAGSWeiboHelper() {
		return AGSWeiboHelper.getInstance();
	}
	
	
	
	public boolean isOpenWechatShare() {
		return isOpenWechatShare;
	}

	
	/**
	 * Stores a static flag and returns the singleton so setters can be chained, for example
	 * getInstance().setOpenQQShare(true).setOpenWeiboShare(false).
	 */
	public AGSHelper setOpenWechatShare(boolean isOpenWechatShare) {
		AGSHelper.isOpenWechatShare = isOpenWechatShare;
		return instance;
	}

	
	public boolean isOpenQQShare() {
		return isOpenQQShare;
	}

	
	public AGSHelper setOpenQQShare(boolean isOpenQQShare) {
		AGSHelper.isOpenQQShare = isOpenQQShare;
		return instance;
	}

	
	public boolean isOpenWeiboShare() {
		return isOpenWeiboShare;
	}

	
	public AGSHelper setOpenWeiboShare(boolean isOpenWeiboShare) {
		AGSHelper.isOpenWeiboShare = isOpenWeiboShare;
		return instance;
	}

	
	public boolean isOpenFacebookShare() {
		return isOpenFacebookShare;
	}

	
	public AGSHelper setOpenFacebookShare(boolean isOpenFacebookShare) {
		AGSHelper.isOpenFacebookShare = isOpenFacebookShare;
		return instance;
	}

	
	public boolean isOpenLineShare() {
		return isOpenLineShare;
	}

	
	public AGSHelper setOpenLineShare(boolean isOpenLineShare) {
		AGSHelper.isOpenLineShare = isOpenLineShare;
		return instance;
	}

	
	public boolean isOpenTwitterShare() {
		return isOpenTwitterShare;
	}

	
	public AGSHelper setOpenTwitterShare(boolean isOpenTwitterShare) {
		AGSHelper.isOpenTwitterShare = isOpenTwitterShare;
		return instance;
	}

	
	public boolean isOpenNaverCafeShare() {
		return isOpenNaverCafeShare;
	}

	
	public AGSHelper setOpenNaverCafeShare(boolean isOpenNaverCafeShare) {
		AGSHelper.isOpenNaverCafeShare = isOpenNaverCafeShare;
		return instance;
	}
	
	public boolean isGoogleSignedIn() {
		return isGoogleSignedIn;
	}

	public void setGoogleSignedIn(boolean isGoogleSignedIn) {
		// Only signInAchievement reads this flag; it connects the Games client only while it is
		// true.
		this.isGoogleSignedIn = isGoogleSignedIn;
	}
	
	
	public ExecutorService getFixedExecutorService(){
		
		// Logs the calling thread's id and the active thread count of its thread group, then
		// returns the shared pool. The logging does not affect the pool.
		long currentThreadId = Thread.currentThread().getId();
		
		int activeCount = Thread.activeCount();
		
    	AGSDebugUtil.logPrint("[" + "AGSHelper" + "]"+ "[" + "getFixedExecutorService():"  + "currentThreadId = "+ currentThreadId + "]");
    	
    	AGSDebugUtil.logPrint("[" + "AGSHelper" + "]"+ "[" + "getFixedExecutorService():"  + "activeCount = "+ activeCount + "]");
		
		return fixedExecutorService;
	}
	
}
