// Stand-in for io.fabric.sdk.android.Kit (Fabric), not served by Maven Central: the type of what Fabric.Builder.kits takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
