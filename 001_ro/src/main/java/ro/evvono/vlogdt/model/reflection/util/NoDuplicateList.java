/*
 * Implements List over an insertion-ordered set, so an element equal to one already held is never
 * added twice. When constructed with classes, add also rejects elements of exactly those classes
 * whose getNameForNoDuplicateList value was already seen, and registerName can seed that name set.
 * Completion proposals are checked through their wrapped element, and forward typedefs are
 * replaced by their resolved type. Index-based reads walk the set from the start, and positional
 * inserts, set, lastIndexOf, subList and indexed listIterator throw.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.r2lparser.VlogR2LCompletionProposal;

/**
 *         List that keeps insertion order and only includes unique elements.
 *         For the given classes, elements whose name was already seen are
 *         rejected as well.
 *
 * @param <E>
 *            IRfNamedElement or VlogR2LCompletionProposal
 */
public class NoDuplicateList<E> implements Iterable<E>, List<E> {

    /** Elements are placed in a linked hash set so we will keep the order. 
     *   
     */
    private Set<E> elements = new LinkedHashSet<E>();

    /** Names we keep track of in order to not have duplicates if we are a dedup list
     *   
     */
    private Set<String> names;

    /** The classes that we want to differentiate/disallow duplicates by
     * 
     */
    private Set<Class<? extends IRfNamedElement>> dedupClasses;

    /** Creates the list; elements of the given classes are also deduplicated by name.
     */
    @SafeVarargs
    public NoDuplicateList(final Class<? extends IRfNamedElement>... disallowDuplicates) {
        // A null or empty argument leaves dedupClasses and names null, which turns off name checks
        // in add and registerName.
        if (disallowDuplicates != null && disallowDuplicates.length != 0) {
            dedupClasses = new HashSet<Class<? extends IRfNamedElement>>(Arrays.asList(disallowDuplicates));
            names = new HashSet<String>();
        }
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public boolean contains(final Object o) {
        if (o == null)
            return false;

        return elements.contains(o);
    }

    @Override
    public Object[] toArray() {
        return elements.toArray();
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return elements.toArray(a);
    }

    @Override
    public boolean add(final E e) {
        if (e == null)
            return false;

        // Only proposals and named elements produce a non-null el; any other object is rejected
        // below.
        IRfNamedElement el = null;

        if (e instanceof VlogR2LCompletionProposal) {
            el = ((VlogR2LCompletionProposal) e).getElement();
        } else if (e instanceof IRfNamedElement) {
            el = (IRfNamedElement) e;
        }

        // unpack forwards
        if (el instanceof RfForwardTypedef) {
            // The result of getResolvedType(true) replaces the forward both for the name check
            // and, for proposals, as the stored element.
            el = ((RfForwardTypedef) el).getResolvedType(true);
        }

        // Also covers a forward whose resolved type comes back null.
        if (el == null)
            return false;

        // The match uses the exact runtime class, so subclasses of a listed class are not checked
        // by name. The name is recorded before elements.add, so it stays recorded even when the
        // set already holds an equal element.
        if (dedupClasses != null && dedupClasses.contains(el.getClass())) {
            // we are already having this name
            if (names.contains(el.getNameForNoDuplicateList())) {
                return false;
            } else {
                names.add(el.getNameForNoDuplicateList());
            }
        }

        // The proposal is changed in place to hold the resolved type instead of the forward.
        if (e instanceof VlogR2LCompletionProposal) {
            ((VlogR2LCompletionProposal) e).setElement(el);
        }

        return elements.add(e);
    }

    @Override
    public boolean remove(final Object o) {
        // Names recorded by add are not released here, so a removed element of a dedup class
        // cannot be added again under the same name.
        if (o == null)
            return false;

        return elements.remove(o);
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        if (c == null)
            return false;

        return elements.containsAll(c);
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        if (c == null)
            return false;

        // Each element goes through add, so null, forward and name checks apply to bulk insertion.
        boolean changed = false;
        for (final E e : c)
            changed |= add(e);
        return changed;
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends E> c) {
        throw new MethodNotImplementedException();
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        if (c == null)
            return false;

        return elements.removeAll(c);
    }

    @Override
    public boolean retainAll(final Collection<?> c) {
        if (c == null)
            return false;

        return elements.retainAll(c);
    }

    @Override
    public void clear() {
        elements.clear();
        // names is null when no dedup classes were given.
        if (names != null)
            names.clear();
    }

    @Override
    public E get(final int index) {
        if (index >= size())
            throw new IndexOutOfBoundsException();

        // Walks the set in insertion order, so cost grows with the index; for example, index 2
        // returns the third element accepted.
        int i = 0;
        for (final Object e : elements) {
            if (index == i)
                return (E) e;
            i++;
        }

        return null;
    }

    @Override
    public E set(final int index, final E element) {
        throw new MethodNotImplementedException();
    }

    @Override
    public void add(final int index, final E element) {
        throw new MethodNotImplementedException();
    }

    @Override
    public E remove(final int index) {
        if (index >= size())
            throw new IndexOutOfBoundsException();

        int i = 0;
        Object e = null;
        // Finds the element at the index by walking the set, then removes it by equality.
        for (final Object ei : elements) {
            if (index == i) {
                e = ei;
                break;
            }
            i++;
        }

        if (e == null)
            return null;

        elements.remove(e);

        return (E) e;
    }

    @Override
    public int indexOf(final Object o) {
        if (o == null)
            return -1;

        int i = 0;
        for (final Object e : elements) {
            // Compares by identity, not equals as contains does, so an equal but distinct object
            // gives -1.
            if (o == e)
                return i;
            i++;
        }

        return -1;
    }

    @Override
    public int lastIndexOf(final Object o) {
        throw new MethodNotImplementedException();
    }

    @Override
    public ListIterator<E> listIterator() {
        // Iterates a copy, so changes made through this iterator do not reach the list.
        final List<E> l = new ArrayList<E>(elements);
        return l.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(final int index) {
        throw new MethodNotImplementedException();
    }

    @Override
    public List<E> subList(final int fromIndex, final int toIndex) {
        throw new MethodNotImplementedException();
    }

    @Override
    public Iterator<E> iterator() {
        // Returns the backing set's iterator; removing through it leaves recorded names in place.
        return elements.iterator();
    }

    @Override
    public String toString() {
        return elements.toString();
    }

    /**
     * Marks a name as seen so later add calls reject dedup-class elements with that name; it is
     * ignored when no dedup classes were given.
     */
    public void registerName(final String name) {
        if (dedupClasses != null) {
            names.add(name);
        }
    }
}
