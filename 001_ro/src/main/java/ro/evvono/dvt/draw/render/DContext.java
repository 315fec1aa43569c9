/*
 * Wraps a DGraphics with a stack of drawing states and sends state to it lazily. Setters only
 * write into the current State; each drawing call then applies the flag groups it needs.
 * applyState compares the current State with appliedState, which mirrors what was last sent to the
 * graphics, and calls a graphics setter only for values that differ, counting those calls in
 * appliedChanges and each primitive in drawCalls. A context is built, then state is set and saved
 * or restored around drawing calls, and reset finally disposes the graphics.
 */
package ro.evvono.dvt.draw.render;

import java.util.ArrayList;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

public class DContext {

	/**
	 * Only appliedChanges and drawCalls are incremented in this class; the other four public
	 * counters are never written here after initialisation.
	 */
	public long objectCount = 0;
	public long visibleCount = 0;
	public long groupCount = 0;
	public long leafCount = 0;
	public long appliedChanges = 0;
	public long drawCalls = 0;
	
	/**
	 * Distinct bits so they can be OR'd together; forceAll passes -1, which has every bit set and
	 * selects every group.
	 */
	public static final int FLAG_CLIP = 1;
	public static final int FLAG_LINE_STYLE = 2;
	public static final int FLAG_BACKGROUND = 4;
	public static final int FLAG_FONT = 8;
	
	/**
	 * One level of drawing attributes; copyFrom copies references, so Rectangle, FontData and RGB
	 * objects are shared between states, not cloned.
	 */
	private static final class State {
		
		public Rectangle clip;
		
		public FontData font;
		
		public int lineWidth;
		
		public int lineCap;
		
		public int lineJoin;
		
		public int lineStyle;
		
		public RGB foreground;
		
		public RGB background;
		
		public State() {
		}
		
		public void copyFrom(final State s) {
			this.clip = s.clip;
			this.font = s.font;
			this.lineWidth = s.lineWidth;
			this.lineCap = s.lineCap;
			this.lineJoin = s.lineJoin;
			this.lineStyle = s.lineStyle;
			this.foreground = s.foreground;
			this.background = s.background;
		}
	}
	
	/**
	 * Reuses State objects across pushes: depth indexes the current level, starts at -1 for empty,
	 * and the list only grows until clear.
	 */
	private static final class StateStack {
		
		private final State initial;
		
		private final ArrayList<State> states;
		
		private int depth;
		
		public StateStack(final State initial) {
			this.initial = initial;
			this.states = new ArrayList<>();
			this.depth = -1;
		}
		
		/**
		 * Each pushed level is reset to the initial values, not copied from the level below, so a
		 * save starts from defaults.
		 */
		public State push() {
			State s = null;
			++this.depth;
			
			if(this.states.size() > this.depth) {
				s = this.states.get(this.depth);
			} else {
				s = new State();
				this.states.add(s);
			}
			
			s.copyFrom(this.initial);
			
			return s;
		}
		
		/**
		 * Decrements depth before reading, so the level below becomes current; popping from depth
		 * 0 asks for index -1 and throws IndexOutOfBoundsException, so each restore needs an
		 * earlier save.
		 */
		public State pop() {
			return this.states.get(--this.depth);
		}
		
		public void clear() {
			this.states.clear();
			this.depth = -1;
		}
		
	}
	
	private final DGraphics graphics;
	
	private final State initialState;
	
	private final StateStack stateStack;
	
	/**
	 * Stored only to be returned by getScale; coordinates are not scaled in this class.
	 */
	private final double scale;
	
	private State state;
	
	/**
	 * A separate object from state so that changes to the current level show up as differences
	 * when applyState compares the two.
	 */
	private State appliedState;
	
