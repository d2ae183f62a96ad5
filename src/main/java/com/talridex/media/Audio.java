/*
 * Plays sound through one MediaPlayer per instance and reports state changes to the native layer
 * via audioPlayerChangedCallback. setNotify stores the callback id and argument and registers this
 * object as the player's listener; until then callbackId is 0 and nothing is reported. open checks
 * and prepares a source synchronously. play, pause, stop and seek then forward to the player and
 * return -1 when it rejects the call in its current state. Volume goes through one AudioManager,
 * shared by all instances, on the music stream.
 */
package com.talridex.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talridex.util.EngineFeature;

import java.io.File;
import java.io.IOException;

/**
 * com.talridex.media.Audio implements media playing in Java layer
 */

public class Audio implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, EngineFeature {

    /**
     * Notify types sent as notifyType: EVENT_STATE for state changes, EVENT_COMPLETE for finished
     * steps and EVENT_ERROR for failures.
     */
    private static final int EVENT_STATE = 0;

    private static final int STATE_OPENING = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_BUFFERING=2;
    private static final int STATE_CLOSED = 3;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_SEEKED = 4;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYING = 5;

    private static final int EVENT_COMPLETE = 1;

    private static final int RESULT_SUCCESS = 0;

    private static final int EVENT_ERROR = 2;
    
    private static final int RESULT_NONE = 0;

    private static final String FILE_PREFIX = "file://";
    private static final String HTTP_PREFIX = "http://";
    private static final String RTSP_PREFIX = "rtsp://";
    // the C layer callback ID
    private int callbackId;
    // the C layer callback Arg
    private int callbackArg;

    private static final int FLAG_ACTIVE = 1;
    private static final int FLAG_INACTIVE = 2;

    /**
     * Last percentage from onBufferingUpdate, from 0 to 100; it stays 0 until setNotify registers
     * the listener.
     */
    private int bufferedPercent;
    // used to play music and video
    private MediaPlayer mediaPlayer;
    // the type of file currently playing
    private String fileType;

    /**
     * Static and set only by the first instance, so the contexts passed to later instances are not
     * used for it.
     */
    private static AudioManager audioManager;

    /**
     * Constructor
     */
    public Audio(Context context) {

        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        mediaPlayer = new MediaPlayer();
        // reset puts the new player into its idle state, which is where setDataSource is accepted.
        mediaPlayer.reset();
    }

    /**
     * 把播放器状态改变通知C层
     * 
     * @param callbackId 回调ID,为0时不通知
     * @param notifyType 通知类型
     * @param status     状态
     * @param error      回调附加参数
     */
    private void notifyStatus(int callbackId, int notifyType, int status,
            int error) {
        // An id of 0 means there is no receiver, so the call is skipped.
        if (callbackId != 0) {
            audioPlayerChangedCallback(callbackId, notifyType, status, error);
        }
    }

    public native void audioPlayerChangedCallback(int callbackId,
            int notifyType, int status, int error);

    /**
     * 销毁播放器
     * 
     * @return 返回成功代码
     */
    public int destroyPlayer() {
        mediaPlayer.release();
        return 0;
    }

    /**
     * 得到缓冲时间
     * 
     * @return 返回缓冲时间（秒）
     */
    public int getBufferTime() {
        // Multiplies total seconds by the buffered percentage in double and truncates, so 245 s at
        // 37% gives 90.65 and returns 90.
        return (int) ((double) getTotalTime() * bufferedPercent / 100);
    }

    /**
     * 获得当前播放的时间
     * 
     * @return 返回当前播放的时间
     */
    public int getCurrentTime() {
        // Converts milliseconds to whole seconds, truncating, so 5999 ms gives 5.
        return mediaPlayer.getCurrentPosition() / 1000;
    }

    /**
     * 获得最大音量
     * 
     * @return 返回最大音量
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获得当前播放的文件类型
     * 
     * @return 返回当前播放的文件类型
     */
    public String getPlayFileType() {
        return fileType;
    }

    /**
     * 获得总时间
     * 
     * @return 返回当前总时间
     */
    public int getTotalTime() {
        return mediaPlayer.getDuration() / 1000;
    }

