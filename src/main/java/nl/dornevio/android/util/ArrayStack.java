package nl.dornevio.android.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A stack backed by an {@link ArrayList}; the top of the stack is the last element.
 *
 * @param <T>
 */
public class ArrayStack<T> extends ArrayList<T>
{
	private static final long serialVersionUID = -335946138270568313L;

	public ArrayStack()
	{
	}

	public ArrayStack(Collection<T> c)
	{
		super(c);
	}

	public ArrayStack(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Returns the pushed item itself, typed as Object rather than T.
	 */
	public Object push(T item)
	{
		super.add(item);
		return item;
	}

	/**
	 * Removes and returns the last element; an empty stack throws a plain RuntimeException.
	 */
	public T pop()
	{
		if (size() == 0)
		{
			throw new RuntimeException("Nothing to pop, stack is empty.");
		}
		int topIndex = size()-1;
		T top = get(topIndex);
		remove(topIndex);
		return top;
	}

	public T peek()
	{
		if (size() == 0)
		{
			throw new RuntimeException("Nothing to peek, stack is empty.");
		}
		int topIndex = size()-1;
		return get(topIndex);
	}

	public boolean empty()
	{
		return size() == 0;
	}

	public int search(T object)
	{
		// lastIndexOf finds the match nearest the top, so for duplicates that copy's distance is
		// returned.
		int index = lastIndexOf(object);
		// distance from the top of the stack, 1-based; -1 when not found
		return index != -1 ? size() - index : -1;
	}
}
