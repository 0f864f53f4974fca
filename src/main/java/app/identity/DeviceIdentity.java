package app.identity;

import android.content.Context;

import sdk.IdentityProvider;
import sdk.SdkState;

public abstract class DeviceIdentity {
	/**
	 * GetOuid
	 * 
	 * @return Return OUID
	 */
	public static String getOuid(Context context) {
		if (!SdkState.initialized) {
			throw new RuntimeException("SDK Need Init First!");
		}

		// Hands the provider the application context, never the Activity itself.
		return IdentityProvider.Holder.INSTANCE.getValue(context.getApplicationContext(), "OUID");
	}

	/**
	 * is tracking limited
	 */
	public static boolean isTrackingLimited() {
		if (!SdkState.initialized) {
			throw new RuntimeException("SDK Need Init First!");
		}

		return SdkState.limitAdTracking;
	}
	/**
	 * Initializes the identity state; must be called before the other methods.
	 * @param context ApplicationContext or Activity context
	 */

	public static void init(Context context) {

		SdkState.limitAdTracking = IdentityProvider.Holder.INSTANCE.isLimitAdTrackingEnabled(context.getApplicationContext());

		// Set only after the tracking flag is stored, so if that provider call throws, both
		// getters keep throwing.
		SdkState.initialized = true;
	}

}
