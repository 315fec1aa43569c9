/*
 * Translates positions between two versions of a file using java-diff-utils patches, and
 * translates paths through a PathMapper.Result. computePatch diffs a path once and caches the
 * patch. findRange then walks that patch's deltas. A position that falls inside a changed chunk
 * maps to the whole chunk on the other side. Any other position is shifted by the net size change
 * of the chunks ending before it. Results are cached per path and per direction. The reversed flag
 * swaps the A and B sides of every path lookup.
 */
package ro.evvono.vlogdt.linter.ui;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import com.github.difflib.patch.Patch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.utils.PathMapper;

public class VerissimoDiffer {
	
	/**
	 * Keyed by path. The first patch computed for a path is kept, and later computePatch calls for
	 * that path return it even if they pass different lists.
	 */
	protected Map<String, Patch<String>> patches = new HashMap<>();
	/**
	 * Cache for lookups with fromNew true: path, then start position, then the computed Range.
	 */
	protected Map<String, TreeMap<Integer, Range>> rangesByFile = new HashMap<>();
	/**
	 * Same as rangesByFile, but for lookups made with fromNew false.
	 */
	private Map<String, TreeMap<Integer, Range>> rangesByFileFromOld = new HashMap<>();
	protected PathMapper.Result pathResult;
	protected boolean reversed;

	public VerissimoDiffer(PathMapper.Result pathResult, boolean reversed) {
		super();
		this.pathResult = pathResult;
		this.reversed = reversed;
	}

	public Patch<String> computePatch(String path, List<String> olds, List<String> news) {
		Patch<String> patch = patches.get(path);
		if(patch != null) {
			return patch;
		}
		// In the resulting deltas, source chunk positions index olds and target chunk positions
		// index news.
		patch = DiffUtils.diff(olds, news);
		patches.put(path, patch);
		return patch;
	}

	/**
	 * With reversed false, path is mapped to side A; with reversed true, to side B. A null
	 * argument gives false.
	 */
	public boolean matchesPath(String mappedPath, String path) {
		if (mappedPath == null || path == null) {
			return false;
		}
		if (!reversed) {
			return mappedPath.equals(pathResult.getMappedA(path));
		} else {
			return mappedPath.equals(pathResult.getMappedB(path));
		}
	}
	
	public String mapPath(String path) {
		if (!reversed) {
			return pathResult.getMappedB(path);
		} else {
			return pathResult.getMappedA(path);
		}
	}
	
	public Range getRange(String path, int startPos) {
		return findRange(path, startPos, true);
	}
	
	public Range findRange(String path, int startPos, boolean fromNew) {
		
		// A path never passed to computePatch maps to itself as a single-point range, and that
		// result is not cached.
		if (!patches.containsKey(path)) {
			return new Range(startPos, startPos);
		}
		
		AbstractDelta<String> delta = null;
		Chunk<String> startPoint = null;
		int diff = 0;

		List<AbstractDelta<String>> deltas = patches.get(path).getDeltas();
		Map<String, TreeMap<Integer, Range>> cache = fromNew ? rangesByFile : rangesByFileFromOld;
		TreeMap<Integer, Range> ranges = cache.get(path);
		
		if (ranges != null) {
			// Cached results are kept per direction and keyed by position.
			Range range = ranges.get(startPos);
			if (range != null) {
				return range;
			}
		} else {
			ranges = new TreeMap<Integer, Range>();
		}
		
		for (int i = 0; i < deltas.size(); i++) {
			delta = deltas.get(i);
			// fromNew true measures startPos against each delta's source chunk, false against its
			// target chunk.
			startPoint = selectChunk(delta, fromNew);
			
			// A position inside the chunk maps to the whole matching chunk;
			// chunks ending before it shift the offset
			if (startPos >= startPoint.getPosition() && startPos <= (startPoint.getPosition() + startPoint.size())) {
				Range result = mapRange(startPos, ranges, delta, fromNew);
				cache.put(path, ranges);
				return result;
			} else if (startPoint.getPosition() + startPoint.size() < startPos) {
				diff = shiftOffset(startPos, diff, delta, fromNew);
			}
		}

		// Worked example with fromNew true: one delta has a source chunk at 2 of size 1 and a
		// target chunk at 2 of size 3. For startPos 8, the source ends at 3, which is before 8, so
		// diff becomes 3-1=2 and the result is [10,10].
		Range result = new Range(startPos + diff, startPos + diff);
		
		ranges.put(startPos, result);
		cache.put(path, ranges);
		
		return result;	
	}

	private Chunk<String> selectChunk(AbstractDelta<String> delta, boolean fromNew) {
		Chunk<String> chunk;
		chunk = fromNew ? delta.getSource() : delta.getTarget();
		return chunk;
	}
	
	/**
	 * Takes the chunk from the opposite side to the one searched. The range spans from its
	 * position to position plus size, so an empty chunk gives start equal to end.
	 */
	protected Range mapRange(int startPos, TreeMap<Integer, Range> ranges, AbstractDelta<String> delta, boolean fromNew) {
		Chunk<String> result = selectChunk(delta, !fromNew);
		Range range = new Range(result.getPosition(), result.getPosition() + result.size());
		ranges.put(startPos, range);
		return range;
	}

	protected int shiftOffset(int startPos, int diff, AbstractDelta<String> delta, boolean fromNew) {
		Chunk<String> oldChunk = delta.getSource();
		Chunk<String> newChunk = delta.getTarget();
		if (!fromNew) {
			Chunk<String> tmp = oldChunk;
			oldChunk = newChunk;
			newChunk = tmp;
		}
		
		// If the searched-side chunk reaches startPos (inclusive end), the offset is not changed.
		if(oldChunk.getPosition() + oldChunk.size() >= startPos) {
			return diff;
		}
		diff += newChunk.size() - oldChunk.size();
		return diff;
	}

	/**
	 * A closed interval of positions. contains accepts both endpoints.
	 */
	public static class Range {
		
		private int start, end;
		
		
		public Range(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
		
		public boolean contains(int nr) {
			if (nr >= start && nr <= end) {
				return true;
			} else {
				return false;
			}
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		@Override
		public String toString() {
			return "Min: " + start + " Max: "  +end;
		}
		
		
	}


}
