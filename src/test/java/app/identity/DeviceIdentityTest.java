/*
 * These Robolectric tests cover DeviceIdentity's rule that init comes before any getter. They also
 * check that init copies the secure settings OUID and limit_ad_tracking into the values the
 * getters return.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.SdkState;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
	private Context context;

	@Before
	public void setUp() {
		// SdkState.initialized is static and outlives a single test, so each test starts
		// uninitialised.
		SdkState.initialized = false;
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void gettersThrowBeforeInit() {
		// Both getters refuse with the same RuntimeException message until init has run.
		assertEquals("SDK Need Init First!",
				assertThrows(RuntimeException.class, () -> DeviceIdentity.getOuid(context)).getMessage());
		assertEquals("SDK Need Init First!",
				assertThrows(RuntimeException.class, DeviceIdentity::isTrackingLimited).getMessage());
	}

	@Test
	public void initReadsTheDeviceIdentity() {
		ContentResolver resolver = context.getContentResolver();
		Settings.Secure.putString(resolver, "OUID", "ouid-1234");
		Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
		DeviceIdentity.init(context);

		assertEquals("ouid-1234", DeviceIdentity.getOuid(context));
		assertTrue(DeviceIdentity.isTrackingLimited());

		// A second init rereads the setting, so the flag follows it from 1 back to 0.
		Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
		DeviceIdentity.init(context);
		assertFalse(DeviceIdentity.isTrackingLimited());
	}
}
