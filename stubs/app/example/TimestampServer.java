/*
 * Stand-in for the time server https://app.example/v1/timestamp (it can't be had here). install()
 * sets this run's https handler: that one address answers with the current epoch second and
 * nothing else; every other https address goes to the JDK's own handler.
 */
package app.example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Clock;

public final class TimestampServer extends URLStreamHandler {
    private static final String HOST = "app.example";
    private static final String PATH = "/v1/timestamp";
    private static URL jdkHttps;
    /** The server's clock; a run may set another. */
    public static Clock clock = Clock.systemUTC();

    private TimestampServer() {
    }

    /** Installs the handler once per JVM; later calls do nothing. */
    public static synchronized void install() throws MalformedURLException {
        if (jdkHttps != null) return;
        jdkHttps = new URL("https://" + HOST + "/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new TimestampServer() : null);
        } catch (Error alreadySet) {
            // another class loader of this JVM installed it first
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!HOST.equals(url.getHost()) || !PATH.equals(url.getPath())) {
            return new URL(jdkHttps, url.toString()).openConnection();
        }
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() {
                String body = String.valueOf(clock.instant().getEpochSecond());
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII));
            }
        };
    }
}
