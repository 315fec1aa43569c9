package ro.evvono.vlogdt.model.reflection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.util.IIdleListener;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.ams.NatureParent;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfDisciplineDef;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureDef;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.utils.Utils;

/**
 * This class represents a single language project. It contains the main functionalities needed to manage all
 * elements inside a single language Eclipse project. It declares the IRfSingleLangProject and IRfNamedElement
 * interfaces methods:
 * {@link ro.evvono.dvt.model.reflection.IRfSingleLangProject}
 * {@link ro.evvono.dvt.model.reflection.IRfNamedElement}
 *
 */
public class RfProject extends RfNamedElement implements  IELProject, IRfSingleLangProject {
	private RfProjectContent fRfProjectContent = new RfProjectContent(); // the content of a project

	/**
	 * Shared across all projects; HashMap has no synchronization of its own.
	 */
	private static final Map<String, DataType> dataTypeCache = new HashMap<String, DataType>();

	@Override
	public ElementType computeElementType(IRfNamedElement namedElement, ElementPath ap) {
		ElementType elementType = null;

		if (namedElement instanceof RfActionBlock) {
			elementType = new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfAssertExpect) {
			if (((RfAssertExpect) (namedElement)).isExpect()) {
				elementType = new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SV);
			} else {
				elementType = new ElementType(ElementTypeName.ASSERT, ElementTypeLanguage.SV);
			}
		} else if (namedElement instanceof RfChecker) {
			elementType = new ElementType(ElementTypeName.CHECKER, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfClass) {
			elementType = new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfClockingBlock) {
			elementType = new ElementType(ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfConstraint) {
			elementType = new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfCovergroup) {
			elementType = new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfField) {
			if (namedElement instanceof RfInstance) {
				IRfNamedElement type = null;
				// Without an element path only the statically associated type is known; with a
				// path the instance is resolved through its generic design, so the same instance
				// may map to different kinds per path.
				if (ap == null) {
						type = ((RfInstance) namedElement).getAssociatedType();
				} else {
					type = ((RfInstance) namedElement).getGenericDesign(ap);
				}
				// Anything that resolves to none of interface, module, checker or program,
				// including an unresolved null type, is reported as a plain INSTANCE.
				if (type instanceof RfInterface) {
					elementType = new ElementType(ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfModule) {
					elementType = new ElementType(ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfChecker) {
					elementType = new ElementType(ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV);
				} else if (type instanceof RfProgram) {
					elementType = new ElementType(ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.SV);
				}
			} else if (((RfField) namedElement).isEvent()) {
				elementType = new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isVariable()) {
				elementType = new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isParameter()) {
				elementType = new ElementType(ElementTypeName.PARAMETER, ElementTypeLanguage.SV);
			} else if (((RfField) namedElement).isTypeParameter()) {
				elementType = new ElementType(ElementTypeName.TYPE_PARAMETER, ElementTypeLanguage.SV);
			} else if ((namedElement instanceof RfCovercross) && !namedElement.getName().contains("@")) {
				elementType = new ElementType(ElementTypeName.COVER_CROSS, ElementTypeLanguage.SV);
			} else if ((namedElement instanceof RfCoverpoint) && !namedElement.getName().contains(".")) {
				elementType = new ElementType(ElementTypeName.COVER_POINT, ElementTypeLanguage.SV);
			} else if (namedElement instanceof RfPort) {
				elementType = new ElementType(ElementTypeName.PORT, ElementTypeLanguage.SV);
			} else {
				elementType = new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV);
			}
		} else if ((namedElement instanceof RfFunction) && !((RfFunction) namedElement).isTask()) {
			elementType = new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV);
		} else if ((namedElement instanceof RfFunction) && ((RfFunction) namedElement).isTask()) {
			elementType = new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfGenerateBlock) {
			elementType = new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfInterface) {
			elementType = new ElementType(ElementTypeName.INTERFACE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfModule) {
			elementType = new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfPackage) {
			elementType = new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfLibrary) {
			elementType = new ElementType(ElementTypeName.LIBRARY, ElementTypeLanguage.SV);
		}  else if (namedElement instanceof RfPrimitive) {
			elementType = new ElementType(ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfProgram) {
			elementType = new ElementType(ElementTypeName.PROGRAM, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfPropertySequence) {
			elementType = new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfTypeAlias) {
			elementType = new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfConfiguration) {
			elementType = new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.SV);
		} else if (namedElement instanceof RfModport) {
			elementType = new ElementType(ElementTypeName.MODPORT, ElementTypeLanguage.SV);
		}

		// Null when the element matches none of the known kinds; callers must handle a missing
		// type.
		return elementType;
	}

	@Override
	public ElementType computeElementType(IRfDefElement defElement, IRfNamedElement namedElement, ElementPath ap) {

			ElementType elementType = null;

			if (defElement instanceof RfActionBlockDef) {
				elementType = new ElementType(ElementTypeName.BLOCK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfAssertExpectDef) {
				// Assumes the def's named element is an RfAssertExpect; any other element here
				// fails with a ClassCastException instead of returning null.
				if (((RfAssertExpect) (defElement.getNamedElement())).isExpect()) {
					elementType = new ElementType(ElementTypeName.EXPECT, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.ASSERT, ElementTypeLanguage.SV);
				}
			} else if (defElement instanceof RfCheckerDef) {
				elementType = new ElementType(ElementTypeName.CHECKER, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfClassDef) {
				elementType = new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfClockingBlockDef) {
				elementType = new ElementType(ElementTypeName.CLOCKING_BLOCK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfConstraintDef) {
				elementType = new ElementType(ElementTypeName.CONSTRAINT, ElementTypeLanguage.SV);
			}  else if (defElement instanceof RfCovergroupDef) {
				elementType = new ElementType(ElementTypeName.COVER_GROUP, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfFieldDef) {
				// The def's named element is cast to RfField before the instance test, so an
				// RfFieldDef must always carry an RfField or this throws.
				if(((RfField) defElement.getNamedElement()) instanceof RfInstance) {
					IRfNamedElement type = null;
					RfInstance rfInstance = ((RfInstance) defElement.getNamedElement());
					if (ap == null) {
						type = rfInstance.getAssociatedType();
					} else {
						type = rfInstance.getGenericDesign(ap);
					}
					if (type instanceof RfInterface) {
						elementType = new ElementType(ElementTypeName.INTERFACE_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfModule) {
						elementType = new ElementType(ElementTypeName.MODULE_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfChecker) {
						elementType = new ElementType(ElementTypeName.CHECKER_INSTANCE, ElementTypeLanguage.SV);
					} else if (type instanceof RfProgram) {
						elementType = new ElementType(ElementTypeName.PROGRAM_INSTANCE, ElementTypeLanguage.SV);
					} else {
						elementType = new ElementType(ElementTypeName.INSTANCE, ElementTypeLanguage.SV);
					}
				} else if (((RfField) defElement.getNamedElement()).isEvent()) {
					elementType = new ElementType(ElementTypeName.EVENT, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isVariable()) {
					elementType = new ElementType(ElementTypeName.VARIABLE, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isParameter()) {
					elementType = new ElementType(ElementTypeName.PARAMETER, ElementTypeLanguage.SV);
				} else if (((RfField) defElement.getNamedElement()).isTypeParameter()) {
					elementType = new ElementType(ElementTypeName.TYPE_PARAMETER, ElementTypeLanguage.SV);
				} else if ((defElement.getNamedElement() instanceof RfCovercross) && !defElement.getNamedElement().getName().contains("@")) {
					elementType = new ElementType(ElementTypeName.COVER_CROSS, ElementTypeLanguage.SV);
				} else if ((defElement.getNamedElement() instanceof RfCoverpoint) && !defElement.getNamedElement().getName().contains(".")) {
					elementType = new ElementType(ElementTypeName.COVER_POINT, ElementTypeLanguage.SV);
				} else if (defElement.getNamedElement() instanceof RfPort) {
					elementType = new ElementType(ElementTypeName.PORT, ElementTypeLanguage.SV);
				} else {
					elementType = new ElementType(ElementTypeName.FIELD, ElementTypeLanguage.SV);
				}
			}  else if ((defElement instanceof RfFunctionDef) && !((RfFunction) defElement.getNamedElement()).isTask()) {
				elementType = new ElementType(ElementTypeName.FUNCTION, ElementTypeLanguage.SV);
			} else if ((defElement instanceof RfFunctionDef) && ((RfFunction) defElement.getNamedElement()).isTask()) {
				elementType = new ElementType(ElementTypeName.TASK, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfGenerateBlockDef) {
				elementType = new ElementType(ElementTypeName.GENERATE_BLOCK, ElementTypeLanguage.SV);
			}  else if (defElement instanceof RfInterfaceDef) {
				elementType = new ElementType(ElementTypeName.INTERFACE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfModuleDef) {
				elementType = new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfPackageDef) {
				elementType = new ElementType(ElementTypeName.PACKAGE, ElementTypeLanguage.SV);
			}   else if (defElement instanceof RfPrimitiveDef) {
				elementType = new ElementType(ElementTypeName.PRIMITIVE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfProgramDef) {
				elementType = new ElementType(ElementTypeName.PROGRAM, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfPropertySequenceDef) {
				elementType = new ElementType(ElementTypeName.PROPERTY_SEQUENCE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfTypeAliasDef) {
				elementType = new ElementType(ElementTypeName.TYPE, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfConfigurationDef) {
				elementType = new ElementType(ElementTypeName.CONFIGURATION, ElementTypeLanguage.SV);
			} else if (defElement instanceof RfModportDef) {
				elementType = new ElementType(ElementTypeName.MODPORT, ElementTypeLanguage.SV);
			}
			return elementType;
	}

	private transient RfProjectState projectState = RfProjectState.NEW; // project state
	private transient IRfSingleLangProject.SemanticErrorsCategory semanticErrorsCategory; // the current semantic errors category
	private transient IIdleListener idleListener; //  the listener that is responsible to detect when the IDE is idle
	private transient IProject project; // the project
	private transient boolean building;
	private transient RfFileDef currentFileDef; // the current fileDef that is active
	private transient VlogMacroZone macroZone; // the current macro zone
	private transient BuildScope buildScope; // the build scope
	private transient IncrementalDeltaContainer deltaContainer; // the delta container
    private transient Deque<RfNamedElement> duplicateScopes;

    @Override
    public RfProjectState getProjectState() {
		return projectState;
	}

	@Override
	public void setProjectState(RfProjectState projectState) {
		this.projectState = projectState;
	}

	@Override
	public IIdleListener getIdleListener() {
		// Created lazily once and then reused, so the same listener instance is always returned.
		if(idleListener != null)
			return idleListener;
		// create the idle listener
		idleListener = new IIdleListener() {

			@Override
			public void platformIsIdle() {
				// On idle, project persistence is written out in the background.
				Utils.getInstance().updatePersistence(RfProject.this, false, true, false);
			}

			@Override
			public boolean isWriteDone() {
				return Utils.getInstance().isPersistenceStale(project);
			}
		};
		return idleListener;
 	}

    @Override
    public void deepClean() {
		fRfProjectContent.deepClean();
        if(duplicateScopes != null) {
            duplicateScopes.clear();
        }
        // These getters are called only for their side effect of rebuilding the tables cleared
        // above, before the superclass clean runs.
        getPreprocessingTable();
        getSourceFileToBuildFileMapping();
        super.deepClean();
        // add the predefined library, just after deepClean
        addPredefinedLibrary();

        RfHidImplicit.cleanCaches();
	}


    /**
     * Debug-only statistics; they are updated only when the logger runs in debug mode and are
     * shared by all projects.
     */
    private static transient AtomicInteger associatedTypesTimeMs = new AtomicInteger(0);

	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);

    public static void debugIncrement1() {
        if(DVTLogger.INSTANCE.isDebugMode())
            instanceCounter.incrementAndGet();
    }

    public static void incrementTime1(int howMany) {
        if(DVTLogger.INSTANCE.isDebugMode())
            associatedTypesTimeMs.addAndGet(howMany);
    }

	private static transient AtomicInteger sequenceCounter = new AtomicInteger(0);

    public static void debugIncrement2() {
        if(DVTLogger.INSTANCE.isDebugMode())
            sequenceCounter.incrementAndGet();
    }

    @Override
    public final RfCompiledFiles readCompiledFiles(BuildConfigManagerCommon.PersistenceModeWrapper readLibrary) {
        return RfManager.getInstance().getPersistence2(project).readCompiledFiles(readLibrary);
    }

    @Override
    public boolean preRestore() {
        Persistence persistence = RfManager.getInstance().getPersistence2(project);
        // Manual-save precompile mode restores without the library part of the database; every
        // other mode uses the regular restore.
        BuildConfigManagerCommon.PersistenceModeWrapper mode = (BuildConfigManager.getPrecompileGlobalMode(project) ==  BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE ? BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
        return persistence.restoreCompiledFiles(this, mode);
    }

    @Override
    public void restore(IProgressMonitor monitor) {
        Persistence persistence = RfManager.getInstance().getPersistence2(project);
        boolean manualSave = (BuildConfigManager.getPrecompileGlobalMode(project) ==  BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE);
        BuildConfigManagerCommon.PersistenceModeWrapper mode = manualSave ? BuildConfigManagerCommon.PersistenceModeWrapper.createDbSaveWithoutLibrary() : BuildConfigManagerCommon.PersistenceModeWrapper.createRegular();
        persistence.restoreProject(this, monitor,null, mode);

        // In manual-save mode the active build configuration file is reopened with the build
        // config editor.
        if(manualSave)
            PropertiesManager.setProperty(BuildConfigManager.getActiveBuildConfigFile(project), PropertyTypes.EDITOR, "ro.evvono.dvt.ui.editor.BuildConfigEditor");

        Utils.getInstance().scheduleReparse(this);

        //dvt type resolution:
        semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.RESOLVE_IMPORTS;
        resolveImports2(false, true, false);
        semanticErrorsCategory = IRfSingleLangProject.SemanticErrorsCategory.CLASS_PARENTS;
        clearDirtyImports(this);
    }

    /**
     * Links every file definition of the project content back to this project after it was read.
     */
    public void postReadObject() {
        // Project references on file definitions are transient, so they must be relinked after
        // deserialization before any file definition is used.
        for(RfFileDef fileDef: fRfProjectContent.fParserPath2FileDefMap.values()) {
            fileDef.setRfProject(this);
        }
    }

    public DefNamedElementPair startAmsDiscipline(WrapperInfo info) {
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();
        String disciplineName = info.getName();

        // The delta container is only present during incremental builds; it collects names whose
        // types changed so dependents can be refreshed.
        if (deltaContainer != null) {
            deltaContainer.changedTypeNames.add(disciplineName);
        }

        RfDiscipline disc = currentScope.getLocalMember(RfDiscipline.class, disciplineName, false, building);
        RfDefElement disciplineDef = new RfDisciplineDef(currentFileDef, info);
        RfDefElement currentDisciplineDef = currentFileDef.findDefElement(disciplineDef);
        // When the file already holds an equal definition, that existing definition is reused so
        // repeated parses do not add copies.
        if (currentDisciplineDef != null) {
            disciplineDef = currentDisciplineDef;
            // check if current def is part of the named element
            if (isNamedElementInDef(disc, currentDisciplineDef)) {
                pushDuplicateScope(disc);
                pushScope(disciplineDef, disc);
                return new DefNamedElementPair(disciplineDef, disc);
            }
        }
        // reuse an existing discipline that has no definitions left
        RfDiscipline merged = (disc != null) && disc.hasNoDefs(true) ? disc : null;
        if (merged == null) {
            merged = new RfDiscipline(disciplineName, info.isTrimmed());
            currentScope.addMember(merged);
        }
        merged.setMacroZone(macroZone);
        RfDefElement returnDiscDef = merged.addDeclaration(disciplineDef);
        pushScope(returnDiscDef, merged);
        return new DefNamedElementPair(returnDiscDef, merged);
    }

    public void endAmsDiscipline(IDVTFileInstance fileInstance, DefNamedElementPair discPair, LineInfo lineInfo, CommentBlock comment) {
        if (discPair == null) {
            return;
        }
        RfNamedElement discipline = discPair.namedElement();
        // While duplicate scopes are open, the end offset and comment are left untouched so the
        // existing definition keeps its recorded data.
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, discipline);
            return;
        }
        RfDefElement disciplineDef = discPair.defElement();
        // Returns early without re-entering the file scope when there is no definition to finish.
        if (disciplineDef == null) {
            return;
        }
        disciplineDef.setEndOffset(lineInfo);
        if (comment != null) {
            disciplineDef.setDefComment(comment);
        }
        enterFileScope(fileInstance, discipline);
    }

    public void setAmsNatureBinding(WrapperInfo info, String bindingName){
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();

        if (currentScope instanceof RfDiscipline){
            // Only the exact binding name "flow" sets the flow nature; every other name is taken
            // as the potential nature. Outside a discipline scope the binding is ignored.
            if ("flow".equals(bindingName))
                ((RfDiscipline) currentScope).setFlowNatureName(info.getName());
            else
                ((RfDiscipline) currentScope).setPotentialNatureName(info.getName());
        }
    }

    public  DefNamedElementPair startAmsNature(WrapperInfo info, NatureParent natureParent) {
        currentFileDef = getFileDefForInstance((IDVTFileInstance) info.getFileInstance());
        macroZone = info.getMacroZone();
        RfNamedElement currentScope = buildScope.getCurrent();
        String natureName = info.getName();

        if (deltaContainer != null) {
            deltaContainer.changedTypeNames.add(natureName);
        }

        RfNature nat = currentScope.getLocalMember(RfNature.class, natureName, false/*specializeRemainingGenerics*/, building);
        RfDefElement natureDef = new RfNatureDef(currentFileDef, info);
        RfDefElement currentNatureDef = currentFileDef.findDefElement(natureDef);
        if (currentNatureDef != null) {
            natureDef = currentNatureDef;
            // check if current def is part of the named element
            if (isNamedElementInDef(nat, currentNatureDef)) {
                pushDuplicateScope(nat);
                pushScope(natureDef, nat);
                return new DefNamedElementPair(natureDef, nat);
            }
        }
        // reuse an existing nature that has no definitions left
        RfNature merged = (nat != null) && nat.hasNoDefs(true) ? nat : null;
        if (merged == null) {
            merged = new RfNature(natureName, info.isTrimmed());
            currentScope.addMember(merged);
        }
        // The parent is set even on a reused nature, so the latest declaration decides it.
        merged.setParent(natureParent);
        merged.setMacroZone(macroZone);
        RfDefElement returnNatDef = merged.addDeclaration(natureDef);
        pushScope(returnNatDef, merged);
        return new DefNamedElementPair(returnNatDef, merged);
    }
}
