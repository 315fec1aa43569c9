package ro.evvono.dvt.utils;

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
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import static java.util.Objects.requireNonNull;

/**
 * Contains logic for matching paths of two trees.
 * <p>
 * The trees are referred to as <code>A</code> and <code>B</code>.
 * <p>
 * Matches are searched:
 * <ul>
 * <li>by eliminating exact matches
 * <li>by splitting the paths into their name elements
 * <li>by grouping them using the last element of the path (file name)
 * <li>by eliminating mappings based on user supplied mapping definitions
 * <li>by applying distance algorithms between nodes
 * </ul>
 */
public class PathMapper {


	/**
	 * Wraps a path string with its nio form and its name elements in reverse, so parts[0] is the
	 * file name used for grouping. Equality, hashing and ordering follow the nio path, not the
	 * original text.
	 */
	private static class Path implements Comparable {
		private final String text;
		private final java.nio.file.Path nioPath;
		// name elements in reverse order, the root (if any) last
		private final String[] parts;

		private Path(String text) {
			this.text = Objects.requireNonNull(text);
			this.nioPath = Paths.get(text);
			this.parts = splitParts(nioPath);
			this.original = text;
			this.segments = splitSegments(nioPath);
		}

		/**
		 * For "/a/b/c.txt" this gives {"c.txt", "b", "a", "/"}; for "x/y" it gives {"y", "x"}. The
		 * root is present only for absolute paths.
		 */
		private static String[] splitParts(java.nio.file.Path path) {
			final int count = path.getNameCount();
			final String[] parts;
			java.nio.file.Path root = path.getRoot();
			if (root != null) {
				parts = new String[count + 1];
				parts[count] = root.toString();
			} else {
				parts = new String[count];
			}
			for (int i = 0 ; i < count ; ++i) {
				parts[count-i-1] = path.getName(i).toString();
			}
			return parts;
		}

		public int comparePath(Path other) {
			return this.nioPath.compareTo(other.nioPath);
		}

		@Override public int hashCode() {
			return nioPath.hashCode();
		}

		@Override public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			// Equal paths have equal hashes, so differing hashes reject the pair before the full
			// path comparison.
			if (hashCode() != obj.hashCode())
				return false;
			return nioPath.equals(((Path)obj).nioPath);
		}

		@Override public String toString() {
			return text;
		}

		@Override public int compareTo(Object obj) {
			return this.comparePath((Path) obj);
		}


        /** The original, unparsed path. */
        private final String original;

