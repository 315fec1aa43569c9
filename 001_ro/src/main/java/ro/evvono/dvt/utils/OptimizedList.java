package ro.evvono.dvt.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import ro.evvono.dvt.optimized.collections.ArrayListContainer;

/**
 * Stores nothing for an empty list, the element itself for one, and a List for two or more.
 */
@SuppressWarnings("unchecked")
public class OptimizedList<E> extends OptimizedCollection<E> implements List<E>  {

    private static final long serialVersionUID=1L;

    public boolean addAll(int index, Collection< ? extends E> c) {
        throw new NotImplemented("Method 'addAll(int index, Collection<? extends E> c)' is not implemented");
    }

    protected OptimizedList() {
        super();
    }

    protected OptimizedList(int size) {
        super();
        // A size hint of 0 or 1 keeps the single-slot representation; only larger hints allocate a
        // list.
        if (size > 1) {
            elements=initializeCollection(size);
        }
    }

    protected OptimizedList(Collection< ? extends E> c) {
        super();
        if (c.isEmpty()) {
            return;
        } else if (c.size() == 1) {
            // A one-element source is stored directly, with no list wrapper.
            elements=c.iterator().next();
        } else {
            elements=initializeCollection(c.size());
            ((List<E>)elements).addAll(c);
        }
    }

    public final E get(int index) {
        if (elements == null) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (elements instanceof List) {
            return ((List<E>)elements).get(index);
        } else if (index > 0) {
            // With a single element only index 0 is valid; a negative index still returns the
            // element.
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (E)elements;
        }
    }

    /**
     * Search backwards from the end of the list, over at most index + 1 elements, for an element equal to e
     * @param index how many positions before the last one to look at
     * @param e element to search for
     * @return the matching element or null if it was not found
     */
    public final E get(int index, E e) {
        if (e == null) {
            // we don't accept nulls
            return null;
        }
        Object elements=this.elements;
        if (elements == null) {
            return null;
        } else if (elements instanceof List) {
            List<E> list=((List<E>)elements);
			// Searches index + 1 positions back from the end, e.g. size 10 and index 2 checks
			// positions 9, 8 and 7.
			int start=list.size() - 1;
			int stop=Math.max(0, start-index);
			for (int i=start; i >= stop; i--) {
                E value=list.get(i);
                if (e.equals(value)) {
                    return value;
                }
            }
            return null;
        } else if (elements.equals(e)) {
            return (E)elements;
        } else {
            return null;
        }
    }

    public final E set(int index, E element) {
        if (elements == null) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (elements instanceof List) {
            return ((List<E>)elements).set(index, element);
        } else if (index > 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
        	// Returns the new element, not the replaced one as List.set does.
        	elements=element;
        	return element;
        }
    }

    public final void add(int index, E element) {
        if (elements == null && index > 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (elements == null && index == 0) {
            elements=element;
            return;
        } else if (elements instanceof List) {
            ((List<E>)elements).add(index, element);
            return;
        } else if (index > 1) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            // Inserting beside a lone element promotes storage to a list; index 0 puts the new
            // element first, 1 puts it after.
            List list=(List)initializeCollection(4);
            list.add(elements);
            list.add(index, element);
            elements=list;
        }
    }

    public final E remove(int index) {
        if (elements == null) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (elements instanceof List) {
            Object result=((List<E>)elements).remove(index);
            // A list shrunk to one element is unwrapped back to the bare element.
            if (result != null && ((List<E>)elements).size() == 1) {
                // convert to normal
                elements=((List<E>)elements).get(0);
            }
            return (E)result;
        } else if (index > 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            Object result=elements;
            elements=null;
            return (E)result;
        }
    }

    public final int indexOf(Object o) {
        if (elements == null) {
            return -1;
        } else if (elements instanceof List) {
            return ((List<E>)elements).indexOf(o);
        } else if (elements.equals(o)) {
            return 0;
        } else {
            return -1;
        }
    }

    public final int lastIndexOf(Object o) {
        if (elements == null) {
            return -1;
        } else if (elements instanceof List) {
            return ((List<E>)elements).lastIndexOf(o);
        } else if (elements.equals(o)) {
            return 0;
        } else {
            return -1;
        }
    }

    private final class OneValueListIterator extends OneValueIterator implements ListIterator<E> {
        public OneValueListIterator(int index) {
            // A one-element list allows cursor positions 0 and 1 only; 1 starts past the element.
            if (index > 1 || index < 0) {
                throw new IndexOutOfBoundsException();
            } else if (index == 1) {
                pending=false;
            } else {
                // do nothing -> the default
            }
        }

        public final boolean hasPrevious() {
            if (pending == false) {
                // we have moved more than 1 to the right
                // we can go back
                return true;
            } else {
                // -1, we need the element 0
                return false;
            }
        }

        /**
         * Steps back over the only element, so a following next returns it again.
         */
        public final E previous() {
            pending=true;
            return (E)elements;
        }

        public final int nextIndex() {
            if (pending == true) {
                // we have not moved yet, the next element is at index 0
                return 0;
            } else {
                // we have moved past the only element
                if (elements == null) {
                    // we don't have an element
                    return 0;
                } else {
                    // the next index is after the only element
                    return 1;
                }
            }
        }

        public final int previousIndex() {
            if (pending == false) {
                // we won't return the current index
                // we will return the previous index
                // so go behind if possible
                if (elements == null) {
                    // we don't have a previous
                    return -1;
                } else {
                    // we have a previous at index 0
                    return 0;
                }
            } else {
                // we have not exceeded 0
                return -1;
            }
        }

        public final void set(E element) {
            elements=element;
        }

        public void add(E e) {
            throw new NotImplemented("Method 'add(E e)' is not implemented");
        }
    }

    public final ListIterator<E> listIterator() {
        Object list=elements;
        if (list instanceof List) {
            // we have usual List
            return ((List<E>)list).listIterator();
        } else if (list == null) {
            // we have none elements
            return Collections.emptyListIterator();
        } else {
            // we have 1 element
            return (new OneValueListIterator(0));
        }
    }

    public final ListIterator<E> listIterator(int index) {
        Object list=elements;
        if (list instanceof List) {
            // we have usual List
            return ((List<E>)list).listIterator(index);
        } else if (list == null) {
            // we have none elements
            return Collections.emptyListIterator();
        } else {
            // we have 1 element
            return (new OneValueListIterator(index));
        }
    }

    public final List<E> subList(int fromIndex, int toIndex) {
        // Equal bounds give an empty list even when they are out of range.
        if (fromIndex == toIndex) {
            return Collections.emptyList(); // just return a static empty array
        } else if (fromIndex < 0 || toIndex > size() || toIndex < fromIndex) {
            throw new IndexOutOfBoundsException();
        }
        Object list=elements;
        if (list == null) {
            // we have none elements
            return Collections.emptyList();
        } else if (list instanceof List) {
            // we have usual List
            return ((List<E>)list).subList(fromIndex, toIndex);
        } else {
            // we have 1 element
            return this;
        }
    }

    @Override
    final List<E> initializeCollection(int size) {
        return new ArrayListContainer<E>(size);
    }
}
