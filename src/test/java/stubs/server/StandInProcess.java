package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

/**
 * Starts the stand-in server (stubs/server) for a test in its own JVM, as the README's start
 * command does: under Robolectric, Conscrypt is the first security provider and the JDK's own TLS
 * server cannot start its handshake in the same JVM.
 */
public final class StandInProcess {

    private final Process process;

    private StandInProcess(Process process) {
        this.process = process;
    }

    /**
     * Starts it; while another run on this machine holds the port (tests of several checkouts),
     * it tries again for up to two minutes.
     */
    public static StandInProcess start() throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                return startOnce();
            } catch (IOException e) {
                if (attempt >= 120 || !String.valueOf(e.getMessage()).contains("Address already in use")) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    private static StandInProcess startOnce() throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(List.of(java,
                "-cp", System.getProperty("java.class.path"),
                "-Dstandin.dir=" + System.getProperty("standin.dir", "target/standin"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"),
                StandInServer.class.getName()))
                .redirectErrorStream(true)
                .directory(new File(System.getProperty("user.dir")))
                .start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("stand-in server listening")) {
            process.destroy();
            throw new IOException("stand-in server did not start: " + line);
        }
        return new StandInProcess(process);
    }

    public void stop() {
        process.destroy();
    }
}
