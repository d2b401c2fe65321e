package com.Talriza.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host mend: the framework's own TabActivity, whose tabs start their activities. */
@Implements(TabActivity.class)
public class RealShadowTabActivity extends RealShadowActivityGroup
{
}
