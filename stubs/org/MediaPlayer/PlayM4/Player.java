package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the PlayM4 stream player (decoder and renderer). It reads the device stand-in's
 * stream: a header ("CVHD", int width, int height) and data blocks ("CVFR", long time in ms,
 * int n, n payload bytes), and renders a plain frame (a dark fill with the port, the picture size
 * and the time of the last block) where the surface gives a canvas, when that changes; the
 * surface also says "paused" and "sound" when so. A block counts as used one frame time after it
 * came in, unless the port is paused; a live stream (mode 0) drops what overflows its buffer, a
 * file stream (mode 1) refuses it until there is room. One shared instance, used from many
 * threads.
 */
public class Player {
    private static final Player INSTANCE = new Player();

    private static final int MAX_PORTS = 32;
    private static final int FRAME_MS = 40;
    private static final int HEADER_SIZE = 12;
    private static final int BLOCK_HEAD_SIZE = 16;
    private static final int FILE_MODE = 1;

    public static Player getInstance() { return INSTANCE; }

    public static class MPInteger { public int value; }
    public static class MPSystemTime { public int year, month, day, hour, min, sec; }

    /** What a port holds; guarded by the Player. */
    private static class Port {
        int mode;
        boolean streamOpen;
        int width, height;
        int bufSize;
        SurfaceHolder holder;
        boolean paused;
        long lastBlockTime = -1;   // time carried by the last block, -1 before the first
        long lastInputAt;          // wall clock of the last accepted input
        int pending;               // bytes taken in and not yet used
        String shownText;          // what the surface shows now
    }

