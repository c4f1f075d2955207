// Stand-in for androidx.lifecycle's LifecycleOwner (obfuscated name k_2): an empty marker interface.
package androidx.lifecycle;

public interface k_2 {
}
