/*
 * Builds a block-diagram drawing for a design, or for the design an instance instantiates. Regular
 * parameters and local ports become Element descriptors sorted by declaration index. buildScene
 * then lays them out as a grey parameter box above a vanilla port box. Input ports get pins on the
 * left edge, and every other direction goes on the right edge, with type and range text outside
 * each pin. All sizes come from one monospace character cell measured at class initialization.
 * Cancellation is checked after the data is collected and before layout starts.
 */
package ro.evvono.dvt.diagrams.design.block;

import com.google.common.base.Objects;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DPolygon;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * Singleton that produces DRAW objects to form a block diagram component with parameter/port lists.
 */
public enum BlockDiagram2Engine {
	INSTANCE;


	public static final RGB BLACK = ColorFactory.getInstance().getColor(0, 0, 0);
	public static final RGB WHITE = ColorFactory.getInstance().getColor(255, 255, 255);
	public static final RGB GREY = ColorFactory.getInstance().getColor(200, 200, 200);
	public static final RGB DARK_GREY = ColorFactory.getInstance().getColor(100, 100, 100);
	public static final RGB VANILLA = ColorFactory.getInstance().getColor(255, 243, 176);
	public static final RGB DEEP_BLUE = ColorFactory.getInstance().getColor(36, 114, 164);
	
	private static final String FONT_NAME = "Ubuntu Mono";
	private static final int FONT_SIZE = 13;
	/**
	 * Every width below assumes this font is monospaced: text width is estimated as character
	 * count times charSize.x.
	 */
	private static final FontData font = FontFactory.extractFontsToTempDir().getFontData(FONT_NAME, FONT_SIZE, SWT.NONE);
	private static final Point charSize = FontFactory.extractFontsToTempDir().measureLineSize(font);
	private static final int outerMargin = 10;
	private static final int innerPadding = 10;
	private static final int labelGap = 10;
	/**
	 * Row geometry from the character cell. For example, an 8x16 cell gives rowHeight 24,
	 * textOffsetY 4 (text vertically centred), pinLength 20 and pinCenterY 12.
	 */
	private static final int rowHeight = (int) (charSize.y * 1.5f);
	private static final int textOffsetY = (rowHeight - charSize.y) / 2;
	private static final int charWidth = charSize.x;
	private static final int pinLength = (int) (charSize.x * 2.5f);
	private static final int pinCenterY = rowHeight / 2;

	private enum Side {
		LEFT, RIGHT;
	}

	private enum Pin {
		SIMPLE, IO, CLOCK, NEG;
	}

	private static class Element {
		/**
		 * Case-sensitive. Matches names that start with clk_ or clock_, or end with _clk or
		 * _clock.
		 */
		private static final Pattern CLOCK_PATTERN = Pattern.compile("(^cl(oc)?k_.*)|(.*_cl(oc)?k$)");
		/**
		 * Matches names ending in _n or _b.
		 */
		private static final Pattern NEG_PATTERN = Pattern.compile(".*_[nb]$");
		private final int index;
		private final String name;
		private final String type;
		private final String range;
		private final Side side;
		private final boolean hasRange;
		private final Pin pin;

		/**
		 * Parameter form: no type or range, always on the left side, and always a plain pin.
		 */
		public Element(int index, String name) {
			if (name == null) {
				throw new IllegalArgumentException();
			}
			this.index = index;
			this.name = name;
			this.type = "";
			this.range = "";
			this.side = Side.LEFT;
			this.hasRange = false;
			this.pin = Pin.SIMPLE;
		}

