/*
 * Builds and tracks instances of a struct whose template parameters are indexed members.
 * getTemplateInstance matches the supplied arguments to the parameters in index order, fills
 * invalid or missing slots with placeholders or defaults, and reports semantic errors along the
 * way. It then reuses or registers an RfTemplateInstance in the enclosing struct or package. For
 * each struct layer, it creates an instance layer and reparses a copy of that layer's AST between
 * pushReparse and popReparse. The templateInstances map records new instances so that addLayer can
 * push later struct layers to them, and deepClean empties it.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.pssdt.model.ASTUtils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.PSSFileInstance;
import ro.evvono.pssdt.parser.RfWalker;
import ro.evvono.pssdt.parser.SemanticWalker;
import ro.evvono.pssdt.parser.TypesWalker;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

/*
 * Handles templated structs (i.e.: structs having template params as RfTemplateParam members) and creates and tracks their template instances.
 */
public class RfTemplateStruct extends RfStruct {
	/**
	 * Holds instances registered by getTemplateInstance, each put with a null key; addLayer
	 * iterates it as instances and prunes instances that have no defs left.
	 */
	private DVTLinkedHashMap<String, RfTemplateInstance> templateInstances = new DVTLinkedHashMap<String, RfTemplateInstance>();

	public RfTemplateStruct(String name) {
		super(name);
	}

	@Override
	public void addLayer(RfProject project, RfDefElement layer) {
		// The struct gets the layer first, so each tracked instance below receives a matching
		// RfTemplateInstanceDef with the new layer's file, package and start info, reparsed inside
		// a pushReparse/popReparse pair.
		super.addLayer(project, layer);
		for (Iterator<RfTemplateInstance> iterator = templateInstances.iterator(); iterator.hasNext();) {
			RfTemplateInstance templateInstance = iterator.next();
			if (templateInstance.hasNoDefs(false)) {
				// Removing through the iterator keeps the walk valid while dropping instances
				// whose definitions are all gone.
				iterator.remove();
			} else {
				RfTemplateInstanceDef templateInstanceLayer = new RfTemplateInstanceDef(layer.getDefFile(), layer.getPackageName(), layer.getStartInfo(), layer);
				project.pushReparse(templateInstanceLayer, templateInstance);
				templateInstance.addLayer(project, templateInstanceLayer);
				reparseLayerAST(project, templateInstance, templateInstanceLayer, layer);
				project.popReparse(templateInstanceLayer);
			}
		}
	}

	/** Adds the layer without propagating it to the existing template instances. */
	public void rawAddLayer(RfProject project, RfDefElement layer) {
		super.addLayer(project, layer);
	}

