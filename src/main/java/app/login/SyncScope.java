package app.login;

import app.core.TextUtils2;

/**
 * Folder sync scope, serialized as <code>folder@client@server@removelocal</code>.
 */
public class SyncScope {

    /**
     * Overlays are pulled only and local files missing on the server are removed.
     */
    public static SyncScope OVERLAYS = new SyncScope("overlays", true, false).withRemoveLocal(true);

    public static SyncScope TRACKS = new SyncScope("tracks", true, true);

    public static SyncScope MEDIA = new SyncScope("media", true, true);

    /** folder to sync */
    private String folder;

    /** true if files are transferred to the client */
    private boolean clientEnabled;

    /** true if files are transferred to the server */
    private boolean serverEnabled;

    /**
     * True if local files without a remote file should be removed.
     */
    private boolean removeLocal;

    /**
     * Use factory <code>parse(serialized)</code> to decode a serialized scope.
     *
     * @param folder the folder to sync
     */
    private SyncScope(String folder, boolean clientEnabled, boolean serverEnabled) {

        this.folder = folder;
        this.clientEnabled = clientEnabled;
        this.serverEnabled = serverEnabled;
    }

    /**
     * @param removeLocal <code>true</code> if local files which do not exist remotely
     *   should be removed
     */
    private SyncScope withRemoveLocal(boolean removeLocal) {

        this.removeLocal = removeLocal;

        return this;
    }

    /**
     * Decodes scope from serialized value <code>folder@client@server@removelocal</code>
     * @param  serialized Serialized form.
     * @return The scope, or null if there are fewer than four parts
     */
    public static SyncScope parse(String serialized) {

        String[] plan = TextUtils2.split(serialized, '@', 99);

        // Fewer than four '@' parts gives null, e.g. "tracks@true" is rejected.
        if (plan.length < 4) return null;

        return

           new SyncScope(plan[0],
                         SyncScope.parseFlag(plan, 1),
                         SyncScope.parseFlag(plan, 2)).
                               withRemoveLocal(SyncScope.parseFlag(plan, 3));
    }

    /**
     * Parses a flag. Not found is always false.
     *
     * @param plan Parts of the serialized form.
     * @param offset Index of the flag.
     * @return <code>true</code> only if <code>true</code> found.
     */
    private static boolean parseFlag(String[] plan, int offset) {

        if (plan.length <= offset) return false;

        // Any value other than exactly "true", such as "TRUE", reads as false.
        return "true".equals(plan[offset]);
    }

    /**
     * Inverse of <code>parseFlag</code>.
     *
     * @param input Logical value.
     */
    private static String boolToString(boolean input) {

        return input ? "true" : "false";
    }

    public String getFolder() {

        return folder;
    }

    public boolean getClientEnabled() {

        return clientEnabled;
    }

    public boolean getServerEnabled() {

        return serverEnabled;
    }

    @Override
    public boolean equals(Object other) {

        if (! (other instanceof SyncScope)) return false;

        SyncScope set = (SyncScope) other;

        if (! folder.equals(set.folder)) return false;

        if (clientEnabled != set.clientEnabled) return false;


        if (serverEnabled != set.serverEnabled) return false;


        if (removeLocal != set.removeLocal) return false;

        return true;
    }

    /**
     * Merges two scopes of the same folder, combining their flags.
     *
     * @param another Other scope to be combined. May be <code>null</code>.
     *
     * @return New instance with combined flags.
     */
    public SyncScope merge(SyncScope another) {

        if (another == null) return this;

        if (! another.folder.equals(folder)) {

            throw new RuntimeException("Merge not possible different folder!" + folder + " / " + another.folder);
        }

        // Flags are ORed, so merging can widen a scope but never narrow it.
        return new SyncScope(folder, clientEnabled || another.clientEnabled, serverEnabled || another.serverEnabled).
                  withRemoveLocal(removesLocalFiles() || another.removesLocalFiles());
    }

    /**
     * Serializes this scope.
     *
     * @return <code>folder@client@server@removelocal</code>
     */
    public String serialize() {

       return folder + '@' + boolToString(clientEnabled) +
               '@' + boolToString(serverEnabled) +  '@' + boolToString(removeLocal);
    }

    /**
     * Local scope flag.
     *
     * @return <code>true</code> if local only files are removed, else <code>false</code>
     */
    public boolean removesLocalFiles() {

        // Only a pull-only scope removes local files, matching syncFolder's rejection of removal
        // together with upload.
        return removeLocal && clientEnabled && ! serverEnabled;
    }

    @Override
    public int hashCode() {

        // Hash uses only the folder, consistent with equals since equal scopes share the folder.
        return folder.hashCode();
    }

    public SyncScope toServerOnly() {

        return new SyncScope(folder, false, true).
                 withRemoveLocal(removeLocal);
    }

    public SyncScope toClientOnly() {

        return new SyncScope(folder, true, false).
                 withRemoveLocal(removeLocal);
    }

    @Override
    public String toString() {

        return this.serialize();
    }
}
