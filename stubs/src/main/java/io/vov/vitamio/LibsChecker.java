// Stand-in for the Vitamio video SDK (not served; a video renderer): its native libraries are not
// needed by the stand-in, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		// Always true here; Vitamio returns false and starts its library setup when its native
		// libraries are missing.
		return true;
	}
}
