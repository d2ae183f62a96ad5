package com.talridex.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talridex.activity.LaunchActivity;
import com.talridex.device.DeviceInfo;
import com.talridex.util.EngineFeature;

import java.io.File;
import java.io.IOException;

/**
 * Surface-backed player that reports its state to native code. The MediaPlayer is released when
 * the surface goes away, then rebuilt when it returns and resumed at the saved position.
 */
@SuppressWarnings("deprecation")
public class VideoView extends SurfaceView implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback, EngineFeature {
	/**
	 * Set on surface loss and cleared once onPrepared has resumed playback.
	 */
	private boolean needsRestore;

	private SurfaceHolder surfaceHolder;

	/**
	 * Whole seconds, saved in surfaceDestroyed only while playing or paused.
	 */
	private int resumePosition;

	private MediaPlayer mediaPlayer;

	private String fileExtension;

	private String sourceUrl;

	private VideoState state;

	private boolean sourceSet;

	/**
	 * Set when the surface exists before any source. loadSource then prepares at once instead of
	 * leaving it to surfaceCreated.
	 */
	private boolean pendingPrepare;

	/**
	 * True from onPrepared until the first start through startIfReady.
	 */
	private boolean readyToPlay;

	private boolean prepared;

	/**
	 * 0 (CALLBACK_NONE) means no listener, and notifyPlayerEvent then sends nothing.
	 */
	private int playerCallbackId;

	private int bufferPercent;

	private static final String HTTP_PREFIX = "http://";

	private static final String RTSP_PREFIX = "rtsp://";

	private static final String FILE_PREFIX = "file://";

	private static final int EVENT_CATEGORY_STATUS = 0;

	private static final int EVENT_CATEGORY_LOADING = 2;

	private static final int EVENT_CATEGORY_ERROR = 4;

	private static final int CALLBACK_NONE = 0;

	private static final int STATUS_PREPARED = 1;

	private static final int STATUS_COMPLETED = 2;

	private static final int STATUS_PAUSED = 3;

	private static final int STATUS_PLAYING = 4;

	private static final int SCALE_NONE = 0;

	private static final int SCALE_FIT = 1;

	private static final int SCALE_FILL = 2;

