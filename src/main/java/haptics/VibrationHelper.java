/*
 * Supplies the system's predefined click effect for vibrating on a key press.
 */
package haptics;

import android.os.VibrationEffect;

/**
 * Vibration of a key press.
 */
public final class VibrationHelper {

    /**
     * The predefined click effect (API 29 and up).
     */
    public static VibrationEffect clickEffect() {
        return VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
    }
}
