/*
 * Relays battery state to a Unity game object. Init stores the target object and method, resets
 * the counter and registers a receiver on the current Unity activity for battery-change and power
 * connect and disconnect broadcasts. Each broadcast becomes level, scale and charging values,
 * which CheckSendUnityMessage sends as a JSON string through UnitySendMessage on the 1st, 11th,
 * 21st broadcast and so on. ReleaseAsset unregisters the receiver that Init last created.
 */
package tsjj.renvevia.com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class BatteryBroadcastReciever extends BroadcastReceiver
{
	private static String CallbackGameObject = "";
	private static String CallbackMethod = "";
	
	private static final String TAG = "BatteryBroadcastReciever";
	private static BatteryBroadcastReciever reciever;
	private static final String Key_level = "level";
	private static final String Key_total = "total";
	private static final String Key_charging = "charging";
	
	
	/**
	 * Count of received broadcasts; reset by Init so the first broadcast after it is
	 * always sent.
	 */
	private static int receiveCount = 0;
	
	public static void Init(String gameObject, String method )
	{
		CallbackGameObject = gameObject;
		CallbackMethod = method;
		receiveCount = 0;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		reciever = new BatteryBroadcastReciever();
		UnityPlayer.currentActivity.registerReceiver(reciever, filter);
	}
	
	public static void ReleaseAsset()
	{
		// Needs Init to have run first, so that there is a receiver to remove.
		UnityPlayer.currentActivity.unregisterReceiver(reciever);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Power connected and disconnected carry no battery extras: they come from the last
		// battery broadcast, which Android keeps.
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				intent = battery;
			}
		}
		// A missing status extra defaults to discharging, so charging is reported only when the
		// status is exactly BATTERY_STATUS_CHARGING, and a full battery counts as not charging.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS , BatteryManager.BATTERY_STATUS_DISCHARGING);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		
		CheckSendUnityMessage(level, scale, isCharging);
		
	}
	private void CheckSendUnityMessage(int level,int total,Boolean isCharing)
	{
		//每10次收分发一次事件
		if(receiveCount % 10 == 0 )
		{
			Log.d("commons battery", "level-" + level + ", scale-" + total + "charging-" + isCharing);
			JSONObject jo = new JSONObject();
			try{
				jo.put(Key_level, level);
				jo.put(Key_total, total);
				jo.put(Key_charging, isCharing);
				
			}catch(Exception ex){
				Log.e(TAG, "send message : " , ex);
			}
			
			// The payload looks like {"level":45,"total":100,"charging":true}; it is sent even if
			// a put threw, holding only the keys that were added.
			UnityPlayer.UnitySendMessage(CallbackGameObject, CallbackMethod, jo.toString());
		}
		receiveCount ++;
	}

	
}
