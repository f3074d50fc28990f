package testutil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Traps System.exit while installed, keeping the statuses asked for (outside Robolectric's instrumented packages). */
public final class ExitTrap extends SecurityManager {
    public final List<Integer> exits = new ArrayList<>();

    /**
     * Empty, so every permission other than exit is granted while installed.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        exits.add(status);
        // Throwing is what stops the exit.
        throw new SecurityException("exit trapped");
    }
}
