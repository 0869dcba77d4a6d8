/*
 * Base for screens with a sliding navigation menu: it adds a pane that onNavigation opens or
 * closes. It also changes how setNewPage works, replacing the page in frame_main without first
 * clearing the back stack.
 */
package com.pribedor.placeapp.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.controls.adapters.NavigationMenuAdapter;
import com.pribedor.placeapp.views.ASlidingPaneLayout;

import net.sollatra.mobileintra.R;

public abstract class BaseFragmentActivity extends BaseActivity
{
	/**
	 * Member variables
	 */
	protected ASlidingPaneLayout mSplMenu;
	protected ListView mLvMenu;
	protected NavigationMenuAdapter mNMAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Toggles the pane; mSplMenu must be set by the subclass, usually in initComponents, before
	 * this runs.
	 */
	public void onNavigation(View v)
	{
		if (mSplMenu.isOpen())
			mSplMenu.closePane();
		else
			mSplMenu.openPane();
	}

	/**
	 * Unlike the parent, the back stack is left as it is, so pages pushed earlier stay reachable
	 * with Back.
	 */
	@Override
	public void setNewPage(Fragment fragment)
	{
		try
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame_main, fragment, "currentFragment");
			transaction.commitAllowingStateLoss();
			if (mFragment != null)
				transaction.remove(mFragment);
			mFragment = fragment;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
