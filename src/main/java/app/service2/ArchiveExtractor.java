/*
 * One method takes an archive, output directory and progress listener.
 */
package app.service2;

import app.io.ProgressListener;

public interface ArchiveExtractor {

	void extract (String archive, String outputDir, ProgressListener listener);
	
}