		public Element(int index, String name, String direction, String type, String range) {
			if (name == null) {
				throw new IllegalArgumentException();
			}
			if (direction == null) {
				direction = "";
			}
			if (type == null) {
				type = "";
			}
			if (range == null) {
				range = "";
			}
			// A bare range is bracketed, so "7:0" becomes "[7:0]".
			if (!range.isEmpty() && !range.startsWith("[")) {
				range = new StringBuilder("[").append(range).append("]").toString();
			}
			// Strips the range text and the words wire and var from the type, and defaults to
			// "logic" when nothing remains. For example, type "wire [7:0]" with range "[7:0]"
			// gives "logic".
			String effType = type.replace(range, "").replace("wire", "").replace("var", "").trim();
			if (effType.isEmpty()) {
				effType = "logic";
			}
			this.index = index;
			this.name = name;
			this.range = range;
			this.type = effType;
			// Only "in" or "input" (any case) goes left. Output, inout and an empty direction all
			// go right.
			this.side = !Objects.equal(direction.toLowerCase(), "in") && !Objects.equal(direction.toLowerCase(), "input") ? Side.RIGHT : Side.LEFT;
			this.hasRange = !range.isEmpty();
			// The checks run in priority order: inout wins over name patterns, and the clock
			// pattern wins over the negation pattern. For example, "clk_n" is a clock pin, not a
			// negated one.
			if (Objects.equal(direction.toLowerCase(), "inout")) {
				this.pin = Pin.IO;
			} else if (CLOCK_PATTERN.matcher(name).matches()) {
				this.pin = Pin.CLOCK;
			} else if (NEG_PATTERN.matcher(name).matches()) {
				this.pin = Pin.NEG;
			} else {
				this.pin = Pin.SIMPLE;
			}
		}
	}

	/**
	 * Throws IllegalArgumentException when the element is neither a design nor an instance, or
	 * when the instance's design resolves to null. progress must not be null.
	 */
	public DGroup makeBlockDiagram2(IRfNamedElement el, DProgressMonitor progress) throws DCanceledException {
		IRfDesignElement design = toDesignElement(el);
		if (design == null) {
			throw new IllegalArgumentException();
		}
		List<Element> parameters = buildParameters(design);
		List<Element> ports = buildPorts(design);
		progress.checkCanceled();
		return buildScene(design.getName(), parameters, ports);
	}

	private IRfDesignElement toDesignElement(IRfNamedElement el) {
		IRfDesignElement design = null;
		if (el instanceof IRfDesignElement) {
			design = (IRfDesignElement) el;
		}
		// Checked after the design test, so an element that is both resolves to its instantiated
		// design.
		if (el instanceof IRfInstanceElement) {
			design = ((IRfInstanceElement) el).getInstantiatedDesign();
		}
		return design;
	}

	private List<Element> buildPorts(IRfDesignElement design) {
		List<? extends IRfPortElement> ports = design.getLocalPorts();
		if (ports == null) {
			return Collections.emptyList();
		}
		List<Element> result = new LinkedList<Element>();
		for (IRfPortElement p : ports) {
			String type = p.getAssociatedTypeName(true);
			String range;
			// A type carrying its own brackets supplies the range. For example, "logic[3:0]"
			// splits into type "logic" and range "[3:0]". Otherwise the port's own range is used.
			if (type != null && type.contains("[")) {
				int idx = type.indexOf('[');
				range = type.substring(idx);
				type = type.substring(0, idx);
			} else {
				range = p.getRange();
			}
			Element pdesc = new Element(p.getDeclarationIndex(), p.getName(), p.getDirectionString(), type, range);
			result.add(pdesc);
		}
		// Ports are placed in declaration order, not in the order the design returns them.
		result.sort((p1, p2) -> Integer.compare(p1.index, p2.index));
		return result;
	}

	private List<Element> buildParameters(IRfDesignElement design) {
		// Keeps only field elements that are regular parameters.
		return design.getLocalParameters().stream()
				.filter(f -> f instanceof IRfFieldElement && ((IRfFieldElement) f).isRegularParameter())
				.map(f -> new Element(f.getDeclarationIndex(), f.getName()))
				.sorted((p1, p2) -> Integer.compare(p1.index, p2.index))
				.collect(Collectors.toList());
	}

	/**
	 * Returns fixed bounds rather than bounds taken from its children, so the scene size includes
	 * the outer margins computed in buildScene.
	 */
	private static class DBlockScene extends DGroup {
		private final Rectangle bounds;

		public DBlockScene(Rectangle bounds) {
			super("scene");
			this.bounds = bounds;
		}

		@Override
		public Rectangle getBounds() {
			return bounds;
		}
	}

	private static class DPin extends DGroup {

