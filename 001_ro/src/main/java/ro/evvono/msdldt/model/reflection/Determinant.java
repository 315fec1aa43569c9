package ro.evvono.msdldt.model.reflection;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Set of considered elements.
 */
public class Determinant {
    /**
     * The separator is a comma followed by at least one whitespace character, so "a,b" stays a
     * single element.
     */
    private static final Pattern separatorPattern = Pattern.compile(",\\s++"); //$NON-NLS-1$

    private Set<String> elements;

    /**
     * Construct determinant set by parsing given string
     *
     * @param elements
     *            elements list
     */
    public Determinant(String elements) {
        // With the split limit of 0, trailing empty strings are dropped, but "" still gives one
        // empty element. Duplicates are collapsed and the first order is kept.
        List<String> asList = Arrays.asList(separatorPattern.split(elements, 0));
        this.elements = new LinkedHashSet<>();
        this.elements.addAll(asList);
    }

    /**
     * Construct empty determinant
     */
    public Determinant() {
        elements = new LinkedHashSet<>();
    }

    /**
     * Clean this determinant
     */
    public void invalidate() {
        try {
            this.elements = null;
        } catch (Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Create an array with all elements in this determinant
     *
     * @return the array of elements names
     */
    public String[] toArray() {
        return elements.toArray(new String[elements.size()]);
    }

    /**
     * Equality ignores order: both sets must be non-null, of the same size, and contain each
     * other's elements.
     */
    @Override
    public boolean equals(Object obj) {
        if (elements == null) {
            return false;
        }
        if (obj instanceof Determinant == false) {
            return false;
        }
        Determinant determinant = (Determinant) obj;

        if (determinant.elements == null) {
            return false;
        }

        if (elements.size() != determinant.elements.size()) {
            return false;
        }

        return elements.containsAll(determinant.elements);
    }

    /**
     * Check whether this determinant includes another determinant
     *
     * @param other
     *            the content that is checked to be inside the current one
     * @return is the other a subset of this determinant
     */
    public boolean includes(Determinant other) {
        // A null other counts as the empty set and is always included.
        if (other == null) {
            return true;
        }

        if (elements == null) {
            return false;
        }
        if (other.elements == null) {
            return false;
        }

        if (elements.size() < other.elements.size()) {
            return false;
        }

        return elements.containsAll(other.elements);
    }

    /**
     * The hash is built from the sorted joined key, so it matches order-insensitive equality; for
     * example {b, a} and {a, b} both hash "a, b".
     */
    @Override
    public int hashCode() {
        return joinedKey().hashCode();
    }

    private String joinedKey() {
        StringBuilder sb = new StringBuilder();
        if (elements == null) {
            return sb.toString();
        }
        String[] toSort = toArray();
        Arrays.sort(toSort);
        for (String string : toSort) {
            if (sb.length() == 0) {
                sb.append(string);
            } else {
                sb.append(", ").append(string); //$NON-NLS-1$
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (String string : elements) {
                if (sb.length() == 0) {
                    sb.append(string);
                } else {
                    sb.append(", ").append(string); //$NON-NLS-1$
                }
            }
        }
        return sb.toString();
    }

    /**
     * Create a new determinant copy of given determinant with added elements
     *
     * @param determinant
     *            initial set
     * @param element
     *            another element to be added
     *
     * @return new determinant
     */
    public static Determinant withElement(Determinant determinant, String element) {
        // With a null determinant, the element goes through the string constructor, so a value
        // such as "a, b" is split into two elements.
        if (determinant == null) {
            return new Determinant(element);
        }
        Determinant result = new Determinant();
        result.elements.addAll(determinant.elements);
        result.elements.add(element);
        return result;
    }

    /**
     * Create a new determinant copy of given determinant which is union of given determinants
     *
     * @param d1
     *            first element
     * @param d2
     *            second element
     *
     * @return new determinant
     */
    public static Determinant merge(Determinant d1, Determinant d2) {
        // With d1 null, d2 itself is returned, not a copy; a null d2 with a non-null d1 throws.
        if (d1 == null) {
            return d2;
        }
        Determinant result = new Determinant();
        result.elements.addAll(d1.elements);
        result.elements.addAll(d2.elements);
        return result;
    }

    /**
     * Check if this determinant is empty
     *
     * @return has elements or not
     */
    public boolean isEmpty() {
        // Empty means either invalidated (null set) or holding no elements.
        return !(elements != null && !elements.isEmpty());
    }
}
