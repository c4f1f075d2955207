package app.io;

/**
 * Defines file known location types of our project.
 */
public enum EntryType {
	/** Something is wrong or unknown */
	TYPE_UNKNOWN,
	
	TYPE_INTERN,
	
	TYPE_EXTERN, TYPE_EXTERN_READONLY, TYPE_INTERN_READONLY,
}
