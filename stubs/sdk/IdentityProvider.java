/*
 * Stand-in for the device vendor's open-identifier service, a part of the device that this machine
 * lacks. It reads what the device holds in Settings.Secure: a value under its name, and whether
 * limit_ad_tracking is 1.
 */
package sdk;

import android.content.Context;
import android.provider.Settings;

public final class IdentityProvider {

	public static final class Holder {
		public static final IdentityProvider INSTANCE = new IdentityProvider();
	}

	public String getValue(Context context, String name) {
		return Settings.Secure.getString(context.getContentResolver(), name);
	}

	public boolean isLimitAdTrackingEnabled(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
	}
}
