/*
 * Builds signal-table elements from waveform signals and copies existing elements. createSignal
 * picks the element type from the signal's parsed width and multi-dimensional metadata. For
 * dimensional signals it delegates to createDimensionalSignal, which returns either one
 * multi-dimensional signal or a multi-bit parent whose indexed children each cover one element.
 * createCopyOf chooses a copy constructor by the element's runtime type.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableStructSignal;

/**
 * Factory utility class for creating {@link WSignalsTableElement}s
 * 
 */
public enum WSignalsTableElementsFactory {

		/**
		 * Single shared instance of the factory.
		 */
		INSTANCE;

		/**
		 * This method's implementation decides what object do we need to create
		 * from the provided <code>signal</code> and it delegates the process..
		 * 
		 * @param signal
		 *            the {@link AbstractDVTWaveformSignalWrapper}
		 * @param project
		 *            the {@link IProject}
		 * @return the created {@link WSignalsTableSignal}
		 */
		public WSignalsTableSignal createSignal(int position, AbstractDVTWaveformSignalWrapper signal, IProject project) {
			if (signal == null) {
				return null;
			}

			WMultiDimensionalMetadata multiDimensionalMetadata = signal.getMetadata(project);
			// The width arrives as a string; a non-numeric value makes parseInt throw
			// NumberFormatException.
			int width = Integer.parseInt(signal.getWidth());
			// Metadata with attributes takes precedence over width, so even a 1-bit signal with
			// attributes becomes dimensional.
			if (multiDimensionalMetadata != null && multiDimensionalMetadata.hasAttributes()) {
				return createDimensionalSignal(position, signal, multiDimensionalMetadata, width, project);
			}

			// Cases are tried in order: width 1, then metadata without attributes, then width
			// above 1. A width of 0 or less with no metadata yields null.
			if (width == 1) {
				return WSignalsTableSingleBitSignal.create(position, signal);
			} else if (multiDimensionalMetadata != null) {
				return createDimensionalSignal(position, signal, multiDimensionalMetadata, width, project);
			} else if (width > 1) {
				return WSignalsTableMultiBitSignal.create(position, signal);
			}
			return null;
		}

		private WSignalsTableSignal createDimensionalSignal(int position, AbstractDVTWaveformSignalWrapper signal,
				WMultiDimensionalMetadata metadata, int width, IProject project) {
			// a single element maps to one multi-dimensional signal, several elements
			// become multi-dimensional children of a multi-bit signal
			int metaWidth = metadata.getWidth();
			if (width == metaWidth) {
				return WSignalsTableMultiDimensionalSignal.create(position, signal, project);
			}
			TreeSet<WSignalsTableMultiDimensionalSignal> children = new TreeSet<>(WSignalsTableElement.BY_INDEX);
			// Integer division: width 32 with metaWidth 8 gives 4 children, and width 20 with
			// metaWidth 8 gives 2, dropping the leftover bits. A metaWidth of 0 makes the division
			// throw.
			int fields = width / metaWidth;
			// ascending or descending element order
			if (signal.isSelected()) {
				for (int i = 0; i < fields; i++) {
					children.add(WSignalsTableMultiDimensionalSignal.createIndexed(i, signal, i, project));
				}
			} else {
				for (int i = fields - 1; i >= 0; i--) {
					children.add(WSignalsTableMultiDimensionalSignal.createIndexed((fields - i - 1), signal, i, project));
				}
			}
			return WSignalsTableMultiBitSignal.createWithChildren(position, signal, children);
		}

		/**
		 * @param element
		 *            the {@link WSignalsTableElement} to create from
		 * @return a newly created object copy of the provided Element
		 */
		public WSignalsTableElement createCopyOf(WSignalsTableElement element) {
			// The first matching instanceof wins, so an element matching several listed types is
			// copied as the earliest one. Unmatched types and null both return null.
			if (element instanceof WSignalsTableGroup) {
				return new WSignalsTableGroup((WSignalsTableGroup) element);
			} else if (element instanceof WSignalsTableSeparator) {
				return new WSignalsTableSeparator((WSignalsTableSeparator) element);
			} else if (element instanceof WSignalsTableSingleBitChildSignal) {
				return new WSignalsTableSingleBitChildSignal((WSignalsTableSingleBitChildSignal) element);
			} else if (element instanceof WSignalsTableMultiBitChildSignal) {
				return new WSignalsTableMultiBitChildSignal((WSignalsTableMultiBitChildSignal) element);
			} else if (element instanceof WSignalsTableSingleBitSignal) {
				return new WSignalsTableSingleBitSignal((WSignalsTableSingleBitSignal) element);
			} else if (element instanceof WSignalsTableStructSignal) {
				return new WSignalsTableStructSignal((WSignalsTableStructSignal) element);
			} else if (element instanceof WSignalsTableMultiDimensionalSignal) {
				WSignalsTableMultiDimensionalSignal mdSignal = ((WSignalsTableMultiDimensionalSignal) element);
				return new WSignalsTableMultiDimensionalSignal(mdSignal);
			} else if (element instanceof WSignalsTableMultiBitSignal) {
				return new WSignalsTableMultiBitSignal((WSignalsTableMultiBitSignal) element);
			}
			return null;
		}
}
