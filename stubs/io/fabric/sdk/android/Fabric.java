// Stand-in for io.fabric.sdk.android.Fabric (Fabric), not served by Maven Central.
// Logs the kits it is started with through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private final Kit[] kits;
    private final boolean debuggable;

    Fabric(Kit[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /**
     * Unlike Fabric, which starts each kit it is given, this only logs the kits and the debuggable
     * flag and hands back its argument.
     */
    public static Fabric with(Fabric fabric) {
        Log.d("Fabric", "with kits " + Arrays.toString(fabric.kits) + " debuggable=" + fabric.debuggable);
        return fabric;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
