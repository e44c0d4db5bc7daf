/*
 * Checks that KeyboardHeight's listener receives the keyboard height in px, that height divided by
 * the activity's scaleY (truncated), and the orientation. Robolectric shows no soft keyboard, so a
 * View shadow shrinks the visible frame by keyboardPx, which each test sets before any layout
 * runs. A report arrives only after a layout pass has run on the main looper.
 */
package Extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.evnedor.faultyflap.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardHeightTest.ShadowKeyboardView.class)
public class KeyboardHeightTest
{
	/** Robolectric has no soft keyboard: this many px are taken off the bottom of the visible frame. */
	static int keyboardPx;

	/**
	 * Installed for every View through the Config annotation above, so the popup and the
	 * activity's views all see the smaller frame.
	 */
	@Implements(View.class)
	public static class ShadowKeyboardView extends ShadowView
	{
		@Implementation
		@Override
		protected void getWindowVisibleDisplayFrame(Rect outRect)
		{
			super.getWindowVisibleDisplayFrame(outRect);
			// With keyboardPx at 200, the frame's bottom moves up by 200 px, and the code under
			// test reads that as an open keyboard.
			outRect.bottom -= keyboardPx;
		}
	}

	/**
	 * A -1 marks that no report has come yet, so a listener that never fires fails the array
	 * asserts.
	 */
	private final int[] got = {-1, -1, -1};

	private KeyboardHeight show(Main main)
	{
		KeyboardHeight keyboard = new KeyboardHeight(main).setHeightListener((px, dp, orientation) -> {
			got[0] = px;
			got[1] = dp;
			got[2] = orientation;
		}).init();
		layout(main);
		return keyboard;
	}

	/**
	 * idle runs the queued layout pass and anything that pass posts, so the listener has already
	 * fired when this returns.
	 */
	private static void layout(Main main)
	{
		main.findViewById(android.R.id.content).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closedKeyboardReportsZeroThenOpeningIsMeasured()
	{
		keyboardPx = 0;
		KeyboardHeight keyboard = show(Robolectric.buildActivity(Main.class).setup().get());

		assertTrue(keyboard.isShowing());
		// A closed keyboard reports 0, not the 24 px status bar that is added once the keyboard
		// opens.
		assertArrayEquals(new int[] {0, 0, Configuration.ORIENTATION_PORTRAIT}, got);

		// The keyboard opens: the resized popup lays out again
		keyboardPx = 200;
		keyboard.getContentView().requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {224, 224, Configuration.ORIENTATION_PORTRAIT}, got);
	}

	@Test
	public void openKeyboardAddsStatusBarAndDividesByScale()
	{
		keyboardPx = 200;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.scaleY = 1.5f;
		KeyboardHeight keyboard = show(main);
		// 200 px of keyboard and a 24 px status bar; 224 / 1.5 = 149.33
		assertArrayEquals(new int[] {224, 149, Configuration.ORIENTATION_PORTRAIT}, got);

		keyboardPx = 0;
		// Called directly with no layout pass, the same measurement runs at once.
		keyboard.handleGlobalLayout();
		assertArrayEquals(new int[] {0, 0, Configuration.ORIENTATION_PORTRAIT}, got);
	}

	@Test
	public void initBeforeTheWindowShowsNothingUntilCalledAgain()
	{
		keyboardPx = 0;
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		KeyboardHeight keyboard = new KeyboardHeight(controller.get()).init();
		controller.start().resume().visible();
		layout(controller.get());
		// init ran before the window was visible, so nothing showed, and the layout that follows
		// does not retry it.
		assertFalse(keyboard.isShowing());

		keyboard.init();
		layout(controller.get());
		assertTrue(keyboard.isShowing());
	}
}
