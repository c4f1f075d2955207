/*
 * Four tag constants, each an instance of its own empty final class, so tags are told apart by
 * identity or by class.
 */
package listeners;

public interface Tag {
	final static Tag FIRST = new FirstTag();
	final static Tag SECOND = new SecondTag();
	final static Tag THIRD = new ThirdTag();
	final static Tag FOURTH = new FourthTag();

	static final class FirstTag implements Tag {
	}

	static final class SecondTag implements Tag {
	}

	static final class ThirdTag implements Tag {
	}

	static final class FourthTag implements Tag {
	}

}
