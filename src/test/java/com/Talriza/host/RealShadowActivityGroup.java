package com.Talriza.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host mend: the framework's own ActivityGroup, with its real LocalActivityManager. */
@Implements(ActivityGroup.class)
public class RealShadowActivityGroup extends RealParentShadowActivity
{
}
