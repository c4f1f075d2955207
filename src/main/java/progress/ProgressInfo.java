package progress;

/**
 * What a progress task shows while it runs: the label of its work.
 */
public class ProgressInfo {

	private final String label;

	public ProgressInfo(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
