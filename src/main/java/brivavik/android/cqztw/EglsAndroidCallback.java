/*
 * Builds one JSON object for each SDK event, tagged with a callbackType field plus code and msg,
 * and sends its string form to Unity through UnitySendMessage on one fixed game object and method.
 * The Unity side can then branch on callbackType. Each On* method is static and works alone. If a
 * put throws, the exception is only printed, and whatever the object holds so far is still sent.
 */
package brivavik.android.cqztw;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class EglsAndroidCallback {
	private static final String GameObjectName = "EglsGoogleServiceProviderCallback";
	private static final String MethodName = "OnEglsAndroidSDKCallback";
	
	private static final String CallbackTypeName = "callbackType";
	
	public static final String TAG = "AndroidClass";
	
	private static void SendUnityMessage(String unityMsg)
	{
		// The message may carry a login token, so its content is not logged
		Log.d(TAG, "send message to unity3d");
		       
		// Both names must match the game object and method on the Unity side, since Unity finds
		// the receiver by these strings.
		UnityPlayer.UnitySendMessage(GameObjectName, MethodName, unityMsg);
	}
	   
	public static void OnInitFinish(int code, String msg)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put(CallbackTypeName, "onInitComplete");
			jObject.put("code", code);
			jObject.put("msg", msg);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		   
		SendUnityMessage(jObject.toString());
	}
	   

	public static void OnLoginFinish(int code, String msg, String token, String uid)
	{
		JSONObject jObject = new JSONObject();
        try
        {
        	jObject.put(CallbackTypeName, "onFinishLogin");
        	jObject.put("code", code);
        	jObject.put("msg", msg);
        	jObject.put("token", token);
        	jObject.put("uid", uid);   
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        SendUnityMessage(jObject.toString());
	}
	
	public static void OnLogoutFinish()
	{
		JSONObject jObject = new JSONObject();
        try
        {
        	jObject.put(CallbackTypeName, "onFinishLogout");
        	// The logout callback has no SDK result, so a fixed code 0 and an empty msg keep this
        	// payload the same shape as the others.
        	jObject.put("code", 0);
        	jObject.put("msg", "");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        SendUnityMessage(jObject.toString());
	}
	

	public static void OnPayFinish(int errorCode)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put(CallbackTypeName, "onFinishPay");
			// errorCode comes from the listener in EglsAndroidClass.Pay: 0 for finished, 1 for
			// cancelled, 2 for error.
			jObject.put("code", errorCode);
			jObject.put("msg", "");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		SendUnityMessage(jObject.toString());
	}
}
