/*
 * Draws the rows of the connected-TLM tree. Each row's text comes from the node's toString, its
 * icon depends on the type of the node's data, and coloured segments are picked out by three text
 * rules. The constructor also subscribes to the workbench label decorator. When decorations
 * change, it walks every tree item breadth-first and re-applies decorated images to items whose
 * data is among the changed elements, with redrawing suspended meanwhile.
 */
package ro.evvono.vlogdt.hyperlink.tlmtreeviewer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.ColorMap;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class JumpToConnectedTLMTreeLabelProvider extends StyledCellLabelProvider {

	/**
	 * Fetched once at construction and used by getImage to overlay decorations on the base icon.
	 */
	private ILabelDecorator labelDecorator;
	
	
	public JumpToConnectedTLMTreeLabelProvider(Tree tree)	{
		labelDecorator = DVTPlugin.getInstance().getWorkbench().getDecoratorManager().getLabelDecorator();
		ILabelProviderListener listener = event -> {
			// Decorator events can arrive after the viewer is closed, and touching a disposed SWT
			// widget throws.
			if (tree.isDisposed()) {
				return;
			}
			Object[] elements = event.getElements();
			if (elements == null || elements.length == 0) {
				return;
			}

			// A set gives a constant-time membership test for each item visited.
			HashSet<Object> elementsSet = new HashSet<>(Arrays.asList(elements));

			try {
				// Redraw stays off while many items change. The finally block turns it back on,
				// including after the early return below or an exception.
				tree.setRedraw(false);
				// The FIFO queue walks the tree level by level, with children appended behind
				// their siblings.
				Queue<TreeItem> allItems = new LinkedBlockingDeque<TreeItem>();

				TreeItem []items = tree.getItems();
				if (items == null || items.length == 0) {
					return;
				}
				allItems.addAll(Arrays.asList(items));

				while (!allItems.isEmpty()) {
					TreeItem item = allItems.poll();
					Object data = item.getData();
					Object element = data;
					if (elementsSet.contains(element) || elementsSet.contains(data)) {
						ILabelDecorator labelDecorator = DVTPlugin.getInstance().getWorkbench().getDecoratorManager()
								.getLabelDecorator();
						// The icon is rebuilt from the item's data and decorated again, so the
						// whole subtree is rechecked.
						Image image = labelDecorator.decorateImage(getImage(data), element);
						item.setImage(image);
					}

					TreeItem []childrenItems = item.getItems();
					if (items != null && items.length!= 0) {
						allItems.addAll(Arrays.asList(childrenItems));
					}
				}

			} catch (Exception e) {
				// Exceptions are logged here rather than propagated out of the listener.
				DVTLogger.INSTANCE.logError(e);
			} finally {
				tree.setRedraw(true);
			}
		};
		labelDecorator.addListener(listener);
	}
	
		
	@Override
	public void update(ViewerCell cell) {	
		Object element = cell.getElement();

		// Cells whose element is not a path node keep whatever they already show.
		if(!(element instanceof JumpToTLMPathNode)) {
			return;
		}
		String text = getText(element);
		if (text == null) {
			// An empty label comes back from getText as null. Substituting "" keeps the rule
			// matching in getStyleRanges from calling indexOf on null.
			text = "";
		}
		Image image = getImage(element);
		
		cell.setText(text);
		cell.setStyleRanges(getStyleRanges(text));
		cell.setImage(image);
	}
	
	public String getText(Object element) {
		if(!(element instanceof JumpToTLMPathNode)) {
			return null;
		}
		JumpToTLMPathNode jumpToTLMPathNode = (JumpToTLMPathNode) element;
		
		String label = jumpToTLMPathNode.toString();
		
		if (!label.isEmpty()) {
			return label;
		}
		return null;
		
	}

	/**
	 * Search hits get the shared forward arrow, undecorated. String data gets the module icon. Any
	 * other data yields a null base image, which is still handed to the decorator.
	 */
	public Image getImage(Object element) {
		
		if(!(element instanceof JumpToTLMPathNode)) {
			return null;
		}
		
		Image image = null;
		JumpToTLMPathNode jumpToTLMPathNode = (JumpToTLMPathNode) element;
		if (jumpToTLMPathNode.getData() instanceof VlogSearchHit) {
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_FORWARD");
		}
		if (jumpToTLMPathNode.getData() instanceof String) {
			image = DVTImages.imageCache.getImage(DVTImages.DESC_VLOG_MODULE);
		}
		
		if (labelDecorator != null) {
			return labelDecorator.decorateImage(image, element);
		}
		return image;
		
	}

	/**
	 * A rule returns the region of the text to style, or null when its pattern is absent. By
	 * default it uses the qualifier styler.
	 */
	public interface Rule {
		public IRegion getRegion(String text);

		public default StyledString.Styler getStyler() {
			return StyledString.QUALIFIER_STYLER;
		}
	}

	public static class LineNumberRule implements Rule {
		@Override
		public IRegion getRegion(String text) {
			// Example: "12: foo" has its colon at 2, giving region (0,3), which covers "12:".
			final int offset = text.indexOf(':');
			if (offset == -1) {
				return null;
			}
			return new Region(0, offset + 1);
		}
	}

	public static class ExtraInfoRule implements Rule {
		@Override
		public IRegion getRegion(String text) {
			final String delimiter = ";";
			final int offset = text.indexOf(delimiter);
			if (offset == -1) {
				return null;
			}
			// The region skips the ';' and the single character after it. Example: "a; b" has ';'
			// at 1, so the region is (3,1), covering "b".
			return new Region(offset + 2, text.length() - offset - 2);
		}

		@Override
		public StyledString.Styler getStyler() {
			return new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					// The colour is resolved again on each applyStyles call.
					String greenHexCode = ColorMap.get("green");
					RGB greenRGB = ColorFactory.getInstance().getRGBFromHexString(greenHexCode);
					textStyle.foreground = DVTColorUtil.INSTANCE.getColor(greenRGB);
				}
			};
		}
	}

	public static class FullPathRule implements Rule {
		@Override
		public IRegion getRegion(String text) {
			// Example: "x (/a/b)" has "(/" at 2, so the region is (2,6) and runs to the end of the
			// text.
			final String delimiter = "(/";
			final int offset = text.indexOf(delimiter);

			if (offset == -1)
				return null;

			return new Region(offset, text.length() - offset);
		}
	}

	/**
	 * The rules are applied in order: line number, extra info, then full path.
	 * StyledString.setStyle overwrites stylers already set on the same characters, so a later rule
	 * wins wherever regions overlap.
	 */
	public StyleRange[] getStyleRanges(String text) {
		final LineNumberRule lineNumberRule = new LineNumberRule();
		final ExtraInfoRule extraInfoRule = new ExtraInfoRule();
		final FullPathRule fullPathRule = new FullPathRule();
		final StyledString styledString = new StyledString(text, null);

		final IRegion lineNumberRegion = lineNumberRule.getRegion(text);
		if (lineNumberRegion != null) {
			styledString.setStyle(lineNumberRegion.getOffset(), lineNumberRegion.getLength(),
					lineNumberRule.getStyler());
		}
		final IRegion extraInfoRegion = extraInfoRule.getRegion(text);
		if (extraInfoRegion != null) {
			styledString.setStyle(extraInfoRegion.getOffset(), extraInfoRegion.getLength(), extraInfoRule.getStyler());
		}
		final IRegion fullPathRegion = fullPathRule.getRegion(text);
		if (fullPathRegion != null) {
			styledString.setStyle(fullPathRegion.getOffset(), fullPathRegion.getLength(), fullPathRule.getStyler());
		}

		return styledString.getStyleRanges();
	}

}
