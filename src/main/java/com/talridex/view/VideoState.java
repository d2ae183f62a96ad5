/*
 * Playback states that VideoView tracks for its MediaPlayer across surface loss.
 */
package com.talridex.view;

enum VideoState {
    IDLE, PLAYING, OPENED, PAUSED, STOPPED
}
