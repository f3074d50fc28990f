// Stand-in for the game's C++ side (the cocos2d-x engine, not rebuilt): serves GameJniHelper's natives under
// Robolectric and keeps what the Java side handed the game.
package testutil;

import com.milebex.util.GameJniHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GameJniHelper is the app's own class, not an Android one, hence isInAndroidSdk false.
 */
@Implements(value = GameJniHelper.class, isInAndroidSdk = false)
public class ShadowGameJniHelper {
    /** What reached the game, e.g. "buyResult 3 true", "setDeviceId ab12…". */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Entries pile up across tests, and nothing here clears calls.
     */
    @Implementation
    protected static void buyResult(int id, boolean success) {
        calls.add("buyResult " + id + " " + success);
    }

    @Implementation
    protected static void setDeviceId(String deviceId) {
        calls.add("setDeviceId " + deviceId);
    }
}
