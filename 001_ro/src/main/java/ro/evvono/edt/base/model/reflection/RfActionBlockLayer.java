package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Layer for an action block; holds the variables and the nested layers declared in it.
 */
public class RfActionBlockLayer extends RfDefElement implements IRfScope {

	/**
	 * Drives where lookups stop: a COMPOUND_ACTION block on the chain makes operand lookup give
	 * up, SLN_ACTION selects the label search strategy and stops upward label searches, and
	 * SLN_ACTION blocks also skip duplicate reports for implicit action labels.
	 */
	public static enum ActionKind {
		GEN_ACTION, DO_ACTION, SLN_ACTION, COMPOUND_ACTION, SDL_SCENARIO_INVOCATION, SDL_WHEN_EXPR, OTHER
	}

    /**
     * Set once from the constructor's parent element; nearly every query delegates to it, and
     * deepClean nulls it, so those delegating queries cannot run after cleaning.
     */
    private IRfScope parentScope;

    /**
     * Starts as the shared empty container; every add reassigns the field with the result of
     * listHolderAdd, so a reference read before an add may not show the new child.
     */
    protected ListContainer<RfDefElement> layers = ListContainer.EMPTY;

    protected boolean createdByIsA;

    /**
     * The kind of action this block belongs to
     */
    private ActionKind actionKind;

	/**
	 * Optional; when set, slnSemanticGetActionLabel asks this struct before searching the block
	 * and its enclosing scopes.
	 */
	private RfStruct referredSlnAction;

    /**
     * The parent element is cast to IRfScope, so a parent that is not a scope fails here with a
     * ClassCastException rather than on the first lookup.
     */
    protected RfActionBlockLayer(RfModule layerModule, IRfLayersParent parentElement, int layerKind, LineInfo start,
            LineInfo end, ActionKind actionKind, CommentBlock commentBlock, ReparseElement[] reparseElements) {
        super(layerModule, parentElement, layerKind, start, end, commentBlock, reparseElements);

        this.parentScope = (IRfScope) parentElement;
        this.actionKind = actionKind;
    }

    /**
     * Shortcut used by addActionLayer: passes layer kind 378 and no comment block or reparse
     * elements to the main constructor.
     */
    protected RfActionBlockLayer(RfModule layerModule, RfDefElement parentElement, LineInfo start, LineInfo end,
            ActionKind actionKind) {
        this(layerModule, parentElement, 378, start, end, actionKind, null, null);
    }

    public boolean isCreatedByIsA() {
        return createdByIsA;
    }

    public ActionKind getActionKind() {
        return actionKind;
    }

    @Override
    public String getInfo() {
        return "TBD";
    }

    /**
     * Creates a nested block whose parent scope is this block, copying start line, end line and
     * action kind from the wrapper, appends it and returns it so the caller can fill it.
     */
    public RfActionBlockLayer addActionLayer(WrapperActionBlock actionBlock, RfModule layerModule) {
        RfActionBlockLayer actionLayer =
                new RfActionBlockLayer(layerModule, this, actionBlock.startLine, actionBlock.endLine,
                        actionBlock.actionKind);
        layers = OptimizedUtils.listHolderAdd(layers, actionLayer);
        return actionLayer;
    }

    /**
     * Appends a variable layer built from the wrapper type and set type; the layer belongs to this
     * block's module and has this block as parent.
     */
    public RfVarLayer startVarLayer(RfProject parentProject, String name, WrapperType layerType, RfStruct setType,
            boolean isSimple, RfProject.VariableKind varKind) {

        RfVarLayer rfVarLayer =
                new RfVarLayer(parentProject, name, layerType, getLayerModule(), this, setType, isSimple, varKind);
        layers = OptimizedUtils.listHolderAdd(layers, rfVarLayer);
        return rfVarLayer;
    }

    /**
     * Variant for a variable known only by name, position and comment; no type wrapper is given to
     * the layer.
     */
    public RfVarLayer startVarLayer(RfProject parentProject, String varName, LineInfo line, CommentBlock comment,
            RfProject.VariableKind varKind) {

        RfVarLayer rfVarLayer = new RfVarLayer(parentProject, varName, getLayerModule(), this, line, comment, varKind);
        layers = OptimizedUtils.listHolderAdd(layers, rfVarLayer);
        return rfVarLayer;
    }

