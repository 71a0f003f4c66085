package jc.lib.container.queue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * First-in first-out queue. Its iterator goes by index and reads the size anew on each step, so
 * items appended while the queue is iterated are reached by the same loop.
 */
public class JcQueue<T> implements Iterable<T> {

	private final ArrayList<T> mItems = new ArrayList<T>();

	public void addItem(T pItem) {
		mItems.add(pItem);
	}

	public void addItems(JcQueue<T> pItems) {
		for (final T item : pItems)
			addItem(item);
	}

	public void addItems(T[] pItems) {
		for (final T item : pItems)
			addItem(item);
	}

	@SuppressWarnings("unchecked")
	public T[] toArray(Class<T> pClass) {
		return mItems.toArray((T[]) Array.newInstance(pClass, mItems.size()));
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int mIndex = 0;

			@Override
			public boolean hasNext() {
				return mIndex < mItems.size();
			}

			@Override
			public T next() {
				return mItems.get(mIndex++);
			}
		};
	}
}
