/*
 * Robolectric tests of RecordPlayer. The first test plays, stops, completes, switches and releases
 * records while collecting the completion callbacks. The second checks that a path with no file
 * never starts. Media durations come from ShadowMediaPlayer, and playback time is advanced by
 * idling the main looper.
 */
package android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordPlayerTest {

	@Test
	public void playStopCompleteAndRelease() throws Exception {
		// Every data source reports a 1000 ms duration, so idling for 1500 ms below plays a record
		// to its end.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File dir = Files.createTempDirectory("records").toFile();
		RecordPlayer.Record first = record(dir);
		RecordPlayer.Record second = record(dir);
		final List<RecordPlayer.Record> completed = new ArrayList<RecordPlayer.Record>();
		// Collects every record the player reports, in order, for the final comparison.
		RecordPlayer player = new RecordPlayer(record -> completed.add(record));

		player.playRecord(first);
		assertTrue(player.isPlaying());
		assertSame(first, player.getCurrentPlayRecord());

		// Playing it again stops it.
		player.playRecord(first);
		assertFalse(player.isPlaying());
		assertNull(player.getCurrentPlayRecord());
		// Stopping by playing the same record again also reports it, so one entry is already
		// there.
		assertEquals(1, completed.size());

		// Played to its end it is reported once, and the next play starts it again.
		player.playRecord(first);
		// After 1500 ms of main-looper time the 1000 ms record has finished and been reported a
		// second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(player.isPlaying());
		assertNull(player.getCurrentPlayRecord());
		player.playRecord(first);
		assertTrue(player.isPlaying());

		// Another record interrupts the one playing.
		player.playRecord(second);
		// Switching reports the interrupted first record a third time before second starts.
		assertSame(second, player.getCurrentPlayRecord());
		assertTrue(player.isPlaying());

		player.release();
		assertFalse(player.isPlaying());
		assertNull(player.getCurrentPlayRecord());
		// Release reports the record still playing, giving first three times (stop, end,
		// interrupt) and then second.
		assertEquals(java.util.Arrays.asList(first, first, first, second), completed);
	}

	@Test
	public void aMissingRecordIsNotPlayed() throws Exception {
		RecordPlayer player = new RecordPlayer(record -> { });
		File missing = new File(Files.createTempDirectory("records").toFile(), "missing.amr");

		// The file was never created, so playRecord must leave the player idle.
		player.playRecord(new RecordPlayer.Record(Guid.newGuid(), missing.getPath()));
		assertFalse(player.isPlaying());
		assertNull(player.getCurrentPlayRecord());
	}

	private static RecordPlayer.Record record(File dir) throws Exception {
		File file = File.createTempFile("record", ".amr", dir);
		// Gives each record a real, non-empty file, unlike the missing path in the second test.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		return new RecordPlayer.Record(Guid.newGuid(), file.getPath());
	}
}