    /**
     * Builds the wrapper type text from the determinant when it has at least one entry, otherwise
     * from the type name; for example a null determinant gives the plain type name for both
     * wrapper strings.
     */
    public RfVarLayer startVarLayer(RfProject parentProject, String varName, RfType varType,
            Determinant associatedTypeDeterminant, LineInfo line, CommentBlock comment, RfProject.VariableKind varKind) {

        String valueAsString;
        if (associatedTypeDeterminant != null && associatedTypeDeterminant.toArray() != null
                && associatedTypeDeterminant.toArray().length != 0) {
            valueAsString = associatedTypeDeterminant.toString();
        } else {
            valueAsString = varType.getName();
        }

        WrapperType layerType = new WrapperType(varType.getName(), valueAsString, line, comment, null);
        // The set type passed is the nearest enclosing scope whose class is exactly RfStruct,
        // which is null when there is none.
        RfVarLayer rfVarLayer =
                new RfVarLayer(parentProject, varName, layerType, getLayerModule(), this, getEnclosingScope(RfStruct.class),
                        false, varKind);
        layers = OptimizedUtils.listHolderAdd(layers, rfVarLayer);

        // The resolved type and determinant are set on the variable after construction, because
        // the layer was built from text only.
        RfVar rfVar = rfVarLayer.getVariable();
        rfVar.setAssociatedType(varType);
        rfVar.setAssociatedTypeDeterminant(associatedTypeDeterminant);

        return rfVarLayer;
    }

    /**
     * Records a bind-method call with its raw AST arguments as a child layer; nothing is returned
     * to the caller.
     */
    public void startBindMethodCallLayer(RfProject parentProject, String methodName, List<AST> methodArgs, LineInfo line) {

        RfBindMethodCallLayer rfLayer = new RfBindMethodCallLayer(parentProject, methodName, getLayerModule(), this, methodArgs, line);
        layers = OptimizedUtils.listHolderAdd(layers, rfLayer);
    }

    /**
     * Appends a prioritize call layer; collectSDLToolEditorPrioritizeCalls gathers these later,
     * including those in nested blocks.
     */
    public void startSDLToolEditorPrioritizeCall (String outside, String slnLabel, String sdlLabel, LineInfo lineInfo) {
        RfSDLToolEditorPrioritizeCallLayer layer = new RfSDLToolEditorPrioritizeCallLayer(getLayerModule(), this, lineInfo, outside, slnLabel, sdlLabel);
        this.layers = OptimizedUtils.listHolderAdd(this.layers, layer);
    }

    /**
     * Appends an avoid call layer; collectSDLToolEditorAvoidCalls gathers these later, including
     * those in nested blocks.
     */
    public void startSDLToolEditorAvoidCall(String outside, String slnLabel, String sdlLabel, LineInfo lineInfo) {
        RfSDLToolEditorAvoidCallLayer layer = new RfSDLToolEditorAvoidCallLayer(getLayerModule(), this, lineInfo, outside, slnLabel, sdlLabel);
        this.layers = OptimizedUtils.listHolderAdd(this.layers, layer);
    }

	@Override
	public void setTransientDeterminant(Determinant determinant) {
	}

	/**
	 * The transient determinant is the same as the block's determinant, which comes from the
	 * parent scope.
	 */
	@Override
	public Determinant getTransientDeterminant() {
		return getDeterminant();
	}

	/**
	 * A block has no determinant of its own, so the enclosing scope's value is returned.
	 */
	@Override
	public Determinant getDeterminant() {
		return parentScope.getDeterminant();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.edt.templates.contextType.action";
	}

	/**
	 * This block declares no fields, methods, events, expects or arguments, so these prefix
	 * searches pass to the parent with unchanged arguments.
	 */
	@Override
	public List<RfField> getFieldsWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getFieldsWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public RfField getFieldWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getFieldWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public List<RfMethod> getMethodsWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getMethodsWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public RfMethod getMethodWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getMethodWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getEventsWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public RfEvent getEventWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getEventWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getExpectsWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public RfExpect getExpectWithPrefix(String moduleToSearch, RfStruct sourceType, int searchMethod, String searchName, int filter) {
		return parentScope.getExpectWithPrefix(moduleToSearch, sourceType, searchMethod, searchName, filter);
	}