	public VideoView(Context context) {
		super(context);
		if (DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT) {
			LegacyViewHelper.setLegacyWindowType(this);
		} else {
			ModernViewHelper.enableMediaOverlay(this);
		}
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFixedSize(100, 100);

		needsRestore = false;
		sourceSet = false;
		pendingPrepare = false;
		readyToPlay = false;
		state = VideoState.IDLE;

		// Listeners are attached only in loadSource or surfaceCreated, not here.
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Runs the same teardown as a real surface loss, which releases the player and sets
	 * needsRestore, then stops further surface callbacks.
	 */
	public void detachSurface() {
		surfaceDestroyed(surfaceHolder);
		surfaceHolder.removeCallback(this);
	}

	/**
	 * Sets the callback ID with which to notify the webview about the
	 * lifecycle of this video player
	 * 
	 * @param playerCallbackId
	 *            the callback ID to notify
	 */
	public void setPlayerCallbackId(int playerCallbackId) {
		this.playerCallbackId = playerCallbackId;
	}

	/**
	 * Notifies the webview of some media event with the given event category
	 * and event type
	 * 
	 * @param eventCategory
	 *            the event category for the event
	 * @param eventType
	 *            the event type for the event
	 */
	public void notifyPlayerEvent(final int eventCategory, final int eventType) {
		// Only notify when a callback ID has been set
		if (playerCallbackId != CALLBACK_NONE) {
			videoPlayerChangedCallback(playerCallbackId, eventCategory,
					eventType);
		}
	}

	/**
	 * Load a media source. File sources are checked for existence; the player
	 * is only prepared here if the surface already exists.
	 * 
	 * @param fileOrUrl
	 *            a URL or file path to a media source
	 */
	public void loadSource(String fileOrUrl) {
		String scheme = fileOrUrl;
		if (fileOrUrl != null && fileOrUrl != "") {
			scheme = fileOrUrl.toLowerCase();
		}
		if (scheme.startsWith(HTTP_PREFIX)
				|| scheme.startsWith(RTSP_PREFIX)
				|| scheme.startsWith(FILE_PREFIX)) {
			if (scheme.startsWith(FILE_PREFIX)) {
				fileOrUrl = fileOrUrl.substring(FILE_PREFIX.length());
				File f = new File(fileOrUrl);
				if (!f.exists()) {
					notifyPlayerEvent(EVENT_CATEGORY_ERROR, 1);
					return;
				}
			}
			sourceUrl = fileOrUrl;
			// Everything after the last dot. For example, "/sdcard/a.mp4" gives "mp4". With no dot
			// the index is -1 and the whole string is returned.
			int index = fileOrUrl.lastIndexOf('.');
			fileExtension = fileOrUrl
					.substring(index + 1, fileOrUrl.length());
			// Only when the surface is already up. Otherwise surfaceCreated prepares later from
			// sourceUrl.
			if (pendingPrepare) {
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDisplay(surfaceHolder);

				try {
					mediaPlayer.setDataSource(fileOrUrl);
					if (scheme.startsWith(HTTP_PREFIX)
							|| scheme.startsWith(RTSP_PREFIX)) {
						// Loading is reported only for network sources, which buffer before
						// onPrepared.
						notifyPlayerEvent(EVENT_CATEGORY_LOADING, 0);
					}
					mediaPlayer.prepareAsync();
				} catch (IOException e) {
					notifyPlayerEvent(EVENT_CATEGORY_ERROR, 2);
					return;
				} catch (Exception e) {
					// Other failures are reported as a load error too, and sourceSet stays false.
					notifyPlayerEvent(EVENT_CATEGORY_ERROR, 2);
					return;
				}
				// Status 0 is sent as soon as prepareAsync is queued. STATUS_PREPARED follows from
				// onPrepared.
				notifyPlayerEvent(EVENT_CATEGORY_STATUS, 0);
			}
			sourceSet = true;
		}
	}

	/**
	 * Seek to a position within the video.
	 * 
	 * @param seconds
	 *            the position to seek to
	 * @return 0 on success, -1 on error
	 */
	public int seekSeconds(int seconds) {
		// Seconds become milliseconds, e.g. 5 gives 5000. Returns -1 if the player is in a state
		// that cannot seek, or was released with the surface.
		if (mediaPlayer == null) {
			return -1;
		}
		try {
			// Seek to position
			mediaPlayer.seekTo(seconds * 1000);
		} catch (IllegalStateException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Plays the media contained by this media player if it is in a state that
	 * accepts playback
	 */
	public void startIfReady() {
		// Starts only the first time after preparation. readyToPlay is then cleared, so later
		// starts need play().
		if (readyToPlay && state != VideoState.PLAYING && mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				return;
			}

			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PLAYING);
			state = VideoState.PLAYING;
			readyToPlay = false;
		}
	}

	/**
	 * Pauses the media contained by this media player if it is in a state that
	 * can be paused
	 */
	public void pausePlayback() {
		Log.d("xface", "pause");
		if (state != VideoState.PAUSED && mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				return;
			}
			state = VideoState.PAUSED;
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PAUSED);
		}
	}

	/**
	 * Start playback of this media if the media player is not already playing
	 */
	public void play() {
		// Unlike startIfReady, this ignores readyToPlay. A rejected start leaves state unchanged.
		if (state != VideoState.PLAYING && mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				return;
			}

			state = VideoState.PLAYING;
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PLAYING);

		}
	}

	/**
	 * Stops the media playback if the media player is not already stopped
	 */
	public void stopPlayback() {
		// The completed status is sent for an explicit stop as well as at the natural end.
		if (state != VideoState.STOPPED && mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				return;
			}
			state = VideoState.STOPPED;
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_COMPLETED);
		}
	}

	/**
	 * Get the duration for the media managed by the accessed media player
	 * 
	 * @return The duration, or zero if it is not able to be determined
	 */
	public int getDurationSeconds() {
		// Zero until onPrepared, and again after the surface is destroyed. Milliseconds are
		// truncated, e.g. 61500 gives 61.
		if (!prepared) {
			return 0;
		}
		int duration = 0;
		if (state != VideoState.IDLE && mediaPlayer != null) {
			duration = mediaPlayer.getDuration() / 1000;
		}
		return duration;
	}

	/**
	 * Get the buffered amount derived from the duration and the last reported
	 * buffering percentage
	 * 
	 * @return the duration in seconds times the buffered percentage, divided by 100
	 */
	public int getBufferedSeconds() {
		return getDurationSeconds() * bufferPercent / 100;
	}

	/**
	 * Gets the file extension for the file at the loaded source
	 * 
	 * @return the extension for the loaded media
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * Gets the current position within the video
	 * 
	 * @return the current position, or zero if it is not able to be determined
	 */
	public int getCurrentPositionSeconds() {
		if (!prepared) {
			return 0;
		}
		int position = 0;
		if (state != VideoState.IDLE && mediaPlayer != null) {
			position = mediaPlayer.getCurrentPosition() / 1000;
		}
		return position;
	}

	public void onBufferingUpdate(MediaPlayer player, int percent) {
		// Last percentage reported by MediaPlayer, 0 until the first update.
		bufferPercent = percent;
	}

	public void onCompletion(MediaPlayer player) {
		notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_COMPLETED);
	}

	/**
	 * Unknown errors reach native code as error 1. Returning false makes MediaPlayer call
	 * onCompletion afterwards.
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (playerCallbackId != CALLBACK_NONE) {
				notifyPlayerEvent(EVENT_CATEGORY_ERROR, 1);
			}
		}
		// A player whose media server died is released and dropped; any other is reset.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			player.release();
			mediaPlayer = null;
		} else {
			player.reset();
		}

		return false;
	}

	public void onPrepared(MediaPlayer player) {
		readyToPlay = true;
		prepared = true;
		state = VideoState.OPENED;
		notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PREPARED);

		// After a surface rebuild, this seeks back to the saved second and plays, whatever state
		// preceded the loss.
		if (needsRestore) {
			try {
				mediaPlayer.seekTo(resumePosition* 1000);
				mediaPlayer.start();
				state = VideoState.PLAYING;
			} catch (Exception e) {
				return;
			}
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PLAYING);
			needsRestore = false;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Removes and re-adds the WindowView so it becomes the container's last child and is drawn
		// above this surface.
		LaunchActivity launchActivity=LaunchActivity.getInstance();
        ViewGroup vp = launchActivity.getViewContainer();  
        View windowView=launchActivity.getView(LaunchActivity.TAG_WINDOWVIEW);
        vp.removeView(windowView);
        vp.addView(windowView);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Without a source, this only records that the surface is ready, and loadSource does the
		// prepare.
		if (!sourceSet)
			pendingPrepare = true;
		else {
			// The old player was released in surfaceDestroyed, so a new one is needed here.
			if (needsRestore)
				mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setDisplay(surfaceHolder);
			try {
				// STOPPED falls to default and prepares nothing.
				switch (state) {
				case PLAYING:
				case PAUSED:
				case OPENED:
					// A previously used player is prepared again; the position
					// is restored once it is prepared
					mediaPlayer.setDataSource(sourceUrl);
					mediaPlayer.prepareAsync();
					break;
				case IDLE:
					if (needsRestore) {
						return;
					}
					mediaPlayer.setDataSource(sourceUrl);
					mediaPlayer.prepareAsync();
					notifyPlayerEvent(EVENT_CATEGORY_LOADING, 0);
					break;
				default:
					return;
				}
			} catch (IOException e) {
				notifyPlayerEvent(EVENT_CATEGORY_ERROR, 2);
				return;
			} catch (Exception e) {
				notifyPlayerEvent(EVENT_CATEGORY_ERROR, 2);
				return;
			}
			// Both events fire once preparation is queued, before onPrepared sends its own
			// STATUS_PREPARED.
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, 0);
			notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PREPARED);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// Native code is told of a pause whenever the surface goes, even if nothing was playing.
		notifyPlayerEvent(EVENT_CATEGORY_STATUS, STATUS_PAUSED);
		// In other states the previous resumePosition is kept.
		if (state == VideoState.PLAYING || state == VideoState.PAUSED) {
			resumePosition = getCurrentPositionSeconds();
		}
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		// surfaceCreated and onPrepared use this flag to rebuild the player and resume.
		needsRestore = true;
		prepared = false;
	}

	public native void videoPlayerChangedCallback(int playerId, int statusId,
			int eventType);
}
