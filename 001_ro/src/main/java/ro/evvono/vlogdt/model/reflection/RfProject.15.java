package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.r2lparser.R2LFilters;

/**
 * Holds reflection data for a single-language project and runs the semantic checks on it; this
 * excerpt covers the duplicate-name and declaration-consistency check.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
    private transient RfFileDef currentFileDef;
        
    /**
     * Reports duplicate names, port and argument redeclarations, extern method and constraint
     * mismatches, and duplicate enum literals for one element. It returns false only for a
     * predefined element with no definitions; every other path, including those that report
     * errors, returns true. A null checkedFiles means enum duplicates are reported from every
     * file.
     */
    private boolean checkDuplicateDeclarations(Set<ParserPath> checkedFiles, RfNamedElement namedElement) {

        // predefined elements without definitions are not checked
        if (namedElement.isPredefined() && namedElement.hasNoDefs(false)) {
            return false;
        }

        // anonymous elements are allowed to have duplicate names
        if (namedElement.isAnonymous()) {
            return true;
        }

        if (namedElement instanceof RfDuplicate) {
            // The raw Map and List types mean each group value is cast to List, and each member to
            // RfNamedElement, as it is read.
            Map duplicateGroups = getDuplicateGroups(namedElement);
            // -- no need to check further if no duplicates were found
            if (duplicateGroups == null) {
                return true;
            }

            for (Object duplicatedListObject : duplicateGroups.values()) {
                List duplicatedList = (List) duplicatedListObject;
                final int size = duplicatedList.size();
                // A group of size 1 holds one declaration only, so it cannot collide with
                // anything.
                if (size != 1) { // -- only groups with more than one element

                    RfNamedElement prev = null;
                    RfDefElement prevDecl = null; // declaration of the first element of the group
                    RfDefElement currentDecl = null; // declaration of a later element of the group
                    for (Object element : duplicatedList) {
                        RfNamedElement current = (RfNamedElement) element;
                        // forward typedefs are not involved
                        if (current instanceof RfForwardTypedef) {
                            continue;
                        }
                        if (current instanceof RfActionBlock) {
                            continue;
                        }
                        if (current instanceof RfCovergroup && current.isAnonymous()) {
                            continue; // anonymous covergroups are allowed to have duplicate names
                        }
                        // remember the first element
                        if (prev == null && prevDecl == null) {
                            prevDecl  = current.getDeclaration();
                            prev = current;
                        } else {
                            currentDecl = current.getDeclaration();
                        }

                        /* Fragments and fields colliding with coverpoints are not reported. */
                        boolean issue = true;
                        // On the first pass prev and current are the same object, so this test and
                        // the ones below compare the first element with itself. The later check
                        // that currentDecl is not null keeps that pass from reporting.
                        if ((prev instanceof RfFragment)
                                || ((prev instanceof RfField) && !(prev instanceof RfCoverpoint) 
                                        && current instanceof RfCoverpoint)
                                || (current instanceof RfFragment)
                                || ((current instanceof RfField) && !(current instanceof RfCoverpoint)
                                        && prev instanceof RfCoverpoint)) {

                            issue = false;
                        }
                        
                        /* Generate blocks with the same generate construct index are not reported. */
                        if (issue && current instanceof RfGenerateBlock
                                && (currentDecl != null && prevDecl != null
                                        && prevDecl.getNamedElement() instanceof RfGenerateBlock)) {

                            RfGenerateBlock genBlockCur = (RfGenerateBlock) current;
                            RfGenerateBlock genBlockPrev = (RfGenerateBlock) prevDecl.getNamedElement();
                            if (genBlockCur.getGenerateConstructIndex() == genBlockPrev.getGenerateConstructIndex()) {
                                issue = false;
                            }
                        }

                        if (issue && isIgnoredElement(current)) {
                            issue = false;
                        }
                        // currentDecl stays null until a second element is seen, so the first
                        // element of a group is never reported against itself.
                        if (issue && prev != null && prevDecl != null && currentDecl != null) {

                            LibraryPackageScope libPkgScope = current.getLibPkgScope();

                            int line1 = prevDecl.getLabelStartLine();
                            int line2 = currentDecl.getLabelStartLine();
                            ParserPath path1 = prevDecl.getParserPath();
                            ParserPath path2 = currentDecl.getParserPath();
                            // generate blocks with implicit names are reported without a position
                            boolean nonReportableErrors = (current instanceof RfGenerateBlock)
                                    && ((RfGenerateBlock) current).hasImplicitName();
                            // An offset and length of -1 send the error out with no position in
                            // the source, so it is not placed on the file.
                            int offset2 = nonReportableErrors ? -1 : currentDecl.getLabelStartOffset();

                            String name = current.getName();
                            int lengthOffset2 = nonReportableErrors ? -1 : (offset2 + name.length());
                            // skip duplicates inside encrypted code
                            if (!currentDecl.isInsideEncrypted()) {
                                // skip the same declaration found twice
                                if (prevDecl.getDefFile() != currentDecl.getDefFile() ||
                                        prevDecl.getStartOffset() != currentDecl.getStartOffset()) {

                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    
                                    // These continue statements move on to the next element of the
                                    // group, not to the next group. They run after the quick-fix
                                    // map is built, so the map is simply discarded.
                                    if ((current instanceof RfForwardTypedef) && (prev instanceof RfForwardTypedef)) {
                                        continue;
                                    }

                                    if(isAllowedRedeclaration(current, prev)) {
                                       continue;
                                    }

                                    // Only an exact class match uses the element's own
                                    // DUPLICATE_xxx code. A subclass and its parent count as
                                    // different kinds and fall back to DUPLICATE_NAME.
                                    if (current.getClass().equals(prev.getClass())) {
                                        this.addSemanticError(
                                                current.getSemanticErrorSeverityForDuplicate(),
                                                current.getSemanticErrorCodeForDuplicate(),
                                                libPkgScope,
                                                offset2,
                                                lengthOffset2,
                                                quickFixInfo,
                                                line2,
                                                path2,
                                                name,
                                                line1,
                                                path1);
                                    } else {
                                        /*
                                         * "DUPLICATE_NAME" error is used if the types of the two elements are not equal.
                                         * If the types are equal, then the corresponding "DUPLICATE_xxx" error is used.
                                         */
                                        this.addSemanticError(
                                                1,
                                                "DUPLICATE_NAME: Duplicate name ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                                libPkgScope,
                                                offset2,
                                                lengthOffset2,
                                                quickFixInfo,
                                                line2,
                                                path2,
                                                name,
                                                line1,
                                                path1);
                                    }
                                }
                            }
                        }
                    }

                } // end if check for more than 1 size
            } // end for
        } else {
            // -- check non-duplicates
            // skip elements inside encrypted code
            if (namedElement.isInsideEncrypted()) {
                return true;
            }

            if(isIgnoredElement(namedElement)) {
                return true;
            }

            String name = namedElement.getName();
            if (namedElement instanceof RfPort) {
                /* Check port collisions:
                        non-ANSI mode - ports should have the direction/type/packed dimensions/unpacked dimension declared
                                        somewhere in their body
                        ANSI mode - ports should not have declarations in the module's body
                 */
                RfNamedElement encl = namedElement.getEnclosingScope();
                Collection decls = namedElement.getDeclarations();
                // Only ports of an instance holder that have at least two declarations are
                // checked. With a single declaration there is nothing to collide with.
                if (encl instanceof RfInstanceHolder && decls.size() > 1) {
                    boolean isAnsi = !((RfInstanceHolder) encl).isNonAnsi();
                    DataType dataType = ((RfPort) namedElement).getDataType();
                    Iterator it = decls.iterator();
                    RfDefElement firstDecl = (RfDefElement) it.next();
                    // Only the first declaration decides whether the port check runs. If it is not
                    // an RfPortDef, control falls through to the final return true.
                    if (firstDecl instanceof RfPortDef) {
                        // skip if the port declaration itself is inside an encrypted block
                        if (firstDecl.isInsideEncrypted()) {
                            return true;
                        }

                        RfPortDef portDef = (RfPortDef) firstDecl;
                        final boolean firstDeclInListOfPorts = portDef.isInListOfPorts();
                        // ANSI mode: the port already carries a type in the port list, so any
                        // later body declaration is a redeclaration.
                        boolean ansiRedeclaration = isAnsi && firstDeclInListOfPorts
                                && !portDef.getRawDataType(namedElement).isFullyEmpty();
                        // ANSI mode: a missing unpacked dimension lets a body declaration in the
                        // port list count as a duplicate port.
                        boolean missingUnpackedDimension = isAnsi && firstDeclInListOfPorts
                                && dataType.getUnpackedDimension() == null;
                        boolean missingNonAnsiDirection = !isAnsi
                                && !dataType.hasImplicitDirection();

                        boolean definesDirectionOrType = ansiRedeclaration
                                || missingNonAnsiDirection
                                || missingUnpackedDimension;
                        if (definesDirectionOrType) {
                            LibraryPackageScope libPkgScope = namedElement.getLibPkgScope();
                            DataType rawDt = portDef.getRawDataType(namedElement);
                            // counts the non-ANSI declarations that give a direction
                            int nonAnsiCount = !isAnsi && rawDt != null
                                    && !firstDeclInListOfPorts
                                    && !rawDt.hasImplicitDirection() ? 1 : 0;
                            // The value passed to the message is 2 for inout, 1 for output, and 0
                            // for every other direction.
                            final int portError = ((RfPort) namedElement).isInout() ? 2 
                                    : ((RfPort) namedElement).isOutput() ? 1 : 0;
                            while (it.hasNext()) {
                                RfDefElement secondDecl = (RfDefElement) it.next();
                                if (secondDecl instanceof RfPortDef) {
                                    // skip if the port declaration is inside an encrypted block
                                    if (secondDecl.isInsideEncrypted()) {
                                        // Finding one encrypted declaration stops the whole port
                                        // check, so no further declarations are reported.
                                        return true;
                                    }

                                    int line2 = secondDecl.getStartLine();
                                    int offset2 = secondDecl.getStartOffset();
                                    int endOffset2 = offset2 + name.length();
                                    ParserPath path2 = secondDecl.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    boolean secondDeclInListOfPorts = ((RfPortDef) secondDecl).isInListOfPorts();
                                    boolean nonAnsiDirMissing = false;
                                    if (missingNonAnsiDirection && !secondDeclInListOfPorts) {
                                        DataType rawDt2 = secondDecl.getRawDataType(namedElement);
                                        if (rawDt2 != null && !rawDt2.hasImplicitDirection()) {
                                            nonAnsiDirMissing = true;
                                            nonAnsiCount++;
                                        }
                                    }
                                    // The branches are exclusive and run in priority order. A
                                    // duplicate port in the list comes first, then an ANSI
                                    // redeclaration, then a redundant non-ANSI direction.
                                    if (missingUnpackedDimension && secondDeclInListOfPorts) {
                                        this.addSemanticError(
                                                namedElement.getSemanticErrorSeverityForDuplicate(),
                                                "DUPLICATE_PORT: Duplicate port ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                                libPkgScope, offset2, endOffset2,
                                                quickFixInfo, line2, path2, name,
                                                firstDecl.getStartLine(),
                                                firstDecl.getParserPath());
                                    } else if (ansiRedeclaration) {
                                        this.addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_ANSI_PORT_REDECLARATION,
                                                libPkgScope,
                                                offset2, endOffset2, quickFixInfo, line2, path2, name);
                                    } else if (nonAnsiDirMissing && nonAnsiCount > 1) {
                                        this.addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_REDUNDANT_NON_ANSI_PORT_DIRECTION,
                                                libPkgScope,
                                                offset2, endOffset2, quickFixInfo, line2, path2, name, portError);
                                    }
                                }
                            }
                            // Once definesDirectionOrType holds, the port is handled here even
                            // when nothing was reported.
                            return true;
                        } 
                    }
                }
            } else if (namedElement instanceof RfField && !(namedElement instanceof RfPredefinedField)) {
                RfNamedElement encl = namedElement.getEnclosingScope();
                if (encl instanceof RfFunction && !encl.isPredefined()) {
                    // A variable named like its enclosing function clashes with the implicit
                    // return variable, but only when the function returns something other than
                    // void.
                    if (name.equals(encl.getName())) {
                        // a variable with the same name as a function that returns a value
                        DataType type = ((RfFunction) encl).getDataType();
                        if (type != null && !"void".equals(type.getType())) {
                            RfDefElement decl1 = encl.getDeclaration();
                            RfDefElement decl2 = namedElement.getDeclaration();
                            // Both declarations need a defining file, otherwise the reported
                            // position would have no source to point at.
                            if (decl1 != null && decl2 != null && decl1.getDefFile() != null && decl2.getDefFile() != null) {
                                int line2 = decl2.getStartLine();
                                int offset2 = decl2.getStartOffset();
                                int endOffset2 = offset2 + name.length();
                                ParserPath path2 = decl2.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                quickFixInfo.put("QUICKFIX_KIND", 11);
                                // skip when both declarations are the same one
                                if (decl1.getDefFile() != decl2.getDefFile() || decl1.getStartOffset() != decl2.getStartOffset()) {
                                    this.addSemanticError(namedElement.getSemanticErrorSeverityForDuplicate(),
                                            "DUPLICATE_VARIABLE: Duplicate variable ''{0}'', already declared\n    at line {1,number,#######} in {2}",
                                            namedElement.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2, 
                                            name, decl1.getStartLine(), decl1.getParserPath());
                                }
                            }
                        }
                    } else if (((RfField) namedElement).isArgument() && !((RfFunction) encl).isExtern()
                            && !((RfFunction) encl).isImportDPI()) {
                        // argument - check for ANSI-style arguments re-declarations
                        RfFunctionDef funcImpl = (RfFunctionDef) ((RfFunction) encl).getImplementation();
                        // Redeclaring an argument is reported only for ANSI-style functions.
                        // Non-ANSI bodies declare their arguments by design.
                        if (funcImpl != null && funcImpl.isANSIStyle()) {
                            Iterator it = ((RfField) namedElement).getDeclarations().iterator();
                            // it.next() assumes the argument has at least one declaration. With no
                            // declarations, NoSuchElementException would be thrown.
                            RfDefElement firstDecl = (RfDefElement) it.next();
                            if (firstDecl instanceof RfFieldDef
                                    && !((RfFieldDef) firstDecl).getRawDataType(namedElement).isFullyEmpty()) {
                                // argument redefinition
                                LibraryPackageScope libPkgScope = namedElement.getLibPkgScope();
                                while (it.hasNext()) {
                                    RfDefElement secondDecl = (RfDefElement) it.next();
                                    // skip if the argument declaration is inside an encrypted block
                                    if (secondDecl.isInsideEncrypted()) {
                                        // Encrypted redeclarations are skipped one at a time,
                                        // unlike ports, where the whole check stops.
                                        continue;
                                    }
                                    int line2 = secondDecl.getStartLine();
                                    int offset2 = secondDecl.getStartOffset();
                                    int endOffset2 = offset2 + name.length();
                                    ParserPath path2 = secondDecl.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", name);
                                    quickFixInfo.put("QUICKFIX_KIND", 11);
                                    this.addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_ANSI_ARGUMENT_REDECLARATION,
                                            libPkgScope,
                                            offset2, endOffset2, quickFixInfo, line2, path2, name);
                                }
                                return true;
                            } 
                        }
                    }
                }
            } else if (namedElement instanceof RfFunction && !(namedElement instanceof RfPredefinedFunction)) {
                RfFunction func = (RfFunction) namedElement;
                Collection decls = func.getDeclarations();
                String errArgName = name;
                RfDefElement proto = null;
                RfDefElement outside = null;
                RfDefElement decl = null;
                RfDefElement exportDPI = null;
                RfNamedElement encl = func.getEnclosingScope();

                // Each declaration is sorted into prototype, out-of-class body, export DPI or
                // plain declaration. For each kind, the last one seen is kept to compare later
                // ones against, so repeats are reported against the one just before them.
                for (Object element : decls) {
                    RfDefElement vDecl = (RfDefElement) element;
                    // if a function/task is inside encrypted code do not continue with the check
                    if (vDecl.isInsideEncrypted()) {
                        return true;
                    }
                    int line2 = vDecl.getStartLine();
                    int offset2 = vDecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = vDecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // A declaration counts as a prototype only when the function is also extern.
                    // Otherwise it falls through to the branches below.
                    if (((RfFunctionDef) vDecl).isPrototype() && func.isExtern()) {
                        // prototype must appear only once in the same parent layer
                        if (proto != null
                                && areInTheSameParentLayer(vDecl, proto, encl)) {
                            addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2,
                                    path2, errArgName, proto.getStartLine(), proto.getParserPath());
                        }
                        proto = vDecl;
                    } else if (((RfFunctionDef) vDecl).isOutOfClassDefinition()) {
                        if (outside != null) {
                            this.addSemanticError(1,
                                    func.getSemanticErrorCodeForDuplicateImpl(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, outside.getStartLine(), outside.getParserPath());
                        }

                        int kind = ((RfFunctionDef) vDecl).getFunctionKind();
                        // An out-of-class body must match the kind declared in the class. For
                        // example, a task body for a function prototype is reported.
                        if ((kind != func.getFunctionKind())) {
                            this.addSemanticError(1,
                                    "EXTERN_METHOD_KIND: {1} ''{0}'' was declared as a {2} inside class ''{3}''",
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, DVTStringUtil.capitalize(RfFunction.getFunctionKindName(kind)),
                                    RfFunction.getFunctionKindName(func.getFunctionKind()),
                                    encl.getName(), vDecl.getStartLine(), vDecl.getParserPath());
                        }
                        outside = vDecl;
                    // multiple "export DPI" declarations
                    } else if (((RfFunctionDef) vDecl).isExportDPI()) {
                        if (exportDPI != null) {
                            this.addSemanticError(1,
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, exportDPI.getStartLine(), exportDPI.getParserPath());
                        }
                        exportDPI = vDecl;
                    } else {
                        // normal scope function or task
                        // e.g. the same task can be declared twice if one task is declared in 
                        // two different inherited classes 
                        if (decl != null
                                && areInTheSameParentLayer(vDecl, decl, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName, decl.getStartLine(), decl.getParserPath());
                        }
                        decl = vDecl;
                    }
                    // This runs for every declaration, whatever branch it took above.
                    if (((RfFunctionDef) vDecl).isOutOfClassScope()) {
                        this.addSemanticError(RfSemanticError.getNonStandardSeverity(),
                                func.getSemanticErrorCodeForImplementationScope(),
                                func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                errArgName, func.getEnclosingScope().getName());
                    }
                }
                // A prototype with no body is reported once, and the signature comparison below is
                // skipped.
                if (proto != null && outside == null) {
                    // prototype without an out-of-class implementation
                    Set allRfNamedElementsWithEncryptedCode = getNamedElementsWithEncryptedCode();
                    // severity 2 when the enclosing scope (or its parent) holds encrypted code
                    int currentSeverity = namedElement.getEnclosingScope() != null
                            && (allRfNamedElementsWithEncryptedCode.contains(namedElement.getEnclosingScope())
                            || allRfNamedElementsWithEncryptedCode.contains(namedElement.getEnclosingScope().getEnclosingScope())) ? 2 : 1;
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 33);

                    this.addSemanticError(currentSeverity,
                            func.getSemanticErrorCodeForUnimplemented(),
                            func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2, errArgName);
                    return true;
                }
                // A body without an extern prototype is reported unless the class is a fragment.
                if (outside != null && proto == null && encl != null) {
                    // not checked when the enclosing scope is a fragment
                    if (!(encl instanceof RfFragment)) {
                        RfDefElement ndecl = func.getDeclaration();
                        int line2 = ndecl.getStartLine();
                        int offset2 = ndecl.getStartOffset();
                        int endOffset2 = offset2 + errArgName.length();
                        ParserPath path2 = ndecl.getParserPath();
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", errArgName);
                        quickFixInfo.put("QUICKFIX_KIND", 60);

                        this.addSemanticError(1,
                                func.getSemanticErrorCodeForNotExtern(),
                                func.getLibPkgScope(), offset2, endOffset2, quickFixInfo, line2, path2,
                                errArgName, encl.getName());
                        return true;
                    }
                } else if (proto instanceof RfFunctionDef && outside instanceof RfFunctionDef) {
                    // we also have a prototype, let's check the signatures now
                    // t1 and t2 are the return types of the prototype and of the outside definition
                    String className = func.implicitTypeName();
                    DataType t1 = ((RfFunctionDef) proto).getTypeInfoOrImplicit(className, func);
                    DataType t2 = ((RfFunctionDef) outside).getTypeInfoOrImplicit(className, func);
                    IRfNamedElement associatedType = func.getAssociatedType();
                    List argList1 = ((RfFunctionDef) proto).getArgumentInfos();
                    List argList2 = ((RfFunctionDef) outside).getArgumentInfos();
                    int size1 = argList1 == null ? 0 : argList1.size();
                    int size2 = argList2 == null ? 0 : argList2.size();
                    // Let constructs and constructors have no return type to compare.
                    if (!func.isLet() && !func.isConstructor()) {
                        if (t1 != null && t1.getType() != null) {
                            if (t2 != null && (typesDiffer(t1, t2))) {
                                String typeString = t2.getTypeName("logic", null);
                                // A negative line on the type means it has no position of its own,
                                // so the line of the body is used.
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() : t2.getLine();
                                int offset2 = t2.getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                        errArgName);
                                quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                quickFixInfo.put("QUICKFIX_KIND", 34);

                                if (isNonStandardMismatch(func, encl, t1, t2)) {
                                    addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_3,
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                } else {
                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                }
                            } else if (t2 != null && associatedType != null
                                    && isAssociatedTypeMismatch(associatedType, func)
                                    && (t2.getPackageScope() == null 
                                            || t2.getPackageScope().getType() == null
                                            || !associatedType.getEnclosingScope().getName()
                                                    .equals(t2.getPackageScope().getType()))) {
                                String typeString = t2.getTypeName("logic", null);
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() 
                                        : t2.getPackageScope() == null ? t2.getLine() : t2.getPackageScope().getLine();
                                int offset2 = t2.getPackageScope() == null ? t2.getOffset() 
                                        : t2.getPackageScope().getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                // With a package scope that names a type, the scope is wrong,
                                // which is an error. Without one, the scope is only missing, which
                                // is a non-standard warning with its own quick fix.
                                if (t2.getPackageScope() != null && t2.getPackageScope().getType() != null) {
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                } else {
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            typeString);
                                    quickFixInfo.put("QUICKFIX_KIND", 49);

                                    this.addSemanticError(
                                            RfSemanticError.getNonStandardSeverity(),
                                            RfSemanticError.NON_STANDARD_EXTERN_METHOD_RETURN_TYPE_2,
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                                }
                            } else if (t2 != null 
                                    && !t1.equalsDataTypeDimension(t2, func.getEnclosingScope().getName() + "::")) {
                                
                                String typeString = t2.getTypeName("logic", null);
                                int line2 = t2.getLine() < 0 ? outside.getStartLine() : t2.getLine();
                                int offset2 = t2.getOffset();
                                int endOffset2 = offset2 + typeString.length();
                                ParserPath path2 = outside.getParserPath();
                                Map quickFixInfo = new HashMap(4);
                                quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                        errArgName);
                                quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                                quickFixInfo.put("QUICKFIX_KIND", 34);

                                this.addSemanticError(
                                        2,
                                        "EXTERN_METHOD_SIGNATURE: Return type ''{0}'' for extern method ''{1}'' does not match prototype",
                                        func.getLibPkgScope(),
                                        offset2, endOffset2, quickFixInfo, line2, path2, typeString, errArgName);
                            }
                        }
                    }

                    // check the number of arguments
                    if (size1 != size2) {
                        int line2 = outside.getStartLine();
                        int offset2 = outside.getStartOffset();
                        int endOffset2 = offset2 + func.getName().length();
                        ParserPath path2 =  outside.getParserPath();
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                errArgName);
                        quickFixInfo.put("QUICKFIX_SCOPE_ELEMENT_PATH", RfElementPath.path(func).toString());
                        quickFixInfo.put("QUICKFIX_KIND", 34);

                        this.addSemanticError(
                                1,
                                "EXTERN_METHOD_SIGNATURE: Number of arguments ''{0}'' for extern method ''{1}'' does not match prototype",
                                func.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, size2, errArgName);
                        return true;
                    }

                    if (argList1 != null && argList2 != null && size1 > 0) {
                        Iterator it1 = argList1.iterator();
                        Iterator it2 = argList2.iterator();
                        // Both iterators advance together. size1 equals size2 at this point, so
                        // it2 cannot run out.
                        for (int i = 0; i < size1; i++) {
                            ArgInfo argInfo1 = (ArgInfo) it1.next();
                            ArgInfo argInfo2 = (ArgInfo) it2.next();
                            String argName1 = argInfo1.getName();
                            String argName2 = argInfo2.getName();
                            String initialValue1 = argInfo1.getInitialValue();
                            String initialValue2 = argInfo2.getInitialValue();
                            DataType argType1 = argInfo1.getDataType();
                            DataType argType2 = argInfo2.getDataType();
                            if(argName1 != null && argName2 != null) {

                                // an unknown prototype argument name is not compared, the types are checked instead
                                if (!argName1.startsWith("<unknown_arg_name_")
                                        && !argName1.equals(argName2)) {
                                    // argument names are not equal - report error
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Name of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (argType1 != null && !argType1.equalsDataTypeTypeName(argType2)) {
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME",
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);
                                    if (isNonStandardMismatch(func, encl, argType1, argType2)) {
                                        addSemanticError(
                                                RfSemanticError.getNonStandardSeverity(),
                                                RfSemanticError.NON_STANDARD_EXTERN_METHOD_ARG_TYPE_2,
                                                func.getLibPkgScope(),
                                                offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                    } else {
                                        this.addSemanticError(
                                                1,
                                                "EXTERN_METHOD_SIGNATURE: Type of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                                func.getLibPkgScope(),
                                                offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                    }
                                } else if (argType1 != null && !argType1.equalsDataTypeDimension(argType2,
                                        func.getEnclosingScope().getName() + "::")) {

                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            2,
                                            "EXTERN_METHOD_SIGNATURE: Type of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (argType1 != null && argType1.getDirection() != argType2.getDirection()) {
                                    int line2 = argInfo2.getStartLine();
                                    int offset2 = argInfo2.getStartInfo().realOffset;
                                    int endOffset2 = offset2 + argName2.length();
                                    ParserPath path2 = outside.getParserPath();
                                    Map quickFixInfo = new HashMap(4);
                                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                            errArgName);
                                    quickFixInfo.put("QUICKFIX_KIND", 34);

                                    this.addSemanticError(
                                            1,
                                            "EXTERN_METHOD_SIGNATURE: Direction of argument ''{0}'' for extern method ''{1}'' does not match prototype",
                                            func.getLibPkgScope(),
                                            offset2, endOffset2, quickFixInfo, line2, path2, argName2, errArgName);
                                } else if (initialValue1 != null || initialValue2 != null) {

                                    // the initial values differ
                                    if (!(initialValue1 != null && initialValue2 != null
                                            && initialValue1.equals(initialValue2))) {
                                        // A default value given only on the prototype is accepted.
                                        // Only a default on the body that differs from the
                                        // prototype's is reported.
                                        if (initialValue2 != null && !initialValue2.equals(initialValue1)) {
                                            int line2 = argInfo2.getStartLine();
                                            int offset2 = argInfo2.getStartInfo().realOffset;
                                            int endOffset2 = offset2 + argName2.length();
                                            ParserPath path2 = outside.getParserPath();
                                            Map quickFixInfo = new HashMap(4);
                                            quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                                    errArgName);
                                            quickFixInfo.put("QUICKFIX_KIND", 34);

                                            this.addSemanticError(
                                                    2,
                                                    "EXTERN_METHOD_SIGNATURE: Default value of argument ''{0}'' for extern method ''{1}'' does not match prototype; the prototype declaration is used",
                                                    func.getLibPkgScope(),
                                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                                    argName2, errArgName);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            }
            // uniqueness of a named action block or assertion in its scope
            else if (namedElement instanceof RfAssertExpect || namedElement instanceof RfNamedActionBlock) {
                RfNamedElement namedElementEnclosingParent = null;
                RfNamedElement namedElementEnclosingParentCopy = namedElement;
                // Walks outward from the element to the scope that decides label uniqueness. Loop
                // labels and for/foreach blocks stop at once. Otherwise the walk climbs until it
                // reaches a case item, a named block, a block that declares variables or types, or
                // any non-action-block scope.
                while(true) {
                    if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isLoopStatementLabel()) {
                        break;
                    } else if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isForOrForeach()) {
                        break;
                    }

                    namedElementEnclosingParentCopy = namedElementEnclosingParentCopy.getEnclosingScope();
                    if (namedElementEnclosingParentCopy instanceof RfActionBlock && ((RfActionBlock) namedElementEnclosingParentCopy).isCaseItem()) {
                        break;
                    } else if (namedElementEnclosingParentCopy instanceof RfNamedActionBlock) {
                        break;
                    } else if ((namedElementEnclosingParentCopy instanceof RfActionBlock
                            && ((RfActionBlock) namedElementEnclosingParentCopy).hasVarOrTypeDeclaration()) || !(namedElementEnclosingParentCopy instanceof RfActionBlock)) {
                        break;
                    }
                }

                // Running past the top of the scope chain leaves nothing to search, so nothing is
                // reported.
                if (namedElementEnclosingParentCopy == null) {
                    return true;
                } else {
                    // the parent in which the duplicate search is done
                    namedElementEnclosingParent = namedElementEnclosingParentCopy;
                }

                // look for another element with the same name visible from the parent
                RfNamedElement prevDecl = namedElementEnclosingParent.getElementVisibleTroughAnonymousActionBlocks(this, name,  
                    R2LFilters.allOfFilters(
                            R2LFilters.identityFilter(false, (Object) namedElement),
                            R2LFilters.declaredBeforeFilter(true, this, namedElement),
                            R2LFilters.enumAllowingFilter(false),
                            R2LFilters.maxSizeFilter(0)
                    ));

                if (prevDecl != null && prevDecl != namedElement) {
                    RfDefElement prevDefDecl = prevDecl.getDeclaration();
                    RfDefElement currDef = namedElement.getDeclaration();
                    /*
                     * A declaration can have null "def"s in case of errors. If this is the case, we simply don't
                     * report anything.
                     */
                    if (prevDefDecl != null && currDef != null && !currDef.isInsideEncrypted()) {
                        ParserPath path2 = currDef.getParserPath();
                        int line2 = currDef.getStartLine();
                        int offset2 = currDef.getStartOffset();
                        int endOffset2 = offset2 + name.length() ;
                        Map quickFixInfo = new HashMap(4);
                        quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                name);
                        quickFixInfo.put("QUICKFIX_KIND", 11);

                        this.addSemanticError(namedElement.getSemanticErrorSeverityForDuplicate(),
                                namedElement.getSemanticErrorCodeForDuplicate(),
                                namedElement.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, name, prevDefDecl.getStartLine(), 
                                prevDefDecl.getParserPath());
                    }
                }
            } 
            else if (namedElement instanceof RfConstraint) {
                RfConstraint func = (RfConstraint) namedElement;
                Collection decls = func.getDeclarations();
                String errArgName = func.getName();
                RfDefElement proto = null;
                RfDefElement outside = null;
                RfDefElement decl = null;
                RfNamedElement encl = func.getEnclosingScope();

                for (Object element : decls) {
                    RfDefElement vDecl = (RfDefElement) element;
                    // if this constraint is inside encrypted code do not continue with the check
                    if (vDecl.isInsideEncrypted()) {
                        return true;
                    }
                    ParserPath path2 = vDecl.getParserPath();
                    int line2 = vDecl.getStartLine();
                    int offset2 = vDecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // A constraint has the same prototype, body and plain-declaration bookkeeping
                    // as functions, but with no export DPI branch.
                    if (((RfConstraintDef) vDecl).isPrototype()) {
                        // prototype must appear only once in the same parent layer
                        if (proto != null 
                                && areInTheSameParentLayer(vDecl, proto, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                    errArgName,  proto.getStartLine(), proto.getParserPath());
                        }
                        proto = vDecl;
                    } else if (((RfConstraintDef) vDecl).isOutOfClassDefinition()) {
                        if (outside != null) {
                            this.addSemanticError(
                                    1,
                                    func.getSemanticErrorCodeForDuplicateImpl(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2,
                                    errArgName,  outside.getStartLine(), outside.getParserPath());
                        }
                        outside = vDecl;
                    } else {
                        // the same constraint can be declared in two different inherited classes
                        if (decl !=null 
                                && areInTheSameParentLayer(vDecl, decl, encl)) {
                            this.addSemanticError(func.getSemanticErrorSeverityForDuplicate(),
                                    func.getSemanticErrorCodeForDuplicate(),
                                    func.getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, line2, path2, 
                                    errArgName,  decl.getStartLine(), decl.getParserPath());
                        }
                        decl = vDecl;
                    }
                    if (((RfConstraintDef) vDecl).isOutOfClassScope()) {
                        this.addSemanticError(
                                RfSemanticError.getNonStandardSeverity(),
                                func.getSemanticErrorCodeForImplementationScope(),
                                func.getLibPkgScope(),
                                offset2, endOffset2, quickFixInfo, line2, path2, 
                                errArgName, func.getEnclosingScope().getName());
                    }
                }
                if (proto != null && outside == null) {
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 =  ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // The second put replaces the first, so the quick-fix kind is 68.
                    quickFixInfo.put("QUICKFIX_KIND", 68);

                    this.addSemanticError(func.getSemanticErrorSeverityForUnimplemented(),
                            func.getSemanticErrorCodeForUnimplemented(),
                            func.getLibPkgScope(),
                            offset2, endOffset2, quickFixInfo, line2, path2,
                            errArgName);
                    return true;
                }
                if (outside != null && proto == null && encl != null && !(encl instanceof RfFragment)) {
                    RfDefElement ndecl = func.getDeclaration();
                    int line2 = ndecl.getStartLine();
                    int offset2 = ndecl.getStartOffset();
                    int endOffset2 = offset2 + errArgName.length();
                    ParserPath path2 = ndecl.getParserPath();
                    Map quickFixInfo = new HashMap(4);
                    quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                            errArgName);
                    quickFixInfo.put("QUICKFIX_KIND", 11);
                    // The kind is overwritten here too, leaving 67.
                    quickFixInfo.put("QUICKFIX_KIND", 67);

                    this.addSemanticError(1,
                            "EXTERN_CONSTRAINT_UNDECLARED: Outer class constraint ''{0}'' was not declared extern inside class ''{1}''",
                            func.getLibPkgScope(),
                            offset2, endOffset2, quickFixInfo, line2, path2,
                            errArgName, encl.getName());
                }
            } else if (DVTRfUtils.MEMBERS_TYPES.contains(namedElement.getClass())
                    || namedElement instanceof RfLibrary) {

                // For scopes that can hold enum members, any literal name that occurs more than
                // once is stored as an RfDuplicate.
                Map enumMembers = namedElement.getEnumNames();
                // -- no need to continue further if no enum literals names were found
                if (enumMembers.isEmpty()) {
                    return true;
                }

                // -- report duplicate enum literal names
                for (Object enumMember : enumMembers.values()) {
                    if ((enumMember instanceof RfDuplicate)) {
                        Collection items = ((RfDuplicate) enumMember).getMembers();
                        // The first RfField member is the reference, and the rest of the
                        // collection is reported against it. Groups with no field member, or with
                        // a field that has no file, are skipped.
                        RfNamedElement firstItem = ((RfDuplicate) enumMember).getFirstMember(
                                RfField.class);
                        if (firstItem == null) {
                            continue;
                        }
                        RfFileDef itemFile = firstItem.getFile();
                        ParserPath firstItemPath = itemFile != null ? itemFile.getParserPath() : null;
                        if (firstItemPath == null) {
                            continue;
                        }
                        int firstItemLine = firstItem.getLine();
                        // skip(1) drops the first entry of the collection, on the assumption that
                        // it is the reference member found above.
                        items.stream().skip(1).forEach(item -> {
                            if (item == null) {
                                return;
                            }
                            RfFileDef itemFile2 = ((RfNamedElement)item).getFile();
                            ParserPath itemPath = itemFile2 != null ? itemFile2.getParserPath() : null;
                            if (itemPath == null) {
                                return;
                            }
                            // limit check to just the members of the files being checked
                            if (checkedFiles != null && !checkedFiles.contains(itemPath)) {
                                return;
                            }

                            String itemName = ((RfNamedElement)item).getName();
                            RfDefElement duplicateNameNd = ((RfNamedElement)item).getDeclaration();
                            // skip duplicates inside encrypted code
                            if (duplicateNameNd.isInsideEncrypted()) {
                                return;
                            }
                            int line2 = duplicateNameNd.getStartLine();
                            int offset2 = duplicateNameNd.getStartOffset();
                            int endOffset2 = offset2 + itemName.length();

                            Map quickFixInfo = new HashMap(4);
                            quickFixInfo.put("QUICKFIX_ELEMENT_NAME", 
                                    itemName);
                            quickFixInfo.put("QUICKFIX_KIND", 11);

                            addSemanticError((((RfNamedElement) item).getSemanticErrorSeverityForDuplicate()), 
                                    ((RfNamedElement) item).getSemanticErrorCodeForDuplicate(),
                                    ((RfNamedElement) item).getLibPkgScope(),
                                    offset2, endOffset2, quickFixInfo, 
                                    line2, itemPath, itemName, firstItemLine, firstItemPath); 
                        });
                    }
                }
            }
        }
        // Every element kind not matched above ends here as checked, with nothing reported.
        return true;
    }
}
