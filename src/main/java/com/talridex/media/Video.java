package com.talridex.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.talridex.activity.LaunchActivity;
import com.talridex.util.EngineFeature;
import com.talridex.view.VideoView;

/**
 * com.talridex.media.Video
 */

public class Video implements EngineFeature {

    /**
     * Fields are package-private because the task classes read and write them on the UI thread.
     */
    AbsoluteLayout.LayoutParams layoutParams;
    ViewGroup viewContainer;
    VideoView videoView;
    public String url;
    public int notifyId;
    int seekTime;
    private static AudioManager audioManager;
    boolean fullscreen;
    int screenWidth;
    int screenHeight;
    int windowX;
    int windowY;
    int windowWidth;
    int windowHeight;

    private Activity activity;

    /**
     * Constructor
     */
    public Video(Context context) {

        // Shared by all instances and taken from the first context passed in.
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        activity = LaunchActivity.getInstance();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Screen size is captured once here. FullscreenTask compares setWindow's rectangle with it
        // to detect a full-screen request.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }

    /**
     * 销毁播放器
     *
     * @return 返回成功代码
     */
    public int destroyPlayer() {
        if (videoView != null) {
            // Removal is posted to the UI thread. The videoView field is kept, so the getters
            // still read the removed view.
            activity.runOnUiThread(new RemoveViewTask(this));
        }
        return 0;
    }

    /**
     * 得到缓冲时间
     *
     * @return 返回缓冲时间
     */
    public int getBufferedTime() {
        // Returns -1 until setWindow has created a view, as do the other view getters.
        return videoView == null ? -1 : videoView.getBufferedSeconds();
    }

    /**
     * 获得当前播放的时间
     *
     * @return 返回当前播放的时间
     */
    public int getCurrentTime() {
        return videoView == null ? -1 : videoView.getCurrentPositionSeconds();
    }

    /**
     * 获得当前播放的文件类型
     *
     * @return 返回当前播放的文件类型
     */
    public String getFiletype() {
        return videoView == null ? null : videoView.getFileExtension();
    }

    /**
     * 获得窗口高度
     *
     * @return 返回窗口高度
     */
    public int getHeight() {
        return windowHeight;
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
     * 获得媒体播放的总时间
     *
     * @return 得到总的时间 单位是秒
     */
    public int getTotalTime() {
        return videoView == null ? -1 : videoView.getDurationSeconds();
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
     * 得到视频窗口的宽度
     *
     * @return 宽度
     */
    public int getWidth() {
        return windowWidth;
    }

    /**
     * Open a file
     *
     * @param filePath 文件路径
     * @return 返回值是0
     */
    public int open(String filePath) {
        this.url = filePath;
        // Returns before loading starts. OpenTask, like the play, pause, resume and stop tasks,
        // does nothing until setWindow has created videoView.
        activity.runOnUiThread(new OpenTask(this));
        return 0;
    }

    /**
     * 暂停播放影像
     *
     * @return 返回值是0
     */
    public int pause() {
        activity.runOnUiThread(new PauseTask(this));
        return 0;
    }

    /**
     * 播放影像
     *
     * @return 返回值是0
     */
    public int play() {
        activity.runOnUiThread(new PlayTask(this));
        return 0;
    }

    /**
     * 恢复播放影像
     *
     * @return 返回值是0
     */
    public int resume() {
        activity.runOnUiThread(new ResumeTask(this));
        return 0;
    }

    /**
     * 播放
     *
     * @param seconds 播放指定的时间的位置
     * @return -1表示失败，0表示成功
     */
    public int seek(int seconds) {
        if (videoView == null) {
            return -1;
        }
        // seekTime is read when the task runs, so a second seek posted before then overrides the
        // first.
        this.seekTime = seconds;
        activity.runOnUiThread(new SeekTask(this));
        return 0;
    }

    /**
     * set notify handler
     *
     * @return 过程执行的状态码 0表示成功
     */
    public int setNotify(int notifyId) {
        this.notifyId = notifyId;
        // The id is kept in notifyId so that a view created later by FullscreenTask also receives
        // it.
        if (videoView != null) {
            videoView.setPlayerCallbackId(notifyId);
        }
        return 0;
    }

    /**
     * 设置音量
     *
     * @param volume 音量的值
     * @return 返回值是0
     */
    public int setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_PLAY_SOUND);
        return 0;
    }

    /**
     * 设置视频区域窗口位置和尺寸
     *
     * @param x      X
     * @param y      Y
     * @param width  宽度
     * @param height 高度
     * @return 返回值是0
     */
    public int setWindow(int x, int y, int width, int height) {
        windowX = x;
        windowY = y;
        windowWidth = width;
        windowHeight = height;
        // View creation, resizing and orientation changes happen on the UI thread. FullscreenTask
        // picks one of three cases.
        activity.runOnUiThread(new FullscreenTask(this));
        return 0;
    }

    /**
     * 关闭影像
     *
     * @return 0 表示成功
     */
    public int stop() {
        activity.runOnUiThread(new StopTask(this));
        return 0;
    }
}
