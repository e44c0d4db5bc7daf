package Extensions;

import Runtime.MMFRuntime;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * A popup with zero width and full height that takes soft-input resizing, so its visible frame
 * shrinks when the keyboard opens. Measuring that frame gives the keyboard height without touching
 * the activity's own layout.
 */
public class KeyboardHeight extends PopupWindow
{
	/**
	 * Holds the most recently constructed instance.
	 */
	public static PopupWindow popupWindow;

	private View rootView;
	private HeightListener listener;
	private Activity mActivity;
	private int heightMax;
	private View parentView;

	/**
	 * The constructor
	 * @param activity activity
	 */
	public KeyboardHeight(Activity activity)
	{
		super(activity);
		mActivity = activity;
		rootView = new View(activity);
		rootView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		setContentView(rootView);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		parentView = activity.findViewById(android.R.id.content);
		
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Zero width keeps the popup from occupying any visible area, while MATCH_PARENT height
		// makes its frame span the screen.
		setWidth(0);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Measures on every layout of the popup, so opening or closing the keyboard is reported.
				handleGlobalLayout();
			}
		});

		popupWindow = this;
	}

	
	/**
	 * Show the popup once the parent view has been laid out
	 * @return this
	 */
	public KeyboardHeight init()
	{
		// showAtLocation needs the parent's window token. If the parent is not attached yet,
		// nothing is shown and init must be called again.
		if (!isShowing())
			if (parentView != null && parentView.getWindowToken() != null)
			{
				final WeakReference<View> parentViewRef = new WeakReference<View>(parentView);
				parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						KeyboardHeight.this.showAtLocation(parentViewRef.get(), Gravity.NO_GRAVITY, 0, 0);
						parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		return this;
	}


	/**
	 * Set the listener
	 *
	 * @param heightListener HeightListener
	 * @return this
	 */
	public KeyboardHeight setHeightListener(HeightListener heightListener)
	{
		listener = heightListener;
		return this;
	}


	/**
	 * Update heights and send it to the listener
	 */
	public void handleGlobalLayout()
	{
		Rect rect;
		Point screenSize = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		rect = new Rect();
		rootView.getWindowVisibleDisplayFrame(rect);
		int orientation = getScreenOrientation();
		// Example: a screen height of 1920 and a visible bottom of 1100 give 820. Adding a status
		// bar of 63 gives 883. The status bar is added only when the height is nonzero, so a
		// closed keyboard reports 0.
		int keyboardHeight = screenSize.y - rect.bottom;
		if (keyboardHeight != 0) {
			int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				keyboardHeight += mActivity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		Log.d("MMFRuntime", "Size: "+keyboardHeight);
		if(listener != null) {
			// The second value is truncated by the int cast. For example, 883 / 1.5 = 588.67
			// becomes 588.
			listener.onHeightChanged(keyboardHeight, (int) (keyboardHeight / MMFRuntime.inst.scaleY), orientation);
		}
			
	}

	/**
	 * Get screen orientation
	 * @return screen orientation
	 */
	private int getScreenOrientation()
	{
		return mActivity.getResources().getConfiguration().orientation;
	}

	/**
	 * Callable Interface for KeyboardHeight
	 */
	public interface HeightListener
	{
		/**
		 * Called when the keyboard height has changed
		 * @param height_px : keyboard's height in px
		 * @param height_dp : keyboard's height divided by the runtime's vertical scale
		 * @param orientation : screen orientation
		 */
		void onHeightChanged(int height_px, int height_dp, int orientation);
	}
}
