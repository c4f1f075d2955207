/*
 * Holds process-wide default and custom root providers. Writability checks and root listing go
 * through the default, which starts as the plain filesystem provider and may be replaced but never
 * set to null.
 */
package app.storage;

import java.io.File;
import java.util.Enumeration;

import app.io.EntryType;
import app.io.Resource;

public class RootRegistry {
	private static RootProvider defaultProvider = new FileSystemRootProvider();
	private static RootProvider customProvider;	
	
	public static boolean isWritable(File file) {
		return defaultProvider.isWritable(file);
	}	

	public static RootProvider getDefaultProvider() {
		return defaultProvider;
	}
	
	public static RootProvider getCustomProvider() {
		return customProvider;
	}
	
	/**
	 * Returns the first root whose type matches by identity, or null when none does.
	 */
	public static Resource findRootByType(RootProvider provider, EntryType type) {
		Enumeration<Resource> e = provider.getRoots();
		while (e.hasMoreElements()) {
			Resource f = e.nextElement();
			if (f.getType() == type)
				return f;
		}
		return null;
	}	
	
	public static Enumeration<Resource> getRoots() {
		return defaultProvider.getRoots();
	}

	/**
	 * A null argument is ignored, so an installed custom provider cannot be cleared here.
	 */
	public static void setCustomProvider(RootProvider registry) {
		if (registry != null)
			customProvider = registry;
	}
	
	public static void setDefaultProvider(RootProvider registry) {
		if (registry == null) {
			throw new NullPointerException("Registry must not be null!");
		}
		defaultProvider = registry;
	}
	
	public static void setProviders(RootProvider defaultProvider, RootProvider customProvider) {
		setDefaultProvider(defaultProvider);
		setCustomProvider(customProvider);
	}
}
