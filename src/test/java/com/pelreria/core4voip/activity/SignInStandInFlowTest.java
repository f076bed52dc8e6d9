/*
 * Each test sets SignInUsers' static Facebook or Google user, or leaves it null, then clicks that
 * button on SignupLoginActivity. The Facebook path and the Google path without a user start
 * SignInActivity for a result; the test takes that intent from the activity's shadow, runs
 * SignInActivity with it, and passes the result back through onActivityResult. With a user, the
 * activity goes on to ExtraLoginActivity and the profile ends up in the AppSettings singleton. The
 * static users live across tests, so tearDown must clear them.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lifen.ims.R;
import com.pelreria.standin.SignInActivity;
import com.pelreria.standin.SignInUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Facebook and Google sign-in on the sign-up screen, against the sign-in stand-ins: a signed-in
 * user is stored and carried to ExtraLoginActivity; with none the form comes back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInStandInFlowTest {

	/**
	 * Built fresh for every test in setUp, after the permissions and DeviceHandler are in place.
	 */
	private SignupLoginActivity activity;

	@Before
	public void setUp() {
		// Granted on the application before the activity is built, so its setup already runs with
		// both phone permissions held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		// Creates the DeviceHandler singleton with the application before the activity is built;
		// the order of these two steps is kept.
		DeviceHandler.getInstance(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(SignupLoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The users are static and would otherwise carry into the next test, where a null user is
		// what selects the no-user path.
		SignInUsers.facebook = null;
		SignInUsers.google = null;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Work the click posts to the main looper runs here, so the caller's assertions see its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the stand-in sign-in screen the activity started and hands its result back. */
	private void signInScreen(Intent started, int requestCode) {
		// Fails at once if the started intent does not target SignInActivity.
		assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
		Activity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
		// Robolectric does not deliver one activity's result to another, so it is passed back by
		// hand with the request code the activity used.
		activity.onActivityResult(requestCode, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertExtraLogin(int requestCode, String email) {
		// Takes the next entry from the shadow's queue of started activities, so the sign-in
		// intent must already have been taken.
		ShadowActivity.IntentForResult extra = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ExtraLoginActivity.class.getName(), extra.intent.getComponent().getClassName());
		assertEquals(requestCode, extra.requestCode);
		assertEquals(email, extra.intent.getStringExtra("email"));
	}

	@Test
	public void facebookUserGoesOnToExtraLogin() {
		SignInUsers.facebook = new SignInUsers.User("1001", "Ann Lee", "ann.lee", "ann@mail.example", "http://pic.example/ann.jpg");
		click(R.id.layout_facebook_button);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// The request code the Facebook button must use; signInScreen passes it back unchanged.
		assertEquals(64206, login.requestCode);
		signInScreen(login.intent, login.requestCode);

		assertExtraLogin(13, "ann@mail.example");
		AppSettings settings = AppSettings.getInstance();
		assertEquals("Ann Lee", settings.getFbName());
		assertEquals("ann.lee", settings.getFbUser());
		assertEquals("http://pic.example/ann.jpg", settings.getFbPictureUrl());
	}

	@Test
	public void facebookWithoutUserLeavesTheForm() {
		click(R.id.layout_facebook_button);
		// Child 1 of the flipper is shown while sign-in runs, and child 0 is the form it must
		// return to.
		assertEquals(1, activity.pageFlipper.getDisplayedChild());
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		signInScreen(login.intent, login.requestCode);

		assertEquals(0, activity.pageFlipper.getDisplayedChild());
		// Null means nothing further was started for a result after the sign-in screen was
		// handled.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void googleUserGoesOnToExtraLogin() {
		SignInUsers.google = new SignInUsers.User("2002", "Bo Chan", "bo.chan", "bo@mail.example", "http://pic.example/bo.jpg");
		click(R.id.layout_google_button);

		// With a Google user set, the click alone reaches ExtraLoginActivity, with no sign-in
		// screen in between.
		assertExtraLogin(15, "bo@mail.example");
		// The Google user's name is read back through getFbName, the same setting the Facebook
		// path fills.
		assertEquals("Bo Chan", AppSettings.getInstance().getFbName());
	}

	@Test
	public void googleWithoutUserLeavesTheForm() {
		click(R.id.layout_google_button);
		// Not signed in: the account chooser is the connection's resolution.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(14, chooser.requestCode);
		signInScreen(chooser.intent, chooser.requestCode);

		assertEquals(0, activity.pageFlipper.getDisplayedChild());
		// The overlay must be hidden again along with the return to the form.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_overlay).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
