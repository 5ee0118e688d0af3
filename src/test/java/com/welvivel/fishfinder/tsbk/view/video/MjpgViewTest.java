/*
 * Tests the MJPEG video path against a loopback socket server. One test serves a red frame and
 * then a blue one as a multipart stream, points the view at the server through the mjpg_url
 * setting, and checks that drawing the view shows red and then blue. The other test checks that
 * reading from a port where nothing listens gives null. Native graphics mode makes Robolectric
 * encode and draw real pixels, and the colour checks depend on that.
 */
package com.welvivel.fishfinder.tsbk.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpgViewTest {
    @Test
    public void showsTheFramesOfTheStream() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtil.setCurrentActivity(activity);
        byte[][] frames = {jpeg(Color.RED), jpeg(Color.BLUE)};
        // Port 0 picks a free port, with a backlog of 1, bound to loopback. If accept is still
        // waiting when the try ends and the socket closes, accept throws, and serve swallows the
        // exception.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> serve(server, frames)).start();
            // Stored before the view is made and started; the test relies on the view taking its
            // stream address from this setting.
            SharePreference.getOb().setStringConfig("mjpg_url", "http://127.0.0.1:" + server.getLocalPort() + "/?action=stream");
            MjpgView view = new MjpgView(activity);
            // 40 by 30 matches the bitmap drawn in nextFrameColour, and the sample point (20, 5)
            // lies inside it.
            view.start(40, 30);
            try {
                assertEquals(Color.RED, nextFrameColour(view));
                assertEquals(Color.BLUE, nextFrameColour(view));
            } finally {
                // In finally, so the stream is stopped even when an assertion fails.
                view.stop();
            }
        }
    }

    @Test
    public void noStreamWhereNothingServes() throws Exception {
        int port;
        // A port that was bound and then released is most likely free, so read finds nothing to
        // connect to and must return null rather than throw.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertNull(MjpegInputStream.read("http://127.0.0.1:" + port + "/?action=stream"));
    }

    /** Draws the view until a frame shows, and returns its colour with JPEG noise rounded off. */
    private static int nextFrameColour(MjpgView view) throws InterruptedException {
        // 200 tries, 25 ms apart, give the view about 5000 ms to show a frame.
        for (int i = 0; i < 200; i++) {
            Bitmap screen = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            int c = screen.getPixel(20, 5);
            // JPEG shifts colours slightly, so each channel is tested against 200 and 60 rather
            // than matched exactly; a blank canvas matches neither colour, and the loop waits.
            if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) return Color.RED;
            if (Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60) return Color.BLUE;
            Thread.sleep(25);
        }
        fail("no frame shown");
        // Never reached, because fail throws; the return only satisfies the int result.
        return 0;
    }

    private static byte[] jpeg(int colour) {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** One client: a multipart MJPEG response with the frames, kept open until the client leaves. */
    private static void serve(ServerSocket server, byte[][] frames) {
        try (Socket s = server.accept()) {
            OutputStream out = s.getOutputStream();
            // HTTP/1.0 with no overall length, so the body lasts until the connection closes;
            // boundary=frame matches each --frame line written below.
            out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n".getBytes());
            for (byte[] jpg : frames) {
                // Each part header carries the JPEG's exact byte count, then a blank line, then
                // the image bytes.
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n").getBytes());
                out.write(jpg);
                out.write("\r\n".getBytes());
            }
            out.flush();
            InputStream in = s.getInputStream();
            // Reading to end of stream keeps the connection open until the client closes it, so
            // the stream does not end while the test is still drawing.
            while (in.read() != -1) {
            }
        } catch (Exception e) {
            // the test has ended
        }
    }
}