	@Override
	public void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);
	}

	@Override
	public void deepClean() {
		super.deepClean();
		// Runs after the struct's own cleanup so that a later addLayer has no stale instances to
		// propagate into.
		templateInstances.clear();
	}

	@NotNull
	public List<RfTemplateParam> getParameters() {
		// Every member returned is cast to RfTemplateParam below, so this lookup must yield only
		// template parameters.
		List<RfNamedElement> result = getLocalMembers(null, RfProject.PARAMETER_CLASSES);
		if (result == null || result.isEmpty()) {
			return Collections.emptyList();
		}
		List<RfTemplateParam> parameters = new ArrayList<RfTemplateParam>(result.size());
		// collect the parameters ordered by index, stopping at the first missing index
		boolean found = true;
		// Each pass takes the parameter whose index equals the count collected so far; for indexes
		// {0, 1, 3} the result is [p0, p1], because no pass finds index 2.
		while (found) {
			found = false;
			for (RfNamedElement parameter : result) {
				if (((RfTemplateParam) parameter).getIndex() == parameters.size()) {
					parameters.add((RfTemplateParam) parameter);
					found = true;
					break;
				}
			}
		}
		return parameters;
	}

	public RfTemplateParam getParameter(int index) {
		// Throws IndexOutOfBoundsException for an index past the contiguous parameters that
		// getParameters returns.
		return getParameters().get(index);
	}

	@Override
	public String getSignature() {
		List<RfTemplateParam> parameters = getParameters();
		// With parameters T and N this yields the super signature followed by "<T, N>"; with no
		// parameters it returns the super signature unchanged.
		StringBuilder structSignature = new StringBuilder(super.getSignature());
		for (int i = 0; i < parameters.size(); i++) {
			structSignature.append(i == 0 ? "<" : ", ");
			structSignature.append(parameters.get(i).getName());
		}
		return (parameters.isEmpty() ? structSignature.toString() : structSignature.append(">").toString());
	}

	public String getSignatureWithoutType() {
		List<RfTemplateParam> parameters = getParameters();
		// Same shape as getSignature but starts from the bare name, so struct s with T and N gives
		// "s<T, N>".
		StringBuilder structSignature = new StringBuilder(getName());
		for (int i = 0; i < parameters.size(); i++) {
			structSignature.append(i == 0 ? "<" : ", ");
			structSignature.append(parameters.get(i).getName());
		}
		return (parameters.isEmpty() ? structSignature.toString() : structSignature.append(">").toString());
	}

	/**
	 * Returns null when there is no enclosing struct or package, no declaration, or no struct
	 * layers; otherwise returns the new or reused instance, whose layers are created at most once
	 * per file order.
	 */
	public RfNamedElement getTemplateInstance(RfProject project, AST id, List<RfNamedElement> partialInstanceParameters, RfFileDef fileDef, ParserPath parserPath) {
		List<RfNamedElement> instanceParameters = new ArrayList<RfNamedElement>();
		int size = partialInstanceParameters.size();
		List<RfTemplateParam> parameters = getParameters();
		if (size > parameters.size()) {
			// The choice pattern pluralizes the count: expecting 2 but finding 3 reports the
			// error, and size drops to 2, so the third argument is ignored.
			project.addSemanticError(1, "TEMPLATE_INSTANCE_PARAMETERS: Expecting ''{1}'' parameter{1,choice,0#s|1#|1<s} when instantiating ''{0}'', found ''{2}''", null,
				id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, getName(), parameters.size(), size);
			size = parameters.size();
		}
		for (int i = 0; i < size; i++) {
			RfNamedElement parameterValue = partialInstanceParameters.get(i);
			// Invalid values get an unresolved placeholder, so later values keep their parameter
			// slots.
			if (!SemanticUtils.valid(parameterValue)) {
				// A placeholder is stored rather than skipping, so later arguments stay aligned
				// with their parameter index.
				instanceParameters.add(SemanticWalker.UNRESOLVED_ELEMENT);
				continue;
			}
			RfTemplateParam parameter = parameters.get(i);
			// Structs, enums, aliases and template type params count as types; anything else is
			// treated as a value.
			boolean isType = parameterValue instanceof RfStruct || parameterValue instanceof RfEnumType || parameterValue instanceof RfTypeAlias || parameterValue instanceof RfTemplateParam.RfTemplateTypeParam;
			// A value argument coming from an enclosing instance takes on the data type and
			// associated type of the parameter it fills, before the kind checks run.
			if (parameterValue instanceof RfTemplateParam.RfInstanceValueParam) {
				DataType dataType = ((RfTemplateParam.RfInstanceValueParam) parameterValue).getDataType();
				dataType.setValueParamDataType(parameter.getDataType());
				((RfTemplateParam.RfInstanceValueParam) parameterValue).setAssociatedType(parameter.getAssociatedType());
			}
			if (parameter instanceof RfTemplateParam.RfTemplateTypeParam) {
				if (!isType) {
					project.addSemanticError(1, "ILLEGAL_PARAMETER_OVERRIDE: Expecting a type when overriding parameter ''{0}'', found value ''{1}''", null,
						id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, parameter.getName(), parameterValue.getName());
					instanceParameters.add(SemanticWalker.UNRESOLVED_ELEMENT);
				} else {
					RfNamedElement replacementValue = parameterValue;
					// Steps through instance type params whose associated type is a template type
					// param, storing the final link reached instead of the intermediate wrapper.
					while (replacementValue instanceof RfTemplateParam.RfInstanceTypeParam && (((RfTemplateParam.RfInstanceTypeParam)replacementValue).getAssociatedType() instanceof RfTemplateParam.RfTemplateTypeParam)) {
						// A long transitive chain
						replacementValue = ((RfTemplateParam.RfInstanceTypeParam)replacementValue).getAssociatedType();
					}
					
					if (replacementValue == null) {
						replacementValue = SemanticWalker.UNRESOLVED_ELEMENT;
					}
					
					instanceParameters.add(replacementValue);
				}
			} else if (isType) {
				project.addSemanticError(1, "ILLEGAL_PARAMETER_OVERRIDE: Expecting a value when overriding parameter ''{0}'', found type ''{1}''", null,
					id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, parameter.getName(), parameterValue.getName());
				instanceParameters.add(SemanticWalker.UNRESOLVED_ELEMENT);
			} else {
				// Runs before the add, so the reparse sees only slots 0 to i-1 as the arguments
				// already bound.
				reparseInstanceValueParamAST(project, instanceParameters, parameters, i, parameterValue);
				instanceParameters.add(parameterValue);
			}
		}
		// Trailing parameters take their defaults; for example, three parameters with one argument
		// fill slots 1 and 2 from defaults, or with an error plus a placeholder when no default
		// exists.
		if (instanceParameters.size() < parameters.size()) {
			for (int i = instanceParameters.size(); i < parameters.size(); i++) {
				RfTemplateParam parameterValue = parameters.get(i);
				RfNamedElement defaultValue = parameterValue.getDefault();
				if (defaultValue == null) {
					project.addSemanticError(1, "MISSING_PARAMETER_OVERRIDE: Expecting override or default value for parameter ''{0}''", null,
						id.getOffset(), id.getOffset() + id.getText().length(), null, id.getLine(), parserPath, parameterValue.getName());
					defaultValue = SemanticWalker.UNRESOLVED_ELEMENT;
				}
				// Defaults may reference earlier parameters, so they are re-evaluated against the
				// slots collected so far.
				reparseInstanceValueParamAST(project, instanceParameters, parameters, i, defaultValue);
				instanceParameters.add(defaultValue);
			}
		}
		RfNamedElement enclosingScope = getEnclosingScopeStructOrPackage();
		if (enclosingScope == null) {
			return null; // couldn't get scope
		}
		RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return null; // couldn't get scope
		}

		// A fresh instance is built to get its name for lookup; if the enclosing scope already has
		// an instance of that name, it is reused and the fresh one is discarded.
		RfTemplateInstance templateInstance = new RfTemplateInstance(this, instanceParameters);
		RfTemplateInstance existingTemplateInstance = (RfTemplateInstance) enclosingScope.getLocalMember(getDeterminant(SemanticUtils.getLexicalScope(declaration)), Collections.singleton(RfTemplateInstance.class),
			templateInstance.getName(), false, null);
		if (existingTemplateInstance == null) {
			enclosingScope.addMember(enclosingScope.getPackageName(), false, templateInstance);
			// Only newly registered instances are tracked, so later struct layers reach them
			// through addLayer.
			templateInstances.put(null, templateInstance);
		} else {
			templateInstance = existingTemplateInstance;
		}

		List<RfDefElement> templateStructLayers = getLayers();
		// The instance may already be registered in the scope even when this returns null.
		if (templateStructLayers.isEmpty()) {
			return null; // no template layers to instantiate
		}
		List<RfDefElement> templateInstanceLayers = templateInstance.getLayers();

		boolean instanceLayersCreated = false;
		// Layers count as created when some instance layer's struct layer comes from a file whose
		// index is at most fileDef's; for example, fileDef index 5 and an existing layer from file
		// 3 skip creation.
		if (templateInstanceLayers != null && !templateInstanceLayers.isEmpty()) {
			for (RfDefElement layerCandidate : templateInstanceLayers) {
				if (layerCandidate instanceof RfTemplateInstanceDef && fileDef.getIndex() >= ((RfTemplateInstanceDef) layerCandidate).getStructLayerDefFile().getIndex()) {
					instanceLayersCreated = true;
					break;
				}
			}
		}
		if (!instanceLayersCreated) {
			for (RfDefElement templateStructLayer : templateStructLayers) {
				RfTemplateInstanceDef templateInstanceLayer = new RfTemplateInstanceDef(fileDef, templateStructLayer.getPackageName(), SemanticUtils.getLineInfo(id), templateStructLayer);
				// Relies on RfTemplateInstanceDef equality to skip layers the instance already
				// holds.
				if (templateInstanceLayers != null && templateInstanceLayers.contains(templateInstanceLayer)) {
					continue;
				}
				// The layer is added before pushReparse, and the finally block pops it even when
				// the reparse throws.
				templateInstance.addLayer(project, templateInstanceLayer);
				project.pushReparse(templateInstanceLayer, templateInstance);
				try {
					RfDefElement scopeDeclaration = enclosingScope.getDeclaration();
					if (scopeDeclaration != null) {
						// Parents the instance layer under the enclosing scope's declaration when
						// one exists, otherwise leaves it unparented.
						templateInstanceLayer.setParentDef(scopeDeclaration);
					}
					reparseLayerAST(project, templateInstance, templateInstanceLayer, templateStructLayer);
				} finally {
					project.popReparse(templateInstanceLayer);
				}
			}
		}
		return templateInstance;
	}

	/**
	 * Re-evaluates a value argument's replacement expression only when it names an earlier
	 * template parameter, storing the computed BitVectorInt as the parameter's initial value and
	 * value.
	 */
	private void reparseInstanceValueParamAST(RfProject project, final List<RfNamedElement> instanceParameters, final List<RfTemplateParam> templateParameters, final int currParamIndex, RfNamedElement parameterValue) {
		if (!(parameterValue instanceof RfTemplateParam.RfInstanceValueParam)) {
			return;
		}
		AST replacementAST = ((RfTemplateParam.RfInstanceValueParam) parameterValue).getReplacementAST();
		if (replacementAST == null) {
			return;
		}
		// Replacement roots of the listed node types return without scanning; the first two types
		// are also the ones the scanner below matches by name.
		int type = replacementAST.getType();
		if (replacementAST == null || type == 276 || type == 277
				|| type == 183 || type == 204
				|| type == 207 || type == 208
				|| type == 209 || type == 96
				|| type == 36 || type == 60
				|| type == 281) {
			return; // no reparsing to be done
		}
		final AtomicBoolean dependsOnPrevParam = new AtomicBoolean(false);
		// Scans below the replacement AST, compares the text of nodes of the first two listed
		// types with the names of parameters before currParamIndex, and stops at the first match.
		ASTUtils.ASTRunnable runnable = new ASTUtils.ASTRunnable() {
			@Override
			public void run(AST node) throws Exception {
				int type = node.getType();
				if (type == 276 || type == 277) {
					for (int i = 0; i < currParamIndex; i++) {
						RfNamedElement templateParam = templateParameters.get(i);
						if (templateParam.getName().equals(node.getText())) {
							dependsOnPrevParam.set(true);
							throw new ASTUtils.StopScanning();
						}
					}
				}
			}
		};
		ASTUtils.scanBelowAST(runnable, replacementAST);
		if (!dependsOnPrevParam.get()) {
			return;
		}
		// The partial instance holds only the slots bound so far, so earlier parameter names in
		// the expression resolve to those arguments.
		RfTemplateInstance partialTemplateInstance = new RfTemplateInstance(this, instanceParameters);
		RfDefElement declaration = getDeclaration();
		// Uses the first file instance for the declaration's parser path; get(0) throws if that
		// list is empty.
		PSSFileInstance fileInstance = project.getFileInstancesMap().getFileInstances(declaration.getParserPath()).get(0);
		RfWalker rfWalker = new RfWalker(project, fileInstance, false, declaration.getDefFile());
		rfWalker.setTemplateReparse(partialTemplateInstance, declaration);
		try {
			// A RecognitionException is logged and leaves the parameter's data type and value
			// untouched.
			BitVectorInt initialValue = rfWalker.c2_expression(replacementAST, false, null, true);
			DataType dt = ((RfTemplateParam.RfInstanceValueParam) parameterValue).getDataType();
			dt.setInitialValue(dt.getInitialValueText(), dt.getInitialValueAST(), initialValue);
			((RfTemplateParam.RfInstanceValueParam) parameterValue).setValue(initialValue);
		} catch (RecognitionException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Duplicates the struct layer's AST so the template's own tree stays intact. It scopes the
	 * copy to the instance layer, then runs the reflection, types and semantic walkers in that
	 * order, each set up for this instance.
	 */
	private void reparseLayerAST(RfProject project, RfTemplateInstance templateInstance, RfTemplateInstanceDef templateInstanceLayer, RfDefElement templateStructLayer) {
		try {
			AST templateAST = templateStructLayer.getNodeAST();
			if (templateAST == null) {
				return; // no AST to reparse
			}
			RfFileDef reparseFileDef = templateInstanceLayer.getDefFile();
			PSSFileInstance reparseFileInstance = project.getFileInstancesMap().getFileInstances(reparseFileDef.getParserPath()).get(0);
			RfWalker rfWalker = new RfWalker(project, reparseFileInstance, false, reparseFileDef);
			TypesWalker typeWalker = new TypesWalker(project, reparseFileInstance, false, reparseFileDef);
			SemanticWalker semanticWalker = new SemanticWalker(project, reparseFileInstance, reparseFileDef);
			AST instanceAST = rfWalker.getASTFactory().dupTree(templateAST);
			SemanticUtils.setTransientScope(instanceAST, templateInstanceLayer);
			rfWalker.setTemplateReparse(templateInstance, templateInstanceLayer);
			rfWalker.reparse_template_instance(instanceAST, templateInstance);
			typeWalker.setTemplateReparse(templateInstance, templateInstanceLayer);
			typeWalker.reparse_template_instance(instanceAST, templateInstance);
			semanticWalker.setTemplateReparse(templateInstance, templateInstanceLayer);
			semanticWalker.reparse_template_instance(instanceAST, templateInstance);
			// The copy is attached only after all three passes finish; a RecognitionException is
			// logged, and the layer is left without this AST.
			templateInstanceLayer.addNodeAST(instanceAST);
		} catch (RecognitionException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Climbs outward to the first struct or package scope, returning null if the scope chain ends
	 * before one is found.
	 */
	private final RfNamedElement getEnclosingScopeStructOrPackage() {
		RfNamedElement enclosing = getEnclosingScope();
		while (!(enclosing instanceof RfStruct) && !(enclosing instanceof RfPackage)) {
			enclosing = enclosing.getEnclosingScope();
			if (enclosing == null) {
				return null; // not struct/package scope
			}
		}
		return enclosing;
	}

	/**
	 * Unlike getParameters, looks up parameters under the declaration's lexical determinant;
	 * returns the first match's index, or -1 for a null name, no declaration, no parameters or no
	 * match.
	 */
	public int indexOfParameter(String name) {
		if (name == null) {
			return -1;
		}
		RfDefElement declaration = getDeclaration();
		if (declaration == null) {
			return -1; // couldn't find declaration
		}
		List<RfNamedElement> result = getLocalMembers(getDeterminant(SemanticUtils.getLexicalScope(declaration)), RfProject.PARAMETER_CLASSES);
		if (result == null || result.isEmpty()) {
			return -1;
		}
		for (RfNamedElement parameter : result) {
			if (!name.equals(parameter.getName())) {
				continue;
			}
			return ((RfTemplateParam) parameter).getIndex();
		}
		return -1;
	}
	
	@Override
	public boolean checkEquals(Object obj) {
		// Also counts as equal to any RfTemplateInstance built from this struct.
		if (this.equals(obj)) {
			return true;
		}
		if (obj instanceof RfTemplateInstance && this.equals(((RfTemplateInstance) obj).getTemplateStruct())) {
			return true;
		}
		return false;
	}
}
