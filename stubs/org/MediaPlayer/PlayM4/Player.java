package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

/** Stand-in for the stream player (skeleton: to be filled). */
public class Player {
    private static final Player INSTANCE = new Player();

    public static Player getInstance() { return INSTANCE; }

    public static class MPInteger { public int value; }
    public static class MPSystemTime { public int year, month, day, hour, min, sec; }

    public int getPort() { return -1; }
    public boolean freePort(int port) { return true; }
    public boolean setStreamOpenMode(int port, int mode) { return true; }
    public boolean openStream(int port, byte[] header, int size, int bufSize) { return false; }
    public boolean closeStream(int port) { return true; }
    public boolean play(int port, SurfaceHolder holder) { return false; }
    public boolean pause(int port, int pause) { return true; }
    public boolean inputData(int port, byte[] data, int size) { return false; }
    public boolean playSound(int port) { return false; }
    public boolean stopSound() { return true; }
    public boolean getPictureSize(int port, MPInteger width, MPInteger height) { return false; }
    public boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger size) { return false; }
    public boolean getSystemTime(int port, MPSystemTime time) { return false; }
    public int getSourceBufferRemain(int port) { return 0; }
}
