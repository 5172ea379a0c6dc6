/*
 * Bridges calls from Unity scripts to the platform SDK manager. Each public entry point logs, then
 * posts its SDK call onto the Unity activity's UI thread. Listeners held in static fields turn the
 * SDK's later results into EglsAndroidCallback messages. Init must run first, and its listener
 * turns on channel login and sharing only when init succeeds. Codes are mapped before sending: 0
 * for success, 1 for cancel or failed init, 2 for failed login or payment.
 */
package brivavik.android.cqztw;

import android.util.Log;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.unity3d.player.UnityPlayer;

public class EglsAndroidClass {
	/**
	 * shareCallback is declared after this field, but the listener reads it only when onInitSDK
	 * runs, and by then the static initializer has assigned it.
	 */
	private static AGPInitProcessListener initProcessListener = new AGPInitProcessListener() {
		
		@Override
		public void onInitSDK(int result, String message) {
			ShowLog("init listener : " + result + ", " + message);

			// Any nonzero SDK result becomes code 1, so Unity sees only success or failure and
			// still gets the SDK's message.
			if (result == 0) {
				AGPManager.setOpenChannelLogin(new boolean[]{true, true});
				AGPManager.setOpenChannelShare(true, shareCallback);

				EglsAndroidCallback.OnInitFinish(0, message);
			} else {
				EglsAndroidCallback.OnInitFinish(1, message);
			}
		}
	};
	
	private static OnAGSShareCallback shareCallback = new OnAGSShareCallback() {
		
		@Override
		public void onShare(int type, int result, String message) {
			ShowLog("share listener : " + type + ", " + result + ", " + message);
		}
	};
	
	private static AGPLoginProcessListener loginProcessListener = new AGPLoginProcessListener() {
		
		@Override
		public void onTokenFailure() {
			ShowLog("login listener : on token failure");
			
			// A token failure is sent to Unity as a logout, so it is handled the same way as a
			// sign-out.
			EglsAndroidCallback.OnLogoutFinish();
		}
		
		@Override
		public void onLoginProcess(int result, String token, String uid, String message) {
			ShowLog("login listener : " + result + ", " + uid + ", " + message);
			
			if (result == 0) {
				EglsAndroidCallback.OnLoginFinish(0, message, token, uid);

			} else {
				EglsAndroidCallback.OnLoginFinish(2, message, token, uid);
			}
		}
		
		@Override
		public void onLoginCancel() {
			ShowLog("login listener : cancel");

			// A cancel sends code 1 with an empty token and uid, which keeps it apart from failure
			// code 2 in onLoginProcess.
			EglsAndroidCallback.OnLoginFinish(1, "cancel", "", "");
		}
	};
	
	public static void Init(final String eglsAppId, final int serverType, final String versionCode) {
		ShowLog("do Init");

		// The SDK call is posted to the UI thread, so this method returns at once and the outcome
		// arrives later through initProcessListener.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AGPManager.initSDK(UnityPlayer.currentActivity, eglsAppId, serverType,
						versionCode, initProcessListener);
			}
		});
	}
	
	public static void Login(final boolean isKrApp) {
		ShowLog("do Login");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AGPManager.eglsLogin(isKrApp, loginProcessListener);
			}
		});
	}
	
	public static void OnEnterGame() {
		ShowLog("do OnEnterGame");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AGPManager.onEnterGame();
			}
		});
	}
	
	public static void OpenShare(final String title, final String content, final String imgUrl,
			final String webUrl) {
		ShowLog("do OpenShare");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The seven positional flags choose which share channels are shown; only the
				// fourth and fifth are true.
				AGPManager.setVisibleShareChannel(false, 
						false, 
						false, 
						true, 
						true, 
						false, 
						false);
				
				AGPManager.share(title, 
						content, 
						imgUrl, 
						webUrl);
			}
		});
	}
	
	public static void Pay(final String amount, final String productId, final String productName,
			final String orderInfo, final int payChannel, final boolean debugMode, final String extraStr) {
		ShowLog("do Pay");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call creates a new listener, which maps finish, error and cancel to codes
				// 0, 2 and 1.
				AGPManager.eglsPay(amount, productId, productName, orderInfo, payChannel,
						debugMode, extraStr, new AGPClientPayProcessListener() {
							public void onClientPayFinish() {
								EglsAndroidCallback.OnPayFinish(0);
							}

							@Override
							public void onClientPayError() {
								EglsAndroidCallback.OnPayFinish(2);
							}

							@Override
							public void onClientPayCancel() {
								EglsAndroidCallback.OnPayFinish(1);
							}
						});
			}
		});
	}
	
	private static void ShowLog(String msg) {
		Log.i(EglsAndroidCallback.TAG, msg);
	}
}
