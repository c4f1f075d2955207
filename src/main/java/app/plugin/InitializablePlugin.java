/*
 * Something that can be asked to initialize later and reports its name.
 */
package app.plugin;

public interface InitializablePlugin {
	void requestInit();

	String getName();
}