		public DPin(boolean left, boolean hasRange, Pin pin, int x, int y) {
			super();
			// A pin line is trimmed on the box side for negated and inout pins, and on the outer
			// side only for inout pins. This leaves room for the bubble or arrowheads.
			addChild(createPinLine(left, hasRange, pin != Pin.SIMPLE && pin != Pin.CLOCK, pin == Pin.IO, x, y));
			if (pin == Pin.IO) {
				addChild(createIoArrow(left, 1, hasRange, x, y));
				addChild(createIoArrow(left, -1, hasRange, x + pinLength, y));
			} else if (pin == Pin.CLOCK) {
				addChild(createClockArrow(left, x, y));
			} else if (pin == Pin.NEG) {
				addChild(createNegBubble(left, x, y));
			}
		}

		/**
		 * The triangle lies 6 px inside the box and ends on the box edge. It points inward on the
		 * left side and mirrors on the right.
		 */
		private DPolygon createClockArrow(boolean left, int x, int y) {
			int arrowW = 8;
			int localW = left ? arrowW - 2 : -(arrowW - 2);
			DHeadClosedArrow line = new DHeadClosedArrow(arrowW, x + localW, y, x, y);
			line.setFillColor(WHITE);
			return line;
		}

		/**
		 * The 6 px bubble sits 4 px outside the box edge, at the box end of the pin line.
		 */
		private DOval createNegBubble(boolean left, int x, int y) {
			int localX = left ? 4 : -4;
			int diam = 6;
			DOval oval = new DOval(diam, x - localX, y);
			oval.setFillColor(WHITE);
			return oval;
		}

		/**
		 * Called once for each end of an inout pin, with opposite directions. Each call draws a 5
		 * px arrow just inside that end. Ranged pins get a larger head, 6 instead of 4.
		 */
		private DPolygon createIoArrow(boolean left, int direction, boolean hasRange, int x, int y) {
			int localX = left ? -pinLength : 0;
			int arrowH = hasRange ? 6 : 4;
			DHeadClosedArrow line = new DHeadClosedArrow(arrowH, x + localX + direction, y, x + localX + direction * 6, y);
			line.setFillColor(BLACK);
			return line;
		}

		/**
		 * A left pin spans x-pinLength to x and a right pin spans x to x+pinLength. "Front" is the
		 * box end and "back" is the outer end, so delta1 trims the start and delta2 trims the end
		 * by 3 px as needed. Bus pins are drawn 3 px wide.
		 */
		private DLine createPinLine(boolean left, boolean hasRange, boolean cutFront, boolean cutBack, int x, int y) {
			int localX = left ? -pinLength : 0;
			int delta1 = (left && cutBack || !left && cutFront) ? 3 : 0;
			int delta2 = (left && cutFront || !left && cutBack) ? -3 : 0;
			int width = hasRange ? 3 : 1;
			DLine result = new DLine(new int[] { localX + x + delta1, y, localX + x + pinLength + delta2, y });
			result.setCap(3);
			result.setWidth(width);
			return result;
		}
	}

	private static class DLabel extends DGroup {
		/**
		 * Right-justified text ends one character width left of x, using the measured string
		 * width. Left-justified text starts one character width right of x.
		 */
		public DLabel(String text, RGB color, boolean rightJustified, int x, int y) {
			super();
			DText label = null;
			if (rightJustified) {
				Point size = FontFactory.extractFontsToTempDir().measureString(text, font);
				label = new DText(text, x - charWidth - size.x, y, font);
			} else {
				label = new DText(text, x + charWidth, y, font);
			}
			label.setTextColor(color);
			addChild(label);
		}
	}

	private DRectangle createBox(int x, int y, int width, int height, RGB bckg, RGB border) {
		DRectangle rect = new DRectangle(x, y, width, height);
		rect.setFillColor(bckg);
		rect.setFilled(true);
		rect.setWidth(3);
		rect.setColor(border);
		rect.setJoin(1);
		return rect;
	}

