/*
 * Drives Video through Robolectric's emulated MediaPlayer and checks its return values, the lines
 * it writes to the engine log, and where its VideoView sits in the activity's container. setUp
 * registers one clip in a temporary Movies folder and reuses AudioTest.bufferingTo, so the clip
 * lasts 61.5 s and reports 80 percent buffered after 1 s of playback. It also marks the log size
 * after setNotify(5). Tests call setWindow to create the view, AppRun.createSurface to give it a
 * surface, and idleFor to let prepare, playback and seek callbacks run on the main looper.
 */
package com.talridex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Display;
import android.widget.AbsoluteLayout;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;
import com.talridex.view.VideoView;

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
public class VideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LaunchActivity activity;
    private Video video;
    private String clip;
    /**
     * Log size after setup; newLines starts here unless a test resets it.
     */
    private int from;

    /**
     * The device's part: a player refuses calls made in the wrong state, as a real one does, and
     * knows the clip's length.
     */
    @Before
    public void setUp() throws IOException {
        activity = AppRun.start();
        ShadowMediaPlayer.setCreateListener(
                (player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        File file = new File(tmp.newFolder("Movies"), "Clip.mp4");
        file.createNewFile();
        // 61500 ms long, with 80 percent reported 1 s into playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), AudioTest.bufferingTo(80, 61500));
        // Kept as a plain path; each test adds its own scheme prefix.
        clip = file.getPath();
        video = new Video(activity);
        video.setNotify(5);
        from = AppRun.engineLog().size();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> newLines() {
        List<String> log = AppRun.engineLog();
        // Copied, so later log writes cannot change a list that has already been taken.
        return new ArrayList<String>(log.subList(from, log.size()));
    }

    /**
     * Arguments come in pairs of status and event; 5 is the value passed to setNotify.
     */
    private static List<String> engineLines(int... statusAndEvent) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < statusAndEvent.length; i += 2) {
            lines.add("videoPlayerChangedCallback 5 " + statusAndEvent[i] + " " + statusAndEvent[i + 1]);
        }
        return lines;
    }

    private static void assertPlace(VideoView view, int x, int y, int width, int height) {
        // The cast assumes Video gave the view AbsoluteLayout parameters; any other type throws
        // ClassCastException.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void playsAFileInAWindowGoesFullscreenAndBackAndDestroyRemovesTheView() {
        video.setWindow(10, 20, 200, 150);
        // setWindow creates the view and adds it to the activity's container.
        VideoView view = video.videoView;
        assertSame(activity.getViewContainer(), view.getParent());
        assertPlace(view, 10, 20, 200, 150);
        // the scheme in capitals, the path in mixed case
        assertEquals(0, video.open("FILE://" + clip));
        // The surface arrives after open; idling then lets the clip prepare and report.
        AppRun.createSurface(view);
        idleFor(0);
        assertEquals("mp4", video.getFiletype());
        // 61500 ms counted in whole seconds.
        assertEquals(61, video.getTotalTime());
        assertEquals(0, video.play());
        idleFor(3000);
        assertEquals(3, video.getCurrentTime());
        // The 80 percent reported at 1 s is taken of the 61 s length: 61 * 80 / 100 = 48 with
        // integer division.
        assertEquals(48, video.getBufferedTime());
        assertEquals(0, video.pause());
        // Resume after pause returns 0 and logs the second playing line.
        assertEquals(0, video.resume());
        assertEquals(0, video.seek(30));
        idleFor(0);
        assertEquals(30, video.getCurrentTime());
        assertEquals(0, video.stop());
        // loading, opening, prepared (from surfaceCreated, then from the player), playing, paused,
        // playing, completed
        assertEquals(engineLines(2, 0, 0, 0, 0, 1, 0, 1, 0, 4, 0, 3, 0, 4, 0, 2), newLines());

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Asking for the whole display switches to fullscreen. The same view is kept, its width
        // and height become the display's height and width, and landscape is requested.
        video.setWindow(0, 0, display.getWidth(), display.getHeight());
        assertSame(view, video.videoView);
        assertPlace(view, 0, 0, display.getHeight(), display.getWidth());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A smaller window puts the same view back at the given place and requests portrait.
        video.setWindow(10, 20, 200, 150);
        assertSame(view, video.videoView);
        assertPlace(view, 10, 20, 200, 150);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Destroying the player also detaches the view from the container.
        assertEquals(0, video.destroyPlayer());
        assertNull(view.getParent());
    }

    @Test
    public void withoutAViewCallsFailAMissingFileIsAnErrorAndASourceOnALiveSurfacePreparesAtOnce() {
        // Without setWindow there is no view, so each of these calls returns -1.
        assertEquals(-1, video.seek(3));
        assertEquals(-1, video.getTotalTime());
        assertEquals(-1, video.getCurrentTime());

        video.setWindow(0, 40, 160, 120);
        AppRun.createSurface(video.videoView);
        video.open("file://" + tmp.getRoot() + "/Movies/Missing.mp4");
        // The surface already exists, so this source prepares without another createSurface,
        // giving a single prepared line where the first test logged two.
        video.open("file://" + clip);
        idleFor(0);
        assertEquals(61, video.getTotalTime());
        // missing, opening, prepared
        assertEquals(engineLines(4, 1, 0, 0, 0, 1), newLines());
    }

    @Test
    public void callsBeforeTheWindowOrAfterTheSurfaceIsGoneDoNothing() {
        // None of these calls has a view to act on; the test only needs them to return without
        // throwing, since the reset of from below leaves their log lines unchecked.
        video.stop();
        video.pause();
        video.play();
        video.resume();
        video.open("file://" + clip);
        idleFor(0);

        video.setWindow(0, 40, 160, 120);
        AppRun.createSurface(video.videoView);
        video.open("file://" + clip);
        idleFor(0);
        video.play();
        idleFor(1000);
        // With the surface gone, the calls below must add nothing to the log, and seek still
        // returns 0.
        video.videoView.detachSurface();
        from = AppRun.engineLog().size();
        assertEquals(0, video.seek(3));
        video.pause();
        video.resume();
        video.stop();
        idleFor(0);
        assertEquals(new ArrayList<String>(), newLines());
    }

    @Test
    public void aNewSourceOrADeadMediaServerReleasesThePlayer() throws IOException {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Replaces setUp's listener, keeping the same invalid-state behavior while recording each
        // player in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        File dying = tmp.newFile("Dying.mp4");
        MediaInfo info = new MediaInfo(10000, 0);
        // MEDIA_ERROR_SERVER_DIED is scheduled at 1 s of playback.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dying.getPath()), info);

        video.setWindow(0, 40, 160, 120);
        AppRun.createSurface(video.videoView);
        video.open("file://" + clip);
        video.open("file://" + dying);
        idleFor(0);
        video.play();
        // 1500 ms passes the server-died error.
        idleFor(1500);
        // the view's first player and the first source's are released; the dead one is dropped
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // After that error the view's private mediaPlayer field is cleared rather than kept.
        assertNull(ReflectionHelpers.getField(video.videoView, "mediaPlayer"));
    }
}
