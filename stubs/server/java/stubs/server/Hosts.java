/*
 * STAND-IN part: reads the host names of the stand-in's hosts file (stubs/server/hosts, or the
 * file named by jdk.net.hosts.file), so the stand-in's certificate names the same hosts.
 */
package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Hosts {

    private Hosts() {
    }

    static List<String> names() {
        Path file = Path.of(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"));
        List<String> names = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] parts = trimmed.split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
