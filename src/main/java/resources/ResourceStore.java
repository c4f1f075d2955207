package resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the resources bundled for one product (its info text, its image), which lie in a folder
 * named by the product id: read("topo_at", "info.txt") reads "topo_at/info.txt".
 */
public final class ResourceStore {

	private ResourceStore() {
	}

	/**
	 * @param folder folder of the resource, e.g. the product id
	 * @param name   resource name within the folder
	 * @return the resource's bytes, or null when there is no such resource
	 * @throws IllegalStateException when the resource exists but cannot be read
	 */
	public static byte[] read(String folder, String name) {
		String path = folder + "/" + name;
		InputStream in = ResourceLoader.open(path);
		if (in == null) {
			return null;
		}
		try {
			try {
				return ResourceLoader.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("reading resource " + path + " failed: " + e.getMessage(), e);
		}
	}
}
