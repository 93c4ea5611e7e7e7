/*
 * Hands out one reentrant lock per name from a static registry, shared by every NamedLock built
 * with that name. Each instance creates its own helper only when tracing is enabled.
 */
package locking;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.support.MixedHelper;

public final class NamedLock {
    public final ReentrantLock lock;
    /**
     * Entries are only added here, under lockRegistryMonitor.
     */
    public static final LinkedHashMap locksByName = new LinkedHashMap<>();
    public static final FontConfig lockRegistryMonitor = new FontConfig();
    public final MixedHelper helper;

    public NamedLock(String name, boolean enableTrace) {
        ReentrantLock namedLock;
        // one shared lock per name, created on first use
        synchronized (lockRegistryMonitor) {
            LinkedHashMap locks = NamedLock.locksByName;
            Object existing = locks.get(name);
            if (existing == null) {
                existing = new ReentrantLock();
                locks.put(name, existing);
            }
            namedLock = (ReentrantLock) existing;
        }

        this.lock = namedLock;
        // Stays null when tracing is off.
        this.helper = enableTrace ? new MixedHelper(name) : null;
    }
}
