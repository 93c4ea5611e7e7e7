/*
 * STAND-IN part: the stand-in server's TLS. Makes a key pair and a self-signed certificate for the
 * placeholder hosts with the JDK's keytool (nothing binary is committed), keeps them in
 * <dir>/server.p12, and writes the certificate alone into <dir>/truststore.p12, which a run names
 * in javax.net.ssl.trustStore so the app's HTTP client trusts the stand-in.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StandInTls {

    static final String PASSWORD = "standin";

    private StandInTls() {
    }

    static synchronized SSLContext serverContext(File dir) throws Exception {
        File keyStoreFile = new File(dir, "server.p12");
        File trustStoreFile = new File(dir, "truststore.p12");
        if (!keyStoreFile.exists() || !trustStoreFile.exists()) {
            make(dir, keyStoreFile, trustStoreFile);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void make(File dir, File keyStoreFile, File trustStoreFile) throws Exception {
        Files.createDirectories(dir.toPath());
        Files.deleteIfExists(keyStoreFile.toPath());
        Files.deleteIfExists(trustStoreFile.toPath());
        File certFile = new File(dir, "server.crt");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String host : Hosts.names()) {
            san.append(",dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in server", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keyStoreFile.getPath(),
                "-storepass", PASSWORD, "-file", certFile.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", certFile.getPath(),
                "-storetype", "PKCS12", "-keystore", trustStoreFile.getPath(), "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