	private DGroup buildScene(String name, List<Element> paramData, List<Element> portData) {

		// Parameters are always built on the left side, so rowsRight_p is 0 and maxRowsLeft equals
		// the parameter count. maxRowsRight is the taller of the two port columns, because both
		// columns share rows.
		int rowsLeft_p = (int) paramData.stream().filter(p -> p.side == Side.LEFT).count();
		int rowsRight_p = paramData.size() - rowsLeft_p;
		int rowsLeft_port = (int) portData.stream().filter(p -> p.side == Side.LEFT).count();
		int rowsRight_port = portData.size() - rowsLeft_port;
		int maxRowsLeft = Math.max(rowsLeft_p, rowsRight_p);
		int maxRowsRight = Math.max(rowsLeft_port, rowsRight_port);
		int width_p = paramData.stream().mapToInt(p -> p.name.length()).max().orElse(0) * charSize.x;
		int width_portSingleSide = portData.stream().mapToInt(p -> p.name.length()).max().orElse(0) * charSize.x;
		// Room for two port-name columns, each padded by one character on both sides, plus
		// innerPadding between them. The box takes the wider of this and the longest parameter
		// name.
		int width_prt_side = (charWidth + width_portSingleSide + charWidth) * 2 + innerPadding;
		int width_title = (charWidth + width_p + charWidth);
		int innerWidth = Math.max(width_prt_side, width_title);
		int panelGap = (!paramData.isEmpty() && !portData.isEmpty() ? innerPadding : 0);
		// The longest type plus range text of any element, sized for the bands outside the box.
		// Parameters contribute 0 because their type and range are empty.
		int charInterval = Stream.concat(paramData.stream(), portData.stream()).mapToInt(p -> p.type.length() + p.range.length()).max().orElse(0) * charSize.x;
		// Each side band holds margin, gap, type and range text, gap and pin. With an 8 px cell, a
		// 5-character longest port name and "logic[7:0]": innerWidth = (8+40+8)*2+10 = 122, and
		// width = (10+8+80+8+20)*2+122 = 374.
		int width = (outerMargin + charWidth + charInterval + charWidth + pinLength) * 2 + innerWidth;
		int height = outerMargin + (maxRowsLeft + maxRowsRight) * rowHeight + panelGap + outerMargin;

		// Centres the box. In the example above the box runs from x 126 to 248.
		int boxLeftX = (width - innerWidth) / 2;
		int boxRightX = (width + innerWidth) / 2;
		int offsetY = 10;
		int titleHeight = maxRowsLeft * rowHeight;
		// The port box starts below the parameter box. panelGap separates them only when both
		// lists are non-empty.
		int postOffset = offsetY + titleHeight + panelGap;
		int portBoxHeight = maxRowsRight * rowHeight;

		DBlockScene node = new DBlockScene(new Rectangle(0, 0, width, height));

		if (!paramData.isEmpty()) {
			DRectangle box = createBox(boxLeftX, offsetY, innerWidth, titleHeight, GREY, DARK_GREY);
			node.addChild(box);
			// AtomicInteger serves as a counter that the lambda can change. It numbers the rows
			// from the top of the box.
			AtomicInteger index = new AtomicInteger();
			paramData.stream().filter(p -> p.side == Side.LEFT).forEach(p -> {
				int y = offsetY + index.get() * rowHeight;
				node.addChild(new DLabel(p.name, BLACK, false, boxLeftX, y + textOffsetY));
				node.addChild(new DPin(true, p.hasRange, p.pin, boxLeftX, y + pinCenterY));
				index.incrementAndGet();
			});
		}

		if (!portData.isEmpty()) {
			DRectangle box = createBox(boxLeftX, postOffset, innerWidth, portBoxHeight, VANILLA, BLACK);
			node.addChild(box);
			AtomicInteger index = new AtomicInteger();

			// Reset before each column so the left and right port columns both start at the top
			// row.
			index.set(0);
			portData.stream().filter(p -> p.side == Side.LEFT).forEach(p -> {
				int y = postOffset + index.get() * rowHeight;
				node.addChild(new DLabel(p.name, BLACK, false, boxLeftX, y + textOffsetY));
				node.addChild(new DPin(true, p.hasRange, p.pin, boxLeftX, y + pinCenterY));
				// Outside the left edge, the range ends one pin length from the box. The type is
				// shifted further left by the range's character width.
				node.addChild(new DLabel(p.range, DEEP_BLUE, true, boxLeftX - pinLength, y + textOffsetY));
				node.addChild(new DLabel(p.type, DARK_GREY, true, boxLeftX - pinLength - p.range.length() * charSize.x, y + textOffsetY));
				index.incrementAndGet();
			});

			index.set(0);
			portData.stream().filter(p -> p.side == Side.RIGHT).forEach(p -> {
				int y = postOffset + index.get() * rowHeight;
				// On the right, the name sits inside the right edge. The type and then the range
				// follow outward, past the pin.
				node.addChild(new DLabel(p.name, BLACK, true, boxRightX, y + textOffsetY));
				node.addChild(new DPin(false, p.hasRange, p.pin, boxRightX, y + pinCenterY));
				node.addChild(new DLabel(p.type, DARK_GREY, false, boxRightX + pinLength, y + textOffsetY));
				node.addChild(new DLabel(p.range, DEEP_BLUE, false, boxRightX + pinLength + p.type.length() * charSize.x, y + textOffsetY));
				index.incrementAndGet();
			});

		}
		return node;
	}
	private static final FontData FONT;
	private static final Point CHAR_SIZE;

