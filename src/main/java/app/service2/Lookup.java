package app.service2;

import app.io.ProgressListener;

public interface Lookup {

	void lookup (String outputDir, String outputName, ProgressListener listener);
	
}
