package com.Talriza.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host mend: an ordinary app's intent is no SDK-sandbox activity, as a device answers. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class DeviceShadowSdkSandboxActivityAuthority
{
	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
	{
		return false;
	}
}
