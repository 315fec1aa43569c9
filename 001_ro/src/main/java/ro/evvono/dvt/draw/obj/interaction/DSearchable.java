package ro.evvono.dvt.draw.obj.interaction;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Interface for drawable objects that can be searched for.<br>
 * Only objects having text should implement this interface.
 * 
 */
public interface DSearchable {
    /**
     * Search items represent object text
     * 
     * @return Object text
     */
    public String getSearchText();

    /**
     * Set search highlight related to a given object.
     * 
     * @param hilight Use {@link Highlight#MATCH} to highlight
     * search results in general and {@link Highlight#CURRENT_MACH}
     * to highlight the currently selected result;
     * use {@link Highlight#NONE} to remove any highlighting
     */
    public void setHighlight(Highlight hilight);

    /**
     * MATCH and CURRENT_MACH carry the highlight colors; NONE has a null color, so callers must
     * check before use.
     */
    public static enum Highlight {
        NONE,
        MATCH(255, 210, 87),
        CURRENT_MACH(255, 132, 0);

        private final RGB color;

        private Highlight() {
            color = null;
        }

        private Highlight(int r, int g, int b) {
            // The color is resolved once, when the enum class is first initialized.
            color = ColorFactory.getInstance().getColor(r, g, b);
        }

        public RGB getColor() {
            return color;
        }
    }

}
