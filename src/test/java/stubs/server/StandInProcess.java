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

    public static StandInProcess start() throws IOException {
        return start(StandInServer.class.getName());
    }

    /** Starts it through a test's own main class and arguments (PaidUserStandIn). */
    public static StandInProcess start(String... main) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        List<String> command = new java.util.ArrayList<>(List.of(java,
                "-cp", System.getProperty("java.class.path"),
                "-Dstandin.dir=" + System.getProperty("standin.dir", "target/standin"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")));
        command.addAll(List.of(main));
        Process process = new ProcessBuilder(command)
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
