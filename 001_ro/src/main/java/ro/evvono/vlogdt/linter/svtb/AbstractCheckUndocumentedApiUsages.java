/*
 * Reports uses of elements that a subclass judges banned, using three passes over the project
 * model in runCheck. The first pass flags classes whose whole inheritance chain is banned. The
 * second flags fields whose declared type is banned. The third flags resolved references (hids)
 * whose target is banned, unless the reference comes from an exempt macro. Subclasses supply the
 * banned test, the macro exemption and the reference description through the three abstract hooks;
 * this class owns the traversal and the message text, and every finding goes through the inherited
 * addHit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractCheckUndocumentedApiUsages extends OVMComplianceCheck {

    /**
     * MessageFormat pattern where {0} is the field's full name and {1} is the banned type's full
     * name.
     */
    private static final String bannedTypeMessage = "{0} has banned type {1}!";
    /**
     * MessageFormat pattern with one argument, the full name of the class.
     */
    private static final String bannedInheritanceMessage = "{0} inherits from banned classes!";

    protected AbstractCheckUndocumentedApiUsages(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();

        // getAllClasses may return null, so the class pass is skipped entirely in that case; each
        // class is reported at most once here.
        RfClass classList[] = rfProject.getAllClasses();
        if (classList != null) {
            for (RfClass rc : classList) {
                if (isBannedChain(rc) == true) {
                    addHit(rc, bannedClassMessage(rc), null);
                }
            }
        }

        // A non-field element, a skipped field, or a field whose type is not a named element
        // returns true; only a field whose type was actually tested returns false.
        rfProject.accept(element -> {
            if (element instanceof RfField == false) {
                return true;
            }

            // Predefined fields and implicit result variables are never reported, whatever their
            // type.
            if ((element instanceof RfPredefinedField) == true || (element instanceof RfResultImplicitVariable) == true) {
                return true;
            }

            RfField field = (RfField) element;
            // isBannedElement accepts only an RfNamedElement, so fields whose associated type is
            // anything else are passed over.
            if (field.getAssociatedType() instanceof RfNamedElement == false) {
                return true;
            }

            RfNamedElement type = (RfNamedElement) field.getAssociatedType();
            if (isBannedElement(type) == true) {
                addHit(field, bannedFieldMessage(field, type), null);
            }

            return false;
        });

        // The visitor keeps the parser path that the framework sets through setParserPath, so a
        // hit reported from checkHid is located in the file currently being visited.
        rfProject.visitHidObject(null, new IHidVisitor() {
            private ParserPath parserPath;

            @Override
            public void setParserPath(ParserPath parserPath) {
                this.parserPath = parserPath;
            }

            public boolean checkHid(RfHid hid) {
                // Only the last reparse macro name is tested; when it is exempt, the reference is
                // skipped before its target is even looked at.
                if (hid.getReparseInfo() instanceof ReparseInfo) {
                    ReparseInfo reparseInfo = (ReparseInfo) hid.getReparseInfo();
                    String macroName = reparseInfo.getLastReparseMacroName();
                    if (isExemptMacro(macroName) == true) {
                        return true;
                    }
                }

                IRfNamedElement element = hid.getElement();
                if (element instanceof RfNamedElement == false) {
                    return true;
                }

                if (isBannedElement((RfNamedElement) element) == true) {
                    HidOccurrence occurrence = hid.getOccurrence();
                    // A banned reference without an occurrence has no source location, so it is
                    // skipped without a hit.
                    if (occurrence == null) {
                        return true;
                    }
                    addHit(parserPath, occurrence, describeElement(element));
                }
                // Every path through checkHid returns true, so the visit always runs over every
                // hid.
                return true;
            }

            @Override
            public Class<RfHid> getType() {
                return RfHid.class;
            }

            @Override
            public boolean visit(IHidObject objectValue) {
                return checkHid((RfHid) objectValue);
            }

        });
    }

    /**
     * Protected so that subclasses can reword the field message while keeping the same arguments.
     */
    protected String bannedFieldMessage(RfField field, RfNamedElement type) {
        return MessageFormat.format(bannedTypeMessage, field.getFullName(), type.getFullName());
    }

    protected String bannedClassMessage(RfClass element) {
        return MessageFormat.format(bannedInheritanceMessage, element.getFullName());       
    }

    /**
     * A class whose extends clause names a type other than its parent's name is banned unless that
     * type resolves and isBannedElement rejects it, so an unresolvable foreign base also counts as
     * banned. Otherwise the class is banned only if it has a parent and every ancestor is banned:
     * for A extends B extends C, with B banned and C allowed, the walk stops at C and returns
     * false.
     */
    private boolean isBannedChain(RfClass rc) {
        if (extendsForeignType(rc) == true) {
            if (extendedTypeMatches(rc, element -> isBannedElement(element) == false) == true) {
                return false;
            }
        } else {
            if (rc.getParent() == null) {
                return false;
            }
            
            RfClass parent = rc.getParent();
            while (parent != null) {
                if (isBannedElement(parent) == false) {
                    return false;
                }
                parent = parent.getParent();
            }
        }
        
        return true;
    }

    /**
     * Returns true only when rc has an extended type and an enclosing scope, extends a foreign
     * type, and that type resolves to a named element that the predicate accepts; a failure at any
     * of these steps gives false.
     */
    protected boolean extendedTypeMatches(RfClass rc, Predicate<RfNamedElement> predicate) {
        if (rc.getExtendedType() == null) {
            return false;
        }
        
        RfNamedElement scope = rc.getEnclosingScope();
        if (scope == null) {
            return false;
        }

        if (extendsForeignType(rc) == true) {
            IRfNamedElement element = resolveExtendedType(rc, rc.getExtendedType(), scope);
            if (element instanceof RfNamedElement == true) {
                if (predicate.test((RfNamedElement) element) == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no package scope on the extended type, the lookup starts from rc itself. With one, as
     * in p::base, it starts from the package or class scope that the enclosing scope finds under
     * that name, and an unknown name yields null. A local RfField member is tried first, then a
     * class-kind member search; when the start is rc, that search runs from the enclosing scope
     * instead.
     */
    protected IRfNamedElement resolveExtendedType(RfClass rc, DataType extendedType, RfNamedElement scope) {
        if (extendedType == null) {
            return null;
        }
        
        IRfNamedElement parentScope = rc;
        DataType packageDefinition = extendedType.getPackageScope();
        String targetName = extendedType.getType();

        if (packageDefinition != null) {
            parentScope = scope.getPackageOrClassScope(packageDefinition.getType());
        }

        if (parentScope == null) {
            return null;
        }

        IRfNamedElement resolvedElement = null;
        if (parentScope instanceof RfNamedElement) {
            resolvedElement = ((RfNamedElement) parentScope).getLocalMember(RfField.class, targetName, true);
        }

        if (resolvedElement == null) {
            if (parentScope == rc) {
                IRfNamedElement matchElement = scope.getMember(targetName, RfClass.CLASS_PARENT_KIND, null,
                    packageDefinition == null, true, false, true, false);
                resolvedElement = matchElement;
            } else {
                IRfNamedElement matchElement = parentScope.getMember(targetName, RfClass.CLASS_PARENT_KIND, null,
                    packageDefinition == null, true, false, true, false);
                resolvedElement = matchElement;
            }
        }

        return resolvedElement;
    }

    /**
     * Compares only the bare type name of the extends clause with the parent's name: if the parent
     * is named base_c and the clause is p::base_c, the result is false; if the clause names
     * other_c, the result is true. A class with no parent or no extended type is never foreign.
     */
    protected boolean extendsForeignType(RfClass element) {
        if (element.getExtendedType() == null) {
            return false;
        }

        String parentName = null;
        if (element.getParent() != null) {
            parentName = element.getParent().getName();
        }

        if (parentName != null) {
            if (parentName.equals(element.getExtendedType().getType()) == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether references expanded from the named macro are exempt; it may be given a null
     * name when the reparse info has none.
     */
    protected abstract boolean isExemptMacro(String macroName);
    protected abstract String describeElement(IRfNamedElement element);
    /**
     * The single test that the class pass, the field pass and the reference pass all share.
     */
    protected abstract boolean isBannedElement(RfNamedElement type);
}
