/*
 * Hosts a Unity player inside a NativeActivity and passes lifecycle, focus, configuration and key
 * events on to it. On create it looks up the class tsjj.renvevia.com.activity.BaoyuActivityFix by
 * name. If the class is found, it stores a new instance in BaoyuActivityFix.activityFix and hands
 * it a callback that shows the Unity view; otherwise it shows the view at once. The flag set there
 * decides whether later lifecycle calls reach that instance first, ahead of the platform's own
 * handling and the player's pause, resume, quit or configuration update.
 */
package tsjj.renvevia.com.activity;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norlavex.platform.components.AGPManager;
import com.unity3d.player.UnityPlayer;

public class TSJJNativeActivity extends NativeActivity  {

	protected UnityPlayer mUnityPlayer; 
	/**
	 * Set only in onCreate; while false, no hook is called, so BaoyuActivityFix.activityFix is
	 * never touched.
	 */
	private Boolean IsBaoyuActivityFixExist = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mUnityPlayer = new UnityPlayer(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Passing null here stops NativeActivity from taking the window surface, which leaves
		// drawing to the Unity view.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		
		// A missing hide_status_bar setting counts as true, so fullscreen is the default.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		try {
			 // Class.forName throws ClassNotFoundException when the class is absent, which selects
			 // the fallback branch; when the class is present, the view appears only once the hook
			 // calls Callback.
			 Class.forName("tsjj.renvevia.com.activity.BaoyuActivityFix");
			 IsBaoyuActivityFixExist = true;
			 BaoyuActivityFix.activityFix = new BaoyuActivityFix();
			 BaoyuActivityFix.activityFix.onCreat(new BaoyuActivityBaseFix.CallbackOnCreat() 
			 {
				@Override
				public void Callback() 
				{
					ShowUnityView();
					
				}
			});
		} 
		catch (ClassNotFoundException e)
		{
			IsBaoyuActivityFixExist = false;
			ShowUnityView();
		}
		
	}
	protected void ShowUnityView()
	{
		// Posted to the UI thread so the method works from whichever thread calls it, including
		// the Callback handed to the hook.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
		
			     // gles_mode defaults to 1 when the setting is missing; init must run before
			     // getView is attached as content.
			     int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		          //表示使用16位还是32位色深，这里用16位
		         boolean trueColor8888 = false;
		         mUnityPlayer.init(glesMode, trueColor8888);
				View playView = mUnityPlayer.getView();
		     
				setContentView(playView);
		        playView.requestFocus();
			}
		});
	}
	
	
	@Override protected void onDestroy ()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onDestroy();
		}
		// The player quits after super.onDestroy; onPause also quits it when the activity is
		// finishing, so a finishing activity reaches quit in both places.
		super.onDestroy();
		mUnityPlayer.quit();
	}

	@Override protected void onNewIntent(Intent intent)
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onNewIntent(intent);
		}
		super.onNewIntent(intent);
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The SDK asks the game activity for this; the base fix has no hook for it.
		AGPManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override protected void onStart()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onStart();
		}
		super.onStart();
	}

	@Override protected void onRestart()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onRestart();
		}
		super.onRestart();
	}

	@Override protected void onPause()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onPause();
		}
		super.onPause();
		// The player pauses every time, but quits only when the activity is finishing, not when it
		// merely goes to the background.
		mUnityPlayer.pause();
		if (isFinishing() )
		{
			// Quitting Unity
			mUnityPlayer.quit();
		}
	}

	@Override protected void onResume()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onResume();
		}
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override protected void onStop()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onStop();
		}
		super.onStop();
	}

	@Override public void onBackPressed()
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		if(IsBaoyuActivityFixExist)
		{
			BaoyuActivityFix.activityFix.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go to the player; all other events take the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
		return super.dispatchKeyEvent(event);
	}		
}
