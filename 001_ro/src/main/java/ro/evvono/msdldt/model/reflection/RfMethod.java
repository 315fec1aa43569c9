/*
 * Models a function element that holds its declared DataType and a resolved type set from outside
 * this class. Parameters are the members that are RfField instances with the PARAMETER modifier,
 * and buildParameterList turns them into the text that getSignature shows. reportDuplicates
 * compares sorted declarations against the first one and records a semantic error for each
 * clashing pair. The base and resolved type getters hide the unresolved placeholder by returning
 * null.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Repository element that represent a MSDL Function
 */
public class RfMethod extends RfMembersContainer implements IRfAssociatedType {

    private DataType dataType;
    /**
     * Null until setResolvedType runs; may hold an RfUnresolvedInfo placeholder, which getBaseType
     * and getResolvedType3 report as null.
     */
    protected RfNamedElement resolvedType;

    public RfMethod(String name, DataType dataType) {
        super(name);
        this.dataType = dataType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfMethod result = (RfMethod) super.clone();
        return result;
    }

    @Override
    public void reportDuplicates(final RfProject prj, final RfDefElement cu) {
        // Duplicates are reported only for an exported unit.
        if (cu == null || !cu.isExported()) {
            return;
        }
        final List list = getSortedDeclarations();
        if (list.size() > 1) {
            final RfDefMethod mbaseDecl = (RfDefMethod) list.get(0);
            // Each later declaration is compared only with the first one, never with the others.
            for (int i = 1; i < list.size(); i++) {
                final RfDefMethod mdecl = (RfDefMethod) list.get(i);
                // Two declarations clash when both are empty or both are undefined.
                if ((mbaseDecl.getMethodKind() == MethodKind.METHOD_EMPTY && mdecl.getMethodKind() == MethodKind.METHOD_EMPTY)
                        || (mbaseDecl.getMethodKind() == MethodKind.METHOD_UNDEFINED && mdecl.getMethodKind() == MethodKind.METHOD_UNDEFINED)) {
                    // The error spans the unit's start offset plus the name length, so "foo" at
                    // offset 100 covers 100 to 103; the arguments supply the name, line and path
                    // of the clashing declaration.
                    prj.addSemanticError(1, getDuplicateMessage(),
                            null, cu.getStartOffset(), cu.getStartOffset() + getName().length(), null,
                            cu.getStartLine(), cu.getParserPath(),
                            getName(), mdecl.getStartLine(), mdecl.getParserPath());
                }
            }
        }
    }

    /**
     * Sets the type of this function
     */
    public void setDataType(DataType typeDecl) {
        // Only the declared type changes; any resolvedType already set stays as it was.
        this.dataType = typeDecl;
    }

    /**
     * @return the type of this function
     */
    @Override
    public DataType getType() {
        return dataType;
    }

    public String sortDeclarations() {
        return null;
    }

    public boolean isCallable() {
        return true;
    }

    @Override
    public boolean isCollection() {
        // A function without a declared type is never a collection.
        if (dataType == null)
            return false;
        return dataType.isList();
    }

    @Override
    public String getDuplicateMessage() {
        // In MessageFormat syntax the doubled quotes print a single quote, and the digit-only
        // pattern prints a line such as 12345 without grouping separators.
        return "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

    @Override
    public String getRange2() {
        return null;
    }

    @Override
    public String getAssociatedTypeName() {
        // Returns an empty string rather than null when no type is declared.
        if (dataType == null) return "";
        return dataType.getTypeName();
    }

    public RfNamedElement getBaseType() {
        if (resolvedType instanceof RfAssociatedType.RfUnresolvedInfo) {
            return null;
        }
        // An array type is unwrapped to its element type, so a function returning an array of X
        // reports X.
        if (resolvedType instanceof RfArrayType) {
            return (((RfArrayType) resolvedType).getBaseType());
        } else {
            return (resolvedType);
        }
    }

    public RfNamedElement getResolvedType3() {
        if (resolvedType instanceof RfAssociatedType.RfUnresolvedInfo) {
            return null;
        }
        return resolvedType;
    }

    /**
     * @param decl The resolvedType to set.
     */
    public void setResolvedType(RfNamedElement decl) {
        resolvedType = decl;
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
    }

    @Override
    public String getSignature() {
        String ret;
        // Example: a function add with int parameters a and b and an int type gives "method add(a
        // : int, b : int) : int", while no type leaves the ": type" suffix off.
        if (dataType == null)
            ret = "";
        else
            ret = (" : ") + getAssociatedTypeName();
        return ("method ") + getName() + "(" + buildParameterList(true, true, false) + ")" + ret;
    }

    @Override
    public String getScopeName() {
        return null;
    }

    /**
     * @return all method's parameters (fields with MODIFIER == PARAMETER)
     */
    public List<RfNamedElement> getParameters() {
        // A new list is built on each call and is never null, so callers may change it freely.
        final List<RfNamedElement> result = new ArrayList<RfNamedElement>();

        if (members == null || members.isEmpty()) {
            return result;
        }
        for (RfNamedElement child : members) {
            // Only fields marked PARAMETER count, in the members' iteration order; other members
            // such as local fields are skipped.
            if (!(child instanceof RfField) || ((RfField) child).getModifier() != FieldModifier.PARAMETER) {
                continue;
            }
            result.add(child);
        }
        return result;
    }

    /**
     * Create a comma separated list of parameters for a function
     *
     * @param fullInfo    whether to include the parameter names
     * @param colorInfo   whether to include the parameter types
     * @param namePattern whether the names are written as ${name} (only with names)
     * @return the parameter list
     */
    public String buildParameterList(boolean fullInfo, boolean colorInfo, boolean namePattern) {
        final StringBuilder result = new StringBuilder();
        final Collection<RfNamedElement> params = getParameters();
        if (params == null || params.isEmpty()) {
            return result.toString();
        }

        final Iterator<RfNamedElement> it = params.iterator();
        while (it.hasNext()) {
            final RfNamedElement param = it.next();
            // namePattern takes effect only when fullInfo is set; with both set, parameters a and
            // b render as "${a}, ${b}".
            if (fullInfo && namePattern) {
                result.append("${").append(param.getName()).append("}");
            } else if (fullInfo) {
                result.append(param.getName());
            }
            // The " : " separator appears only when both the name and the type are written.
            if (fullInfo && colorInfo) {
                result.append(" : ");
            }
            if (colorInfo) {
                // The cast holds because getParameters returns only RfField instances; with only
                // colorInfo set, two int parameters give "int, int".
                result.append(((RfField) param).getAssociatedTypeName());
            }
            // The comma is written between parameters but not after the last one.
            if (it.hasNext()) {
                result.append(", ");
            }
        }
        return result.toString();
    }

    @Override
    public IRfNamedElement getAssociatedBaseType() {
        return getBaseType();
    }

    @Override
    public IRfNamedElement getAssociatedType() {
        return getResolvedType3();
    }

    @Override
    public IDataType getDataType() {
        return getType();
    }
}
