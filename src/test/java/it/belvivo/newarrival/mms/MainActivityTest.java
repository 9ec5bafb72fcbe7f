/*
 * Checks MainActivity's behaviour under Robolectric: its window flags, the alert shown without an
 * SD card, which video each button plays, the send intent with its copied file, what happens when
 * playback completes, and pausing. Each test builds a fresh activity through start, which fixes
 * the storage state first. The rawId, uriOf and raw helpers look up resources by name in the same
 * table the app reads, so expected URIs and bytes follow the app's packaged videos.
 */
package it.belvivo.newarrival.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The controller is returned rather than the activity, so a test can drive later lifecycle
	 * steps such as pause.
	 */
	private ActivityController<MainActivity> start(String storageState) {
		ShadowEnvironment.setExternalStorageState(storageState);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private ShadowVideoView video(MainActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.VideoView));
	}

	/** The id of videoN in the resource table that aapt built, not in R. */
	private int rawId(MainActivity activity, int n) {
		// getIdentifier returns 0 when no such resource exists; uriOf would then end in /0, and
		// raw would throw Resources.NotFoundException.
		return activity.getResources().getIdentifier("video" + n, "raw", "it.belvivo.newarrival.mms");
	}

	private String uriOf(MainActivity activity, int n) {
		// For n = 3 this is the package URI followed by the numeric id of video3, the same string
		// form the VideoView shadow records.
		return "android.resource://it.belvivo.newarrival.mms/" + rawId(activity, n);
	}

	private byte[] raw(MainActivity activity, int n) throws Exception {
		return activity.getResources().openRawResource(rawId(activity, n)).readAllBytes();
	}

	@Test
	public void launchShowsTheLayoutAndPlaysVideo0() {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Send", ((Button) activity.findViewById(R.id.sendsms_intent)).getText().toString());
		// Video 0 is set and started at launch without any click.
		assertEquals(uriOf(activity, 0), video(activity).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutAnSdCardTheAlertsOkFinishesTheActivity() {
		MainActivity activity = start(Environment.MEDIA_REMOVED).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry, an SD card is mandatory!", shadowOf(alert).getMessage().toString());
		assertFalse(activity.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's handler runs through the main looper, so finish only takes effect
		// once queued messages are idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachButtonPlaysItsOwnVideo() {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		for (int n = 1; n <= 8; n++) {
			((VideoView) activity.findViewById(R.id.VideoView)).stopPlayback();
			activity.findViewById(R.id.Button01 + n - 1).performClick();
			assertEquals(uriOf(activity, n), video(activity).getVideoURIString());
			assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		}
	}

	@Test
	public void sendAttachesACopyOfTheChosenVideo() throws Exception {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		File copy = new File(Environment.getExternalStorageDirectory(), "tempAppMMS/video.3gp");
		// The two videos are asserted different afterwards, so a stale copy left by the first send
		// would fail the second byte comparison.
		for (int n : new int[] {3, 5}) {
			activity.findViewById(R.id.Button01 + n - 1).performClick();
			activity.findViewById(R.id.sendsms_intent).performClick();
			// This call consumes the recorded intent, so each pass sees only its own send.
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("video/3gp", sent.getType());
			Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("file", stream.getScheme());
			assertEquals(copy, new File(stream.getPath()));
			assertArrayEquals(raw(activity, n), Files.readAllBytes(copy.toPath()));
		}
		assertFalse(Arrays.equals(raw(activity, 3), raw(activity, 5)));

		// A file named tempAppMMS where the folder should be: the copy can't be written.
		copy.delete();
		// The directory can only be deleted once empty, which the previous line ensures; a plain
		// file then takes its path. Video 5 is still selected, so this checks the write failure
		// rather than the no-selection alert.
		copy.getParentFile().delete();
		copy.getParentFile().createNewFile();
		activity.findViewById(R.id.sendsms_intent).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sendWithNoVideoChosenOnlyAlerts() {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		// The video playing since launch does not count as chosen.
		activity.findViewById(R.id.sendsms_intent).performClick();
		assertEquals("Please, select a video before to send message!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void video0PausesAtItsEndAndAnyOtherIsStartedAgainThenPaused() {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		VideoView view = activity.findViewById(R.id.VideoView);
		ShadowVideoView video = shadowOf(view);
		view.stopPlayback();
		// The state was STOP just before completion, and PREV is still STOP afterwards, so
		// completing video 0 pauses it without restarting it.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.STOP, video.getPrevVideoState());
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

		activity.findViewById(R.id.Button02).performClick();
		view.stopPlayback();
		video.getOnCompletionListener().onCompletion(null);
		// Here the previous state is START, so completing this video started it again before
		// pausing.
		assertEquals(ShadowVideoView.START, video.getPrevVideoState());
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void leavingTheAppPausesTheVideo() {
		ActivityController<MainActivity> controller = start(Environment.MEDIA_MOUNTED);
		// Driving onPause alone is enough to leave the video in the PAUSE state.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video(controller.get()).getCurrentVideoState());
	}
}
