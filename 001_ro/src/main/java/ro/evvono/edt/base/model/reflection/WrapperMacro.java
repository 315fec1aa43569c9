/*
 * Bundles one parsed macro's name, definition, body, comment, modifiers, source, deprecation and
 * expandability flags, and optional alias as a single parameter object. It reuses
 * WrapperActionBlock's line range and always has action kind OTHER and layer -1 through the short
 * superclass constructor. The second constructor delegates to the first with a null source and
 * isDeprecated false, then sets alias, which the first constructor leaves null.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

class WrapperMacro extends WrapperActionBlock {

    protected String definition;
    protected String body;
    protected CommentBlock comment;
    protected boolean isPublic;
    protected boolean isStatic;
    protected boolean isFinal;
    protected String source;
    protected boolean isDeprecated;
    protected boolean isExpandable;
    protected String alias;
    
    protected WrapperMacro(String name,
            String definition,
            String body,
            LineInfo startLine,
            LineInfo endLine,
            CommentBlock comment, 
            boolean isPublic,
            boolean isStatic,
            boolean isFinal,
            String source,
            boolean isDeprecated,
            boolean isExpandable)
    {
        // The superclass constructor used here stores a null name, so the name has to be assigned
        // right after it.
        super(startLine, endLine, RfActionBlockLayer.ActionKind.OTHER);
        this.name = name;
        this.definition = definition;
        this.body = body;
        this.comment = comment;
        this.isPublic = isPublic;
        this.isStatic = isStatic;
        this.isFinal = isFinal;
        this.source = source;
        this.isDeprecated = isDeprecated;
        this.isExpandable = isExpandable;
    }

    /**
     * Creates a macro wrapper without a source that also holds an alias.
     */
    protected WrapperMacro(String name,
                        String definition,
                        String body,
                        LineInfo startLine,
                        LineInfo endLine,
                        CommentBlock comment, 
                        boolean isPublic,
                        boolean isStatic,
                        boolean isFinal,
                        boolean isExpandable,
                        String alias)
    {
        this(name, definition, body, startLine, endLine, comment, isPublic,
                isStatic, isFinal, null, false, isExpandable);
        this.alias = alias; 
    }
}
