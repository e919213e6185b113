/*
 * Holds two mutable values and compares them by value, treating two nulls in the same slot as
 * equal.
 */
package nl.dornevio.android.util;

/**
 * A convenience class to return two objects from a method.
 * 
 *
 * @param <X>
 * @param <Y>
 */
public class Pair<X, Y>
{
    public Pair()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Pair))
        {
            return false;
        }
        boolean result = true;
        // The cast is unchecked because of erasure, so pairs with different type arguments are
        // still compared element by element.
        @SuppressWarnings("unchecked") Pair<X, Y> other = (Pair<X, Y>) obj;

        // Each slot matches when both are null or both are non-null and equal: (null, "a") equals
        // (null, "a"), but (null, "a") does not equal ("x", "a").
        if (this.first == null && other.first == null)
        {
            if (this.second == null && other.second == null)
            {
                result = true;
            }
            else if (this.second == null || other.second == null)
            {
                result = false;
            }
            else
            {
                result = this.second.equals(other.second);
            }
        }
        else if (this.first == null || other.first == null)
        {
            result = false;
        }
        else
        {
            if (this.second == null && other.second == null)
            {
                result = this.first.equals(other.first);
            }
            else if (this.second == null || other.second == null)
            {
                result = false;
            }
            else
            {
                if (!this.first.equals(other.first) || !this.second.equals(other.second))
                {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Summing the slot hashes keeps equal pairs on equal hashes; (null, "a") hashes to
        // "a".hashCode(). The setters change the hash, so a pair must not be modified while stored
        // in a hash-based collection.
        return ((first != null) ? first.hashCode() : 0) + ((second != null) ? second.hashCode() : 0);
    }

    public Pair(X first, Y second)
    {
        this.first = first;
        this.second = second;

    }

    private X first;
    private Y second;

    public void setFirst(X first)
    {
        this.first = first;
    }

    public X getFirst()
    {
        return first;
    }

    public void setSecond(Y second)
    {
        this.second = second;
    }

    public Y getSecond()
    {
        return second;
    }
}
