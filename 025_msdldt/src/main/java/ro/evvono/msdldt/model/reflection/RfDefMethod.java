/*
 * Definition layer for a method; it always passes true as the isIs flag and carries a MethodKind
 * that stays METHOD until setMethodKind changes it.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfDefMethod extends RfDefElement {

    private MethodKind methodKind = MethodKind.METHOD;

    public RfDefMethod(RfFileDef fileDef, Determinant det,
                       RfDefElement encl,
                       String packageName, LineInfo startLine,
                       LineInfo endLine, CommentBlock defCom) {
        super(fileDef, det, encl, packageName, startLine, endLine, true, defCom);
    }

    public void setMethodKind(MethodKind kind) {
        methodKind = kind;
    }

    public MethodKind getMethodKind() {
        return methodKind;
    }
}
