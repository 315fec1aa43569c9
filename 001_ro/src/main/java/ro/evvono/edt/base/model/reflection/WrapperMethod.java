/*
 * Bundles what is collected for one method declaration: modifier kind, type and parent names,
 * return type, documentation, comment, flags, task and extern markers, and the reparse elements to
 * clean. The name is passed on to WrapperActionBlock with layer -1 and action kind OTHER.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

class WrapperMethod extends WrapperActionBlock {
    public int modifierKind;
    public String typeName;
    public String parentName;
    public WrapperType returnType;
    public String documentation;
    public CommentBlock comment;
    public int flags;
    public boolean isExtern;
    public boolean isTask;
    public ReparseElement[] toClean;
    /**
     * tcmEventName, argumentDescr, argumentList and declarationFlag are not set by the constructor
     * and start as null or false.
     */
    public String tcmEventName;
    public String argumentDescr;
    public boolean argumentList;
    public boolean declarationFlag;

    public WrapperMethod(String name, int modifiers, String typeName, String parentName,
            WrapperType returnType, String documentation, boolean isTask,
            LineInfo startLine, LineInfo endLine, int flags, CommentBlock comment, 
            ReparseElement[] reparseElements, boolean isExtern) {
        super(name, -1, startLine, endLine, RfActionBlockLayer.ActionKind.OTHER);
        this.modifierKind = modifiers;
        this.typeName = typeName;
        this.parentName = parentName;
        this.returnType = returnType;
        this.documentation = documentation;
        this.isTask = isTask;
        this.flags = flags;
        this.comment = comment;
        // Only the array reference is stored, so later changes to the caller's array show through
        // toClean.
        this.toClean = reparseElements;
        this.isExtern = isExtern;
    }
}
