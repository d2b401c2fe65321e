package com.Talriza.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host mend: getParent() gives the real parent, as on a device, for activities in a group, and a
 * child's finish() goes to its parent's finishFromChild(), as on a device.
 */
@Implements(Activity.class)
public class RealParentShadowActivity extends ShadowActivity
{
	@Implementation
	protected Activity getParent()
	{
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected void finish()
	{
		if (getParent() != null)
		{
			getParent().finishFromChild(realActivity);
		}
		else
		{
			super.finish();
		}
	}
}