	@Override
	public List<RfArg> getArgumentsWithPrefix(int searchMethod, String searchName) {
		return parentScope.getArgumentsWithPrefix(searchMethod, searchName);
	}

	@Override
	public RfArg getArgumentWithPrefix(int searchMethod, String searchName) {
		return parentScope.getArgumentWithPrefix(searchMethod, searchName);
	}

	/**
	 * The parameter named searchMethod works as a line cutoff here: a local variable qualifies
	 * when its line is at most that value or when it is -1, and the parameter named line is passed
	 * to matchesWithFlags as its third argument.
	 */
	@Override
	public List<RfVar> getVariablesWithPrefix(int searchMethod, int line, String searchName) {
		// Created lazily; staying null means no local match, so the parent's list is returned as
		// it is.
		List<RfVar> localVarList = null;
		for (RfDefElement variableLayer : layers) {
			if (!(variableLayer instanceof RfVarLayer)) {
				continue;
			}
			RfVar var = ((RfVarLayer) variableLayer).getVariable();
			if ((var.getLine() <= searchMethod || searchMethod == -1) && DVTStringUtil
					.matchesWithFlags(var.getName(), searchName, line)) {
				if (localVarList == null) {
					localVarList = new NullProtectedList<RfVar>();
				}
				localVarList.add(var);
			}
		}

		// The parent is always consulted with the same arguments, so results gather matches from
		// every enclosing scope.
		List<RfVar> inheritedVarList = parentScope.getVariablesWithPrefix(searchMethod, line, searchName);
		if (localVarList == null) {
			return inheritedVarList;
		} else if (inheritedVarList == null) {
			return localVarList;
		} else {
			// Local variables shadow inherited ones by name: with local x, y and inherited x, z
			// the result is local x, y, then z; the check is a nested scan, quadratic in the two
			// list sizes.
			for (RfVar rfVar : inheritedVarList) {
				boolean override = false;
				for (RfVar localVar : localVarList) {
					if (rfVar.getName().equals(localVar.getName())) {
						override = true;
						break;
					}
				}
				if (!override) {
					localVarList.add(rfVar);
				}
			}
		}

		return localVarList;
	}

	/**
	 * Looks for the first instance of a certain property in the current block.
	 *
	 * @param searchName  the target name of the property
	 * @param searchLine  the position of the caller; variables declared after it are skipped
	 * @param caller here we have the original element that asks for the data, this is useful in case recursion occurs
	 *               when enclosing scopes request data from each other
	 * @return the matching variable, or null
	 */

	public RfVar getLocalVariable(String searchName, LineInfo searchLine, RfNamedElement caller) {
		// Returns the first match in layer order, so a duplicate declared later in the same block
		// is never returned here.
		for (RfDefElement layer : this.layers) {
			if (!(layer instanceof RfVarLayer)) {
				continue;
			}
			RfVar var = ((RfVarLayer) layer).getVariable();

			if (var == null) {
				continue;
			}

            // Skipping the caller keeps a variable from resolving to itself, for instance when its
            // own initializer names it.
            if (var == caller) {
                continue;
            }

            //first check if the caller is located before the current element
			if (searchLine != LineInfo.INFINITE) {
				LineInfo varLine = var.getLineInfo();
				// Virtual offsets are compared only when both are positive, otherwise real
				// offsets; a variable at the same offset as the search position still counts,
				// since only a strictly greater offset is skipped.
				if (varLine.virtOffset > 0 && searchLine.virtOffset > 0) {
					if (varLine.virtOffset > searchLine.virtOffset) {
						// this is not visible in the caller, therefore not a candidate
						continue;
					}
				} else {
					if (varLine.realOffset > searchLine.realOffset) {
						continue;
					}
				}
			}

			if (searchName.equals(var.getName())) {
				return var;
			}
		}
		return null;
	}

