/*
 * Models a built-in method of a predefined struct: its argument description, associated type,
 * documentation text and argument list come from the constructor and from addArgument rather than
 * from parsed source. setArgumentDescr and setAssociatedTypeFrom are overridden so that values set
 * at creation survive later calls from the base class. toClassEncap turns the method into Java
 * source text, with a real body only for files.file_exists. checkEquals treats two predefined
 * methods as equal when they share a name and their parent structs share a name.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.WrapperType;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class RfPredefinedMethod extends RfMethod {

    /**
     * The FullName takes the parent's determinant, so parentStruct must be non-null here and in
     * the public constructor.
     */
    private RfPredefinedMethod(RfProject project, RfStruct parentStruct, String name) {
        super(project, parentStruct, new FullName(name, parentStruct.getDeterminant()));
    }

    /**
     * Builds the "copy" method of a struct, whose result type is that struct itself under the
     * given determinant; for a struct named packet, copy() yields a packet.
     */
    public static RfPredefinedMethod createCopyMethod(RfProject rfProject, RfStruct rfStruct, Determinant determinant) {
        RfPredefinedMethod copyMethod = new RfPredefinedMethod(rfProject, rfStruct, "copy");

        copyMethod.setAssociatedType(rfStruct);

        copyMethod.setAssociatedTypeDeterminant(determinant);

        return copyMethod;
    }

    public RfPredefinedMethod(RfProject project, RfStruct parentStruct, String name, String associatedType, String arguments, String tcmName,
            String comment) {
        super(project, parentStruct, new FullName(name, parentStruct.getDeterminant()));

        // This goes through the overridden setArgumentDescr below, so ignoreArgs is already set
        // once construction ends.
        setArgumentDescr(arguments);
        setTCMEventName(tcmName);
        // Null or "" leaves no associated type, so the base setAssociatedTypeFrom may fill it in
        // later.
        if (associatedType != null && associatedType.length() > 0) {
            WrapperType wt = WrapperType.fromName(associatedType);
            wt.baseType = 0;
            setAssociatedType(null, wt);
        }

        this.comment = comment;

        if ((comment != null) && comment.contains("@non_standard")) {
            setNonStandard(true);
        }
    }

    @Override
    public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement previousElement, LineInfo lineInfo, ParserPath pp) {
        super.performAdditionalSemanticChecks(rfProject, previousElement, lineInfo, pp);
    }

    /**
     * Check for associated type before restricting it
     */
    @Override
    public void setAssociatedTypeFrom(RfProject rfProject, RfNamedElement rfNamedElement) {
        // A type set by the constructor or by createCopyMethod wins over the one the base class
        // would derive from rfNamedElement.
        if (getAssociatedType() != null) {
            // we will keep OUR associated type
            return;
        }
        super.setAssociatedTypeFrom(rfProject, rfNamedElement);
    }

    private boolean ignoreArgs;

    /**
     * Check for semantic ARGS descriptions
     */
    @Override
    public void setArgumentDescr(String argDescr) {
        // ignoreArgs is true only for the exact marker text; null or any other text gives false,
        // and the description is still passed on unchanged.
        ignoreArgs = (argDescr == null) ? false : argDescr.equals("__dvt_ignore_args");
        super.setArgumentDescr(argDescr);
    }

    @Override
    public boolean isIgnoreArgs() {
        return ignoreArgs;
    }

    @Override
    public boolean isPredefined() {
        return true;
    }

    private boolean ePredefined;

    @Override
    public boolean isEPredefined() {
        return ePredefined;
    }

    public void setEPredefined(boolean ePredefined) {
        this.ePredefined = ePredefined;
    }

    @Override
    public String getPackageName() {
        RfStruct parent = getParentStruct();
        // A method with no parent struct reports the package "main", the same package
        // RfPredefinedModule and RfPredefinedScalar use.
        if (parent == null) {
            return "main";
        }
        return parent.getPackageName();
    }

    private String comment;

    @Override
    public String getComment(boolean removeHTMLTags) {
        // The stored comment gets a PREDEFINED prefix, and null becomes a placeholder; with
        // removeHTMLTags, whatever RfUtils.HTML_TAGS_PATTERN matches is stripped from the whole
        // text, prefix included.
        String commFinal = "<i>PREDEFINED: </i>" + ((comment == null) ? "[Description not available]" : comment);
        if (removeHTMLTags) {
            return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) commFinal, "");
        }
        return commFinal;
    }

    private ListContainer<RfArg> arguments;

    public void addArgument(RfPredefinedArg arg) {
        // listHolderAdd returns the holder to keep, and it may be a new object, so the field must
        // be reassigned on each add; the field starts null.
        this.arguments = OptimizedUtils.<RfArg> listHolderAdd(this.arguments, arg);
    }

    @Override
    public List<RfArg> getArguments(ParserPath parserPath) {
        // Returns null, not an empty list, when no argument was ever added; parserPath is not
        // used, which is why toClassEncap can pass null.
        if (this.arguments == null) {
            return null;
        }
        return processArguments(OptimizedUtils.<RfArg> listContainerToList(this.arguments, false));
    }

    @Override
    public String getAssociatedFullTypeName() {
        // An "apply" method of a list type returns a list of its associated type, for example
        // "list of int".
        if ((getParentStruct() instanceof RfListType) && "apply".equals(getName())) {
            return "list of " + super.getAssociatedTypeName();
        }
        return super.getAssociatedFullTypeName();
    }

    @Override
    public ClassEncap toClassEncap(RfProject project) {
        RfType baseType = getAssociatedBaseType();

        // set of dependencies
        Set<RfType> uensetImports = new HashSet<RfType>();
        if (baseType != null) {
            uensetImports.add(baseType);
        }

        StringBuilder classEncapContent = new StringBuilder();

        String returnType = javaTypeName();
        // A positive list depth makes the generated result variable start as a new instance of the
        // return type rather than null.
        int associatedTypeList = getAssociatedTypeList();
        String methodName = getName();
        List<RfArg> arguments = getArguments(null);
        String argString = buildJavaParamList(arguments, uensetImports);

        classEncapContent.append("public ").append(returnType).append(" ").append(methodName).append("(").append(argString).append(") {\n");

        classEncapContent.append("    try {\n");
        // Picks a default for the result variable from the return type name, for example "Boolean
        // __etools_result = false;" or "_Int __etools_result = _Int.ZERO;", so the value returned
        // is defined even when no implementation is emitted.
        if (!returnType.equals("void")) {
            classEncapContent.append("        ").append(returnType).append(" __etools_result");
            if (associatedTypeList > 0) {
                classEncapContent.append(" = new ").append(returnType).append("()");
            } else if (returnType.equals("_Int")) {
                classEncapContent.append(" = _Int.ZERO");
            } else if (returnType.equals("Double")) {
                classEncapContent.append(" = 0D");
            } else if (returnType.equals("Boolean")) {
                classEncapContent.append(" = false");
            } else {
                classEncapContent.append(" = null");
            }
            classEncapContent.append(";\n");
        }

        // put implementation
        RfStruct parent = getParentStruct();
        boolean ok = false;
        // files.file_exists is the only case given a real body: it joins the argument names,
        // converts them to a string and checks that path with java.io.File.exists.
        if ((parent instanceof RfPredefinedStruct) && "files".equals(parent.getName()) && "file_exists".equals(getName())) {
            ok = true;
            classEncapContent.append("__etools_result = new java.io.File(").append(buildJavaArgNames(arguments)).append(".toString()).exists()")
                    .append(";\n");
        }
        // Any other predefined method gets a generated out() call that prints a warning at run
        // time naming struct.method.
        if (!ok) {
            classEncapContent.append("out(\"*** Warning: ").append("AS_COMPUTED_LIMITATION")
                    .append(": The predefined method '").append(parent.getName()).append(".").append(getName())
                    .append("()' is not implemented in this DVT version\");\n");
        }

        if (!returnType.equals("void")) {
            classEncapContent.append("        return __etools_result;\n");
        }

        // In the generated catch, AsComputedReturnException is swallowed, RuntimeException is
        // rethrown as is, and any other exception is wrapped in a new RuntimeException carrying
        // only its message.
        classEncapContent.append("    } catch (Exception e) {\n");
        classEncapContent.append("        if (e instanceof AsComputedReturnException) {\n");
        classEncapContent.append("            // nothing\n");
        classEncapContent.append("        } else if (e instanceof RuntimeException) {\n");
        classEncapContent.append("            throw (RuntimeException) e;\n");
        classEncapContent.append("        } else {\n");
        classEncapContent.append("            throw new RuntimeException(e.getMessage());\n");
        classEncapContent.append("        }\n");

        if (!returnType.equals("void")) {
            classEncapContent.append("        return null;\n");
        }
        classEncapContent.append("    }\n");

        classEncapContent.append("}\n\n");

        return new ClassEncap(classEncapContent.toString(), uensetImports, false);
    }

    @Override
    public void deepClean() {
        compactLayers();
    }

    @Override
    public boolean checkEquals(Object otherSIag) {
        // since all instances of the same predefined entity refer to the same actual entity, we also compare the parent
        // structs

        if (!(otherSIag instanceof RfPredefinedMethod)) {
            return super.checkEquals(otherSIag);
        }

        RfPredefinedMethod other = (RfPredefinedMethod) otherSIag;

        // Different names mean unequal at once; a null name on this side is rejected by the next
        // check.
        if (this.getName() != null && !this.getName().equals(other.getName())) {
            return false; // since we dealing with predefined sls, the name should not be null
        }

        if (this.getName() == null) {
            return false;
        }

        RfStruct myParent = this.getParentStruct();
        RfStruct otherParent = other.getParentStruct();

        // Same name plus same parent struct name counts as equal; any other case, including a
        // missing parent on either side, falls back to the base comparison.
        if (myParent != null && otherParent != null && myParent.getName() != null && myParent.getName().equals(otherParent.getName())) {
            return true;
        }

        return super.checkEquals(otherSIag);
    }

}