    /**
     * 获得当前音量
     * 
     * @return 返回当前音量值
     */
    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 当缓冲大小改变时的调用
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    /**
     * on complete event
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback reaching the end is reported as EVENT_COMPLETE with STATE_CLOSED.
        notifyStatus(callbackId, EVENT_COMPLETE, STATE_CLOSED, callbackArg);
    }

    /**
     * MediaPlayer发生错误的时候调用
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only MEDIA_ERROR_UNKNOWN is reported; other error codes reset the player without notice.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            notifyStatus(callbackId, EVENT_ERROR, RESULT_SUCCESS, callbackArg);
        }
        // reset returns the player to idle, so open must run again before play can succeed.
        mp.reset();
        return false;
    }

    /**
     * 当seek完成的时候调用
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        notifyStatus(callbackId, EVENT_COMPLETE, STATE_SEEKED,
                callbackArg);
    }

    /**
     * 打开文件
     * 
     * @param filePath 文件路径
     * @return 返回过程的执行结果代码
     */
    public int open(String filePath) {
        // Only http, rtsp and file sources are accepted, and any path ending in .mmf is refused;
        // for example, "C:/a.mp3" returns -1 without any notification.
        if ((!filePath.endsWith(".mmf")) &&
                (filePath.startsWith(HTTP_PREFIX)||filePath.startsWith(RTSP_PREFIX) || filePath
                        .startsWith(FILE_PREFIX))) {
            // 播放本地文件
            if (filePath.startsWith(FILE_PREFIX)) {
                filePath = filePath.substring(FILE_PREFIX.length());
                File file = new File(filePath);
                if (!file.exists()) {
                    // A missing local file is reported as EVENT_ERROR with status STATE_PREPARED,
                    // before any player call is made.
                    notifyStatus(callbackId, EVENT_ERROR, STATE_PREPARED,
                            callbackArg);
                    return -1;
                }
            }

            // 通知打开文件中
            notifyStatus(callbackId, EVENT_STATE, STATE_OPENING, callbackArg);
            try {
                // Resetting first lets setDataSource be accepted even when an earlier source is
                // loaded.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                // prepare blocks the calling thread until the source is ready, network streams
                // included.
                mediaPlayer.prepare();

                // On success the receiver sees, in order: STATE_OPENING as a state, STATE_PREPARED
                // as a state, STATE_BUFFERING as complete, then STATE_OPENING as complete once
                // fileType is set.
                notifyStatus(callbackId, EVENT_STATE, STATE_PREPARED,
                        callbackArg);
                // 开始播放
                notifyStatus(callbackId, EVENT_COMPLETE, STATE_BUFFERING,
                        callbackArg);
            } catch (IOException e) {
                // An I/O failure resets the player and reports EVENT_ERROR; the two runtime
                // exceptions below return -1 with no reset and no notification.
                mediaPlayer.reset();
                notifyStatus(callbackId, EVENT_ERROR, STATE_BUFFERING,
                        callbackArg);
                return -1;
            } catch (IllegalStateException e) {
                return -1;
            } catch (IllegalArgumentException e) {
                return -1;
            }
            // Takes the text after the last dot, so "/sdcard/song.mp3" gives "mp3"; with no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            fileType = filePath.substring(filePath.lastIndexOf('.') + 1);
            notifyStatus(callbackId, EVENT_COMPLETE, STATE_OPENING,
                    callbackArg);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 暂停文件播放
     * 
     * @return 返回值是0 表示成功
     */
    public int pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            return -1;
        }
        // STATE_PAUSED is sent only when pause succeeded.
        notifyStatus(callbackId, EVENT_STATE, STATE_PAUSED,
                callbackArg);
        return 0;
    }

    /**
     * 开始播放文件
     * 
     * @return 返回0表示播放成功，返回-1表示播放失败，
     */
    public int play() {
        // If the player is already playing, this returns 0 without sending another STATE_PLAYING.
        if (mediaPlayer.isPlaying()) {
            return 0;
        } else {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                return -1;
            }
            notifyStatus(callbackId, EVENT_STATE, STATE_PLAYING,
                    callbackArg);
            return 0;
        }
    }

    /**
     * 播放某个文件
     * 
     * @param filePath 文件路径
     * @return 返回值是0 表示打开文件成功，否则返回-1表示打开文件失败
     */
    public int playFile(String filePath) {
        filePath = filePath.substring(FILE_PREFIX.length());
        File file = new File(filePath);
        if (!file.exists()) {
            return -1;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return 0;
        } catch (Exception e) {
            // Any failure, including a bad data source or an illegal state, returns -1.
            return -1;
        }
    }

    /**
     * 播放seek
     * 
     * @param seconds 播放指定的时间位置,单位是秒
     * @return -1表示过程失败，0表示过程成功
     */
    public int seek(int seconds) {
        try {
            // Converts seconds to milliseconds; the seek finishes asynchronously, and
            // onSeekComplete then reports STATE_SEEKED.
            mediaPlayer.seekTo(seconds * 1000);
            return 0;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * set notify handle
     * 
     * @return 过程执行的状态码 0表示成功
     */
    public int setNotify(int callbackId, int arg) {
        this.callbackId = callbackId;
        this.callbackArg = arg;
        // The four listeners are registered only here, so completion, error, seek and buffering
        // events reach this object only after setNotify.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        return 0;
    }

    /**
     * 設置音量,返回值是0
     * 
     * @param volume 音量
     * @return 返回值是0
     */
    public int setVolume(int volume) {
        // FLAG_PLAY_SOUND makes the system play a tone at the new level; volume is expected to lie
        // between 0 and getMaxVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_PLAY_SOUND);
        return 0;
    }

    /**
     * 停止播放
     * 
     * @return -1表示终止播放失败， 0 表示终止播放成功
     */
    public int stop() {
        try {
            // A stopped MediaPlayer must be prepared again before start, so play after stop
            // returns -1 until open runs again.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            return -1;
        }
        notifyStatus(callbackId, EVENT_STATE, STATE_STOPPED,
                callbackArg);
        return 0;
    }
}
