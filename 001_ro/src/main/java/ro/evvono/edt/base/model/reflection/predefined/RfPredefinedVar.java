/*
 * Models a built-in variable with a name, a kind and a documentation comment, shown with a
 * PREDEFINED prefix. deepClean compacts layers and logs any error instead of throwing. checkEquals
 * treats two predefined variables as equal when their names match and their enclosing scopes share
 * a name.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class RfPredefinedVar extends RfVar {

    public RfPredefinedVar(RfProject rfProject, String name, String kind, String comment) {
        super(rfProject, name, kind);
        // Unlike the other predefined classes here, a "@non_standard" marker in the comment is not
        // checked.
        this.comment = comment;
    }

    private String comment;

    @Override
    public String getComment(boolean removeHTMLTags) {
        // A null comment becomes a placeholder text; removeHTMLTags strips whatever
        // RfUtils.HTML_TAGS_PATTERN matches from the whole string.
        String commFinal = "<i>PREDEFINED: </i>" + ((comment == null) ? "[Description not available]" : comment);
        if (removeHTMLTags) {
            return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) commFinal, "");
        }
        return commFinal;
    }

    @Override
    public void deepClean() {
        try {
            compactLayers();
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
    }

    // ! COPY-PASTE
    @Override
    public boolean checkEquals(Object otherSIag) {
        // since all instances of the same predefined entity refer to the same actual entity, we also compare the parent
        // structs

        if (!(otherSIag instanceof RfPredefinedVar)) {
            return super.checkEquals(otherSIag);
        }

        RfPredefinedVar other = (RfPredefinedVar) otherSIag;

        if (this.getName() != null && !this.getName().equals(other.getName())) {
            return false; // since we dealing with predefined sls, the name should not be null
        }

        if (this.getName() == null) {
            return false;
        }

        // Compares enclosing scope names; a null scope or a null scope name on either side leaves
        // the decision to the base comparison.
        IRfScopeElement myParent = this.getEnclosingScope();
        IRfScopeElement otherParent = other.getEnclosingScope();

        if (myParent != null && otherParent != null && myParent.getName() != null && myParent.getName().equals(otherParent.getName())) {
            return true;
        }

        return super.checkEquals(otherSIag);
    }

}
