package ro.evvono.msdldt.model.reflection;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * An ordered set of names (without duplicates), built from a comma-separated representation.
 */
public class Determinant {

    /**
     * A comma followed by one or more whitespace characters; a comma without whitespace does not
     * split the text.
     */
    private static final Pattern SEPARATOR = Pattern.compile(",\\s++");
    private Set<String> determinantSet;

    /**
     * @param fullName names separated by a comma followed by whitespace
     */
    public Determinant(String fullName) {
        // Duplicates collapse while first-occurrence order is kept; "a, b, a" gives [a, b].
        List<String> rawChunks = Arrays.asList(SEPARATOR.split(fullName, 0));
        determinantSet = new LinkedHashSet<String>();
        determinantSet.addAll(rawChunks);
    }

    /**
     * Create a empty determinant;
     */
    public Determinant() {
        determinantSet = new LinkedHashSet<String>();
    }

    /**
     * After this call, equals and contains return false, toString and hashCode treat the set as
     * empty, and toArray and concat throw.
     */
    public void deepClean() {
        try {
            determinantSet = null;
        }catch (Throwable e){
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public String[] toArray() {
        return determinantSet.toArray(new String[determinantSet.size()]);
    }

    @Override
    public boolean equals(Object obj) {
        // A cleaned determinant is never equal to anything, not even to itself.
        if (determinantSet == null){
            return false;
        }

        if (obj instanceof Determinant) {
            Determinant determinant = (Determinant) obj;
            if (determinant.determinantSet == null){
                return false;
            }

            // The order of names is ignored; the sizes must match and all names must be present.
            if (determinantSet.size() != determinant.determinantSet.size()) {
                return false;
            }
            return determinantSet.containsAll(determinant.determinantSet);
        }

        return false;
    }

    /**
     * Checks if the data represented by the given determinant is included in this determinant.
     * @param subDeterminant
     * @return
     */
    public boolean contains(Determinant subDeterminant) {
        // Null counts as an empty subset and is always contained.
        if (subDeterminant == null) return true;

        if(determinantSet == null){
            return false;
        }

        if (subDeterminant.determinantSet == null){
            return false;
        }


        if (determinantSet.size() < subDeterminant.determinantSet.size()) {
            return false;
        }

        return determinantSet.containsAll(subDeterminant.determinantSet);
    }

    @Override
    public int hashCode() {
        // The hash is taken from sorted names so that it stays consistent with equals, which
        // ignores order.
        return internalCannonicRepresentation().hashCode();
    }

    private String internalCannonicRepresentation() {
        StringBuilder result = new StringBuilder();

        if (determinantSet == null) return result.toString();

        String[] determinant = toArray();
        Arrays.sort(determinant);
        for (String chunk : determinant) {
            if (result.length() == 0) {
                result.append(chunk);
            } else {
                result.append(", ").append(chunk);
            }
        }
        return result.toString();
    }

    /**
     * The string representation of the elements of the determinant, in insertion order, separated by comma and
     * space.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        if (determinantSet!= null) {
            for (String chunk : determinantSet) {
                if (result.length() == 0) {
                    result.append(chunk);
                } else {
                    result.append(", ").append(chunk);
                }
            }
        }
        return result.toString();
    }

    /**
     * Create a new determinant by adding the given qualifier to the parentDeterminant.
     *
     * @param qualifier
     * @param parentDeterminant
     * @return a non-null value that represent the concatenation of parentDeterminant with qualifier.
     */
    public static Determinant concat(Determinant parentDeterminant, String qualifier) {
        // With no parent, the qualifier itself is split on the separator.
        if (parentDeterminant == null){
            return new Determinant(qualifier);
        }

        Determinant fullDeterminantName = new Determinant();
        fullDeterminantName.determinantSet.addAll(parentDeterminant.determinantSet);
        // The new name is appended last, or ignored if it is already present.
        fullDeterminantName.determinantSet.add(qualifier);
        return fullDeterminantName;
    }

    public static Determinant concat(Determinant determinant1,  Determinant determinant2) {
        if (determinant1 == null){
            // Returns determinant2 itself rather than a copy, and a null second argument makes the
            // method throw.
            return determinant2;
        }

        Determinant result = new Determinant();
        result.determinantSet.addAll(determinant1.determinantSet);
        result.determinantSet.addAll(determinant2.determinantSet);

        return result;
    }

	public boolean isEmpty() {
		// A cleaned determinant is reported as empty.
		if (determinantSet == null || determinantSet.isEmpty()) {
			return true;
		}
		return false;
	}
}
