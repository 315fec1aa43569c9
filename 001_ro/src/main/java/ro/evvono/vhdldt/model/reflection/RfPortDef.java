package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Represents a port from an module/interface port list.
 */
public class RfPortDef extends RfVariableDef {

    private static final long serialVersionUID = 1L;

    /**
     * Both line infos passed to the super constructor point to the declaration start; only the end offset
     * is taken from {@code declEnd}.
     */
    public RfPortDef(RfFileDef source, String name, LineInfo declStart, LineInfo declEnd, CommentBlock javaDoc) {
        // The start info is passed twice on purpose, so the declaration end line comes from the
        // start and only the offset from declEnd.
        super(source, name, declStart, declStart, javaDoc);
        this.declEndOffset = declEnd.getOffset();
    }
}
