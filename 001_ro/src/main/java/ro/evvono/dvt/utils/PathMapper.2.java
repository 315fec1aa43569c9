package ro.evvono.dvt.utils;

import static java.util.Objects.requireNonNull;

import java.nio.file.FileSystem;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Maps paths between two collections, by applying multiple two-staged strategies. All the heavy work is done in the static
 * {@link #mapPaths(Collection, Collection, Collection)}.
 */
public class PathMapper {

    /**
     * Wraps a filesystem path.
     */
    private static class Path implements Comparable {

        /** The original, unparsed path. */
        private final String original;

        /** Nio 'edition' for this path, as reported by {@link Paths#get(String, String...)}. */
        private final java.nio.file.Path nioPath;

        /** Path segments, from farthest from the root, to the nearest. */
        private final String[] segments;

        /**
         * Creates a new instance.
         *
         * @param x path as String
         */
        private Path(String x) {
            original = requireNonNull(x);
            nioPath = Paths.get(x);
            segments = splitSegments(nioPath);
        }

        /**
         * Split the provided path, from farthest from the root, to the nearest.
         *
         * @param p nio path
         * @return segments of this path
         */
        private static String[] splitSegments(java.nio.file.Path p) {
            // Segments are stored leaf first, so index 0 is always the file name, or the root when
            // the path has no names; for "/a/b/c.txt" this gives ["c.txt", "b", "a", "/"].
            int cnt = p.getNameCount();
            java.nio.file.Path r = p.getRoot();
            // One extra slot holds the root, placed last because it is the segment farthest from
            // the leaf.
            String[] _r = r != null ? new String[cnt + 1] : new String[cnt];
            if (r != null) {
                _r[cnt] = r.toString();
            }
            for (int i = 0; i < cnt; i++) {
                _r[cnt - i - 1] = p.getName(i).toString();
            }
            return _r;
        }

        /**
         * Compares this object to the specified object.
         *
         * @param o the object to compare this instance with
         * @see Comparable#compareTo(Object)
         */
        public int compare(Path o) {
            return nioPath.compareTo(o.nioPath);
        }

        @Override
        public int hashCode() {
            return nioPath.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }

            //These checks are done for fast fail
            if (hashCode() != o.hashCode()) {
                return false;
            }
            return nioPath.equals(((Path) o).nioPath);
        }

        @Override
        public String toString() {
            return original;
        }

        /**
         * Compares this object to the specified object to determine their relative order.
         *
         * @throws NullPointerException if the specified object is null
         * @throws ClassCastException   if the specified object's type prevents it from being compared to this object.
         */
        @Override
        public int compareTo(Object o) {
            return compare((Path) o);
        }
    }

    /**
     * Matches paths.
     */
    @FunctionalInterface
    public interface Matcher {
        boolean matches(Path p);
    }

    /**
     * Built-in matches for paths.
     */
    public enum DefaultMatchers {
        /**
         * Create new {@link Matcher} by calling {@link FileSystem#getPathMatcher(String)} with the provided pattern, using the
         * {@code regex:} syntax.
         */
        PERL() {
            @Override
            protected Matcher create(String s) {
                PathMatcher m = fileSystem.getPathMatcher("regex:" + s);
                // Regex and glob matchers test the parsed nio path, not the original string.
                return p -> m.matches(p.nioPath);
            }
        },
        /**
         * Create new {@link Matcher} by calling {@link FileSystem#getPathMatcher(String)} with the provided pattern, using the
         * {@code glob:} syntax.
         */
        GLOB() {
            @Override
            protected Matcher create(String s) {
                PathMatcher m = fileSystem.getPathMatcher("glob:" + s);
                return p -> m.matches(p.nioPath);
            }
        },
        /**
         * Matches paths by considering {@code *} and {@code ?} as wildcard characters, and using {@link StringMatcher} to applying the
         * matching.
         * <p>
         * A pattern having '?' or '*' in it will be interpreted with simple string matching rules. A pattern without these
         * characters is still a valid {@link StringMatcher}, but will instead be interpreted with a more efficient scheme of simply
         * checking if a string it begins with a <b>directory path</b>.
         */
        SIMPLE() {
            @Override
            protected Matcher create(String s) {
                // Only patterns containing a wildcard go through StringMatcher; case handling
                // follows the macOs flag.
                if (s.contains("*") || s.contains("?")) {
                    StringMatcher m = new StringMatcher(s, macOs, false, true);
                    return p -> m.match(p.original);
                }
                java.nio.file.Path p = Paths.get(s);
                // Without wildcards the pattern is a directory prefix compared segment by segment,
                // so "src" matches "src/a.v" but not "srcx/a.v".
                return the -> the.nioPath.startsWith(p);
            }
        };

        /**
         * Default filesystem.
         */
        private static final FileSystem fileSystem = Paths.get(System.getProperty("user.dir")).getFileSystem();

        /**
         * Whether this os is macOs or not.
         */
        private static final boolean macOs = System.getProperty("os.name").toLowerCase().contains("mac");

        /**
         * Create a new instance of {@link Matcher} by using the given expression.
         *
         * @param expression pattern
         * @return new matcher
         */
        protected abstract Matcher create(String expression);

        /**
         * Create matchers from a mapping expression formatted like {@code [NAME+]pattern=pattern}. Both patterns will be parsed as
         * this instance names dictates, for example by calling {@link #GLOB} this become a glob pattern for both matchers.
         *
         * @param mapping mapping to parse
         * @return matchers pair
         * @throws IllegalArgumentException if {@code mapping} does not contain exactly one '='
         */
        public static Pair<Matcher> fromMapping(String mapping) {
            requireNonNull(mapping);
            // A mapping with zero or several '=' characters, or with an empty right side, fails
            // the length check, since split drops trailing empty strings.
            String[] mappings = mapping.split("=");
            if (mappings.length != 2) {
                throw new IllegalArgumentException(
                        "mapping must contain exactly one '=', this one contains " + (mappings.length - 1));
            }
            for (DefaultMatchers o : DefaultMatchers.values()) {
                int l = o.name().length();
                if (mappings[0].length() > l && mappings[0].charAt(l) == '+' && mappings[0].substring(0, l)
                        .equalsIgnoreCase(o.name())) {
                    return new Pair<>(o.create(mappings[0].substring(l + 1)), o.create(mappings[1]));
                }
            }
            // With no recognised prefix the whole left side, including any "name+", is read as a
            // regex.
            return new Pair<>(PERL.create(mappings[0]), PERL.create(mappings[1]));
        }
    }

    /**
     * Result container.
     */
    public static class Result {

        /** Generator for statistics. */
        private final Stats stats;

        /** A to B map. */
        private final Map<String, String> aToB;

        /** B to A map. */
        private final Map<String, String> bToA;

        /** Unmapped paths from A. */
        private final Set<String> unmappedA;

        /** Unmapped paths from B. */
        private final Set<String> unmappedB;

        /**
         * Create a new instance.
         */
        private Result(Pair<Collection<String>> initial) {
            stats = new Stats(initial);
            aToB = new HashMap<>();
            bToA = new HashMap<>();
            unmappedA = new HashSet<>();
            unmappedB = new HashSet<>();
        }

        /**
         * Attaches this result to the stats generator.
         */
        private void finish() {
            stats.attach(this);
        }

        /**
         * Add a new mapping from A to B for the given paths. This puts the mapping in both the A to B and the B to A maps.
         *
         * @param a path from collection A
         * @param b path from collection B
         */
        private void addMapping(String a, String b) {
            // Each path may be mapped once on each side; a second mapping for the same key throws,
            // which guards the one-to-one invariant of both maps.
            if (aToB.put(a, b) != null) {
                throw new IllegalStateException("Map A->B already contains a mapping for " + a);
            }
            if (bToA.put(b, a) != null) {
                throw new IllegalStateException("Map B->A already contains a mapping for " + b);
            }
        }

        private void addUnmappedA(Collection<String> unmapped) {
            unmappedA.addAll(unmapped);
        }

        private void addUnmappedB(Collection<String> unmapped) {
            unmappedB.addAll(unmapped);
        }

        private void toggleTimer(String name) {
            stats.toggleTimer(name);
        }

        /**
         * Find file from collection A which maps to the provided path from collection B.
         *
         * @param b path from collection B
         * @return mapped path, or {@code null} if it is unmapped
         */
        public String findA(String b) {
            return bToA.get(b);
        }

        /**
         * Find file from collection B which maps to the provided path from collection A.
         *
         * @param a path from collection A
         * @return mapped path, or {@code null} if it is unmapped
         */
        public String findB(String a) {
            return aToB.get(a);
        }

        /**
         * Is this path from A unmapped?
         *
         * @param a path from A
         */
        public boolean isUnmappedA(String a) {
            return unmappedA.contains(a);
        }

        /**
         * Is this path from B unmapped?
         *
         * @param b path from B
         */
        public boolean isUnmappedB(String b) {
            return unmappedB.contains(b);
        }

        public String getReport() {
            return stats.toString();
        }

        /**
         * Pretty prints each mapping on separate lines.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> en : aToB.entrySet()) {
                sb.append(en.getKey()).append(" -> ").append(en.getValue()).append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * Statistics generator.
     */
    private static class Stats {

        /** Associates logical names to nanoseconds and run count for timers. */
        private final Map<String, Long[]> timers = new LinkedHashMap<>();

        /** Initial input. */
        private final Pair<Collection<String>> initial;

        /** Attached result. */
        private Result result;

        /**
         * Creates a new instance.
         *
         * @param initial initial input
         */
        private Stats(Pair<Collection<String>> initial) {
            this.initial = initial;
            // The "total" timer starts when the result is created and is stopped again by attach.
            toggleTimer("total");
        }

        /**
         * Attach this object to the result produced by the mapping.
         */
        private void attach(Result r) {
            toggleTimer("total");
            result = r;
        }

        /**
         * Starts or stops the timer with the name provided.
         *
         * @param name timer name
         */
        private void toggleTimer(String name) {
            long n = System.nanoTime();
            // Entry layout: [0] accumulated nanoseconds, [1] start time or 0 when stopped, [2]
            // count of completed runs.
            Long[] entry = timers.computeIfAbsent(name, s -> new Long[] { 0L, 0L, 0L });
            // A nonzero start marks a running timer, so each call alternates between starting and
            // stopping it.
            if (entry[1] > 0) {
                entry[0] = entry[0] + (n - entry[1]);
                entry[1] = 0L;
                entry[2] = entry[2] + 1;
            } else {
                entry[1] = n;
            }
        }

        @Override
        public String toString() {
            List<Map.Entry<String, String>> mappedEx = new ArrayList<>(result.aToB.entrySet());
            mappedEx.sort(Map.Entry.comparingByKey());
            // Width is the longest A key; getAsInt throws when nothing was mapped, so this report
            // needs at least one mapping.
            String l1 = "%-" + mappedEx.stream().mapToInt(e -> e.getKey().length()).max().getAsInt() + "s";
            int lc1 = 0;
            int lc2 = 0;
            StringBuilder mappedSame = new StringBuilder();
            StringBuilder mappedEq = new StringBuilder();
            for (Map.Entry<String, String> e : mappedEx) {
                if (e.getKey().equals(e.getValue())) {
                    mappedSame.append("   ").append(String.format(l1, e.getKey())).append(" -> ").append(e.getValue()).append('\n');
                    lc1++;
                } else {
                    mappedEq.append("   ").append(String.format(l1, e.getKey())).append(" -> ").append(e.getValue()).append('\n');
                    lc2++;
                }
            }
            StringBuilder unmappedA = new StringBuilder();
            List<String> _unmappedA = new ArrayList<>(result.unmappedA);
            Collections.sort(_unmappedA);
            for (String u : _unmappedA) {
                unmappedA.append("   ").append(u).append('\n');
            }
            StringBuilder unmappedB = new StringBuilder();
            List<String> _unmappedB = new ArrayList<>(result.unmappedB);
            Collections.sort(_unmappedB);
            for (String u : _unmappedB) {
                unmappedB.append("   ").append(u).append('\n');
            }
            // Timers always contain "total", so this maximum is always present.
            String l2 = "%-" + timers.entrySet().stream().mapToInt(e -> e.getKey().length()).max().getAsInt() + "s";
            StringBuilder times = new StringBuilder();
            for (Map.Entry<String, Long[]> en : timers.entrySet()) {
                // Nanoseconds are divided down to whole milliseconds, so runs shorter than 1 ms
                // show as 0.
                times.append("   ").append(String.format(l2, en.getKey())).append(" : ").append(en.getValue()[0] / 1000000)
                        .append(" ms (").append(en.getValue()[2]).append(")").append('\n');
            }
            return "================================================================================" + '\n' +
                    "- Exact" + '\n' + mappedSame + '\n' +
                    "- Similar" + '\n' + mappedEq + '\n' +
                    "- Unmapped A" + '\n' + unmappedA + '\n' +
                    "- Unmapped B" + '\n' + unmappedB + '\n' +
                    "================================================================================" + '\n' +
                    "- Initial" + '\n' +
                    "   A         : " + initial.first.size() + '\n' +
                    "   B         : " + initial.second.size() + '\n' +
                    "- Unique" + '\n' +
                    "   A         : " + (result.aToB.size() + result.unmappedA.size()) + '\n' +
                    "   B         : " + (result.bToA.size() + result.unmappedB.size()) + '\n' +
                    "- Unmapped" + '\n' +
                    "   A         : " + result.unmappedA.size() + '\n' +
                    "   B         : " + result.unmappedB.size() + '\n' +
                    "- Mapped " + '\n' +
                    "   Similar   : " + lc2 + '\n' +
                    "   Exact     : " + lc1 + '\n' +
                    "================================================================================" + '\n' +
                    "- Timers" + '\n' + times +
                    "================================================================================" + '\n';
        }
    }

    /**
     * Tuple of values. This allows to pass two values which share the same parametrized type as a single argument.
     */
    public static class Pair<T> {

        /** First element in the pair. */
        private final T first;

        /** Second element in the pair. */
        private final T second;

        /**
         * Create a new instance.
         *
         * @param first  first element
         * @param second second element
         * @throws NullPointerException if either {@code first} or {@code second} is {@code null}
         */
        private Pair(T first, T second) {
            this.first = requireNonNull(first);
            this.second = requireNonNull(second);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + first.hashCode();
            result = prime * result + second.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }

            //These checks are done for fast fail
            if (hashCode() != o.hashCode()) {
                return false;
            }

            return first.equals(((Pair) o).first) && second.equals(((Pair) o).second);
        }

        @Override
        public String toString() {
            return first.toString() + " -> " + second.toString();
        }
    }

    /**
     * Hidden constructor.
     */
    private PathMapper() {
    }

    /**
     * Maps each path of A to at most one path of B; mappers are tried in order and a null mappers
     * collection means no mappers.
     */
    public static Result mapPaths(Collection<String> collectionA, Collection<String> collectionB, Collection<String> mappers) {
        requireNonNull(collectionA);
        requireNonNull(collectionB);
        List<Pair<Matcher>> m = new ArrayList<>();
        if (mappers != null) {
            for (String mapping : mappers) {
                try {
                    Pair<Matcher> matchers = DefaultMatchers.fromMapping(mapping);
                    m.add(matchers);
                } catch (Exception e) {
                    String em = "";
                    if (e.getMessage() != null) {
                        em = "(" + e.getMessage().replaceAll("\\R", " ") + ")";
                    }
                    // Any parse failure is rethrown with the offending mapping and its message
                    // flattened onto one line.
                    throw new IllegalArgumentException("Mapping '" + mapping + "' is invalid " + em, e);
                }
            }
        }
        return mapPairs(new Pair<>(collectionA, collectionB), m);
    }

    private static Result mapPairs(Pair<Collection<String>> input, Collection<Pair<Matcher>> mappers) {
        Result r = new Result(input);
        try {
            Pair<Set<String>> sets = toSets(r, input);
            // Identical strings are paired first and removed from both sets, so later stages only
            // see paths that differ.
            mapExactMatches(r, sets);
            // When either side is empty after exact matching, everything left on the other side is
            // unmapped and no grouping is needed.
            if (handleEmptySideSets(r, sets)) {
                return r;
            }
            Pair<Set<Path>> sets2 = toPathSets(r, sets);

            // Candidates are only paired within the same leaf name, so files with different names
            // are never mapped to each other.
            for (Pair<List<Path>> e : groupByName(r, sets2).values()) {
                if (handleEmptySide(r, e)) {
                    continue;
                }
                // A name that appears exactly once on each side is mapped directly.
                if (singleMatch(r, e)) {
                    continue;
                }
                // Sorting makes the first-found minimum in the Levenshtein search depend on path
                // order rather than on set iteration order.
                Collections.sort(e.first);
                Collections.sort(e.second);
                for (Pair<Matcher> m : mappers) {
                    if (e.first.isEmpty()) {
                        break;
                    }
                    if (e.second.isEmpty()) {
                        break;
                    }
                    Pair<List<Path>> grouped = groupByMatcher(r, m, e);
                    if (grouped.first.isEmpty()) {
                        continue;
                    }
                    if (grouped.second.isEmpty()) {
                        continue;
                    }
                    // Paths selected by a mapper are removed from the group so later mappers and
                    // the fallback never map them again.
                    if (singleMatch(r, grouped)) {
                        e.first.removeAll(grouped.first);
                        e.second.removeAll(grouped.second);
                    } else {
                        for (Pair<Path> p : levenshteinMatches(r, grouped)) {
                            e.first.remove(p.first);
                            e.second.remove(p.second);
                            r.addMapping(p.first.toString(), p.second.toString());
                        }
                    }
                }
                if (handleEmptySide(r, e)) {
                    continue;
                }
                if (singleMatch(r, e)) {
                    continue;
                }
                // Whatever remains is paired by distance; this leaves at most one side non-empty,
                // which the next check turns into unmapped paths.
                for (Pair<Path> p : levenshteinMatches(r, e)) {
                    e.first.remove(p.first);
                    e.second.remove(p.second);
                    r.addMapping(p.first.toString(), p.second.toString());
                }
                if (handleEmptySide(r, e)) {
                    continue;
                }
                // Greedy pairing always empties one side, so reaching this line breaks that
                // invariant.
                throw new IllegalStateException();
            }
            return r;
        } finally {
            // Runs even on exceptions, so the total timer stops and the stats are attached.
            r.finish();
        }
    }

    private static List<Pair<Path>> levenshteinMatches(Result r, Pair<List<Path>> e) {
        r.toggleTimer("map by Levenshtein distance");
        List<Pair<Path>> mapped = new ArrayList<>();
        int[][] scores = levenshteinScores(r, e);
        Pair<Set<Integer>> nextMatch = new Pair<>(new LinkedHashSet<>(), new LinkedHashSet<>());
        for (int i = 0; i < e.first.size(); i++) {
            nextMatch.first.add(i);
        }
        for (int i = 0; i < e.second.size(); i++) {
            nextMatch.second.add(i);
        }
        // Greedy pairing: repeatedly take the globally smallest distance among unused rows and
        // columns; ties keep the earliest row and column.
        while (!nextMatch.first.isEmpty() && !nextMatch.second.isEmpty()) {
            // Starting at MAX_VALUE ensures some pair is chosen, since distances are below it.
            int d = Integer.MAX_VALUE;
            int a = -1;
            int b = -1;
            for (int i : nextMatch.first) {
                for (int j : nextMatch.second) {
                    if (scores[i][j] < d) {
                        d = scores[i][j];
                        a = i;
                        b = j;
                    }
                }
            }
            nextMatch.first.remove(a);
            nextMatch.second.remove(b);
            mapped.add(new Pair<>(e.first.get(a), e.second.get(b)));
        }
        r.toggleTimer("map by Levenshtein distance");
        return mapped;
    }

    private static int[][] levenshteinScores(Result r, Pair<List<Path>> e) {
        r.toggleTimer("calculate Levenshtein scores");
        int[][] scores = new int[e.first.size()][e.second.size()];
        for (int i = 0; i < e.first.size(); i++) {
            for (int j = 0; j < e.second.size(); j++) {
                // Distance is computed over path segments, not characters, so one differing
                // directory counts as a single edit.
                scores[i][j] = ArrayLevenshteinDistance.distance(e.first.get(i).segments, e.second.get(j).segments);
            }
        }
        r.toggleTimer("calculate Levenshtein scores");
        return scores;
    }

    private static Pair<List<Path>> groupByMatcher(Result r, Pair<Matcher> m, Pair<List<Path>> e) {
        r.toggleTimer("group by matcher");
        Pair<List<Path>> pair = new Pair<>(e.first.stream().filter(m.first::matches).collect(Collectors.toList()),
                e.second.stream().filter(m.second::matches).collect(Collectors.toList()));
        r.toggleTimer("group by matcher");
        return pair;
    }

    private static Pair<Set<String>> toSets(Result r, Pair<Collection<String>> input) {
        r.toggleTimer("convert to sets");
        Pair<Set<String>> pair = new Pair<>(new HashSet<>(input.first), new HashSet<>(input.second));
        r.toggleTimer("convert to sets");
        return pair;
    }

    private static Pair<Set<Path>> toPathSets(Result r, Pair<Set<String>> input) {
        r.toggleTimer("convert to path sets");
        Pair<Set<Path>> pair = new Pair<>(input.first.stream().map(Path::new).collect(Collectors.toSet()),
                input.second.stream().map(Path::new).collect(Collectors.toSet()));
        r.toggleTimer("convert to path sets");
        return pair;
    }

    private static boolean singleMatch(Result r, Pair<List<Path>> e) {
        // Maps only when both sides hold exactly one path.
        if (!(e.first.size() == 1) || !(e.second.size() == 1)) {
            return false;
        }
        r.addMapping(e.first.get(0).toString(), e.second.get(0).toString());
        return true;
    }

    private static boolean handleEmptySide(Result r, Pair<List<Path>> e) {
        if (!e.first.isEmpty() && !e.second.isEmpty()) {
            return false;
        }
        // Both branches run when both sides are empty, which adds nothing.
        if (e.first.isEmpty()) {
            r.addUnmappedB(e.second.stream().map(Path::toString).collect(Collectors.toList()));
        }
        if (e.second.isEmpty()) {
            r.addUnmappedA(e.first.stream().map(Path::toString).collect(Collectors.toList()));
        }
        return true;
    }

    private static boolean handleEmptySideSets(Result r, Pair<Set<String>> e) {
        if (!e.first.isEmpty() && !e.second.isEmpty()) {
            return false;
        }
        if (e.first.isEmpty()) {
            r.addUnmappedB(e.second);
        }
        if (e.second.isEmpty()) {
            r.addUnmappedA(e.first);
        }
        return true;
    }

    private static Map<String, Pair<List<Path>>> groupByName(Result r, Pair<Set<Path>> input) {
        r.toggleTimer("group by name");
        Map<String, Pair<List<Path>>> tuples = new HashMap<>();
        for (Path p : input.first) {
            // segments[0] is the leaf name, so grouping keys on the file name alone.
            tuples.computeIfAbsent(p.segments[0], s -> new Pair<>(new ArrayList<>(), new ArrayList<>())).first.add(p);
        }
        for (Path p : input.second) {
            tuples.computeIfAbsent(p.segments[0], s -> new Pair<>(new ArrayList<>(), new ArrayList<>())).second.add(p);
        }
        r.toggleTimer("group by name");
        return tuples;
    }

    private static void mapExactMatches(Result r, Pair<Set<String>> sets) {
        r.toggleTimer("map exact matches");
        // Removal goes through the iterator to avoid a ConcurrentModificationException on the
        // first set.
        for (Iterator<String> it = sets.first.iterator(); it.hasNext(); ) {
            String n = it.next();
            if (sets.second.contains(n)) {
                r.addMapping(n, n);
                sets.second.remove(n);
                it.remove();
            }
        }
        r.toggleTimer("map exact matches");
    }
}
