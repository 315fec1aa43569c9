/*
 * Builds the drawable waves for the signal-table rows that fit in the canvas height, walking the
 * table's tree paths twice from the same starting offset. The first pass turns each visible signal
 * row into a key ("name", "name bit" or "name msb lsb") and collects the distinct keys. The keys'
 * values in the current view window are then loaded in parallel into per-key time maps. The second
 * pass places a group, separator or signal wave at each row offset, and signals that share a
 * parent reuse the first wave through an alias wave. For FST input it also replaces the inherited
 * signalNames set and submits a background load of the visible range to the scheduler.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDNetArrayWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

public class WDModel extends WDModelCommon {

	public WDModel(WCanvas canvas, Set<String> newSignals, LatestTaskOnlyScheduler scheduler) {
		super(canvas, newSignals, scheduler);
	}

	/**
	 * Builds the waves for the visible rows of the signal table. For FST files
	 * the loading of the visible signals is scheduled as well.
	 */
	@Override
	protected List<WDWave> createWaves() {
		// Each prerequisite, from the table, tree and paths through the parser model and viewport,
		// is checked in turn, and any missing or empty one yields an empty list instead of partial
		// waves.
		WaveViewerSignalTableView signalTableView = canvas.getSignalTable();
		if (signalTableView == null) {
			return Collections.emptyList();
		}
		LazyTree tree = signalTableView.getLazyTree();
		if (tree == null) {
			return Collections.emptyList();
		}
		List<TreePath> paths = tree.getAllPaths();
		if ((paths == null) || (paths.isEmpty())) {
			return Collections.emptyList();
		}
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return Collections.emptyList();
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return Collections.emptyList();
		}
		LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
		if ((signals == null) || (signals.isEmpty())) {
			return Collections.emptyList();
		}
		WViewport viewport = canvas.getViewport();
		if (viewport == null) {
			return Collections.emptyList();
		}

		List<WDWave> newWaves = new ArrayList<WDWave>();
		int margin = viewport.getMargin();
		int width = viewport.getCanvasWidth();
		long viewStart = viewport.getViewStart();
		long viewEnd = viewport.getViewEnd();
		double pixelsPerUnit = viewport.getPixelsPerUnit();
		// Waves span the canvas width minus the left margin; every wave built below starts at x =
		// margin.
		int waveWidth = width - margin;
		// Both passes start from this same vertical offset, so the offsets the first pass used to
		// decide which rows are visible match the ones the second pass assigns.
		int startOffset = canvas.getXOffset() + canvas.getBottom() - canvas.getLeftMargin();
		int offset = startOffset;

		// Rows are laid out downward until the offset passes the canvas origin's y, which bounds
		// both loops to what can be seen.
		int maxOffsetLimit = canvas.getOrigin().y;
		int levelSignal = 0;

		String lastSignal = null, firstSignal = null;
		Set<String> signalsToLoad = new HashSet<String>();
		for (TreePath path : paths) {
			if (offset > maxOffsetLimit) {
				break; // the view is already completely painted
			}
			if (path == null) {
				continue;
			}
			Object object = path.getElement();
			if (!(object instanceof WSignalsTableElement)) {
				continue;
			}
			WSignalsTableElement element = (WSignalsTableElement) object;
			// The row height is recomputed from the tree on every row, and each group, separator
			// or signal row advances the offset by it.
			levelSignal = DVTVCDUtils.getInstance().countTreeNodes(tree);
			if ((element instanceof WSignalsTableGroup) || (element instanceof WSignalsTableSeparator)) {
				offset += levelSignal;
			} else if (element instanceof WSignalsTableSignal) {
				WSignalsTableSignal signal = (WSignalsTableSignal) element;
				// firstSignal keeps the plain type of the first visible signal; lastSignal ends up
				// as the full key of the last one, and the FST load below uses both as the range
				// to read.
				if (firstSignal == null) {
					firstSignal = signal.getType();
				}
				lastSignal = signal.getType();
				String signalName = lastSignal;
				DVTVCDSignalWrapper signalElement = signals.get(signalName);
				// For a single-bit child of a net array, the key becomes the array element's own
				// name when the array has an element at that bit, else "name bit", e.g. "data 3".
				if ((signalElement instanceof DVTVCDNetArrayWrapper)
						&& (signal instanceof WSignalsTableSingleBitChildSignal)) {
					DVTVCDNetArrayWrapper bitArraySignal = (DVTVCDNetArrayWrapper) signalElement;
					WSignalsTableSingleBitChildSignal singleBitSignal = (WSignalsTableSingleBitChildSignal) signal;
					DVTVCDSignalWrapper singleBitSignalElement = bitArraySignal
							.getElement(singleBitSignal.getBitIndex());
					if (singleBitSignalElement != null) {
						signalName = singleBitSignalElement.getName();
					} else {
						signalName += " " + ((WSignalsTableSingleBitChildSignal) signal).getBitIndex();
					}
				} else if (signal instanceof WSignalsTableSingleBitChildSignal) {
					signalName += " " + ((WSignalsTableSingleBitChildSignal) signal).getBitIndex();
				} else if (signal instanceof WSignalsTableMultiBitChildSignal) {
					// Multi-bit children and multi-dimensional signals get both indices, e.g. "bus
					// 7 0", which the loader below splits back apart.
					signalName += " " + ((WSignalsTableMultiBitChildSignal) signal).getMsbIndex() + " "
							+ ((WSignalsTableMultiBitChildSignal) signal).getLsbIndex();
				} else if (signal instanceof WSignalsTableMultiDimensionalSignal) {
					signalName += " " + ((WSignalsTableMultiDimensionalSignal) signal).getMsbIndex() + " "
							+ ((WSignalsTableMultiDimensionalSignal) signal).getLsbIndex();
				}
				lastSignal = signalName;
				// signalsToLoad is a set, so rows that produce the same key are loaded only once.
				signalsToLoad.add(signalName);
				offset += levelSignal;
			}
		}
		// load the values of the visible signals in parallel
		Map<String, TreeMap<Long, String>> mapSignalToValues = signalsToLoad.parallelStream()
				.collect(Collectors.toConcurrentMap(signal -> signal, signal -> {
					// The key is split on spaces: a width of "1" gives a plain timeline, three
					// tokens give a sized map (for "bus 7 0", msb 7 and lsb 0), two tokens give a
					// formatted map for one index, and a bare name gives a value map.
					String[] signalNameFormat = signal.trim().split(" ");
					DVTVCDSignalWrapper parsedSignal = signals.get(signalNameFormat[0]);
					if (parsedSignal.getWidth().equals("1")) {
						return buildTimeline(parsedSignal, viewStart, viewEnd, pixelsPerUnit);
					} else if (signalNameFormat.length > 1) {
						if (signalNameFormat.length > 2) {
							return buildSizedMap(parsedSignal, viewStart, viewEnd, pixelsPerUnit, Integer.parseInt(signalNameFormat[1]), Integer.parseInt(signalNameFormat[2]));
						} else {
							return buildFormattedMap(parsedSignal, viewStart, viewEnd, pixelsPerUnit, Integer.parseInt(signalNameFormat[1]));
						}
					} else {
						return buildValueMap(parsedSignal, viewStart, viewEnd, pixelsPerUnit);
					}
				}));
		
		
		// Resetting to startOffset makes the second pass walk the same rows at the same offsets as
		// the first.
		offset = startOffset;
		Map<String, WDWave> mapParentNameToWave = new HashMap<String, WDWave>();
		Map<String, Integer> offsetSignalMap = new HashMap<String, Integer>();
		for (TreePath path : paths) {
			if (offset > maxOffsetLimit) {
				break; // the view is already completely painted
			}
			if (path == null) {
				continue;
			}
			Object object = path.getElement();
			if (!(object instanceof WSignalsTableElement)) {
				continue;
			}
			WSignalsTableElement element = (WSignalsTableElement) object;
			levelSignal = DVTVCDUtils.getInstance().countTreeNodes(tree);
			if ((element instanceof WSignalsTableGroup) || (element instanceof WSignalsTableSeparator)) {
				WDWave wave = createWave(margin, offset, waveWidth, levelSignal, element);
				newWaves.add(wave);
				offset += levelSignal;
			} else if (element instanceof WSignalsTableSignal) {
				WSignalsTableSignal signal = (WSignalsTableSignal) element;
				// The row's height and offset are written back onto the table element, so the
				// table knows where its wave was drawn.
				signal.setLevel(levelSignal);
				signal.setOffset(offset);
				if (firstSignal == null) {
					firstSignal = signal.getType();
				}
				lastSignal = signal.getType();

				String signalName = lastSignal;

				// This repeats the first pass's key derivation exactly; the key has to match for
				// mapSignalToValues.get below to find the loaded values.
				DVTVCDSignalWrapper signalElement = signals.get(signalName);
				if ((signalElement instanceof DVTVCDNetArrayWrapper)
						&& (signal instanceof WSignalsTableSingleBitChildSignal)) {
					DVTVCDNetArrayWrapper bitArraySignal = (DVTVCDNetArrayWrapper) signalElement;
					WSignalsTableSingleBitChildSignal singleBitSignal = (WSignalsTableSingleBitChildSignal) signal;
					DVTVCDSignalWrapper singleBitSignalElement = bitArraySignal
							.getElement(singleBitSignal.getBitIndex());
					if (singleBitSignalElement != null) {
						signalName = singleBitSignalElement.getName();
					} else {
						signalName += " " + ((WSignalsTableSingleBitChildSignal) signal).getBitIndex();
					}
				} else if (signal instanceof WSignalsTableSingleBitChildSignal) {
					signalName += " " + ((WSignalsTableSingleBitChildSignal) signal).getBitIndex();
				} else if (signal instanceof WSignalsTableMultiBitChildSignal) {
					signalName += " " + ((WSignalsTableMultiBitChildSignal) signal).getMsbIndex() + " "
							+ ((WSignalsTableMultiBitChildSignal) signal).getLsbIndex();
				} else if (signal instanceof WSignalsTableMultiDimensionalSignal) {
					signalName += " " + ((WSignalsTableMultiDimensionalSignal) signal).getMsbIndex() + " "
							+ ((WSignalsTableMultiDimensionalSignal) signal).getLsbIndex();
				}
				lastSignal = signalName;

				// Keys with index suffixes may not be model entries, and then the key itself
				// serves as the parent name, so such a row only shares a wave with rows that have
				// the same key.
				DVTVCDSignalWrapper parsedSignal = signals.get(signalName);
				String parentName = null;
				if (parsedSignal != null) {
					parentName = parsedSignal.getParentName();
				}
				if (parentName == null) {
					parentName = signalName;
				}
				WDWave wave = mapParentNameToWave.get(parentName);
				// initialOffset is the row offset of the first wave built for this parent; an
				// alias stores the distance from it, e.g. a first wave at 40 and an alias row at
				// 100 give 60.
				Integer initialOffset = offsetSignalMap.get(parentName);
				if (wave != null) {
					// signals sharing the same parent reuse the already built wave
					wave = createAliasWave(margin, offset, wave, initialOffset, waveWidth, levelSignal, signal);
					newWaves.add(wave);
				} else {
					// The wave type follows the row class, and its values come from the map filled
					// by the parallel load under the same key.
					if (signal instanceof WSignalsTableSingleBitSignal) {
						wave = createSingleBitWave(margin, offset, waveWidth, levelSignal, (WSignalsTableSingleBitSignal) signal, viewport,
								mapSignalToValues.get(signalName));
					} else if (signal instanceof WSignalsTableMultiBitSignal) {
						wave = createMultiBitWave(margin, offset, waveWidth, levelSignal, (WSignalsTableMultiBitSignal) signal, viewport,
								mapSignalToValues.get(signalName));
					}
					newWaves.add(wave);
					// Only the first wave for a parent is recorded, so every later row with that
					// parent becomes an alias of it.
					mapParentNameToWave.put(parentName, wave);
					offsetSignalMap.put(parentName, offset);
				}
				offset += levelSignal;
			}
		}

		if (parser instanceof FSTReader) {
			FSTReader r = (FSTReader) canvas.getParser();
			// When openStreams reports false and every visible key was already requested last
			// time, the waves are returned with no new load; otherwise, if it reports true,
			// changes are scanned first.
			if (r.openStreams() == false) {
				if (signalNames.containsAll(signalsToLoad)) {
					return newWaves;
				}
			} else {
				r.scanChanges(false);
			}
			// The set just loaded becomes signalNames, the comparison base for the next call.
			signalNames = signalsToLoad;
			String firstSignalTree = firstSignal;
			if (lastSignal == null) {
				return newWaves;
			}
			// The key suffix is dropped, so the load range ends at the plain name of the last
			// visible signal.
			String lastSignalTree = lastSignal.trim().split(" ")[0];
			Runnable obj = () -> {
				// Loading holds the parser's monitor, so it does not overlap other code that locks
				// the same parser; once it finishes, the table update is scheduled only when the
				// primary cursor exists at a time of 0 or more.
				synchronized (parser) {
					r.loadSignals(firstSignalTree, lastSignalTree, signalTableView.getViewportPaths());
					WCursor pc = viewport.getPrimaryCursor();
					if (pc != null && pc.getTime() >= 0) {
						viewport.scheduleTableUpdate();
					}
				}
			};

			// The load runs through the scheduler rather than on the calling thread, so this
			// method returns the waves before the signal data is read.
			scheduler.submit(obj);
		}
		return newWaves;
	}

	/**
	 * An alias wave gets its own base line and element rectangle at its row offset, an empty name,
	 * the wave it points to, and the vertical distance from that wave's row.
	 */
	private WDWave createAliasWave(int margin, int offset, WDWave initialWave, int initialOffset, int waveWidth, int levelSignal,
			WSignalsTableElement element) {
		DLine baseLine = createBaseLine(margin, offset, levelSignal, waveWidth);
		DRectangle rectElemen = createElementRect(margin, offset, waveWidth, levelSignal, element);
		return new WDAliasWave("", baseLine, rectElemen, initialWave, offset - initialOffset);
	}

}
