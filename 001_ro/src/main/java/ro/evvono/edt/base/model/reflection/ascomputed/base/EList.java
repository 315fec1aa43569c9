/*
 * Ordered list for 'e' values, backed by an ArrayList, with _Int index access, push and pop at
 * both ends, range-based sublists and reflective field collection. Reads by index are forgiving,
 * since an out-of-range get gives null, while removals and sets pass the index straight to the
 * ArrayList. add, add0 and insert unpack an EList argument into its elements unless that argument
 * is an instance of clazz. copy, sort and clone_copy also fill through add, so nested lists come
 * out flattened.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ro.evvono.etools.eparser.EParser;

// List implementation for 'e' data types
public class EList<T> implements Serializable, Iterable<T>, IRfCloneable, IRfType {

    private static final long serialVersionUID = 1L;

    /**
     * This class never assigns clazz; while it is null, every EList passed to add, add0 or insert
     * is flattened.
     */
    public Class<T> clazz;

    protected List<T> list = new ArrayList<T>();

    public EList(Class<T> clazz, int size) {
        list = new ArrayList<T>();
        fillDefaults(clazz, size);
    }

    public EList() {
        list = new ArrayList<T>();
    }

    public EList(EList<T> other) {
        list = new ArrayList<T>();
        addAll(other);
    }

    public EList(T... propList) {
        list = new ArrayList<T>();
        if (propList == null) {
            return;
        }
        List<T> asList = Arrays.asList(propList);
        addAll(asList);
    }

    public _Int size() {
        // The count is passed through its decimal string form: three elements give _Int("3", 10).
        return new _Int(Integer.toString(list.size()), 10);
    }

    public void clear() {
        list.clear();
    }

    public T remove(_Int pos) {
        return removeAt(pos.intValue());
    }

    private T removeAt(int pos) {
        return list.remove(pos);
    }


    @SuppressWarnings("unchecked")
    public EList<T> sort(Comparator<T> comp) {
        // The elements are sorted in a fresh array and copied into a new list, so this list keeps
        // its order.
        Object[] array = new Object[list.size()];
        Arrays.sort((T[]) list.toArray(array), comp);

        EList<T> nList = new EList<T>();
        nList.addAll((Collection<? extends T>) Arrays.asList(array));

        return nList;
    }

    // Java equivalent of the [] operator for the 'e' data type
    public T get(_Int index) {
        return get(index.intValue());
    }

    protected T get(int index) {
        // An index that is negative or too large gives null instead of an exception: with three
        // elements, get(3) and get(-1) both return null, so top and top0 return null on an empty
        // list.
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return null;
        }
    }

    public void push(T object) {
        add(object);
    }

    public void push0(T object) {
        add0(object);
    }

    /**
     * Range bounds are inclusive, so one is added to the right bound to make an exclusive end, and
     * a null right bound or MAX_VALUE means up to the end; on five elements, [1..3] gives
     * positions 1, 2 and 3.
     */
    public EList<T> subList(ERange range) {
        if (range == null) {
            return new EList<T>();
        }
        _Int left = range.getLeft();
        int startPos = left == null ? 0 : left.intValue();
        _Int right = range.getRight();
        int endPos = right == null || right.intValue() == Integer.MAX_VALUE ? list.size() : right.intValue() + 1;
        return subList(startPos, endPos);
    }

    public EList<T> subList(_Int startPos) {
        return subList(startPos, size());
    }

    public EList<T> subList(_Int startPos, _Int endPos) {
        return subList(startPos.intValue(), endPos.intValue());
    }

    protected EList<T> subList(int startPos, int endPos) {
        // Reversed bounds are swapped and then clamped to the list. On three elements, (4, 1)
        // becomes (1, 3) and yields positions 1 and 2, while a start past the end gives an empty
        // list.
        if (endPos < startPos) {
            int tmp = startPos;
            startPos = endPos;
            endPos = tmp;
        }

        endPos = Math.min(endPos, list.size());
        startPos = Math.max(0, startPos);

        EList<T> aux = new EList<T>();
        if (endPos >= startPos) {
            aux.list.addAll(list.subList(startPos, endPos));
        }
        return aux;
    }

    public void resize(Class<T> clazz, _Int size) {
        fillDefaults(clazz, size.intValue());
    }

    @SuppressWarnings("unchecked")
    private void fillDefaults(Class<T> clazz, int size) {
        for (int i = 0; i < size; i++) {
            if (clazz.equals(_Int.class)) {
                list.add((T) _Int.ZERO);
            } else if (clazz.equals(Boolean.class)) {
                list.add((T) Boolean.valueOf(false));
            } else if (clazz.equals(__etools_string.class)) {
                list.add((T) new __etools_string(""));
            } else {
                list.add(null);
            }
        }
    }

    public boolean is_empty() {
        return list.isEmpty();
    }

    // Nested lists are flattened unless they are instances of the element class
    @SuppressWarnings("unchecked")
    public boolean add(Object object) {
        // Flattening recurses, so adding [a, [b, c]] appends a, b and c one by one.
        if (clazz != null && clazz.isInstance(object)) {
            list.add((T) object);
        } else if (object instanceof EList<?>) {
            for (Object o : ((EList<?>) object).list) {
                add(o);
            }
        } else {
            list.add((T) object);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public boolean add0(Object object) {
        if (clazz != null && clazz.isInstance(object)) {
            list.add(0, (T) object);
        } else if (object instanceof EList<?>) {
            // Walking the source backwards while inserting each element at the front keeps its
            // order: add0 of [a, b] to [x] gives [a, b, x].
            for (int i = ((EList<?>)object).list.size() - 1; i >= 0; i--) {
                add0(((EList<?>)object).get(i));
            }
        } else {
            list.add(0, (T) object);
        }
        return true;
    }

    public void delete(_Int index) {
        deleteAt(index.intValue());
    }

    private void deleteAt(int index) {
        list.remove(index);
    }

    /**
     * Unlike delete, keeps the size and every position by writing null at the index instead of
     * removing the element.
     */
    public void fast_delete(_Int index) {
        nullifyAt(index.intValue());
    }

    private void nullifyAt(int index) {
        list.set(index, null);
    }

    public T set(_Int index, T value) {
        return setAt(index.intValue(), value);
    }

    private T setAt(int index, T value) {
        return list.set(index, value);
    }

    @SuppressWarnings("unchecked")
    public void insert(int index, Object object) {
        if (clazz != null && clazz.isInstance(object)) {
            add(index, (T) object);
        } else if (object instanceof EList<?>) {
            // The elements go in at consecutive indexes starting at index, so they keep their
            // order, and they are not flattened further.
            addAll(index, (EList<? extends T>) object);
        } else {
            add(index, (T) object);
        }
    }

    public T pop() {
        // Both pops throw IndexOutOfBoundsException on an empty list, unlike top and top0.
        return list.remove(list.size() - 1);
    }

    public T pop0() {
        return list.remove(0);
    }

    public T top() {
        return get(list.size() - 1);
    }

    public T top0() {
        return get(0);
    }

    public EList<T> copy() {
        return new EList<T>(this);
    }

    public EList<T> reverse() {
        EList<T> newEList = new EList<T>();
        for (int i = 0; i < list.size(); i++) {
            // Each element is inserted at the front of the new list, which reverses the order
            // without changing this list.
            newEList.list.add(0, get(i));
        }
        return newEList;
    }

    public boolean exists(_Int index) {
        return existsAt(index.intValue());
    }

    private boolean existsAt(int index) {
        if (index >= 0 && index < list.size()) {
            return true;
        } else {
            return false;
        }
    }

    public T key(Object key) {
        return null;
    }

    public boolean key_exists(Object key) {
        return false;
    }

    public int key_index(Object key) {
        return 0;
    }

    public <TT> EList<TT> get_field(Class<TT> clazz, String fieldName) throws Exception {
        try {
            EList<TT> result = new EList<TT>();
            for (T object : list) {
                Class<? extends Object> tClazz = object.getClass();
                // getDeclaredField sees only fields declared in the element's own runtime class,
                // not inherited ones, and the field must be readable as it is. A missing,
                // unreadable or mismatched field prints a message naming the requested type, with
                // one package prefix removed, and the method then returns null.
                result.add(tClazz.getDeclaredField(fieldName).get(object));
            }
            return result;
        } catch (SecurityException e) {
            EParser.getAsComputedExecutionConsole()
                    .println(1, "Field '" + fieldName + "' of type '"
                            + clazz.getName().replace("ro.evvono.edt.base.debug.ascomputed.__etools_", "")
                            + "' is not accessible.");
        } catch (NoSuchFieldException | IllegalArgumentException e) {
            EParser.getAsComputedExecutionConsole().println(1, "Type '"
                    + clazz.getName().replace("ro.evvono.edt.base.debug.ascomputed.__etools_", "")
                    + "' does not have a field named '" + fieldName + "'");
        } catch (IllegalAccessException e) {
            EParser.getAsComputedExecutionConsole()
                    .println(1, "Field '" + fieldName + "' of type '"
                            + clazz.getName().replace("ro.evvono.edt.base.debug.ascomputed.__etools_", "")
                            + "' is not accessible.");
        }
        return null;
    }

    @Override
    public String toString() {
        Iterator<T> it = iterator();
        if (!it.hasNext()) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            T e = it.next();
            sb.append(e.toString());
            if (!it.hasNext()) {
                return sb.append(']').toString();
            }
            sb.append(", ");
        }
    }

    public String list_as_string(AsComputedBase asComputedBase) {
        Iterator<T> it = iterator();
        if (!it.hasNext()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (;;) {
            T e = it.next();
            // Strings are expanded through str_expand_dots and other elements use toString; unlike
            // toString there are no brackets, so an empty list gives "".
            if (e instanceof __etools_string) {
                sb.append(asComputedBase.str_expand_dots((__etools_string) e));
            } else {
                sb.append(e.toString());
            }
            if (!it.hasNext()) {
                return sb.toString();
            }
            sb.append(", ");
        }
    }

    // Elements that are neither _Int, Integer, Boolean nor IRfCloneable are not copied
    @SuppressWarnings("unchecked")
    @Override
    public Object clone_deep() throws Exception {
        EList<Object> list = new EList<Object>();
        for (T object : this.list) {
            // _Int values get new instances, while Integer and Boolean values are immutable and
            // are shared as they are.
            if (object instanceof _Int) {
                list.add((Object)new _Int((_Int)object));
            } else if (object instanceof Integer) {
                list.add((Object)object);
            } else if (object instanceof Boolean) {
                list.add((Object)object);
            } else if (object instanceof IRfCloneable) {
                list.add(((IRfCloneable)object).clone_deep());
            }
        }
        return (Object)list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone_copy() throws Exception {
        // Shallow copy: the new list holds the same element objects and is filled through add.
        EList<Object> list = new EList<Object>();
        list.addAll((EList<Object>)this);
        return (Object)list;
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator comes straight from the backing list, so removing through it changes this
        // list.
        return list.iterator();
    }

    public boolean addAll(final Iterable<? extends T> c) {
        if (c != null) {
            for (T object : c) {
                add(object);
            }
        }
        return true;
    }

    public boolean addAll(int index, final Iterable<? extends T> c) {
        if (c != null) {
            for (T object : c) {
                add(index++, object);
            }
        }
        return true;
    }

    protected void add(int index, T object) {
        list.add(index, object);
    }


    public boolean contains(T object) {
        return list.contains(object);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
