/*
 * Describes a file by URI and size, with flags derived from the path text when it is constructed.
 */
package app.core2;

import app.io.FileJob;

public class FilePath {
    public String internPath;
    public String path;
    public long length;
    public boolean internal;
    public boolean realPath;
    public String appPath;
    public boolean readOnly;

    public FilePath(String fileURI, long length) {
        if (!fileURI.startsWith("file")) {
            fileURI = "file:///" + fileURI;
        }
        this.path = fileURI;
        this.length = length;
        this.realPath = this.path.indexOf(':') != this.path.lastIndexOf(':');
        this.internal = this.path.indexOf("C:") != -1 || this.path.indexOf("c:") != -1;
    }

    public String getNavbarPath() {
        return FileJob.joinPath(this.path, "navbr/");
    }

    public boolean equals(Object other) {
        if (!(other instanceof FilePath)) {
            return false;
        }
        FilePath otherFilePath = (FilePath) other;
        // Only a positive length on the other object can match, so zero-length paths never compare
        // equal. The constant hashCode stays consistent with this for any pair.
        return (otherFilePath.length > 0L && otherFilePath.length == this.length && this.path.equals(otherFilePath.path));
    }

    public int hashCode() {
        return 1;
    }

    public String toString() {
        return this.path + " size:" + this.length + " realPath:" + this.realPath + " internal:" + this.internal + " appPath:" + this.appPath;
    }
}
