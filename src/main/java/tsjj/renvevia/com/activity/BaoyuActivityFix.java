package tsjj.renvevia.com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.norlavex.platform.components.AGPConfigManager;
import com.norlavex.platform.components.AGPManager;

/**
 * Forwards the game activity's lifecycle to the platform SDK, as AGPManager asks ("you need to call
 * this method in the onXxx method of the game activity"). Hooks with nothing to forward stay empty.
 */
public class BaoyuActivityFix extends BaoyuActivityBaseFix
{
	static BaoyuActivityFix activityFix;

	/**
	 * Nothing to prepare, so the Unity view is shown at once.
	 */
	@Override
	public void onCreat(CallbackOnCreat callbackOnCreat)
	{
		callbackOnCreat.Callback();
	}

	/**
	 * AGPManager.onDestory reads the game activity, which only initSDK sets.
	 */
	@Override
	public void onDestroy()
	{
		if (AGPConfigManager.getInstance().getGameActivity() != null)
		{
			AGPManager.onDestory();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Forwarded even before initSDK, unlike onDestroy, which checks for the game activity
		// first.
		AGPManager.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AGPManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onRestart()
	{
	}

	/**
	 * onPause, onResume and onStop are forwarded without the game-activity check that onDestroy
	 * makes.
	 */
	@Override
	public void onPause()
	{
		AGPManager.onPause();
	}

	@Override
	public void onResume()
	{
		AGPManager.onResume();
	}

	@Override
	public void onStop()
	{
		AGPManager.onStop();
	}

	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}
}
