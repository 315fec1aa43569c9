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

public enum BlockDiagram2Engine {
	INSTANCE;

	public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
	public static final RGB WHITE = ColorFactory.getInstance().getRGB(0xff, 0xff, 0xff);
	public static final RGB GREY = ColorFactory.getInstance().getRGB(0xc8, 0xc8, 0xc8);
	public static final RGB DARK_GREY = ColorFactory.getInstance().getRGB(0x64, 0x64, 0x64);
	public static final RGB VANILLA = ColorFactory.getInstance().getRGB(0xff, 0xf3, 0xb0);
	public static final RGB DEEP_BLUE = ColorFactory.getInstance().getRGB(0x24, 0x72, 0xa4);

	private static final String FONT_NAME = "Ubuntu Mono";
	private static final int FONT_SIZE = 13;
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
		FONT = FontFactory.getInstance().getFontData(FONT_NAME, FONT_SIZE, SWT.NORMAL);
		CHAR_SIZE = FontFactory.getInstance().getCharSize(FONT);

		// Rows are one and a half character heights tall, and text is centred vertically in them.
		// For example, a 16px glyph gives a 24px line with a 4px text offset.
		LINE_HEIGHT = (int) (CHAR_SIZE.y * 1.5f);
		TEXT_OFFSET_Y = (LINE_HEIGHT - CHAR_SIZE.y) / 2;
		CHAR_WIDTH = CHAR_SIZE.x;
		// Pins are two and a half characters wide. For example, an 8px character width gives a
		// 20px pin.
		PIN_WIDTH = (int) (CHAR_SIZE.x * 2.5f);
		PIN_OFFSET_Y = LINE_HEIGHT / 2;
	}

	private enum Side {
		LEFT,
		RIGHT;
	}

	private enum Pin {
		SIMPLE,
		IO,
		CLOCK,
		NEG;
	}

	private static class Element {
		/**
		 * A name counts as a clock when it starts with "clk_" or "clock_", or ends with "_clk" or
		 * "_clock".
		 */
		private static final Pattern CLOCK_PATTERN = Pattern.compile("(^cl(oc)?k_.*)|(.*_cl(oc)?k$)");
		/**
		 * A name counts as negated when it ends in "_n" or "_b".
		 */
		private static final Pattern NEG_PATTERN = Pattern.compile(".*_[nb]$");

		private final int index;
		private final String name;
		private final String type;
		private final String range;
		private final Side side;
		private final boolean hasRange;
		private final Pin pin;

		public Element(final int index, final String name) {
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

		public Element(final int index, final String name, String direction, String type,
				String range) {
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

			// A bare range like "7:0" is wrapped to "[7:0]" so it matches the bracketed form. That
			// lets it be stripped out of the type text below.
			if (!range.isEmpty() && !range.startsWith("[")) {
				range = '[' + range + ']';
			}

			// The type keeps only what is left after removing the range and the "wire"/"var"
			// keywords. An empty remainder is shown as "logic".
			type = type.replace(range, "");
			type = type.replace("wire", "");
			type = type.replace("var", "");
			type = type.trim();

			if (type.isEmpty()) {
				type = "logic";
			}

			this.index = index;
			this.name = name;
			this.range = range;
			this.type = type;
			// Only "in" and "input" (any case) go on the left. Every other direction, including an
			// empty or unknown one, goes on the right.
			this.side = Objects.equal(direction.toLowerCase(), "in")
					|| Objects.equal(direction.toLowerCase(), "input") ? Side.LEFT : Side.RIGHT;
			this.hasRange = !range.isEmpty();

			// An inout direction takes priority over the name patterns. So an inout port named
			// "clk_x" still gets an IO pin.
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

	public DGroup makeBlockDiagram2(final IRfNamedElement designElement,
			final DProgressMonitor progressMonitor) throws DCanceledException {
		final IRfDesignElement rfDesign = resolveDesign(designElement);
		if (rfDesign == null) {
			throw new IllegalArgumentException();
		}

		final List<Element> parameters = collectParameters(rfDesign);
		final List<Element> ports = collectPorts(rfDesign);

		progressMonitor.checkCanceled();

		return buildScene(rfDesign.getName(), parameters, ports);
	}

	private IRfDesignElement resolveDesign(final IRfNamedElement designElement) {
		IRfDesignElement rfDesign = null;

		// An instance is shown as the design it instantiates. A non-null result here needs the
		// caller to pass a design or an instance, otherwise makeBlockDiagram2 throws.
		if (designElement instanceof IRfDesignElement) {
			rfDesign = (IRfDesignElement) designElement;
		}

		if (designElement instanceof IRfInstanceElement) {
			rfDesign = ((IRfInstanceElement) designElement).getInstantiatedDesign();
		}

		return rfDesign;
	}

	private List<Element> collectPorts(final IRfDesignElement rfDesign) {
		final List<IRfPortElement> rfPorts = rfDesign.getLocalPorts();

		if (rfPorts == null) {
			return Collections.emptyList();
		}

		final List<Element> ports = new LinkedList<>();
		for (final IRfPortElement port : rfPorts) {
			String type = port.getAssociatedTypeName(true);
			String range = "";

			// A range embedded in the type name, such as "logic[3:0]", is split off and takes
			// precedence over the port's own range.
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

		// Ports are drawn in declaration order, not in the order the model returns them.
		ports.sort((port1, port2) -> Integer.compare(port1.index, port2.index));
		return ports;
	}

	private List<Element> collectParameters(final IRfDesignElement rfDesign) {
		return rfDesign.getLocalParameters()
				.stream()
				.filter(parameter -> parameter instanceof IRfFieldElement
						&& ((IRfFieldElement) parameter).isRegularParameter())
				.map(parameter -> new Element(parameter.getDeclarationIndex(), parameter.getName()))
				.sorted((param1, param2) -> Integer.compare(param1.index, param2.index))
				.collect(Collectors.toList());
	}

	private static class DBlockScene extends DGroup {
		private final Rectangle bounds;

		public DBlockScene(final Rectangle bounds) {
			super("scene");
			this.bounds = bounds;
		}

		@Override
		public Rectangle getBounds() {
			return bounds;
		}
	}

	private DRectangle createRectangle(final int x, final int y, final int width, final int height,
			final RGB fillcolor, final RGB outlineColor) {
		final DRectangle rectangle = new DRectangle(x, y, width, height);
		rectangle.setBackground(fillcolor);
		rectangle.setFill(true);
		rectangle.setLineWidth(3);
		rectangle.setForeground(outlineColor);
		rectangle.setLineStyle(1);

		return rectangle;
	}

	private static class DLabel extends DGroup {
		public DLabel(final String text, final RGB color, final boolean alignRight, final int x,
				final int y) {
			DText label = null;
			if (alignRight) {
				final Point extent = FontFactory.getInstance().getTextExtent(text, FONT);

				label = new DText(text, x - CHAR_WIDTH - extent.x, y, FONT);
			} else {
				label = new DText(text, x + CHAR_WIDTH, y, FONT);
			}
			label.setForeground(color);
			add(label);
		}
	}

	private static class DPin extends DGroup {

		public DPin(final boolean left, final boolean range, final Pin pin, final int x, final int y) {
			// Only IO and NEG pins count as decorated. Clock pins keep a full-length wire because
			// their arrow sits at the pin end.
			add(createWire(left, range, (pin != Pin.SIMPLE) && (pin != Pin.CLOCK), (pin == Pin.IO), x, y));

			if (pin == Pin.IO) {
				// An inout pin gets a bar at each end, pointing in opposite directions.
				add(createBar(left, 1, range, x, y));
				add(createBar(left, -1, range, x + PIN_WIDTH, y));
			} else if (pin == Pin.CLOCK) {
				add(createArrow(left, x, y));
			} else if (pin == Pin.NEG) {
				add(createCircle(left, x, y));
			}
		}

		private DPolygon createArrow(final boolean left, final int x, final int y) {
			final int dx = left ? 6 : -6;
			final DHeadClosedArrow arrow = new DHeadClosedArrow(8, x + dx, y, x, y);
			arrow.setBackground(WHITE);
			return arrow;
		}

		private DOval createCircle(final boolean left, final int x, final int y) {
			final int dx = left ? 4 : -4;
			final DOval oval = new DOval(6, x - dx, y);
			oval.setBackground(WHITE);
			return oval;
		}

		private DPolygon createBar(final boolean left, final int direction, final boolean range,
				final int x, final int y) {
			final int dx = left ? -PIN_WIDTH : 0;
			final int w = range ? 6 : 4;
			final DHeadClosedArrow arrow = new DHeadClosedArrow(w, x + dx + direction, y,
					x + dx + direction * 6, y);
			arrow.setBackground(BLACK);
			return arrow;
		}

		// the wire is shortened on the side where a bar or a circle is drawn
		private DLine createWire(final boolean left, final boolean range, final boolean decorated,
				final boolean inout, final int x, final int y) {
			final int dx = left ? -PIN_WIDTH : 0;
			final int lineStartDelta = (left && inout) || (!left && decorated) ? 3 : 0;
			final int lineEndDelta = (left && decorated) || (!left && inout) ? -3 : 0;
			// Ranged (bus) signals are drawn three times thicker than scalar ones.
			final int width = range ? 3 : 1;

			final DLine line = new DLine(new int[] { //
					x + dx + lineStartDelta, y, //
					x + dx + PIN_WIDTH + lineEndDelta, y //
			});

			line.setLineJoin(3);
			line.setLineWidth(width);
			return line;
		}
	}

	private DGroup buildScene(final String designName, final List<Element> parameters,
			final List<Element> ports) {
		final int parametersLeftCount = (int) parameters.stream()
				.filter(p -> p.side == Side.LEFT)
				.count();
		final int parametersRightCount = parameters.size() - parametersLeftCount;
		final int portsLeftCount = (int) ports.stream().filter(p -> p.side == Side.LEFT).count();
		final int portsRightCount = ports.size() - portsLeftCount;

		final int parameterLines = Math.max(parametersLeftCount, parametersRightCount);
		final int portLines = Math.max(portsLeftCount, portsRightCount);

		final int maxParameterNameLength = parameters.stream()
				.mapToInt(p -> p.name.length())
				.max()
				.orElse(0) * CHAR_SIZE.x;
		final int maxPortNameLength =
				ports.stream().mapToInt(p -> p.name.length()).max().orElse(0) * CHAR_SIZE.x;
		final int maxPortTypeLength = Stream.concat(parameters.stream(), ports.stream())
				.mapToInt(p -> p.type.length() + p.range.length())
				.max()
				.orElse(0) * CHAR_SIZE.x;

		// Both port columns use the longest port name on either side, so the block stays
		// symmetric.
		final int paramsLeftWidth = (int) (CHAR_WIDTH + maxParameterNameLength + CHAR_WIDTH);

		final int portsLeftWidth = (int) (CHAR_WIDTH + maxPortNameLength + CHAR_WIDTH);
		final int portsRightWidth = (int) (CHAR_WIDTH + maxPortNameLength + CHAR_WIDTH);

		// The block is at least as wide as the parameter column. Two port columns plus spacing may
		// widen it further.
		final int innerWidth = Math.max(portsLeftWidth + SPACING + portsRightWidth, paramsLeftWidth);

		// The gap between the parameter box and the port box is only added when both are present.
		final int separatorWidth = (parameters.isEmpty() || ports.isEmpty()) ? 0 : SPACING;
		// type columns and pins on both sides of the block
		final int width = MARGIN + CHAR_WIDTH + maxPortTypeLength + CHAR_WIDTH + PIN_WIDTH
				+ innerWidth + PIN_WIDTH + maxPortTypeLength + CHAR_WIDTH + CHAR_WIDTH
				+ MARGIN;

		// Height uses the larger side count for each section, since left and right rows are drawn
		// side by side.
		final int height = MARGIN + (parameterLines + portLines) * LINE_HEIGHT + separatorWidth + MARGIN;

		// The inner block is centred horizontally, and the type columns and pins fill the width on
		// either side.
		final int left = (width - innerWidth) / 2;
		final int right = (width + innerWidth) / 2;

		final int py = MARGIN;

		final int portsTopY = py + parameterLines * LINE_HEIGHT + separatorWidth;
		final int portsLeftX = left;
		final int portsRightX = right;

		final int psep = MARGIN + parameterLines * LINE_HEIGHT + separatorWidth;
		final int psph = portLines * LINE_HEIGHT;

		final DBlockScene scene = new DBlockScene(new Rectangle(0, 0, width, height));

		if (!parameters.isEmpty()) {
			scene.add(
					createRectangle(left, MARGIN, innerWidth, parameterLines * LINE_HEIGHT, GREY, DARK_GREY));

			final AtomicInteger count = new AtomicInteger();
			// Parameters only ever land on the left, because the name-only constructor always sets
			// Side.LEFT. Each one takes the next row from the top margin.
			parameters.stream().filter(p -> p.side == Side.LEFT).forEach(parameter -> {
				final int y = py + count.get() * LINE_HEIGHT;

				scene.add(new DLabel(parameter.name, BLACK, false, portsLeftX, y + TEXT_OFFSET_Y));
				scene.add(new DPin(true, parameter.hasRange, parameter.pin, portsLeftX, y + PIN_OFFSET_Y));
				count.incrementAndGet();
			});
		}

		if (!ports.isEmpty()) {
			scene.add(createRectangle(left, psep, innerWidth, psph, VANILLA, BLACK));

			final AtomicInteger count = new AtomicInteger();
			count.set(0);
			ports.stream().filter(p -> p.side == Side.LEFT).forEach(port -> {
				final int y = portsTopY + count.get() * LINE_HEIGHT;

				scene.add(new DLabel(port.name, BLACK, false, portsLeftX, y + TEXT_OFFSET_Y));
				scene.add(new DPin(true, port.hasRange, port.pin, portsLeftX, y + PIN_OFFSET_Y));
				// Labels aligned to the right end at the given x. So the range is placed just
				// outside the pin, and the type is placed further left by the range's character
				// width.
				scene.add(new DLabel(port.range, DEEP_BLUE, true, portsLeftX - PIN_WIDTH, y + TEXT_OFFSET_Y));
				scene.add(new DLabel(port.type, DARK_GREY, true,
						portsLeftX - PIN_WIDTH - port.range.length() * CHAR_SIZE.x, y + TEXT_OFFSET_Y));
				count.incrementAndGet();
			});

			count.set(0);
			ports.stream().filter(p -> p.side == Side.RIGHT).forEach(port -> {
				final int y = portsTopY + count.get() * LINE_HEIGHT;

				scene.add(new DLabel(port.name, BLACK, true, portsRightX, y + TEXT_OFFSET_Y));
				scene.add(new DPin(false, port.hasRange, port.pin, portsRightX, y + PIN_OFFSET_Y));
				// On the right side the order is mirrored: type first, then range, offset by the
				// type's character width.
				scene.add(new DLabel(port.type, DARK_GREY, false, portsRightX + PIN_WIDTH, y + TEXT_OFFSET_Y));
				scene.add(new DLabel(port.range, DEEP_BLUE, false,
						portsRightX + PIN_WIDTH + port.type.length() * CHAR_SIZE.x, y + TEXT_OFFSET_Y));
				count.incrementAndGet();
			});
		}

		return scene;
	}
}
