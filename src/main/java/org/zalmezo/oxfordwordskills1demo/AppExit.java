package org.zalmezo.oxfordwordskills1demo;

import android.os.Process;

/**
 * Ends the app: the second back press of the main and speech screens kills the app's own process.
 */
public class AppExit {
	public static void exit() {
		Process.killProcess(Process.myPid());
	}
}