	public DContext(final DGraphics graphics, final double scale) {
		
		this.graphics = graphics;
		this.scale = scale;
		this.initialState = new State();
		
		// The starting clip is whatever the graphics reports, so the initial level covers its full
		// clip bounds.
		this.initialState.clip = graphics.getClipBounds();
		this.initialState.font = FontFactory.getInstance().getFontData("Sans", 10, 0);
		this.initialState.lineWidth = 1;
		this.initialState.lineCap = 2;
		this.initialState.lineJoin = 2;
		this.initialState.lineStyle = 1;
		this.initialState.foreground = ColorFactory.getInstance().getColor(0, 0, 0);
		this.initialState.background = ColorFactory.getInstance().getColor(255, 255, 255);
		
		this.stateStack = new StateStack(this.initialState);
		
		this.appliedState = new State();
		this.appliedState.copyFrom(this.initialState);

		// Level 0 is pushed here, so state is never null once construction finishes.
		this.state = stateStack.push();
		
		// appliedState already equals state, so without forcing no difference would be seen and
		// the graphics would never receive the defaults.
		this.forceAll();
	}
	
	public DGraphics getGraphics() {
		return this.graphics;
	}
	
	/**
	 * Clears the state stack and disposes the graphics object
	 */
	public void reset() {
		this.stateStack.clear();
		this.graphics.dispose();
	}
	
	/**
	 * Force apply all of the state 
	 */
	private final void forceAll() {
		this.applyState(-1, true);
	}
	
	private final void apply(final int flags) {
		this.applyState(flags, false);
	}
	
	/**
	 * For example, after setLineWidth(3), a drawLines call passes flags 3: the clip matches and is
	 * skipped, the width differs, so setLineWidth(3) is sent and appliedChanges rises by one, and
	 * the other line values are skipped.
	 */
	private final void applyState(final int flags, final boolean force) {
		
		if((FLAG_CLIP & flags) != 0) {
			if(!this.appliedState.clip.equals(this.state.clip) || force) {
				this.appliedState.clip = this.state.clip;
				this.graphics.setClipRect( this.appliedState.clip.x, this.appliedState.clip.y, this.appliedState.clip.width, this.appliedState.clip.height );
				
				++this.appliedChanges;
			}
		}
		
		if((FLAG_LINE_STYLE & flags) != 0) {
			if(this.appliedState.lineWidth != this.state.lineWidth || force) {
				this.appliedState.lineWidth = this.state.lineWidth;
				this.graphics.setLineWidth(this.appliedState.lineWidth);
				
				++this.appliedChanges;
			}
			
			if(this.appliedState.lineCap != this.state.lineCap || force) {
				this.appliedState.lineCap = this.state.lineCap;
				this.graphics.setLineCap(this.appliedState.lineCap);
				
				++this.appliedChanges;
			}
			
			if(this.appliedState.lineJoin != this.state.lineJoin || force) {
				this.appliedState.lineJoin = this.state.lineJoin;
				this.graphics.setLineJoin(this.appliedState.lineJoin);
				
				++this.appliedChanges;
			}
			
			if(this.appliedState.lineStyle != this.state.lineStyle || force) {
				this.appliedState.lineStyle = this.state.lineStyle;
				this.graphics.setLineStyle(this.appliedState.lineStyle);
				
				++this.appliedChanges;
			}
			
			// Foreground is checked under both the line-style and the font groups because strokes
			// and text both use it; whichever group runs second finds it already in sync.
			if(!this.appliedState.foreground.equals(this.state.foreground) || force) {
				this.appliedState.foreground = this.state.foreground;
				this.graphics.setForeground(this.appliedState.foreground);
				
				++this.appliedChanges;
			}
		}
		
		if((FLAG_BACKGROUND & flags) != 0) {
			if(!this.appliedState.background.equals(this.state.background) || force) {
				this.appliedState.background = this.state.background;
				this.graphics.setBackground(this.appliedState.background);
				
				++this.appliedChanges;
			}
		}
		
		if((FLAG_FONT & flags) != 0) {
			if(!this.appliedState.font.equals(this.state.font) || force) {
				this.appliedState.font = this.state.font;
				this.graphics.setFont(this.appliedState.font);
				
				++this.appliedChanges;
			}
			
			if(!this.appliedState.foreground.equals(this.state.foreground) || force) {
				this.appliedState.foreground = this.state.foreground;
				this.graphics.setForeground(this.appliedState.foreground);
				
				++this.appliedChanges;
			}
		}
		
		// Called on every apply, even when no setter ran, with the same flag mask, which is -1
		// during forceAll.
		this.graphics.applyStateFlags(flags);
	}
	
