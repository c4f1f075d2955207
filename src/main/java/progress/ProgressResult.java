package progress;

/**
 * The outcome a progress task hands to onDone: the argument the task was started with.
 */
public class ProgressResult {

	private final Object value;

	public ProgressResult(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
