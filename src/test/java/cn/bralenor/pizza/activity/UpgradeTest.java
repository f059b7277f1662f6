/*
 * Tests the version check the app runs at launch against settings changed on the stub server
 * through its admin path. launch resets the stored server version to 0, starts the main activity,
 * waits until the check stores a new version, and returns the dialog only if a new one appeared.
 * The test then steps through no offer, an optional offer that closes after the download button,
 * and an offer that stays open when the app is below the minimum version.
 */
package cn.bralenor.pizza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bralenor.pizza.AppTestBase;
import cn.bralenor.pizza.utils.DirectoryConfiguration;

public class UpgradeTest extends AppTestBase {

	/** Launches the app and waits for its version check; returns the dialog it shows, if any. */
	private AlertDialog launch(MainFragmentActivity[] main) {
		Dialog before = ShadowDialog.getLatestDialog();
		// With the stored version reset to 0, a non-zero value shows that this launch's check has
		// finished.
		DirectoryConfiguration.setAppCorporationSettingsServerVersion(RuntimeEnvironment.getApplication(), 0);
		main[0] = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitUntil(() -> DirectoryConfiguration.getAppCorporationSettingsServerVersion(main[0]) != 0);
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// If the latest dialog is still the one from before, this launch showed none.
		return dialog == before ? null : (AlertDialog) dialog;
	}

	@Test
	public void aNewerVersionIsOfferedAndBelowTheMinimumTheDialogStays() throws Exception {
		MainFragmentActivity[] main = new MainFragmentActivity[1];
		assertNull("same version", launch(main));

		// A newer latest version with a minimum the app already meets gives an offer that closes
		// once the download button is pressed.
		post("/Admin/Settings", "{\"LatestVersion\":\"1.2.0\",\"MinVersion\":\"1.0.0\",\"UpdateUrl\":\"http://127.0.0.1/app.apk\"}");
		AlertDialog offer = launch(main);
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.2.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent browser = shadowOf(main[0]).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/app.apk", browser.getDataString());
		assertFalse(offer.getWindow().getDecorView().isAttachedToWindow());

		// Raising the minimum keeps the dialog attached after the download button, while the
		// browser is still opened.
		post("/Admin/Settings", "{\"MinVersion\":\"1.1.0\"}");
		AlertDialog forced = launch(main);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main[0]).getNextStartedActivity().getAction());
		assertTrue(forced.getWindow().getDecorView().isAttachedToWindow());
	}
}
