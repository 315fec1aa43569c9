package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

abstract public class RfNamedElement extends RfElement implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

  private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = new HashSet<Class<? extends IRfNamedElement>>();


  protected void checkAssociatedTypes(ConfigInfo configInfo, Collection<? extends RfNamedElement> namedElements, boolean setImported,
          boolean changedImports) throws BuildCancelException {
    if (namedElements == null) {
      return;
    }

    // In an incremental build, changed imports on this element force changedImports for all
    // members.
    if (configInfo.incremental && hasChangedImports()) {
      changedImports = true;
    }
    for (RfNamedElement namedElement : namedElements) {
      checkAssociatedTypeMember(configInfo, setImported, changedImports, namedElement);
    }
  }


  protected void checkAssociatedTypeMember(ConfigInfo configInfo, boolean setImported, boolean changedImports, RfNamedElement e)
          throws BuildCancelException {
    // Each member kind resolves differently; coverpoints and instances are fields that are
    // deliberately left out here, and other kinds are ignored.
    if (e instanceof RfDuplicate) {
      e.checkMemberAssociatedTypes(configInfo, setImported, changedImports);
    } else if (e instanceof RfField && !(e instanceof RfCoverpoint) && !(e instanceof RfInstance)) {
      RfField f = (RfField) e;
      // The stale unresolved state is cleared before resolving again, so a type that now resolves
      // is not still reported.
      f.resetUnresolvedAssociatedType();
      e.checkAssociatedType(configInfo, (RfAssociatedType) e, false, changedImports, setImported);
    } else if (e instanceof RfFunction) {
      if (e instanceof RfPredefinedFunction) {
        // Predefined functions with no definitions have nothing to resolve.
        if (e.hasNoDefs(false)) {
          return;
        }
      }
      RfFunction f = (RfFunction) e;
      f.resetUnresolvedAssociatedType();
      e.checkAssociatedType(configInfo, (RfAssociatedType) e, false, changedImports, setImported);
      // Functions resolve their own return type first and then their members, such as arguments.
      e.checkMemberAssociatedTypes(configInfo, setImported, changedImports);
    } else if (e instanceof RfConstraint) {
      e.checkAssociatedType(configInfo, null, false, changedImports, setImported);
    } else if (e instanceof RfTypeAlias) {
      RfTypeAlias f = (RfTypeAlias) e;
      f.resetUnresolvedAssociatedType();
      e.checkAssociatedType(configInfo, (RfAssociatedType) e, false, changedImports, setImported);
    }
  }


  @Override
  public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
    try {
      visitor.setScope(this);

      if (hasHidObjects()) {
        if (!getHidHolder().visitHidObject(rfProject, visitor)) {
          return false;
        }
      }

      Collection<RfNamedElement> members = getMembers();

      if (members != null) {
        // Predefined functions with no definitions are skipped, and a false result from a member
        // does not stop the walk, unlike bind instances below.
        for (RfNamedElement member : members) {
          if (member instanceof RfPredefinedFunction) {
            if (member.hasNoDefs(false)) {
              continue;
            }
          }

          member.visitHidObject(rfProject, visitor);
        }
      }

      if (visitor.enterBindInstances()) {
        // Bind instances are looked up only for design elements; -1 is passed as the lookup
        // argument.
        List<? extends IRfInstanceElement> bindInstances = (this instanceof IRfDesignElement) ? getBindInstances(-1L) : null;

        if (bindInstances != null) {
          for (IRfInstanceElement i : bindInstances) {
            if (!((RfInstance) i).visitHidObject(rfProject, visitor)) {
              return false;
            }
          }
        }
      }

      if (visitor.enterDataTypes()) {
        DataType dataType = (this instanceof RfAssociatedType) ? ((RfAssociatedType) this).getDataType() : null;
        if (dataType != null) {
          // The data type's result is returned directly, so its false result stops the caller's
          // walk.
          return dataType.visitHidObject(rfProject, visitor);
        }
      }
      return true;
    } catch (BuildCancelException bce) {
      throw bce;
    } catch (OperationCanceledException oce) {
      throw oce;
    } catch (ElementFromCursorDetectionException e) {
      throw e;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      // endScope runs on every exit, including early false returns and rethrown exceptions,
      // balancing setScope above.
      visitor.endScope(this);
    }

    return true;
  }


  protected void visitNamedElements(RfProject rfProject, IRfNamedElementVisitor visitor) throws Exception {
    // The visitor is told endElement before the visit and startElement after it, so a
    // second-generation visitor brackets each element in that reversed order.
    if (visitor instanceof IRfNamedElementVisitor2) {
      ((IRfNamedElementVisitor2) visitor).endElement(this);
    }
    if (visitor.visit(this)) {
      // Plain visitors get only the flat local members; a second-generation visitor chooses
      // whether children are included.
      boolean flat = true;
      if (visitor instanceof IRfNamedElementVisitor2) {
        flat = !((IRfNamedElementVisitor2) visitor).shouldVisitChildren();
      }
      visitNamedElement(rfProject, visitor, getLocalMembers(flat));
    }
    if (visitor instanceof IRfNamedElementVisitor2) {
      ((IRfNamedElementVisitor2) visitor).startElement(this);
    }
  }


  public void accept(RfProject rfProject, IRfNamedElementVisitor visitor) {
    try {
      visitNamedElements(rfProject, visitor);
    } catch (Exception e) {
      // Visitor exceptions pass through unchanged; any other exception is wrapped so callers catch
      // a single exception type.
      if (e instanceof RfNamedElementVisitorException) {
        throw (RfNamedElementVisitorException) e;
      } else {
        throw new RfNamedElementVisitorException(e);
      }
    }
  }


  protected void visitNamedElement(RfProject rfProject, IRfNamedElementVisitor visitor,
          Iterable<? extends RfNamedElement> namedElements) throws Exception {
    if (namedElements == null) {
      return;
    }
    for (RfNamedElement namedElement : namedElements) {
      if (namedElement == null) {
        continue;
      }
      namedElement.visitNamedElements(rfProject, visitor);
    }
  }

  @Override
  public boolean isHidObjectsEmpty() {
    return true;
  }


  protected void checkCheckerInstances(ConfigInfo configInfo, LibraryPackageScope source, boolean changedImports) {
    // Any exception while checking instances is logged and swallowed, so one bad instance stops
    // the remaining checks for this scope but does not fail the build.
    try {
      List<RfInstance> instances = getLocalMembers(RfInstance.class);

      if (instances == null || instances.isEmpty()) {
        return;
      }

      for (RfInstance i : instances) {
        DataType dataType = i.getDataType();
        if (dataType == null) {
          continue;
        }
        RfDefElement declaration = i.getDeclaration();
        if (declaration == null) {
          continue;
        }
        int offset = dataType.getOffset();
        String checker = dataType.getType();
        // Despite its name this is the end offset of the checker type name: for an offset of 120
        // and a type "chk", it is 123.
        int length = offset + checker.length();
        int startLine = dataType.getLine();

        RfNamedElement scope = i.getEnclosingScope();
        RfProject rfProject = (RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");

        // Each pass either breaks with a result or moves one scope outward; only a non-always
        // action block takes the outward step, so the loop ends once a non-block scope or an
        // always block is reached.
        while (true) {
          if (scope instanceof RfActionBlock) {
            if (((RfActionBlock) scope).isSimpleForkJoin()) {
              // Errors are reported only when changedImports is true, but port connections are
              // still checked below either way.
              if (changedImports) {
                rfProject.addSemanticError(1,
                        "ILLEGAL_CHECKER_INSTANCE: Instance ''{0}'' of checker ''{1}'' not allowed in fork-join, fork-join_any or fork-join_none",
                        source, offset, length, null, startLine, declaration.getParserPath(), i.getName(), checker);
              }
              break;
            }
            // a plain block is judged by the scope that encloses it
            if (!((RfActionBlock) scope).isAlways()) {
              scope = scope.getEnclosingScope();
              continue;
            }
          }

          boolean b = (scope instanceof RfFunction)
              || (scope instanceof RfActionBlock && ((RfActionBlock) scope).isAlways());
          if (b && scope.getEnclosingScope() instanceof RfChecker) {
            if (changedImports) {
              rfProject.addSemanticError(1,
                      "ILLEGAL_CHECKER_INSTANCE: Instance ''{0}'' of checker ''{1}'' not allowed in procedural code of a checker",
                      source, offset, length, null, startLine, declaration.getParserPath(), i.getName(), checker);
            }
            break;
          }

          // This is reached only when the instance is not inside a fork-join and not in procedural
          // code directly inside a checker.
          IRfNamedElement type = i.getAssociatedType();
          if (type == null) {
            if (changedImports) {
              rfProject.addSemanticError(1, "UNDECLARED_CHECKER: Checker ''{0}'' is not declared", source, offset, length,
                      null, startLine, declaration.getParserPath(), checker);
            }
            break;
          } else if (type instanceof RfChecker) {
            i.checkPortConnections(
                    HidOperatorVisitorWithPaths.getHidOperators(i, ELConstants.portConnectionQualifiers, true, true),
                    (RfChecker) type, null, changedImports, rfProject.isIrunRNMTech(), false, false, configInfo);
            break;
          } else {
            if (changedImports) {
              rfProject.addSemanticError(1, "NOT_A_CHECKER_INSTANCE: Instance ''{0}'' is not a checker instance", source,
                      offset, length, null, startLine, declaration.getParserPath(), i.getName());
            }
            break;
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

}
