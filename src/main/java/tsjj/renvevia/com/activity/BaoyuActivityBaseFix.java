/*
 * Abstract hooks named after the Android activity lifecycle callbacks, for a subclass to
 * implement; onCreat differs by taking a CallbackOnCreat to report back through.
 */
package tsjj.renvevia.com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class BaoyuActivityBaseFix
{
	public static class CallbackOnCreat
	{
		/**
		 * Empty by default; a caller overrides it with the work to run once the onCreat
		 * implementation calls it.
		 */
		public void Callback()
		{
			
		}
	}
	
	public abstract void onCreat(CallbackOnCreat callbackOnCreat);
	
	public abstract void onDestroy();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode,
            Intent data);

	public abstract void onStart();

	public abstract void onRestart();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onBackPressed();

	public abstract void onConfigurationChanged(Configuration newConfig);
	
	public abstract void onSaveInstanceState(Bundle outState);
}