	/**
	 * Looks for the visible layer elements of a certain property in the current block.
	 */
    public void collectLocalVariables(List<RfVarLayer> collector, String name, LineInfo position,
            RfNamedElement caller, int maxResults) {
        // Same visibility filtering as getLocalVariable, but collects matching layers instead of
        // returning the first variable.
        forlayers: for (RfDefElement layer : layers) {
            if (!(layer instanceof RfVarLayer)) {
                continue;
            }
            RfVar var = ((RfVarLayer) layer).getVariable();

            if (var == null) {
                continue;
            }

            if (var == caller) {
                continue;
            }

            // first check if the caller is located before the current element
            if (position != LineInfo.INFINITE) {
                LineInfo varLine = var.getLineInfo();
                if (varLine.virtOffset > 0 && position.virtOffset > 0) {
                    if (varLine.virtOffset > position.virtOffset) {
                        // this is not visible in the caller, therefore not
                        // a candidate
                        continue forlayers;
                    }
                } else {
                    if (varLine.realOffset > position.realOffset) {
                        continue forlayers;
                    }
                }
            }

            if (name.equals(var.getName())) {
                collector.add((RfVarLayer) layer);
                // The limit counts entries already in the collector and is checked only after an
                // add: with maxResults 2 and one entry already present, the first local match
                // fills it and returns.
                if (collector.size() >= maxResults) {
                    return;
                }
            }
        }
	}

	/**
	 * Looks for a variable in the current block, falling back to the enclosing scopes.
	 */

	@Override
	public RfVar getVariableWithPrefix(int line, int searchLine, String searchName) {
		// Holds a variable declared exactly on the search line, or, with line -1, an untyped one;
		// such a candidate yields to an enclosing scope's answer unless flag bit 1 forces it.
		RfVar localVar = null;

		for (RfDefElement variableLayer : layers) {
			if (!(variableLayer instanceof RfVarLayer)) {
				continue;
			}
			RfVar var = ((RfVarLayer) variableLayer).getVariable();

			// The parameter named searchLine is passed as flags to matchesWithFlags and tested for
			// bit 1 below; it is not compared to any line.
			if (!DVTStringUtil.matchesWithFlags(var.getName(), searchName, searchLine)) {
				continue;
			}

			if (var.getLine() == line || (line == -1 && var.getAssociatedType() == null)) {
				// keep it as a candidate, the enclosing scopes are still consulted
				localVar = var;
				break;
			}
			if (line == -1 || var.getLine() < line) {
				// otherwise no chaining is needed
				return var;
			}
		}

		// the local candidate wins when flag bit 1 is set, except for the implicit "it" variable
		if (localVar != null && (searchLine & 1) != 0 && !searchName.equals("it")) {
			return localVar;
		}

		RfVar inheritedVar = parentScope.getVariableWithPrefix(line, searchLine, searchName);

		if (inheritedVar == null) {
			return localVar;
		}
		return inheritedVar;
	}

	/**
	 * A local variable visible at the position shadows everything else; otherwise resolution moves
	 * to the enclosing scope, dispatched by its concrete layer type.
	 */
	@Override
	public RfNamedElement semanticGetMember(RfProject project, String inside, String name,
			EnumSet<IRfNamedElement.ElementKind> interestedKinds, LineInfo position, int options, ParserPath parserPath, RfNamedElement caller) {
		if (interestedKinds.contains(IRfNamedElement.ElementKind.E_VARIABLE)) {
			RfVar var = getLocalVariable(name, position, caller);
			if (var != null) {
				return var;
			}
		}

		// This local reads the same enclosing scope as the field, through getEnclosingScope.
		IRfScope parentScope = getEnclosingScope();
		if(parentScope instanceof RfStructLayer) {
			return ((RfStructLayer) parentScope).semanticGetMember(project, inside, name, interestedKinds, position, options, parserPath, caller);
		}
		if (parentScope instanceof RfMethodLayer) {
			return ((RfMethodLayer) parentScope).semanticGetMember(project, inside, name, interestedKinds, position, options, parserPath, caller);
		}
		if (parentScope instanceof RfConstraintLayer) {
			return ((RfConstraintLayer) parentScope).semanticGetMember(project, inside, name, interestedKinds, position, options, parserPath, caller);
		}
		if (parentScope instanceof RfActionBlockLayer) {
			return ((RfActionBlockLayer) parentScope).semanticGetMember(project, inside, name, interestedKinds, position, options, parserPath, caller);
		}
		// At module level the lookup goes to the struct the project returns for the fixed
		// arguments shown, queried with the literal 31, then to global fields, then to global
		// methods, each only when that kind is requested.
		if (parentScope instanceof RfModule) {
			RfStruct structType = (RfStruct) project.getType("main", true, 1, "ntv", -1);
			RfNamedElement namedElement = structType.semanticGetMember(project,
					structType.getDeterminant(), inside, structType,
					name,
					interestedKinds,
					31,
					options,
					parserPath,
					caller);
			if (namedElement != null) {
				return namedElement;
			}
			//then look for global variables and methods
			if (interestedKinds.contains(IRfNamedElement.ElementKind.E_FIELD)) {
				RfField gf = project.getGlobalFieldWithPrefix(inside, 1, name);
				if (gf != null) {
					return gf;
				}
			}
			if (interestedKinds.contains(IRfNamedElement.ElementKind.E_METHOD)) {
				// The global method lookup is the last step, so its result, null included, is
				// returned directly.
				return project.getGlobalMethodWithPrefix(inside, 1, name);
			}
		}
		// Any other enclosing scope type, or a module-level search with no requested kind
		// matching, ends with no result.
		return null;
	}