	/*
	 * State control
	 */
	public final void save() {
		// The new level holds defaults, so attributes set before the save must be set again if
		// still wanted.
		this.state = stateStack.push();
	}
	
	public final void restore() {
		// Nothing is sent here; appliedState still holds the last values sent, so the next drawing
		// call re-syncs only what differs.
		this.state = stateStack.pop();
	}
	
	public final double getScale() {
		return this.scale;
	}
	
	public final DQuality getQuality() {
		return this.graphics.getQuality();
	}
	
	/**
	 * Returns the current level's rectangle itself; no setter for the clip exists in this class,
	 * so it stays the initial bounds.
	 */
	public final Rectangle getClip() {
		return this.state.clip;
	}
	
	/**
	 * Like the other setters below, this only records the value; the graphics receives it when a
	 * drawing call applies the matching flag group.
	 */
	public final void setFont(final FontData font) {
		this.state.font = font;
	}
	
	public void setLineWidth(int lineWidth) {
		this.state.lineWidth = lineWidth;
	}
	
	public void setLineCap(final int lineCap) {
		this.state.lineCap = lineCap;
	}
	
	public void setLineJoin(int lineJoin) {
		this.state.lineJoin = lineJoin;
	}
	
	public void setLineStyle(final int lineStyle) {
		this.state.lineStyle = lineStyle;
	}
	
	public void setForeground(final RGB foreground) {
		this.state.foreground = foreground;
	}
	
	public void setBackground(final RGB background) {
		this.state.background = background;
	}
	
	/*
	 * Drawing primitives
	 */
	public void drawLines(final int... coords) {
		// A four-value array is taken as two end points and stroked as a single segment.
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		
		this.graphics.drawLines(coords);
		
		++this.drawCalls;
	}
	
	public void fillPolygon(final int... coords) {
		this.apply(FLAG_CLIP | FLAG_BACKGROUND);
		
		// A four-value array is read as x, y, width and height, so fillPolygon(0, 0, 10, 5) fills
		// a 10 by 5 rectangle rather than a two-point polygon.
		if(coords.length == 4) {
			graphics.fillRectangle(coords[0], coords[1], coords[2], coords[3]);
		} else {
			this.graphics.fillPolygon(coords);
		}
		
		++this.drawCalls;
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
		
		++this.drawCalls;
	}
	
	public final void drawPolygon(final int... coords) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		this.graphics.drawPolygon(coords);
		
		++this.drawCalls;
	}
	
	public final void drawPolyline(final int... coords) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		this.graphics.drawPolyline(coords);
		
		++this.drawCalls;
	}
	
	public final void fillRectangle(final int x, final int y, final int width, final int height) {
		this.apply(FLAG_CLIP | FLAG_BACKGROUND);
		this.graphics.fillRectangle(x, y, width, height);
		
		++this.drawCalls;
	}
	
	public final void drawRectangle(final int x, final int y, final int width, final int height) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		this.graphics.drawRectangle(x, y, width, height);
		
		++this.drawCalls;
	}
	
	public final void drawText(final int x, final int y, final int width, final int height, final String text) {
		this.apply(FLAG_CLIP | FLAG_FONT);
		this.graphics.drawText(x, y, width, height, text);
		
		++this.drawCalls;
	}
	
	public final void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		this.apply(FLAG_CLIP | FLAG_BACKGROUND);
		this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
		
		++this.drawCalls;
	}
	
	public final void drawRoundRectangle(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		this.graphics.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);
		
		++this.drawCalls;
	}

	public final void fillOval(final int x, final int y, final int width, final int height) {
		this.apply(FLAG_CLIP | FLAG_BACKGROUND);
		this.graphics.fillOval(x, y, width, height);
		
		++this.drawCalls;
	}
	
	public final void drawOval(final int x, final int y, final int width, final int height) {
		this.apply(FLAG_CLIP | FLAG_LINE_STYLE);
		this.graphics.drawOval(x, y, width, height);
		
		++this.drawCalls;
	}
	
	public final void drawImage(final String path, final int x, final int y, final int width, final int height) {
		// Only the clip is synced; colours, line and font settings are left as last applied.
		this.apply(FLAG_CLIP);
		this.graphics.drawImage(path, x, y, width, height);
		
		++this.drawCalls;
	}
	
}
