// Stand-in for an ESC/POS network receipt printer: listens on 127.0.0.1 on a free port and records
// every byte it is sent.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public final class EscPosPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public EscPosPrinter() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "EscPosPrinter");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Nothing is ever written back, so a status request such as DLE EOT, which a real ESC/POS
     * printer answers, gets no reply here, and commands are only stored, never carried out.
     */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        }
    }

    public byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** What was received, read as GBK text. */
    public String text() {
        return new String(bytes(), Charset.forName("GBK"));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