	@Override
	public List<RfEnum> getEnumsWithPrefix(int searchMethod, String searchName) {
		return null;
	}

	@Override
	public RfEnum getEnumWithPrefix(int searchMethod, String searchName) {
		return null;
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int start, String me) {
		return parentScope.getMeImplicitVariable(start, me);
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject project, int start, String me) {
		return parentScope.getCompImplicitVariable(project, start, me);
	}

	@Override
	public boolean isInGlobal() {
		return parentScope.isInGlobal();
	}

	@Override
	public IRfScope getEnclosingScope() {
		return parentScope;
	}

	/**
	 * Starts at the parent, not this block, and matches only the exact class via getClass, so a
	 * subclass of the search type is passed over; null when the chain runs out.
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> searchType) {
		IRfScope currentParentScope = getEnclosingScope();
		while (true) {
			if (currentParentScope.getClass() == searchType) {
				return (T) currentParentScope;
			}
			currentParentScope = currentParentScope.getEnclosingScope();
			if (currentParentScope == null) {
				return null;
			}
		}
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> searchTypes) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int options) {
		return parentScope.getSignalWithPrefix(prefix,options);
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int options) {
		return parentScope.getSignalsWithPrefix(prefix, options);
	}
	
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int options) {
		return parentScope.getInstanceWithPrefix(prefix,options);
	}

	/**
	 * Reports the second and later declarations of a name among this block's direct variable
	 * layers; nested blocks are not searched here.
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement startElement, LineInfo localParentPath, ParserPath importPath) {
		try {
			// Maps each name to its first declaring layer, which every later duplicate's error
			// message points back to.
			Map<String,RfVarLayer> localLayerMap = new HashMap<>();
			for (RfDefElement block:this.layers){
				if(block instanceof RfVarLayer){
					RfVar var=((RfVarLayer)block).getVariable();
					RfVarLayer duplicate = localLayerMap.get(var.getName());
					if(duplicate != null){
						ParserPath duplicatePath = block.getLayerModule().getParserPath();
						LineInfo startInfo = block.getStartInfo();
                        // The skip leaves the map unchanged, so a later duplicate is still
                        // compared against the first declaration.
                        if (getActionKind() == ActionKind.SLN_ACTION && var.hasSlnImplicitActionLabel()) {
                            // implicit action labels of SLN actions are not reported as duplicates
                            continue;
                        }
                        // Marks the duplicate's name span: a name "a" starting at real offset 120
                        // marks 120 to 121.
                        project.addSemanticError1(1,
								"DUPLICATE_NAME: Name ''{0}'' already used in the current scope\n    at line {1,number,#######} in {2}",
								startInfo.realOffset,
								startInfo.realOffset + var.getName().length(), null, startInfo.line, duplicatePath,
								var.getName(), duplicate.getStartLine(), duplicate.getParserPath());
					}else{
						localLayerMap.put(var.getName(),(RfVarLayer)block);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged, not rethrown, and the rest of this block's duplicate check
			// is abandoned.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolves an operand by climbing out of nested action blocks to the enclosing struct layer,
	 * then searching that struct's layers from nearest to earliest for a variable inside compound
	 * actions.
	 */
	public RfNamedElement slnSemanticGetOperand(RfProject project, String operand, LineInfo callerLineInfo) {
		IRfScope scope = this;

        // No access to parent actions in struct
        while (scope instanceof RfActionBlockLayer) {
            if (scope instanceof RfActionBlockLayer
                    && ((RfActionBlockLayer) scope).getActionKind() == ActionKind.COMPOUND_ACTION) {
                return null;
            }
            scope = scope.getEnclosingScope();
        }

        if (scope instanceof RfStructLayer) {
            // First, go up the branch of struct layers
            RfStruct struct = ((RfStructLayer) scope).getStruct();

            List<RfDefElement> layers = struct.getLayers();
            List<RfStructLayer> structLayers = new ArrayList<>();
            // The scope itself is added before the break, so the current struct layer is searched
            // first, then earlier ones.
            for (RfDefElement layer : layers) {
                if (layer instanceof RfStructLayer) {
                    structLayers.add((RfStructLayer) layer);
                }

                if (layer == scope) {
                    break;
                }
            }

            // Now, search back up the hierarchy
            List<RfVarLayer> collector = new ArrayList<>();
            // Identity-based set shared across the calls so that no layer is searched twice.
            Set<RfDefElement> visited = Collections.newSetFromMap(new IdentityHashMap<RfDefElement, Boolean>());

            for (int i = structLayers.size() - 1; i >= 0; i--) {
                RfStructLayer structLayer = structLayers.get(i);
                // Limit 1 with INFINITE position: the first variable found in any action of the
                // layer wins, wherever it is declared.
                structLayer.collectActionVariables(collector, visited, ActionKind.COMPOUND_ACTION, operand, LineInfo.INFINITE, null, 1);
                if (!collector.isEmpty()) {
                    return collector.get(0).getNamedElement();
                }
            }
        }

        return null;
    }

