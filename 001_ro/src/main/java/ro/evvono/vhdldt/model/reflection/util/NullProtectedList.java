/*
 * An ArrayList that drops null elements in add, can cap its size, and can keep the toString of its
 * elements in a names set. Limit checks run before each insertion: when the list is already full,
 * the shared exception created by setMaxNofItems is thrown, and addAll trims a batch that would
 * overflow. The names set is filled on insertion and pruned on removal.
 * addAllNoDuplicateNamedElement uses it to skip elements whose string form is already present. The
 * set exists only when the list is built with withNamesTable true.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.util.MaxNofItemsReached;

public class NullProtectedList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	// array list with names
    protected Set<String> fNamesSet;

    // limit fro the number of items
    protected int fMaxNofItems=-1;

    // exception to throw when an item is added, and fMaxNofItems is exceeded
    protected MaxNofItemsReached fMaxNofItemsReached=null;

	public NullProtectedList(int initialCapacity) {
        this(false, initialCapacity);
    }

    public NullProtectedList() {
        this(false);
    }

    public void setMaxNofItems(int maxNofItems) {
        fMaxNofItems=maxNofItems;
        fMaxNofItemsReached=new MaxNofItemsReached();
    }

    public NullProtectedList(boolean withNamesTable) {
        super();
        if (withNamesTable) {
            fNamesSet = new HashSet<String>();
        }
    }

    public NullProtectedList(boolean withNamesTable, int initialCapacity) {
        super(initialCapacity);
        if (withNamesTable) {
            fNamesSet = new HashSet<String>();
        }
    }

    /**
     * Copies c as it is, with no names table and no limit, so any null elements in c are kept.
     */
    public NullProtectedList(Collection<E> c) {
        super(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (c == null)
            return false;
        if(fMaxNofItemsReached!=null&&fMaxNofItems>0&&size()>=fMaxNofItems)
            throw fMaxNofItemsReached;
        if (fNamesSet != null) {
            for (Object object : c) {
                if (object != null)
                    fNamesSet.add(object.toString());
            }
        }
        // Example: with a limit of 10, a size of 7 and five incoming items, 7+5>10, so only the
        // first 10-7=3 items are added.
        if(fMaxNofItems>0&&c.size()+size()>fMaxNofItems) {/////add a sublist
            return super.addAll(new ArrayList<>(c).subList(0, fMaxNofItems-size()));
        }
        return super.addAll(c);
    }

    public Set<String> getNamesTable() {
        return fNamesSet;
    }

    @Override
    public boolean add(E e) {
        if (e == null)
            return false;
        
        if(fMaxNofItemsReached!=null&&fMaxNofItems>0&&size()>=fMaxNofItems)
            throw fMaxNofItemsReached;
        
        if (fNamesSet != null) {
            fNamesSet.add(e.toString());
        }
        return super.add(e);
    }

    @Override
    public E remove(int index) {
        Object elem = super.remove(index);
        if (fNamesSet != null) {
            if (elem != null) {
                fNamesSet.remove(elem.toString());
            }
        }
        return (E) elem;
    }

    @Override
    public boolean remove(Object o) {
        if (fNamesSet != null) {
            if (o != null) {
                fNamesSet.remove(o.toString());
            }
        }
        return super.remove(o);
    }

    /**
     * same as addAll, but checks for duplicates along the way
     */
    public void addCheckAll(Collection<? extends E> c) {
        if (c == null)
            return;

        for (Object object : c) {
            if (object == null)
                continue;
            
            // contains compares with equals, so each element costs a scan of the whole list; add
            // still applies the null, limit and names rules.
            if (this.contains(object)==false)
                this.add((E) object);
        }
    }

    public void setNoDuplicateCheck() {
        fNamesSet = null;
    }

    public void addAllNoDuplicateNamedElement(Collection<? extends E> c) {
        if (c == null)
            return;

        // Eclipse Assert.isTrue with false throws, so this method cannot run once the names set is
        // gone.
        if (fNamesSet == null)
            Assert.isTrue(false, "List does not support: addAllNoDuplicateNamedElement()");
        
        for (Object object : c) {

            // Names are recorded as elements are added, so duplicates inside c itself are also
            // skipped; a null element passes this test and is stored through super.add.
            if (object == null || fNamesSet.contains(object.toString())==false) {
                if(fMaxNofItemsReached!=null&&fMaxNofItems>0&&size()>=fMaxNofItems)
                    throw fMaxNofItemsReached;
                if(object != null)
                    fNamesSet.add(object.toString());
                super.add((E) object);
            }
        }
    }

    /**
     * On an empty list this calls get(-1) and throws IndexOutOfBoundsException.
     */
    public E lastElement() {
        return get(size() - 1);
    }
}
