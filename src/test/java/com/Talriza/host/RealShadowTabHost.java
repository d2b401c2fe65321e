package com.Talriza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host mend: the framework's own TabHost. */
@Implements(TabHost.class)
public class RealShadowTabHost extends ShadowViewGroup
{
	/** The framework's own TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealShadowTabSpec
	{
	}
}
