// Stand-in for the Yunva IM SDK's start, a voice/IM service with its own sign-in that no registry
// serves. It writes the app id it was given to the Android log.
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit
{
	public static void initApplicationOnCreate(Application application, String appId)
	{
		Log.i("YvLoginInit", "initApplicationOnCreate appId=" + appId);
	}
}