    private final Port[] mPorts = new Port[MAX_PORTS];
    private int mSoundPort = -1;

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port();
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (port(port) == null) {
            return false;
        }
        closeStream(port);
        mPorts[port] = null;
        return true;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.mode = mode;
        return true;
    }

    public synchronized boolean openStream(int port, byte[] header, int size, int bufSize) {
        Port p = port(port);
        if (p == null || p.streamOpen || header == null || size < HEADER_SIZE
                || header[0] != 'C' || header[1] != 'V' || header[2] != 'H' || header[3] != 'D') {
            return false;
        }
        ByteBuffer in = ByteBuffer.wrap(header, 4, 8);
        int width = in.getInt();
        int height = in.getInt();
        if (width <= 0 || height <= 0) {
            return false;
        }
        p.width = width;
        p.height = height;
        p.bufSize = bufSize;
        p.streamOpen = true;
        p.paused = false;
        p.lastBlockTime = -1;
        p.pending = 0;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = port(port);
        if (p == null || !p.streamOpen) {
            return false;
        }
        p.streamOpen = false;
        p.holder = null;
        p.shownText = null;
        p.pending = 0;
        p.lastBlockTime = -1;
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        return true;
    }

    public boolean play(int port, SurfaceHolder holder) {
        synchronized (this) {
            Port p = port(port);
            if (p == null || !p.streamOpen || holder == null) {
                return false;
            }
            p.holder = holder;
        }
        render(port, true);
        return true;
    }

    public boolean pause(int port, int pause) {
        synchronized (this) {
            Port p = port(port);
            if (p == null || !p.streamOpen) {
                return false;
            }
            settle(p);
            p.paused = (pause != 0);
            p.lastInputAt = System.currentTimeMillis();
        }
        render(port, false);
        return true;
    }

    /**
     * Takes one data block; false when no stream is open, the block is malformed, or (file mode)
     * the buffer is full.
     */
    public boolean inputData(int port, byte[] data, int size) {
        synchronized (this) {
            Port p = port(port);
            if (p == null || !p.streamOpen || data == null || size < BLOCK_HEAD_SIZE
                    || data[0] != 'C' || data[1] != 'V' || data[2] != 'F' || data[3] != 'R') {
                return false;
            }
            settle(p);
            if (p.pending + size > p.bufSize) {
                if (p.mode == FILE_MODE) {
                    return false;   // a file stream waits until there is room
                }
                p.pending = 0;      // a live stream drops what it could not use in time
            }
            p.lastBlockTime = ByteBuffer.wrap(data, 4, 8).getLong();
            p.pending += size;
            p.lastInputAt = System.currentTimeMillis();
            if (p.paused) {
                return true;
            }
        }
        render(port, false);
        return true;
    }

    public boolean playSound(int port) {
        int silenced;
        synchronized (this) {
            Port p = port(port);
            if (p == null || !p.streamOpen) {
                return false;
            }
            silenced = mSoundPort;
            mSoundPort = port;
        }
        render(silenced, false);
        render(port, false);
        return true;
    }

    /** Silences whichever port is sounding. */
    public boolean stopSound() {
        int silenced;
        synchronized (this) {
            silenced = mSoundPort;
            mSoundPort = -1;
        }
        render(silenced, false);
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (p == null || !p.streamOpen) {
            return false;
        }
        width.value = p.width;
        height.value = p.height;
        return true;
    }

    /** Writes a JPEG of the current plain frame at the picture size to the start of buf. */
    public boolean getJPEG(int port, byte[] buf, int bufSize, MPInteger size) {
        int width, height;
        String text;
        synchronized (this) {
            Port p = port(port);
            if (p == null || !p.streamOpen) {
                return false;
            }
            width = p.width;
            height = p.height;
            text = frameText(port, p, false);
        }
        // The picture is a drawn text frame, not decoded video: PlayM4 itself encodes the last
        // decoded picture of the stream.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), width, height, text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        byte[] jpeg = out.toByteArray();
        if (jpeg.length > bufSize || jpeg.length > buf.length) {
            return false;
        }
        System.arraycopy(jpeg, 0, buf, 0, jpeg.length);
        size.value = jpeg.length;
        return true;
    }

    /** Time carried by the last block, in local time, month 1-12; year 0 when none came yet. */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = port(port);
        if (p == null || !p.streamOpen || p.lastBlockTime < 0) {
            time.year = 0;
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.lastBlockTime);
        time.year = c.get(Calendar.YEAR);
        time.month = c.get(Calendar.MONTH) + 1;
        time.day = c.get(Calendar.DAY_OF_MONTH);
        time.hour = c.get(Calendar.HOUR_OF_DAY);
        time.min = c.get(Calendar.MINUTE);
        time.sec = c.get(Calendar.SECOND);
        return true;
    }

    public synchronized int getSourceBufferRemain(int port) {
        Port p = port(port);
        if (p == null || !p.streamOpen) {
            return 0;
        }
        settle(p);
        return p.pending;
    }

    private Port port(int port) {
        return (port >= 0 && port < MAX_PORTS) ? mPorts[port] : null;
    }

    /** Uses up what came in, once a frame time has passed without input while playing. */
    private void settle(Port p) {
        if (!p.paused && p.pending > 0 && System.currentTimeMillis() - p.lastInputAt >= FRAME_MS) {
            p.pending = 0;
        }
    }

    /** Draws the port's frame on its surface when it changed (or always, when forced). */
    private void render(int port, boolean force) {
        Port p;
        SurfaceHolder holder;
        String text;
        synchronized (this) {
            p = port(port);
            if (p == null || p.holder == null) {
                return;
            }
            holder = p.holder;
            text = frameText(port, p, true);
            if (!force && text.equals(p.shownText)) {
                return;
            }
        }
        synchronized (holder) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                drawFrame(canvas, canvas.getWidth(), canvas.getHeight(), text);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
        synchronized (this) {
            p.shownText = text;
        }
    }

    private String frameText(int port, Port p, boolean withState) {
        String time = (p.lastBlockTime < 0) ? "--"
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(p.lastBlockTime));
        return "Port " + port + "  " + p.width + "x" + p.height + "\n" + time
                + (withState && p.paused ? "  paused" : "") + (withState && mSoundPort == port ? "  sound" : "");
    }

    private static void drawFrame(Canvas canvas, int width, int height, String text) {
        canvas.drawColor(Color.rgb(24, 32, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 220, 200));
        float size = Math.max(12, height / 16);
        paint.setTextSize(size);
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], width / 20f, height / 2f + i * size * 1.3f, paint);
        }
    }
}
