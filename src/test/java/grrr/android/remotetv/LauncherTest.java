package grrr.android.remotetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AppTestCase
{
	@Test
	public void licenceIsAskedUntilAccepted()
	{
		ActivityController<RemotePotatoClientActivity> first = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		AlertDialog licence = licenceDialog();
		assertNotNull(licence);
		licence.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.get().isFinishing());

		ActivityController<RemotePotatoClientActivity> second = Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		licence = licenceDialog();
		assertNotNull(licence);
		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.get().isFinishing());

		Robolectric.buildActivity(RemotePotatoClientActivity.class).setup();
		assertNull(licenceDialog());
	}
}
