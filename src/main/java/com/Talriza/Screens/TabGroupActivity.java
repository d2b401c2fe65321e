package com.Talriza.Screens;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Tab content that keeps a stack of child screens. A child that finishes brings back the one
 * before it; the last one finishes the group.
 */
public class TabGroupActivity extends ActivityGroup
{
	public TalrizaProgressScreen talrizaProgressScreen;

	private ArrayList<String> mIdList = new ArrayList<String>();

	/**
	 * Starts the child under the given id and shows its window.
	 */
	public void startChildActivity(String id, Intent intent)
	{
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null)
		{
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	@Override
	public void finishFromChild(Activity child)
	{
		LocalActivityManager manager = getLocalActivityManager();
		int index = mIdList.size() - 1;
		if (index < 1)
		{
			finish();
			return;
		}
		manager.destroyActivity(mIdList.remove(index), true);
		String lastId = mIdList.get(index - 1);
		// Without FLAG_ACTIVITY_CLEAR_TOP the previous child is resumed as it was, not created again.
		// It was covered, so it is stopped and restarted, as onStop and onRestart of the screens expect.
		// It may start a child of its own as it resumes: the group shows whichever is current then.
		Intent last = new Intent(manager.getActivity(lastId).getIntent());
		last.setFlags(last.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		manager.dispatchStop();
		manager.startActivity(lastId, last);
		manager.dispatchResume();
		setContentView(manager.getCurrentActivity().getWindow().getDecorView());
	}
}
