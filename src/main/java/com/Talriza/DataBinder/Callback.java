/*
 * Single-method callback whose onComplete receives the calling object.
 */
package com.Talriza.DataBinder;

public interface Callback
{
	public void onComplete(Object caller);
}