    /**
     * Resolves an action label in steps: the referred SLN action, then this whole block, then
     * enclosing scopes by strategy, reporting an ambiguity error whenever two or more matches are
     * collected.
     */
    public RfNamedElement slnSemanticGetActionLabel(RfProject project, String actionLabel, LineInfo callerLineInfo) {
		if (referredSlnAction != null) {
			// first look in the referred SLN action
			RfNamedElement namedElement = referredSlnAction.slnSemanticGetActionLabel(project, actionLabel, callerLineInfo);
			if (namedElement != null) {
				return namedElement;
			}
		}

        // One collector spans all steps, so a single local match plus one found further out also
        // counts as ambiguous.
        List<RfVarLayer> collector = new ArrayList<>();

        // Always consider the whole action
        collectLocalVariables(collector, actionLabel, LineInfo.INFINITE, null, 2);

        if (collector.size() > 1) {
            project.addSemanticError1(1,
                "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
                    callerLineInfo.realOffset,
                    callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
                    getParserPath(), actionLabel, collector.get(0).getStartLine(),
                    collector.get(0).getParserPath(), collector.get(1).getStartLine(), collector.get(1).getParserPath());
            // After reporting the ambiguity the first match is still returned, so resolution
            // continues with a usable element.
            return collector.get(0).getNamedElement();
        }

		IRfScope scope = this;
		// SLN actions search enclosing action blocks and earlier method layers; other kinds search
		// the earlier struct layers' direct action blocks.
		if (getActionKind() == ActionKind.SLN_ACTION) {
            Set<RfDefElement> visited =
                    Collections.newSetFromMap(new IdentityHashMap<RfDefElement, Boolean>());

            // Search up the hierarchy
            first: while (scope instanceof RfActionBlockLayer) {
                scope = scope.getEnclosingScope();

                // stop at an enclosing SLN action
                if (scope instanceof RfActionBlockLayer
                        && ((RfActionBlockLayer) scope).getActionKind() == ActionKind.SLN_ACTION) {
                    break;
                }

                // Method layers of kind 377 take the same climb as action blocks; for any other
                // method layer, earlier layers of the method are searched and the climb then ends.
                if (scope instanceof RfMethodLayer && ((RfMethodLayer) scope).getLayerKind() != 377) {
                    RfMethod method = ((RfMethodLayer) scope).getMethod();

                    List<RfDefElement> layers = method.getLayers();
                    List<RfMethodLayer> methodLayers = new ArrayList<>();
                    // The break precedes the add, so the current method layer is excluded and only
                    // earlier ones are collected.
                    for (RfDefElement layer : layers) {
                        if (layer == scope) {
                            break;
                        }
                        if (layer instanceof RfMethodLayer) {
                            methodLayers.add((RfMethodLayer) layer);
                        }
                    }

                    RfMethodLayer hierarchicalParent = null;
                    for (int i = methodLayers.size() - 1; i >= 0; i--) {
                        RfMethodLayer methodLayer = methodLayers.get(i);
                        if (methodLayer.getLayerKind() == 377) {
                            // Reaching a layer of kind 377 with exactly one match collected
                            // returns it, since the match was found before crossing that layer.
                            if (collector.size() == 1) {
                                return collector.get(0).getNamedElement();
                            }

                            if (collector.size() > 1) {
                                project.addSemanticError1(1,
                                    "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
                                        callerLineInfo.realOffset,
                                        callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
                                        getParserPath(), actionLabel, collector.get(0).getStartLine(),
                                        collector.get(0).getParserPath(), collector.get(1).getStartLine(),
                                        collector.get(1).getParserPath());
                                return collector.get(0).getNamedElement();
                            }
                            // Remembered so that a later match can be reported as an access across
                            // this layer.
                            hierarchicalParent = methodLayer;
                        }

                        methodLayer.collectActionVariables(collector, visited, ActionKind.SLN_ACTION, actionLabel, callerLineInfo, null, 2);

                        if (hierarchicalParent != null && !collector.isEmpty()) {
                            // a label found at or beyond a hierarchical parent is not accessible
                            return new ro.evvono.edt.base.model.reflection.semantic.IllegalAccessError(project,
                                    collector.get(0).getNamedElement(), hierarchicalParent);
                        }

                        if (collector.size() > 1) {
                            project.addSemanticError1(1,
                                "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
                                    callerLineInfo.realOffset,
                                    callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
                                    getParserPath(), actionLabel, collector.get(0).getStartLine(),
                                    collector.get(0).getParserPath(), collector.get(1).getStartLine(),
                                    collector.get(1).getParserPath());
                            return collector.get(0).getNamedElement();
                        }
                    }
					// Only the first qualifying method layer met on the climb is searched; outer
					// scopes are not visited.
					break first;
				}

				// Searches the enclosing block's actions with this block passed as the caller
				// argument, limit 2, sharing the visited set across levels.
				if (scope instanceof RfActionBlockLayer) {
                    ((RfActionBlockLayer) scope).collectActionVariables(collector, visited, ActionKind.SLN_ACTION,
                            actionLabel, callerLineInfo, this, 2);
                    if (collector.size() > 1) {
						project.addSemanticError1(1,
								"AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
								callerLineInfo.realOffset,
								callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
								getParserPath(), actionLabel, collector.get(0).getStartLine(),
								collector.get(0).getParserPath(), collector.get(1).getStartLine(),
								collector.get(1).getParserPath());
						return collector.get(0).getNamedElement();
					}
				}

			}
		} else {
            // Go up the branch of struct layers
            while (scope instanceof RfActionBlockLayer) {
                scope = scope.getEnclosingScope();

                if (scope instanceof RfActionBlockLayer
                        && ((RfActionBlockLayer) scope).getActionKind() == ActionKind.SLN_ACTION) {
                    break;
                }

                if (scope instanceof RfStructLayer) {
                    RfStruct struct = ((RfStructLayer) scope).getStruct();

                    List<RfDefElement> layers = struct.getLayers();
                    List<RfStructLayer> structLayers = new ArrayList<>();
                    for (RfDefElement layer : layers) {
                        if (layer == scope) {
                            break;
                        }
                        if (layer instanceof RfStructLayer) {
                            structLayers.add((RfStructLayer) layer);
                        }
                    }

					for (int i = structLayers.size() - 1; i >= 0; i--) {
						RfStructLayer structLayer = structLayers.get(i);
                        // Struct layers with no children cannot hold actions and are skipped.
                        if (structLayer.getChildren() == null || structLayer.getChildren().isEmpty()) {
                            continue;
                        }

                        // search only the direct children that are action blocks
                        for (RfDefElement layerChild : structLayer.getChildren()) {
                            // Only direct action-block children are searched, each over its whole
                            // body through collectLocalVariables.
                            if (layerChild instanceof RfActionBlockLayer) {
                                ((RfActionBlockLayer) layerChild).collectLocalVariables(collector, actionLabel,
                                        LineInfo.INFINITE, null, 2);
                            }

                            if (collector.size() > 1) {
                                project.addSemanticError1(1,
                                    "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
                                        callerLineInfo.realOffset,
                                        callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
                                        getParserPath(), actionLabel, collector.get(0).getStartLine(),
                                        collector.get(0).getParserPath(), collector.get(1).getStartLine(),
                                        collector.get(1).getParserPath());
                                return collector.get(0).getNamedElement();
                            }
                        }
                    }
                    // Only the first struct layer met on the climb is searched, then climbing
                    // stops.
                    break;
                }
            }
        }
        // Final verdict on everything collected: more than one is reported and the first returned,
        // exactly one is returned, none gives null.
        if (collector.size() > 1) {
            project.addSemanticError1(1,
                    "AMBIGUOUS_ACTION_PATH: ''{0}'' is an ambiguous sub-action path, more than 1 action with the same label\n    at line {1,number,#######} in {2}\n    at line {3,number,#######} in {4}",
                    callerLineInfo.realOffset,
                    callerLineInfo.realOffset + actionLabel.length(), null, callerLineInfo.line,
                    getParserPath(), actionLabel, collector.get(0).getStartLine(),
                    collector.get(0).getParserPath(), collector.get(1).getStartLine(), collector.get(1).getParserPath());
            return collector.get(0).getNamedElement();
        }
        if (collector.size() == 1) {
            return collector.get(0).getNamedElement();
        }
        return null;
    }

    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> skip, String moduleToSearch, int searchMethod,
            int searchKinds, boolean incompleteUdaDomain, IRfNamedElement.AccessModifier modifier, IRfElementFilter filter) {
	}

	/**
	 * Depth-first in layer order, so calls inside a nested block appear where that block sits
	 * among its siblings.
	 */
	public void collectSDLToolEditorPrioritizeCalls (List<RfSDLToolEditorPrioritizeCallLayer> collector) {
		for (RfDefElement layer:this.layers) {
			if (layer instanceof RfActionBlockLayer) {
				((RfActionBlockLayer)layer).collectSDLToolEditorPrioritizeCalls(collector);
			} else if (layer instanceof RfSDLToolEditorPrioritizeCallLayer) {
				collector.add((RfSDLToolEditorPrioritizeCallLayer)layer);
			}
		}
	}

	/**
	 * Same depth-first walk as for prioritize calls, collecting avoid call layers instead.
	 */
	public void collectSDLToolEditorAvoidCalls(List<RfSDLToolEditorAvoidCallLayer> collector) {
		for (RfDefElement layer:this.layers) {
			if (layer instanceof RfActionBlockLayer) {
				((RfActionBlockLayer)layer).collectSDLToolEditorAvoidCalls(collector);
			} else if (layer instanceof RfSDLToolEditorAvoidCallLayer) {
				collector.add((RfSDLToolEditorAvoidCallLayer)layer);
			}
		}
	}

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	/**
	 * When set, slnSemanticGetActionLabel tries this struct first.
	 */
	public void setReferredSLNAction(RfStruct slnAction) {
		this.referredSlnAction = slnAction;
	}

	@Override
	public void deepClean(){
		// Detached first; after cleaning, the delegating lookups and layer walks of this block
		// cannot be used.
		parentScope = null;
		
		// The null check lets a repeated deepClean pass, since the first call leaves layers null.
		if (layers != null && !layers.isEmpty()) {
			for(RfDefElement child:layers){
				child.deepClean();
			}
		}
		layers=null;
		super.deepClean();
	}
}
