/*
 * These are plain public statics, so any class, tests included, can reset them directly.
 */
package sdk;

/**
 * State that DeviceIdentity writes in init and reads in its getters.
 */
public final class SdkState {
	public static boolean initialized;
	public static boolean limitAdTracking;

	private SdkState() {
	}
}
