// Stand-in for the toolkits' stack (de.brariro.toolkits.utils.collections), written from the project's callers.
package de.brariro.toolkits.utils.collections;

import java.util.ArrayList;

/**
 * An unsynchronized last-in first-out stack; pop on an empty stack gives null.
 */
public class SimpleStack<T> {

	private final ArrayList<T> items = new ArrayList<>();

	public void push(T item) {
		items.add(item);
	}

	public T pop() {
		return items.isEmpty() ? null : items.remove(items.size() - 1);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public int size() {
		return items.size();
	}
}
