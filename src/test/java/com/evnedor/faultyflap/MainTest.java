/*
 * Launches Main from the app's launcher Intent and checks that it becomes the engine's running
 * instance and that its main view is shown.
 */
package com.evnedor.faultyflap;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Runtime.MMFRuntime;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void launcherStartsTheEngine()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();

		assertSame(main, MMFRuntime.inst);
		assertTrue(main.mainView.isShown());
	}
}
