// Stand-in for the device's TLS stack (the host's part, Android's "AndroidOpenSSL" provider and its default TLS):
// TLS from the JDK, with a device trust store that holds the certificate of the stand-in servers on this machine
// (stubs/standin-server.p12), as a device with that CA installed would.
package standin;

import java.io.FileInputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Registers a provider named AndroidOpenSSL whose TLS context wraps the JDK's SunJSSE, and install
 * adds it once and makes it the default context. Given no trust managers, init trusts only the
 * standin certificate from stubs/standin-server.p12, unlike Android's provider, which then uses
 * the device's whole CA store, so the handshake with any other server fails. serverTls builds the
 * matching server side from the same key store.
 */
public class AndroidOpenSSL extends Provider {
    static final String KEY_STORE = "stubs/standin-server.p12";
    static final char[] PASSWORD = "standin".toCharArray();

    public AndroidOpenSSL() {
        super("AndroidOpenSSL", "1.0", "device TLS stand-in");
        put("SSLContext.TLS", DeviceContext.class.getName());
    }

    /** Installs the provider, and makes its TLS the device's default. */
    public static void install() {
        if (Security.getProvider("AndroidOpenSSL") != null) return;
        Security.addProvider(new AndroidOpenSSL());
        try {
            SSLContext device = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            device.init(null, null, null);
            SSLContext.setDefault(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The TLS of the stand-in servers: their key and certificate. */
    static com.sun.net.httpserver.HttpsConfigurator serverTls() throws Exception {
        javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKeys(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        return new com.sun.net.httpserver.HttpsConfigurator(tls);
    }

    static KeyStore serverKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    public static final class DeviceContext extends SSLContextSpi {
        private final SSLContext jdk;

        public DeviceContext() throws Exception {
            jdk = SSLContext.getInstance("TLS", "SunJSSE");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            try {
                if (tm == null) {
                    KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                    trusted.load(null, null);
                    trusted.setCertificateEntry("standin", serverKeys().getCertificate("standin"));
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init(trusted);
                    tm = factory.getTrustManagers();
                }
                jdk.init(km, tm, random);
            } catch (KeyManagementException e) {
                throw e;
            } catch (Exception e) {
                throw new KeyManagementException(e);
            }
        }

        @Override protected SSLSocketFactory engineGetSocketFactory() { return jdk.getSocketFactory(); }
        @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return jdk.getServerSocketFactory(); }
        @Override protected SSLEngine engineCreateSSLEngine() { return jdk.createSSLEngine(); }
        @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return jdk.createSSLEngine(host, port); }
        @Override protected SSLSessionContext engineGetServerSessionContext() { return jdk.getServerSessionContext(); }
        @Override protected SSLSessionContext engineGetClientSessionContext() { return jdk.getClientSessionContext(); }
    }
}
