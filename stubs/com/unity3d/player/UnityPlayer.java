// Stand-in for Unity's player; no registry serves it. A message meant for a game object's script
// is written to the Android log, one line, so a run can see what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Unlike Unity, no game object receives the message.
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
