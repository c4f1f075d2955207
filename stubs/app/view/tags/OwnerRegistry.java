// Stand-in for androidx.savedstate's SavedStateRegistry (renamed app.view.tags.OwnerRegistry by this project): only the type that ViewOwner.getRegistry() returns; no caller uses its members.
package app.view.tags;

public final class OwnerRegistry {
}
