/*
 * Computes the Levenshtein edit distance between two arrays, matching elements with equals,
 * keeping one rolling row of costs sized by the shorter array.
 */
package ro.evvono.dvt.utils;

import java.util.Objects;

public class ArrayLevenshteinDistance {

    public static <T> int distance(T[] source, T[] target) {

        Objects.requireNonNull(source);
        Objects.requireNonNull(target);

        if (source.length == 0) {
            return target.length;
        } else if (target.length == 0) {
            return source.length;
        }

        // Distance is symmetric, so swapping only shrinks the cost row.
        if (source.length > target.length) {
            T[] tmp = source;
            source = target;
            target = tmp;
        }

        int[] costs = new int[source.length + 1];
        for (int i = 0; i <= source.length; i++) {
            costs[i] = i;
        }
        for (int i = 1; i <= target.length; i++) {
            // nw keeps the previous row's diagonal cell before this row overwrites it.
            int nw = costs[0];
            T t = target[i - 1];  // i starts from 1 so offset by -1 for target
            costs[0] = i;

            for (int j = 1; j <= source.length; j++) {
                // Insertion or deletion adds one to a neighbour; substitution adds one to the
                // diagonal unless elements match, so {a,b} against {a,c} ends at 1.
                int cj = Math.min(1 + Math.min(costs[j], costs[j - 1]), nw + (source[j - 1].equals(t) ? 0 : 1));  // same offset for source
                nw = costs[j];
                costs[j] = cj;
            }
        }
        return costs[source.length];
    }

}