        /** Path segments, from farthest from the root, to the nearest. */
        private final String[] segments;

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
	}

	@FunctionalInterface
	public static interface Matcher {
		public boolean matches(Path path);
	}

	/**
	 * Contains all default available matchers that can be used by a mapping
	 * definition.
	 * <p>
	 * <code>mapping := [pathMatcherName+]pattern1=pattern2</code>
	 */
	public enum DefaultMatchers {
		PERL {
			@Override
			protected Matcher create(String pattern) {
				// The pattern goes to the platform regex path matcher, which matches the whole
				// path, not a substring of it.
				final PathMatcher matcher = fileSystem.getPathMatcher("regex:" + pattern);
				return path -> matcher.matches(path.nioPath);
			}
		},
		GLOB {
			@Override
			protected Matcher create(String pattern) {
				final PathMatcher matcher = fileSystem.getPathMatcher("glob:" + pattern);
				return path -> matcher.matches(path.nioPath);
			}
		},
		SIMPLE {
			@Override
			protected Matcher create(String pattern) {
				// Without wildcards the pattern is a prefix over name elements: "src/a" matches
				// "src/a/x.v" but not "src/ab/x.v".
				if (!pattern.contains("*") && !pattern.contains("?")) {
					final java.nio.file.Path startsWith = Paths.get(pattern);
					return path -> path.nioPath.startsWith(startsWith);
				} else {
					// With wildcards the pattern is matched against the raw path text by
					// StringMatcher, which is given the macOS flag.
					final StringMatcher matcher = new StringMatcher(pattern, macOs, false, true);
					return path -> matcher.match(path.text);
				}
			}
		};

		/**
		 * Matchers are compiled against the file system of the working directory, so separators
		 * and path syntax follow the running platform.
		 */
		private static final FileSystem fileSystem = Paths.get(System.getProperty("user.dir")).getFileSystem();
		private static final boolean macOs = System.getProperty("os.name").toLowerCase().contains("mac");

		/**
		 * Create a path matcher.
		 *
		 * @param param the parameters to compile the matcher
		 *
		 * @return the matcher
		 */
		protected abstract Matcher create(String param);

		/**
		 * Create a matcher pair from a mapping definition.
		 * <p>
		 * <code>mapping := [pathMatcherName+]pattern1=pattern2</code>
		 * <p>
		 * The matcher named in front of the first pattern is used for both patterns,
		 * otherwise {@link #PERL} is used.
		 *
		 * @param mapping the mapping definition
		 *
		 * @return the matcher pair
		 *
		 * @throw NullPointerException     if the mapping string is <code>null</code>
		 * @throw IllegalArgumentException if the mapping definition is invalid
		 */
		public static Pair<Matcher> fromMapping(String mapping) {
			Objects.requireNonNull(mapping);
			// String.split drops trailing empty strings, so "a=" yields one part and is rejected,
			// while "=b" yields an empty first pattern and is accepted.
			final String[] parts = mapping.split("=");
			if (parts.length != 2) {
				throw new IllegalArgumentException("mapping must contain exactly one '=', this one contains " + (parts.length-1));
			}
			for (DefaultMatchers matcherDef : DefaultMatchers.values()) {
				int len = matcherDef.name().length();
				// The matcher name is case-insensitive and must be followed by '+':
				// "glob+*.v=*.sv" uses GLOB for both sides. Text with an unknown prefix falls
				// through to PERL with the prefix kept in the pattern.
				if (parts[0].length() > len && parts[0].charAt(len) == '+' && parts[0].substring(0, len).equalsIgnoreCase(matcherDef.name())) {
					return new Pair<>(matcherDef.create(parts[0].substring(len+1)), matcherDef.create(parts[1]));
				}
			}
			return new Pair<>(PERL.create(parts[0]), PERL.create(parts[1]));
		}
	}

	/**
	 * Contains the mapping results.
	 * <p>
	 * See access methods for details.
	 */
	public static class Result {

		private final Stats stats;
		private final Map<String, String> aToB;
		private final Map<String, String> bToA;
		private final Set<String> unmappedA;
		private final Set<String> unmappedB;

		private Result(Pair<Collection<String>> input) {
			stats = new Stats(input);
			aToB = new HashMap<>();
			bToA = new HashMap<>();
			unmappedA = new HashSet<>();
			unmappedB = new HashSet<>();
		}

		private void finish() {
			stats.attach(this);
		}

		/**
		 * Keeps the mapping one-to-one in both directions. A second mapping for the same A or the
		 * same B path is a logic error and aborts the run.
		 */
		private void addMapping(String a, String b) {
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

		private void toggleTimer(String key) {
			stats.toggleTimer(key);
		}

		/**
		 * Return the <code>A</code> path mapped to a <code>B</code> path.
		 *
		 * @param bPathString the <code>B</code> path to be searched
		 *
		 * @return the mapped <code>A</code> path or <code>null</code> if such a mapping doesn't exist
		 */
		public String getMappedA(String bPathString) {
			return bToA.get(bPathString);
		}

		/**
		 * Return the <code>B</code> path mapped to an <code>A</code> path.
		 *
		 * @param aPathString the <code>A</code> path to be searched
		 *
		 * @return the mapped <code>B</code> path or <code>null</code> if such a mapping doesn't exist
		 */
		public String getMappedB(String aPathString) {
			return aToB.get(aPathString);
		}

		/**
		 * Return <code>true</code> if the path exists in <code>A</code> but couldn't be mapped.
		 *
		 * @param aPathString the value to be searched
		 *
		 * @return <code>true</code> if the path is an unmapped <code>A</code> path
		 */
		public boolean isUnmappedA(String aPathString) {
			return unmappedA.contains(aPathString);
		}

		/**
		 * Return <code>true</code> if the path exists in <code>B</code> but couldn't be mapped.
		 *
		 * @param bPathString the value to be searched
		 *
		 * @return <code>true</code> if the path is an unmapped <code>B</code> path
		 */
		public boolean isUnmappedB(String bPathString) {
			return unmappedB.contains(bPathString);
		}

		/**
		 * Return a human readable report of the mapping process.
		 *
		 * @return the report
		 */
		public String getReport() {
			return stats.toString();
		}

		@Override
		public String toString() {
			final StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> entry : aToB.entrySet()) {
				text.append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
			}
			return text.toString();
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
	}

	private static class Stats {
		// key -> { accumulated nanos, start nanos of the running measurement, measurement count }
		private final Map<String, Long[]> timers = new LinkedHashMap<>();
		private final Pair<Collection<String>> sources;

		private Result result;

		private Stats(Pair<Collection<String>> sources) {
			this.sources = sources;
			this.initial = sources;
			toggleTimer("total");
		}

		/**
		 * Stops the "total" timer started by the constructor. The report reads the result, so it
		 * can only be built after this.
		 */
		private void attach(Result result) {
			toggleTimer("total");
			this.result = result;
		}

		/**
		 * Each call flips the timer between running and stopped. A start time of 0 means stopped,
		 * and the count grows only when a measurement ends, so calls for a key must come in
		 * start/stop pairs.
		 */
		private void toggleTimer(String key) {
			final long now = System.nanoTime();
			Long[] value = timers.computeIfAbsent(key, k -> new Long[] { 0L, 0L, 0L } );
			if (value[1] > 0L) {
				value[0] += (now - value[1]);
				value[1] = 0L;
				value[2]++;
			} else {
				value[1] = now;
			}
		}

		@Override
		public String toString() {
			int width;
			final StringBuilder exactReport = new StringBuilder();
			final StringBuilder similarReport = new StringBuilder();

			final List<Map.Entry<String,String>> entries = new ArrayList<>(result.aToB.entrySet());
			entries.sort(Map.Entry.comparingByKey());

			width = entries.stream().mapToInt(entry -> entry.getKey().length()).max().orElse(0);
			String likeFmt = "%-" + width + "s";
			int exact = 0;
			int similar = 0;
			for (Map.Entry<String,String> entry : entries) {
				if (entry.getKey().equals(entry.getValue())) {
					exactReport.append("   ").append(String.format(likeFmt, entry.getKey())).append(" -> ").append(entry.getValue()).append('\n');
					exact++;
				} else {
					similarReport.append("   ").append(String.format(likeFmt, entry.getKey())).append(" -> ").append(entry.getValue()).append('\n');
					similar++;
				}
			}

			final StringBuilder unmappedAReport = new StringBuilder();
			final List<String> unmappedA = new ArrayList<>(result.unmappedA);
			Collections.sort(unmappedA);
			for (String entry : unmappedA) {
				unmappedAReport.append("   ").append(entry).append('\n');
			}

			final StringBuilder unmappedBReport = new StringBuilder();
			final List<String> unmappedB = new ArrayList<>(result.unmappedB);
			Collections.sort(unmappedB);
			for (String entry : unmappedB) {
				unmappedBReport.append("   ").append(entry).append('\n');
			}

			// The constructor always adds "total", so timers is never empty here and the maximum
			// exists.
			width = timers.entrySet().stream().mapToInt(entry -> entry.getKey().length()).max().getAsInt();
			final String timerFmt = "%-" + width + "s";
			final StringBuilder timerReport = new StringBuilder();
			for (Map.Entry<String, Long[]> entry : timers.entrySet()) {
				timerReport.append("   ").append(String.format(timerFmt, entry.getKey())).append(" : ").append(entry.getValue()[0]/1000000L).append(" ms (").append(entry.getValue()[2]).append(")").append('\n');
			}

			return
					"================================================================================" + '\n' +
					"- Exact" + '\n' +
					exactReport +
					'\n' +
					"- Similar" + '\n' +
					similarReport +
					'\n' +
					"- Unmapped A" + '\n' +
					unmappedAReport +
					'\n' +
					"- Unmapped B" + '\n' +
					unmappedBReport +
					'\n' +
					"================================================================================" + '\n' +
					"- Initial" + '\n' +
					"   A         : " + sources.first.size() + '\n' +
					"   B         : " + sources.second.size() + '\n' +
					"- Unique" + '\n' +
					"   A         : " + (result.aToB.size() + result.unmappedA.size()) + '\n' +
					"   B         : " + (result.bToA.size() + result.unmappedB.size()) + '\n' +
					"- Unmapped" + '\n' +
					"   A         : " + result.unmappedA.size() + '\n' +
					"   B         : " + result.unmappedB.size() + '\n' +
					"- Mapped " + '\n' +
					"   Similar   : " + similar + '\n' +
					"   Exact     : " + exact + '\n' +
					"================================================================================" + '\n' +
					"- Timers" + '\n' +
					timerReport +
					"================================================================================" + '\n';
		}


        /** Initial input. */
        private final Pair<Collection<String>> initial;
	}

	private PathMapper() { }

	/**
	 * Map paths from two sets using the provided mapping definitions.
	 * <p>
	 * See {@link DefaultMatchers} for the mapping definition format.
	 *
	 * @param setA     the <code>A</code> set
	 * @param setB     the <code>B</code> set
	 * @param mappings the mapping definitions, may be <code>null</code>
	 *
	 * @return the <code>Result</code> object
	 *
	 * @throw NullPointerException     if <code>setA</code> or <code>setB</code> is <code>null</code>
	 * @throw IllegalArgumentException if the mapping definition is invalid
	 */
	public static Result mapPaths(Collection<String> setA, Collection<String> setB, Collection<String> mappings) {
		Objects.requireNonNull(setA);
		Objects.requireNonNull(setB);

		List<Pair<Matcher>> matchers = new ArrayList<>();
		if (mappings != null) {
			for (String mapping : mappings) {
				try {
					matchers.add(DefaultMatchers.fromMapping(mapping));
				} catch (Exception e) {
					// Line breaks are collapsed to spaces so the wrapped message stays on one
					// line.
					String msg = "";
					if (e.getMessage() != null) {
						msg = "(" + e.getMessage().replaceAll("\\R", " ") + ")";
					}
					throw new IllegalArgumentException("Mapping '" + mapping + "' is invalid " + msg, e);
				}
			}
		}

		Pair<Collection<String>> input = new Pair<>(setA, setB);
		return mapPairs(input, matchers);
	}

	/**
	 * Order matters. Duplicates go first, then exact matches, then paths are grouped by file name.
	 * Within each group the user mappings are applied in order, and a final distance pass takes
	 * whatever is left.
	 */
	private static Result mapPairs(Pair<Collection<String>> input, Collection<Pair<Matcher>> config) {
		Result result = new Result(input);

		try {
			Pair<Set<String>> sets = toSets(result, input);

			// Exact matches leave the sets before grouping, so only differing paths reach the
			// distance calculation.
			mapExactMatches(result, sets);
			if (handleEmptySets(result, sets)) {
				return result;
			}

			Pair<Set<Path>> pathSets = toPathSets(result, sets);
			// Paths are only ever mapped to paths with the same file name.
			Map<String,Pair<List<Path>>> groups = groupByName(result, pathSets);
			for (Pair<List<Path>> pair : groups.values()) {
				// A group with one side empty goes entirely to unmapped. A group with exactly one
				// path per side is mapped directly with no scoring.
				if (handleEmptySide(result, pair) || matchSingletons(result, pair)) {
					continue;
				}
				// Sorting fixes the index order, so distance ties break the same way whatever
				// order the sets were iterated in.
				Collections.sort(pair.first);
				Collections.sort(pair.second);
				// Each mapping definition narrows the group to the paths its two patterns select.
				// Mapped paths are removed, so later definitions and the final pass see only the
				// leftovers.
				for (Pair<Matcher> matcherPair : config) {
					if (pair.first.isEmpty() || pair.second.isEmpty()) {
						break;
					}
					Pair<List<Path>> selected = groupByMatcher(result, matcherPair, pair);
					if (selected.first.isEmpty() || selected.second.isEmpty()) {
						// matches on one side only don't imply a mapping between the groups
						continue;
					}
					if (matchSingletons(result, selected)) {
						pair.first.removeAll(selected.first);
						pair.second.removeAll(selected.second);
						continue;
					}
					for (Pair<Path> mapping : levenshteinMatch(result, selected)) {
						pair.first.remove(mapping.first);
						pair.second.remove(mapping.second);
						result.addMapping(mapping.first.toString(), mapping.second.toString());
					}
				}

				// The greedy distance match pairs paths until one side runs out. After it, exactly
				// one side may still hold paths, and those become unmapped.
				if (!handleEmptySide(result, pair) && !matchSingletons(result, pair)) {
					for (Pair<Path> mapping : levenshteinMatch(result, pair)) {
						pair.first.remove(mapping.first);
						pair.second.remove(mapping.second);
						result.addMapping(mapping.first.toString(), mapping.second.toString());
					}
					// Reaching this point with both sides non-empty would break the pairing
					// invariant above.
					if (!handleEmptySide(result, pair)) {
						throw new IllegalStateException();
					}
				}
			}
		} finally {
			// Runs even when an exception escapes, so the total timer is always stopped.
			result.finish();
		}
		return result;
	}

	/*
	 * Try to create mappings between two lists of paths.
	 * <p>
	 * Mappings are solved using Levenshtein distance algorithm, the pair with the
	 * lowest score is mapped first.
	 * <p>
	 * Source lists are not altered.
	 *
	 * @param result the current results
	 * @param input  the two lists
	 *
	 * @return a list of pairs
	 */
	private static List<Pair<Path>> levenshteinMatch(Result result, Pair<List<Path>> input) {
		result.toggleTimer("map by Levenshtein distance");

		List<Pair<Path>> ret = new ArrayList<>();
		int[][] scores = levenshteinScores(result, input);
		Pair<Set<Integer>> remaining = new Pair<>(new LinkedHashSet<>(), new LinkedHashSet<>());
		for (int i = 0 ; i < input.first.size() ; ++i) {
			remaining.first.add(i);
		}
		for (int i = 0 ; i < input.second.size() ; ++i) {
			remaining.second.add(i);
		}
		// Each round takes the global minimum score. Ties go to the lowest i, then the lowest j,
		// since only a strictly smaller score replaces the choice. With 3 A and 5 B paths this
		// yields 3 pairs, and 2 B paths are left for the caller.
		while (!remaining.first.isEmpty() && !remaining.second.isEmpty()) {
			int minScore = Integer.MAX_VALUE;
			int selectedI = -1;
			int selectedJ = -1;
			for (int i : remaining.first) {
				for (int j : remaining.second) {
					if (scores[i][j] < minScore) {
						minScore = scores[i][j];
						selectedI = i;
						selectedJ = j;
					}
				}
			}
			remaining.first.remove(selectedI);
			remaining.second.remove(selectedJ);
			ret.add(new Pair<>(input.first.get(selectedI), input.second.get(selectedJ)));
		}

		result.toggleTimer("map by Levenshtein distance");
		return ret;
	}

	private static int[][] levenshteinScores(Result result, Pair<List<Path>> input) {
		result.toggleTimer("calculate Levenshtein scores");
		int[][] scores = new int[input.first.size()][input.second.size()];
		for (int i = 0 ; i < input.first.size() ; i++) {
			for (int j = 0 ; j < input.second.size() ; j++) {
				// Distance is counted over reversed name elements, so each differing directory
				// counts as one edit. The file names at index 0 are equal within a group.
				scores[i][j] = ArrayLevenshteinDistance.distance(input.first.get(i).parts, input.second.get(j).parts);
			}
		}
		result.toggleTimer("calculate Levenshtein scores");
		return scores;
	}

	private static Pair<List<Path>> groupByMatcher(Result result, Pair<Matcher> matchers, Pair<List<Path>> input) {
		result.toggleTimer("group by matcher");
		Pair<List<Path>> ret = new Pair<>(
				input.first.stream().filter(matchers.first::matches).collect(Collectors.toList()),
				input.second.stream().filter(matchers.second::matches).collect(Collectors.toList()));
		result.toggleTimer("group by matcher");
		return ret;
	}

	private static Pair<Set<String>> toSets(Result result, Pair<Collection<String>> input) {
		result.toggleTimer("convert to sets");
		Pair<Set<String>> ret = new Pair<>(new HashSet<>(input.first), new HashSet<>(input.second));
		result.toggleTimer("convert to sets");
		return ret;
	}

	private static Pair<Set<Path>> toPathSets(Result result, Pair<Set<String>> input) {
		result.toggleTimer("convert to path sets");
		Pair<Set<Path>> ret = new Pair<>(
				input.first.stream().map(i -> new Path(i)).collect(Collectors.toSet()),
				input.second.stream().map(i -> new Path(i)).collect(Collectors.toSet()));
		result.toggleTimer("convert to path sets");
		return ret;
	}

	private static boolean matchSingletons(Result result, Pair<List<Path>> pair) {
		if (pair.first.size() == 1 && pair.second.size() == 1) {
			result.addMapping(pair.first.get(0).toString(), pair.second.get(0).toString());
			return true;
		}
		return false;
	}

	private static boolean handleEmptySide(Result result, Pair<List<Path>> pair) {
		if (pair.first.isEmpty() || pair.second.isEmpty()) {
			if (pair.first.isEmpty()) {
				result.addUnmappedB(pair.second.stream().map(Path::toString).collect(Collectors.toList()));
			}
			if (pair.second.isEmpty()) {
				result.addUnmappedA(pair.first.stream().map(Path::toString).collect(Collectors.toList()));
			}
			return true;
		}
		return false;
	}

	private static boolean handleEmptySets(Result result, Pair<Set<String>> pair) {
		if (pair.first.isEmpty() || pair.second.isEmpty()) {
			if (pair.first.isEmpty()) {
				result.addUnmappedB(pair.second);
			}
			if (pair.second.isEmpty()) {
				result.addUnmappedA(pair.first);
			}
			return true;
		}
		return false;
	}

	private static Map<String,Pair<List<Path>>> groupByName(Result result, Pair<Set<Path>> sets) {
		result.toggleTimer("group by name");
		Map<String,Pair<List<Path>>> ret = new HashMap<>();
		for (Path path : sets.first) {
			// A and B paths with the same file name share one group, keyed by parts[0].
			ret.computeIfAbsent(path.parts[0], k -> new Pair<>(new ArrayList<>(), new ArrayList<>())).first.add(path);
		}
		for (Path path : sets.second) {
			ret.computeIfAbsent(path.parts[0], k -> new Pair<>(new ArrayList<>(), new ArrayList<>())).second.add(path);
		}
		result.toggleTimer("group by name");
		return ret;
	}

	private static void mapExactMatches(Result result, Pair<Set<String>> sets) {
		result.toggleTimer("map exact matches");
		// Removal goes through the iterator so the set can shrink while it is being traversed.
		for (Iterator<String> i = sets.first.iterator() ; i.hasNext() ; ) {
			String s = i.next();
			if (sets.second.contains(s)) {
				result.addMapping(s, s);
				sets.second.remove(s);
				i.remove();
			}
		}
		result.toggleTimer("map exact matches");
	}

	/**
	 * A pair of two elements of the same type.
	 */
	public static class Pair<T> {
		private final T first;
		private final T second;

		private Pair(T first, T second) {
			this.first = Objects.requireNonNull(first);
			this.second = Objects.requireNonNull(second);
		}

		@Override public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + first.hashCode();
			result = prime * result + second.hashCode();
			return result;
		}

		@Override public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			if (hashCode() != obj.hashCode())
				return false;
			if (!first.equals(((Pair)obj).first) || !second.equals(((Pair)obj).second))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return first.toString() + " -> " + second.toString();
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

    private static boolean singleMatch(Result r, Pair<List<Path>> e) {
        // Maps only when both sides hold exactly one path.
        if (!(e.first.size() == 1) || !(e.second.size() == 1)) {
            return false;
        }
        r.addMapping(e.first.get(0).toString(), e.second.get(0).toString());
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
}
