package ro.evvono.dvt.wizards.specador;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Tooltip data for FSM diagrams, holding text already wrapped in a title element.
 */
public class FSMTooltipDataWrapper extends KGraphDataImpl {

    private final String text;

    private static final String TITLE_START = "<title>";
    private static final String TITLE_END = "</title>";
    /**
     * These are the character references for a line feed and a tab, used to put line breaks inside
     * the tooltip text.
     */
    public static final String NEWLINE_TAB_ENTITY = "&#10;&#9;";

    private FSMTooltipDataWrapper(String text) {
        super();
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The title is inserted without escaping, so the caller must escape any markup characters
     * first.
     */
    public static FSMTooltipDataWrapper ofTitle(String title) {
        return new FSMTooltipDataWrapper(TITLE_START + title + TITLE_END);
    }
}
