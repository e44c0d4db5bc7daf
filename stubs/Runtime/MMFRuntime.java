/*
 * Stand-in for the game engine's runtime activity, which is a host and not part of this project.
 * It holds only what the project's own code uses: the running instance, its main view, the
 * debuggable flag, the vertical scale, the game's header options and string lookup by name.
 */
package Runtime;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;

public class MMFRuntime extends Activity
{
	public static MMFRuntime inst;
	public static boolean isDebuggable;

	/** The view the engine draws the game into. */
	public View mainView;
	/** Vertical scale from the game's frame to the screen; 1 with no game frame. */
	public float scaleY = 1;
	public App app;

	/** The running game's header options. */
	public static class App
	{
		public int hdr2Options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
		isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		app = new App();
		mainView = new View(this);
		setContentView(mainView);
	}

	public int getStringResourceByName(String name)
	{
		return getResources().getIdentifier(name, "string", getPackageName());
	}
}
