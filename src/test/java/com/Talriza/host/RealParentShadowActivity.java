package com.Talriza.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host mend: getParent() gives the real parent, as on a device, for activities in a group. */
@Implements(Activity.class)
public class RealParentShadowActivity extends ShadowActivity
{
	@Implementation
	protected Activity getParent()
	{
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
