import java.util.Enumeration;
import java.util.NoSuchElementException;

class DependEnumeration implements Enumeration {
    Enumeration elements;
    /**
     * Holds an element fetched ahead by hasMoreElements; null means nothing is buffered.
     */
    DependInfo next;

    /**
     * Create new dependency enumeration over the elements
     * of children whose classes exist.
     */
    public DependEnumeration(Enumeration children) {
	elements = children;
    }

    /**
     * Get the next element whose class exists.
     */
    private DependInfo getNextElement() {
	// Skips classes that were never found, meaning neither a time nor dependencies were set.
	while (elements.hasMoreElements()) {
	    DependInfo d = (DependInfo)elements.nextElement();
	    if (d.classExists())
		return d;
	}
	return null;
    }

    /**
     * Both methods share the lookahead field, so they are synchronized to keep fetching and
     * handing out together.
     */
    public synchronized boolean hasMoreElements() {
	if (next == null)
	    next = getNextElement();
	return next != null;
    }

    public synchronized Object nextElement() throws NoSuchElementException {
	if (next == null)
	    next = getNextElement();
	if (next == null)
	    throw new NoSuchElementException("No more elements!");
	Object o = next;
	// Clear the buffer so the next call fetches a new element instead of repeating this one.
	next = null;
	return o;
    }
}