	private static final int MARGIN = 10;
	private static final int PADDING = 10;
	private static final int SPACING = 10;

	private static final int LINE_HEIGHT;
	private static final int TEXT_OFFSET_Y;
	private static final int CHAR_WIDTH;
	private static final int PIN_WIDTH;
	private static final int PIN_OFFSET_Y;

	static {
		// Derives the same metrics from FontFactory.getInstance() with SWT.NORMAL, using the same
		// 1.5-row and 2.5-character ratios as above.
		FONT = FontFactory.getInstance().getFontData(FONT_NAME, FONT_SIZE, SWT.NORMAL);
		CHAR_SIZE = FontFactory.getInstance().measureLineSize(FONT);

		LINE_HEIGHT = (int) (CHAR_SIZE.y * 1.5f);
		TEXT_OFFSET_Y = (LINE_HEIGHT - CHAR_SIZE.y) / 2;
		CHAR_WIDTH = CHAR_SIZE.x;
		PIN_WIDTH = (int) (CHAR_SIZE.x * 2.5f);
		PIN_OFFSET_Y = LINE_HEIGHT / 2;
	}

	private IRfDesignElement resolveDesign(final IRfNamedElement designElement) {
		IRfDesignElement rfDesign = null;

		if (designElement instanceof IRfDesignElement) {
			rfDesign = (IRfDesignElement) designElement;
		}

		// As in toDesignElement, an element that is both a design and an instance resolves to its
		// instantiated design.
		if (designElement instanceof IRfInstanceElement) {
			rfDesign = ((IRfInstanceElement) designElement).getInstantiatedDesign();
		}

		return rfDesign;
	}

	private List<Element> collectPorts(final IRfDesignElement rfDesign) {
		final List<? extends IRfPortElement> rfPorts = rfDesign.getLocalPorts();

		if (rfPorts == null) {
			return Collections.emptyList();
		}

		final List<Element> ports = new LinkedList<>();
		for (final IRfPortElement port : rfPorts) {
			String type = port.getAssociatedTypeName(true);
			String range = "";

			// Same split as buildPorts. The range comes from the bracketed tail of the type name,
			// otherwise from the port, and the list is then sorted by declaration index.
			if (type != null && type.contains("[")) {
				int begin = type.indexOf('[');
				range = type.substring(begin);

				type = type.substring(0, begin);
			} else {
				range = port.getRange();
			}

			ports.add(new Element(port.getDeclarationIndex(), port.getName(), port.getDirectionString(),
					type, range));
		}

		ports.sort((port1, port2) -> Integer.compare(port1.index, port2.index));
		return ports;
	}

	private List<Element> collectParameters(final IRfDesignElement rfDesign) {
		// Keeps regular parameters only, as left-side plain Elements in declaration order.
		return rfDesign.getLocalParameters()
				.stream()
				.filter(parameter -> parameter instanceof IRfFieldElement
						&& ((IRfFieldElement) parameter).isRegularParameter())
				.map(parameter -> new Element(parameter.getDeclarationIndex(), parameter.getName()))
				.sorted((param1, param2) -> Integer.compare(param1.index, param2.index))
				.collect(Collectors.toList());
	}

	private DRectangle createRectangle(final int x, final int y, final int width, final int height,
			final RGB fillcolor, final RGB outlineColor) {
		final DRectangle rectangle = new DRectangle(x, y, width, height);
		rectangle.setFillColor(fillcolor);
		rectangle.setFilled(true);
		rectangle.setWidth(3);
		rectangle.setColor(outlineColor);
		// Differs from createBox only here: it sets a dash style instead of a join style.
		rectangle.setDash(1);

		return rectangle;
	}
}
