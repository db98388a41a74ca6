/*
 * Hosts the Unity player, keeps the screen on (at least dimmed) while the activity is in the
 * foreground, and sets up the Yunva and AppsFlyer SDKs at creation. The wake lock lives in
 * _wakeLock. It is acquired in onCreate and onResume and released in onPause and onDestroy. Its
 * public methods either send device details back to the Unity object "sdk" through
 * UnitySendMessage or post AppsFlyer events built from small value maps.
 */
package com.draleza.mutagious.en;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity 
{
	/**
	 * Null while no lock exists; acquireWakeLock only creates a lock when this is null, so
	 * onCreate followed by onResume leaves one lock, not two.
	 */
	PowerManager.WakeLock _wakeLock = null;   
    
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// call UnityPlayerActivity.onCreate()
		super.onCreate(savedInstanceState);  
	    acquireWakeLock();//设置锁屏状态的参数
	    
	    YvLoginInit.initApplicationOnCreate(this.getApplication(), "YOUR_YUNVA_APP_ID");
	       
	    //关键点，初始化AF
	    AppsFlyerLib.getInstance().setCurrencyCode("USD");
	    AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
	}
    
    @Override	protected void onStop() 
	{  	
    	super.onStop();
    }
	
    protected void onDestroy()
    {
    	super.onDestroy();
    	releaseWakeLock();//结束锁屏状态的参数
    }
    
    protected void onResume()
    {
    	super.onResume();
    	acquireWakeLock();//设置锁屏状态的参数
    }
    
    protected void onPause()
    {
    	super.onPause();
    	releaseWakeLock();
    }
    
    protected void onRestart()
    {
    	super.onRestart();
    }
    
    /**
     * Sends "id,model,brand" to method OnGetTheDeviceInfo on object "sdk"; with no telephony
     * service the id part is empty, so the string begins with a comma.
     */
    public void GetTheDeviceInfo()//获取IMEI号、手机型号和手机商
	{
    	String szIMEI = "";
		TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);//phone
		if(tm!=null)
	    	szIMEI = tm.getDeviceId();
	
    	String szModel = Build.MODEL;// 手机型号 
    	String szBrand=Build.BRAND;// 手机商 
    	// Builds "id,model,brand"; the id stays "" if there is no telephony service, and
    	// concatenation gives "null" for a null id.
    	String szInfo = szIMEI + "," + szModel + "," + szBrand;
    	UnityPlayer.UnitySendMessage("sdk", "OnGetTheDeviceInfo",szInfo);
	}
    
    /**
     * Static, so it needs no activity instance; the text is forwarded unchanged to OnPrint on
     * "sdk".
     */
    public static void OnDebug(String szDebugInfo)//输出调试信息
	{
    	UnityPlayer.UnitySendMessage("sdk", "OnPrint",szDebugInfo);
	}
    
    private void acquireWakeLock() 
    {
        if (_wakeLock == null) 
        {  
        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, for as long as the lock
            // is held; "cn" is only the lock's tag.
            _wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "cn");  
        	if (_wakeLock != null) 
            {  
            	_wakeLock.acquire();//获取设置的状态  
            }  
        	
         }  
     }  
     
     private void releaseWakeLock()//添加的锁屏处理代码
     {  
    	 // Only a held lock is released and cleared; a lock that is not held stays in _wakeLock,
    	 // so a later acquireWakeLock will not build a new one.
    	 if (_wakeLock != null && _wakeLock.isHeld()) 
 	     {  
       	  _wakeLock.release();//一个方法，解除锁屏状态  
       	  _wakeLock = null;  
          }  
     }
     
     public void FaceBook_registration()//注册成功
	 {
    	Map<String, Object> eventValue = new HashMap<String, Object>();
 		eventValue.put("af_success", 1);
 		// The context comes from UnityPlayer.currentActivity, not from this, so every event method
 		// relies on that static field being set.
 		AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_complete_registration", eventValue);
	 }
     
     public void FaceBook_LvlChange(int lvl)//任务等级变化
	 {
    	Map<String, Object> eventValue= new HashMap<String, Object>();
    	eventValue.put("af_level", lvl);
 		AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_level_achieved", eventValue);	
	 }
     
     public void FaceBook_NewGuyDone()//新手引导完成
	 {
    	Map<String, Object> eventValue= new HashMap<String, Object>();
    	eventValue.put("af_success", 1);
 		AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_tutorial_completion", eventValue);	
	 }
     
     public void FaceBook_FuBenDone()//副本完成  
	 {
    	Map<String, Object> eventValue= new HashMap<String, Object>();
    	eventValue.put("af_success", 1);
 		AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_achievement_unlocked", eventValue);	
	 }
     
     /**
      * usdMoney becomes af_revenue, itemName fills both content type and content id, and the
      * currency is always "USD".
      */
     public void FaceBook_Purchase(float usdMoney,String itemName)//充值  
	 {
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	eventValue.put("af_revenue", usdMoney);
		eventValue.put("af_content_type", itemName);
		eventValue.put("af_content_id", itemName);
		eventValue.put("af_currency", "USD");
	
		AppsFlyerLib.getInstance().trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_purchase", eventValue);
	 }
}
