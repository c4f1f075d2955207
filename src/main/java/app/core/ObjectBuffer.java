/*
 * Holds an element array and two int counts as package-visible fields, with no methods.
 */
package app.core;

class ObjectBuffer {
	int size;
	Object[] elements;
	int capacity;
}
