package com.talridex.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Audio audio;
    /**
     * Engine log size at the end of setup or at a later reset; newLines returns only what was
     * logged after it.
     */
    private int from;

    /** The device's part: a player refuses calls made in the wrong state, as a real one does. */
    @Before
    public void setUp() {
        LaunchActivity activity = AppRun.start();
        // Applies to every player created after this point, including the ones Audio creates, so
        // an Audio call made in the wrong player state is refused instead of accepted.
        ShadowMediaPlayer.setCreateListener(
                (player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        audio = new Audio(activity);
        from = AppRun.engineLog().size();
    }

    /** A file the device's player knows: its length, and what happens while it plays. */
    private String media(String name, MediaInfo info) throws IOException {
        File file = tmp.newFile(name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return "file://" + file.getPath();
    }

    /** What a player does while it loads: it reports the percentage of the file it holds. */
    static MediaInfo bufferingTo(int percent, int millis) {
        // Duration in milliseconds and no preparation delay; getTotalTime reports whole seconds,
        // so 125500 gives 125.
        MediaInfo info = new MediaInfo(millis, 0);
        // The event fires once playback has run for 1000 ms, and it fetches the buffering listener
        // from the player's private field when it fires, so it reaches whatever listener Audio set
        // by then.
        info.scheduleEventAtOffset(1000, (player, shadow) -> ReflectionHelpers
                .<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener")
                .onBufferingUpdate(player, percent));
        return info;
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock and runs whatever falls due; idleFor(0) runs only tasks
        // that are already due, such as a seek's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Arguments come in pairs of notify type and status, so an odd count throws on the last pair;
     * 7 and 9 are the values passed to setNotify.
     */
    private List<String> engineLines(int... notifyTypeAndStatus) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < notifyTypeAndStatus.length; i += 2) {
            lines.add("audioPlayerChangedCallback 7 " + notifyTypeAndStatus[i] + " "
                    + notifyTypeAndStatus[i + 1] + " 9");
        }
        return lines;
    }

    private List<String> newLines() {
        List<String> log = AppRun.engineLog();
        // A view of the log, not a copy, starting at the mark held in from.
        return log.subList(from, log.size());
    }

    @Test
    public void opensPlaysPausesSeeksStopsAndPlaysFilesReportingEachStateToTheEngine()
            throws IOException {
        String song = media("song.mp3", bufferingTo(80, 125500));
        assertEquals(0, audio.setNotify(7, 9));
        assertEquals(0, audio.open(song));
        assertEquals("mp3", audio.getPlayFileType());
        assertEquals(125, audio.getTotalTime());
        assertEquals(0, audio.play());
        idleFor(3000);
        assertEquals(3, audio.getCurrentTime());
        // The buffering event at 1 s reported 80 percent, taken of the 125 s length: 125 * 80 /
        // 100 = 100.
        assertEquals(100, audio.getBufferTime());
        assertEquals(0, audio.pause());
        // While paused, two more seconds of clock leave the position at 3.
        idleFor(2000);
        assertEquals(3, audio.getCurrentTime());
        assertEquals(0, audio.seek(30));
        // Lets the pending seek finish before the position is read.
        idleFor(0);
        assertEquals(30, audio.getCurrentTime());
        assertEquals(0, audio.stop());
        // opening, prepared, buffering, opened, playing, paused, seeked, stopped
        assertEquals(engineLines(0, 0, 0, 1, 1, 2, 1, 0, 0, 5, 0, 4, 1, 4, 0, 3), newLines());

        assertEquals(0, audio.setVolume(3));
        assertEquals(3, audio.getVolume());
        assertEquals(15, audio.getMaxVolume());

        // playFile plays at once, on a player that has already played, and again after that
        assertEquals(0, audio.playFile(song));
        idleFor(2000);
        // Playback began without a play call: two seconds later the position is 2.
        assertEquals(2, audio.getCurrentTime());
        assertEquals(0, audio.playFile(song));
        // This runs past the 125.5 s length, so the restarted file plays to its end. Since stop,
        // only the completion pair 1 3 has been added, so playFile itself logs nothing. from was
        // never reset, so the expected list repeats the earlier eight pairs.
        idleFor(125500);
        assertEquals(engineLines(0, 0, 0, 1, 1, 2, 1, 0, 0, 5, 0, 4, 1, 4, 0, 3, 1, 3), newLines());
        assertEquals(0, audio.destroyPlayer());
    }

    @Test
    public void failedOpensReturnMinusOneAndErrorsReachTheEngine() throws IOException {
        audio.setNotify(7, 9);
        // Four opens fail in different ways: a file that doesn't exist, a registered file with the
        // mmf extension, an ftp URL, and a file whose data source throws IOException.
        assertEquals(-1, audio.open("file://" + tmp.getRoot() + "/missing.mp3"));
        assertEquals(-1, audio.open(media("ring.mmf", new MediaInfo())));
        assertEquals(-1, audio.open("ftp://localhost/song.mp3"));
        String broken = media("broken.mp3", new MediaInfo());
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.substring(7)),
                new IOException("unreadable"));
        assertEquals(-1, audio.open(broken));
        // Four failures give only three engine lines, so not every failed open reports to the
        // engine.
        assertEquals(engineLines(2, 1, 0, 0, 2, 2), newLines());

        // Ten seconds long, with MEDIA_ERROR_UNKNOWN scheduled at 1 s of playback.
        MediaInfo failing = new MediaInfo(10000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(0, audio.open(media("failing.mp3", failing)));
        assertEquals(0, audio.play());
        // Moves the mark so that only what follows play is compared.
        from = AppRun.engineLog().size();
        // 1500 ms passes the error's 1000 ms offset.
        idleFor(1500);
        // the error, then the completion a player reports after an unhandled error
        assertEquals(engineLines(2, 0, 1, 3), newLines());
    }
}
