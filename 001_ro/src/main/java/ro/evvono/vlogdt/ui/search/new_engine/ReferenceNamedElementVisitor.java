/*
 * Walks named elements of the reflection model and reports each text position that refers to one
 * searched element as a SearchHit to the hits listener. For each visited element, visit checks
 * every declaration: matching declarations become declaration hits through addDeclarationHit, and
 * for type or parameter searches the element's data types are inspected through reportTypeInScope
 * and reportTypeReference. Those also walk parameter-value hids with the inner DataTypeVisitor,
 * which reports hids and hid operators through addHidObjectHit. All paths share visitedOffsets, a
 * set of (offset, file) pairs that keeps one text position from being reported twice. Positions
 * that lie inside macro calls are mapped to the call site through
 * VlogRfReferencesUtils.getMacroCallHits, with the caller's macroCallHits map as a shared cache.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfigurationRule;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Visitor for searching References of named elements!
 * 
 */
public class ReferenceNamedElementVisitor implements IRfNamedElementVisitor
{
	/**
	 * One-character filler that addRangeHit repeats once per character of a range, so the built
	 * string's length equals the range length on its first line.
	 */
	private static final String fillText = "c";
	/**
	 * The element whose references are searched
	 */
	private IRfNamedElement searchedElement;
	
	/**
	 * Cache owned by the caller and handed unchanged to every getMacroCallHits call, so results
	 * for one macro call site can be reused across elements.
	 */
	private Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits;
	
	/**
	 * When false, a declaration found on its own declaration lines is reported only if it writes a
	 * value, hid occurrences at the declaration itself are skipped, and ordered connections may
	 * match in DataTypeVisitor.
	 */
	private boolean includeReads;

	/**
	 * Forwarded to isOverriddenArgument; when true it also disables matching by ordered connection
	 * in DataTypeVisitor.
	 */
	private boolean relaxedMatch;

	private IProject project;

	/**
	 * Looked up once from project in the constructor; used to build per-scope type resolvers and
	 * evaluation guardians, and passed to getMacroCallHits.
	 */
	private RfProject rfProject;

	/**
	 * Forwarded to matchesReference; in DataTypeVisitor's plain-hid branch it makes a function hit
	 * valid only when its call kind is STRICT, instead of merely acceptable.
	 */
	private boolean strictTypeMatch;

	/**
	 * Every reported (offset, file) pair is added here; addOffsetHit and addRangeHit return early
	 * on a known pair, and findFreeOffset uses it to pick a not-yet-used occurrence on a line.
	 */
	private HashSet<PairOffsetFile> visitedOffsets;
	
	private DocumentManager documentManager;

	private IProgressMonitor progressMonitor;

	/**
	 * Shared by visit, addOperatorHit and addHidOccurrenceHit. Each compares the post-incremented
	 * value with 20, so the monitor is polled once per 21 calls and the counter then restarts at
	 * 0.
	 */
	private int cancelCheckCounter = 0;

	/**
	 * Set when the searched element is a function or result implicit variable; selects the
	 * computeEquals path for matching references.
	 */
	private boolean isFunctionSearch;

	private IReportHitsListener<SearchHit> hitsListener;
	
	private FileSynchedAndAvailableManager fileSyncManager;

	/**
	 * When set, DataTypeVisitor drops function hits whose call kind is known and not STRICT.
	 */
	private boolean onlyStrictMatches;
	
	/**
	 * Starts false and can only be changed through setSkipLibraries.
	 */
	private boolean skipLibraries;

	/**
	 * Set once from the searched element; enables computeEqualsForField for field or argument
	 * candidates in visit.
	 */
	private boolean fieldSearch;

	/**
	 * True for type elements and type parameters; enables the data-type inspection in visit and
	 * the type-member lookup in reportTypeReference.
	 */
	private boolean typeSearch;

	private boolean parameterSearch;

	/**
	 * May be null; its flag is passed to each VlogSearchHit constructor, with true used when it is
	 * null.
	 */
	private SearchedElementWrapper searchedWrapper;

	/**
	 * Cache from a function to its class family, filled and read through getClassFamilyCached and
	 * passed to matching and macro lookups.
	 */
	private Map<RfFunction, LinkedHashSet<RfClass>> overrideMap;

	/**
	 * Off until setFullNameMode, with no way to turn it back off. When on, an equal name alone can
	 * make a type or operator match, and every created hit is marked notified.
	 */
	private boolean fullNameMode;

	/**
	 * Resolver on the searched element's side; passed as the second resolver to computeEquals and
	 * computeEqualsForField, while a fresh resolver is built for each candidate's scope.
	 */
	private RfTypesResolver typesResolver;

	private boolean macroAware;

	/**
	 * Dedup key of a text offset and a file. equals compares only path and offset; hashCode also
	 * folds in the owning visitor, which is the same for all keys in one visitor's set, so equal
	 * keys still hash alike.
	 */
	class PairOffsetFile{
		private int offset;
		private ParserPath path;
		public PairOffsetFile(int offset, ParserPath path) {
			this.offset = offset;
			this.path = path;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ getOuterVisitor().hashCode();
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			result = prime * result + offset;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			// The instanceof test also rejects null before the cast.
			if(obj instanceof PairOffsetFile == false){
				return false;
			}else{
				PairOffsetFile comp = (PairOffsetFile)obj;
				// Pairs match on both values; the same offset in another file is a different key.
				if(comp.path.equals(this.path) && comp.offset == this.offset){
					return true;
				}else{
					return false;
				}	
			}
		}

		/**
		 * Gives hashCode access to the enclosing visitor instance.
		 */
		private ReferenceNamedElementVisitor getOuterVisitor()
		{
			return ReferenceNamedElementVisitor.this;
		}
	}
	
	/**
	 * Stores the search options and derives the search-kind flags once from searchedElement, so
	 * visit only reads them. For example, a searched field parameter sets parameterSearch, and
	 * typeSearch is set too if it is a type parameter.
	 */
	public ReferenceNamedElementVisitor(IProgressMonitor progressMonitor, FileSynchedAndAvailableManager fileSyncManager, IRfNamedElement searchedElement, boolean onlyStrictMatches, boolean checkReads, boolean checkRelaxedMatch, IProject project, boolean strictTypeMatch,
			Map<OffsetNamedElementFilePair, MacroCallHitsInfo> macroCallHits, DocumentManager documentManager, IReportHitsListener<SearchHit> hitsListener, SearchedElementWrapper searchedWrapper,
			Map<RfFunction, LinkedHashSet<RfClass>> overrideMap, RfTypesResolver typesResolver, boolean macroAware)
	{
		this.searchedElement = searchedElement;
		this.onlyStrictMatches = onlyStrictMatches;
		this.project = project;
		this.rfProject = RfManager.getInstance().getVlogProject(project);
		this.includeReads = checkReads;
		this.relaxedMatch = checkRelaxedMatch;
		this.macroCallHits = macroCallHits;
		this.strictTypeMatch = strictTypeMatch;
		this.hitsListener = hitsListener;
		this.fileSyncManager = fileSyncManager;
		this.skipLibraries = false;
		this.documentManager = documentManager;
		this.progressMonitor = progressMonitor;
		// A result implicit variable is searched like a function, so its candidates take the
		// computeEquals path.
		this.isFunctionSearch = this.searchedElement instanceof RfFunction || this.searchedElement instanceof RfResultImplicitVariable;
		this.fieldSearch = VlogRfReferencesUtils.isFieldOrArgument(this.searchedElement);
		this.parameterSearch= this.searchedElement instanceof IRfFieldElement && ((IRfFieldElement)searchedElement).isParameter();
		this.typeSearch = RfSearchUtils.isTypeElement(this.searchedElement, this.project) || (this.searchedElement instanceof IRfFieldElement && ((IRfFieldElement)searchedElement).isTypeParameter());
		// A new visitor starts with no reported positions; clearVisitedOffsets empties the set
		// again later.
		this.visitedOffsets = new HashSet<PairOffsetFile>();
		this.searchedWrapper = searchedWrapper;
		this.overrideMap = overrideMap;
		this.typesResolver = typesResolver;
		this.macroAware = macroAware;
	}

	/**
	 * Returns true to keep traversing and false after a logged error; a cancellation request is
	 * thrown out as OperationCanceledException.
	 */
	@Override
	public boolean visit(RfNamedElement namedElement)
	{
		try
		{
			// An element whose direct enclosing scope is a library is skipped, but true is
			// returned so the walk continues.
			if(this.skipLibraries && namedElement.getEnclosingScope() instanceof RfLibrary)
				return true;
			
			// Post-increment: the test sees 0, 1, … 20, so the monitor is checked on the 21st call
			// and the counter is reset.
			if(cancelCheckCounter ++ == 20)
			{
				if(progressMonitor.isCanceled())
				{
					throw new OperationCanceledException("Operation Canceled");
				}
				cancelCheckCounter = 0;
				
			}
			
			// A configuration rule is a reference to its resolved design mapping. The hit gets a
			// null data type, so addTypeHit looks for the searched name on the rule declaration's
			// start line.
			if(namedElement instanceof RfConfigurationRule)
			{
				//resolve also config element
				IRfNamedElement resolvedDesignMapping = ((RfConfigurationRule) namedElement).getResolvedDesignMapping(null);
				if(searchedElement.checkEquals(resolvedDesignMapping))
				{
					addTypeHit(null,false, namedElement.getDeclaration(),namedElement.getEnclosingScope(), namedElement);
				}
			}
			
			Collection declarations = namedElement.getDeclarations();
			// Elements without declarations have no text position to report.
			if(declarations == null || declarations.isEmpty())
				return true;

			for(Iterator<RfDefElement> iterator = declarations.iterator(); iterator.hasNext();)
			{
				RfDefElement rfDefElement = iterator.next();
				
				// File-level definitions are never reported as hits.
				if(rfDefElement instanceof RfFileDef)
					continue;

				// Implicit field definitions have no written name to highlight, except for named
				// array method items, which are still checked.
				if((rfDefElement instanceof RfFieldDef) && ((RfFieldDef)rfDefElement).isImplicit()&& !((namedElement instanceof RfField) && ((RfField)namedElement).isNamedArrayMethodItem()))
					continue;

				// An overridden argument gets an extra declaration hit with no match wrapper,
				// using the definition's own enclosing scope; the general check below may add
				// another hit.
				if(VlogRfReferencesUtils.isOverriddenArgument(searchedElement, namedElement,this.relaxedMatch))
				{
					this.addDeclarationHit(false, namedElement, rfDefElement,rfDefElement.getEnclosingScope(),null,RWKind.NONE);
				}

				RWKind kindOfDeclaration = getReadWriteKind(namedElement);
				
				// True when this definition sits on the lines of one of the element's own
				// declarations in its file.
				boolean expectedPredeclaredInclassMatch = isDeclarationMatch(rfDefElement, namedElement, rfDefElement.getParserPath());

				// Example: with includeReads false, a matching declaration without an initial
				// value (kind NONE) is not reported, while one with an initial value (kind WRITE)
				// is; non-declaration matches are always allowed.
				boolean allowReport = includeReads || !expectedPredeclaredInclassMatch || kindOfDeclaration != RWKind.NONE;
				
				// The candidate is compared with a resolver built for its own enclosing scope,
				// while the searched side uses typesResolver.
				if (allowReport &&  VlogRfReferencesUtils.matchesReference(searchedElement, typesResolver, namedElement, RfTypesResolver.forProject(namedElement.getEnclosingScope(), rfProject, 8), strictTypeMatch, overrideMap)) 
				{
					ParserPath parserPath = rfDefElement.getParserPath();
					if(parserPath == null){
						// A definition without a file is skipped; the other declarations are still
						// checked.
						continue;
					}
					
					if(!fileSyncManager.isAvailable(parserPath, project)){
						// An unavailable file ends the whole element, so later declarations of it
						// are not checked either.
						return true;
					}	
					
					SearchMatchKindsWrapper searchMatchKindsWrapper = null;
					
					// The wrapper stays null unless a function or field comparison applies, and
					// addDeclarationHit then treats the hit as a plain match.
					boolean functionCheck = isFunctionSearch && (namedElement instanceof RfFunction || namedElement instanceof RfResultImplicitVariable);
					boolean fieldCheck = fieldSearch && VlogRfReferencesUtils.isFieldOrArgument(namedElement);
					//check matching for functions/tasks
					if(functionCheck)
					{
						if(namedElement instanceof RfFunction) 
						{
							// The class family of the candidate function lets computeEquals accept
							// overrides in related classes.
							LinkedHashSet<RfClass> heritageSet = VlogRfReferencesUtils.getClassFamilyCached((RfFunction)namedElement, overrideMap);
							RfTypesResolver resolver = RfTypesResolver.forProject(namedElement.getEnclosingScope(), rfProject, 8);
							searchMatchKindsWrapper = ((RfFunction)namedElement).computeEquals(resolver,searchedElement, typesResolver,heritageSet);
						}
						
						if(namedElement instanceof RfResultImplicitVariable){
							searchMatchKindsWrapper = ((RfResultImplicitVariable)namedElement).computeEquals(searchedElement);
						}
					}else if(fieldCheck)
					{
						RfTypesResolver rfTypesResolver = RfTypesResolver.forProject(namedElement.getEnclosingScope(), rfProject, 8);
						searchMatchKindsWrapper = ((RfField)namedElement).computeEqualsForField(rfTypesResolver, searchedElement, typesResolver);
					}
					
					if (allowReport){
						this.addDeclarationHit(false, namedElement, rfDefElement,namedElement.getEnclosingScope(), searchMatchKindsWrapper, kindOfDeclaration);
					}
				}
				else if(typeSearch || parameterSearch) //if the searched element is a type or type parameter do additional checks (for datatypes)
				{
					
					if(namedElement instanceof RfAssociatedType)
					{
						
						// Element types are unwrapped through list types until a non-list type or
						// null is reached.
						IRfNamedElement type = ((RfAssociatedType)namedElement).getResolvedType(true);
						while(type instanceof RfListType){
							type = ((RfListType)type).getResolvedType(true);
						}
						
						DataType dataType = ((RfAssociatedType)namedElement).getDataType();
						
						// An out-of-class function definition names its class as a scope prefix,
						// so a class search takes the function's data type from the definition
						// (constructors excluded) and falls back to the definition's generic data
						// type.
						if(rfDefElement instanceof RfFunctionDef && ((RfFunctionDef)rfDefElement).isOutOfClassDefinition() &&searchedElement instanceof RfClass){
							
							if( !((RfFunction)namedElement).isConstructor()){
								dataType = ((RfFunctionDef)rfDefElement).getTypeInfo(namedElement);
							}
							
							if(dataType == null){
								dataType = rfDefElement.getDataType(namedElement);
							}
							
							// Reported only when the function is nested, at any depth, inside the
							// searched element.
							if(this.isEnclosedByTarget(namedElement)){
								this.addTypeHit(null,false,rfDefElement,namedElement.getEnclosingScope(), namedElement);
							}																	
						}
						
						// For prototypes, each argument's data type is resolved to a type member
						// in the element's scope and compared with the searched element.
						if(rfDefElement instanceof RfFunctionDef && ((RfFunctionDef)rfDefElement).isPrototype()){
							//report argument types
							
							List<ArgInfo> argumentInfos = ((RfFunctionDef)rfDefElement).getArgumentInfos();
							if(argumentInfos != null){
								for (ArgInfo argInfo : argumentInfos) {
									
									DataType argType = argInfo.getDataType();
									IRfNamedElement resolvedTypedef = VlogRfReferencesUtils.findTypeMember(namedElement, argType, true,namedElement.getEnclosingScope());
									if(searchedElement.checkEquals(resolvedTypedef)){
										addTypeHit(argType,false,rfDefElement,namedElement.getEnclosingScope(), namedElement);
									}																	
								}	
							}							
						}
						
						
						// Constructors defined inside their class have no return type to inspect;
						// out-of-class constructor definitions still go on.
						if(dataType != null && !(rfDefElement instanceof RfFunctionDef && ((RfFunction)namedElement).isConstructor() && !((RfFunctionDef)rfDefElement).isOutOfClassDefinition())){
							// Unresolved types and ordinary named types other than modports get
							// the full data-type scan. Other resolved types are first matched
							// through their enclosing scope of the searched element's class, then
							// their direct enclosing scope, before falling back to the full scan.
							if(type == null || (type instanceof RfNamedElement && !(type instanceof RfModport)))
							{
								reportType(dataType, namedElement,rfDefElement, namedElement.getEnclosingScope());
							}
							else  //check also the resolved type
							{
								if(searchedElement.checkEquals(type.getEnclosingScope(searchedElement.getClass()) ))
								{
									addTypeHit(dataType,false,rfDefElement,namedElement.getEnclosingScope(), namedElement);
								}else if(searchedElement.checkEquals(type.getEnclosingScope())){
									addTypeHit(dataType,false,rfDefElement,namedElement.getEnclosingScope(), namedElement);
								}else{  //check the rest of data type: parameters, package name, etc.
									reportType(dataType, namedElement,rfDefElement, namedElement.getEnclosingScope());
								}
							}
						}
					}					
					else if(namedElement instanceof RfClass)   //very simple referencing for ClassDecl
					{
							DataType extendedType = ((RfClass) namedElement).getExtendedType();
							if(extendedType != null)
								reportType(extendedType, namedElement, rfDefElement, namedElement.getEnclosingScope());
			
							List<DataType> implementedTypes = ((RfClass) namedElement).getImplementedTypes();
							if(implementedTypes != null && !implementedTypes.isEmpty())
							{
								for (DataType dataType : implementedTypes) 
								{
									if(dataType == null)
										continue;
									reportType(dataType, namedElement, rfDefElement, namedElement.getEnclosingScope());
								}
							}
					}
					else if(namedElement instanceof RfConstraint && searchedElement instanceof RfClass && (rfDefElement instanceof RfConstraintDef) && ((RfConstraintDef)rfDefElement).isOutOfClassDefinition()){
						DataType type = null;
						if(!((RfConstraintDef)rfDefElement).isPrototype()){
							type = rfDefElement.getDataType(namedElement);
						}
						
						if(type == null){
							rfDefElement.getDataType(namedElement);
						}
						
						if(this.isEnclosedByTarget(namedElement)){
							this.addTypeHit(null,false,rfDefElement,namedElement.getEnclosingScope(), namedElement);
						}
					}

				}
			}
			return true;
		}
		catch (Exception e)
		{
			// Cancellation must reach the caller; any other error is logged and false is returned
			// to the traversal.
			if(e instanceof OperationCanceledException)
				throw (OperationCanceledException) e;
			DVTLogger.INSTANCE.logError(e);

			return false;
		}
		
	}

	/**
	 * Walks up from the element's parent, so the element itself is never compared. Returns true at
	 * the first ancestor equal to the searched element and false at the top scope.
	 */
	private boolean isEnclosedByTarget(RfNamedElement namedElement)
	{
		RfNamedElement enclosingScope = namedElement;
		
		while(true){
			
			if(enclosingScope.getEnclosingScope() == null){
				return false;
			}else{
				enclosingScope = enclosingScope.getEnclosingScope();
				if(this.searchedElement.checkEquals(enclosingScope)){
					return true;
				}
			}
		}	
	}

	/**
	 * WRITE only for an element that can be read or written and has a non-empty initial value; for
	 * example, a field declared with initial value "5" is WRITE, and one without an initializer is
	 * NONE.
	 */
	private RWKind getReadWriteKind(IRfNamedElement namedElement)
	{
		if(!VlogRfReferencesUtils.canBeReadOrWritten(namedElement)){
			return RWKind.NONE;
		}
		IRfFieldElement ifdField = (IRfFieldElement)namedElement;
		boolean hasInitialValue = ifdField.getInitialValue(false) != null && !ifdField.getInitialValue(false).isEmpty();
		return hasInitialValue ? RWKind.WRITE : RWKind.NONE;
	}

	/**
	 * Starts the lookup with the element itself as the scope in which type names are resolved.
	 */
	private void reportType(DataType dataType, RfNamedElement namedElement, RfDefElement rfDefElement, IRfScopeElement scope) throws Exception
	{
		this.reportTypeInScope(dataType, namedElement, rfDefElement, scope, namedElement);
	}

	/**
	 * Handles a possible package or class prefix, then the type name, then each inner-class part
	 * in order, each part looked up in the result of the previous one. Parameter assignments
	 * reached along the way are scanned recursively.
	 */
	private void reportTypeInScope(DataType dataType, RfNamedElement namedElement, RfDefElement rfDefElement, IRfScopeElement scope, IRfNamedElement instance) throws Exception
	{
		if(dataType == null)
			return;
		
		DataType packageScope = dataType.getPackageScope();
		if(packageScope != null)
		{
			// The prefix is resolved from the element's enclosing scope; a match reports a hit on
			// the prefix token.
			RfNamedElement enclosingScope = namedElement.getEnclosingScope().getPackageOrClassScope(dataType);
			if(searchedElement.checkEquals(enclosingScope))
			{
				addTypeHit(packageScope,false, rfDefElement,scope, namedElement);
			}			
			else if(enclosingScope == null && searchedElement.getName().equals(packageScope.toString()))
			{
				addTypeHit(packageScope,true, rfDefElement,scope, namedElement);
			}
			
			// Without a resolved prefix, the type name cannot be looked up, so nothing more is
			// checked.
			if(enclosingScope == null)
				return;
			else
				instance =  enclosingScope;
			
			// The prefix is passed with a null instance, so only its parameter assignments and
			// value hids are scanned, not its name.
			this.reportTypeReference(packageScope, namedElement, rfDefElement, true, scope,null);
		}
		
		// Recursive calls for parameter types pass null, which resets the lookup scope to the
		// element.
		if(instance == null)
			instance = namedElement;
			
		// Name-based lookup is used only when no prefix changed the scope.
		IRfNamedElement tempInstance = reportTypeReference(dataType, namedElement, rfDefElement,instance == namedElement, scope,instance);	
		
		List<DataType> innerClassesInfo = dataType.getInnerClassesInfo();
		if(innerClassesInfo != null && !innerClassesInfo.isEmpty())
		{
			for (DataType iDataType : innerClassesInfo)
			{
				// Example: for a type with two inner-class parts, the first is looked up in the
				// type's result and the second in the first's. A null result makes later parts
				// skip type matching, since reportTypeReference needs a non-null instance.
				tempInstance = reportTypeReference(iDataType, namedElement, rfDefElement,tempInstance == namedElement.getEnclosingScope(), scope,tempInstance);
			}
		}
	}

	/**
	 * Returns the member the type name resolved to, or null, so reportTypeInScope can chain
	 * inner-class lookups.
	 */
	private IRfNamedElement reportTypeReference(DataType dataType, RfNamedElement namedElement, RfDefElement rfDefElement, boolean testByName, IRfScopeElement scope, IRfNamedElement instance) throws Exception
	{
		if(dataType == null)
			return null;

		IRfNamedElement resolvedTypedef = null;
		
		// Type matching needs both a type search and a scope to resolve the name in.
		if (instance != null && typeSearch) 
		{
			// check whether the type matches
			resolvedTypedef = VlogRfReferencesUtils.findTypeMember(namedElement, dataType, testByName, instance);
			// In a mixed-language project, an unresolved name is also tried as a member of the
			// other language.
			if (resolvedTypedef == null && namedElement.getRfProject() != null && namedElement.getRfProject().getMixedLangProjectParent() != null && namedElement.getRfProject().getMixedLangProjectParent().isMixed()) {
				resolvedTypedef = namedElement.getOtherLangMemberWithPrefix(dataType.getType(), 1);
			}
			// A resolved match, or in full-name mode a plain name match, is an exact hit.
			if (searchedElement.checkEquals(resolvedTypedef)|| (fullNameMode && searchedElement.getName().equals(dataType.getType())) ) 
			{
				addTypeHit(dataType, false, rfDefElement,scope, namedElement);
			} else if ((resolvedTypedef == null || (fullNameMode && searchedElement.getName().equals(dataType.getType()))) && searchedElement.getName().equals(dataType.getType())) 
			{
				addTypeHit(dataType, true, rfDefElement,scope, namedElement);
			}
		}
		
		// Type arguments may name the searched element too, so each ordered and named parameter
		// assignment is scanned with a fresh scope.
		List<DataType> orderedParamAssignments = dataType.getOrderedParamAssignments();
		//check also the parameter assignments
		if(orderedParamAssignments != null)
		{
			for (DataType orderedDataType : orderedParamAssignments) 
			{
				reportTypeInScope(orderedDataType, namedElement,rfDefElement,scope,null);
			}
		}
		Map<String, ArgInfo> namedParamAssignments = dataType.getNamedParamAssignments();
		if(namedParamAssignments != null){
			Collection<ArgInfo> values = namedParamAssignments.values();
			for (ArgInfo dataArg : values) {
				DataType dataType2 = dataArg.getDataType();
				reportTypeInScope(dataType2, namedElement,rfDefElement,scope,null);
			}
		}
		
		// Parameter values given as expressions are walked as hids, using the declaration's file
		// for positions and the element as the resolution context.
		RfHidHolder paramValuesHolder = dataType.getParamValuesHolder();
		if(paramValuesHolder != null){
			paramValuesHolder.visitHidObject(null, new DataTypeVisitor(rfDefElement.getParserPath(),namedElement));
		}
		
		return resolvedTypedef;
	}

	

	/**
	 * Reports one type-reference hit for a definition. The position comes from the data type's
	 * offset, from a macro call site, or from a text search on the definition's start line when
	 * there is no data type or the offset is unusable.
	 */
	private void addTypeHit(DataType dataType,boolean isImplied, RfDefElement rfDefElement, IRfScopeElement scope, RfNamedElement instance) throws Exception
	{
		ParserPath parserPath = rfDefElement.getParserPath();
		
		if(!fileSyncManager.isAvailable(parserPath, project)){
			return;
		}	
		
		try
		{
			// Names produced by a macro are reported at the call. With no parameter hits, one
			// disabled whole-line hit shows the macro name; otherwise each non-empty parameter hit
			// is reported.
			if (dataType!= null && dataType.isInsideMacro())
			{
				IDocument document = documentManager.getDocument(parserPath, project); 
				if(document == null){
					return;
				}
				
				MacroCallHitsInfo macroCallHitsInfo = VlogRfReferencesUtils.getMacroCallHits(isImplied, searchedElement, typesResolver, rfProject, macroCallHits,dataType.getOffset(), parserPath, document, overrideMap, this.macroAware);
				
				if(macroCallHitsInfo == null) {
					return;
				}
				
				if(macroCallHitsInfo.isParameterHitsEmpty())
				{
					addOffsetHit(true, dataType.getOffset(), document, isImplied, macroCallHitsInfo.getMacroName(), RWKind.NONE, parserPath, null);
				}else
				{
					List<MacroCallParameterHit> macroReferences = macroCallHitsInfo.getParameterHits();
					if(macroReferences != null && !macroReferences.isEmpty()){
						for (MacroCallParameterHit macroCallParameterHit : macroReferences) 
						{
							if(macroCallParameterHit.getText().isEmpty())
							{					
								continue;
							}
							addOffsetHit(false, macroCallParameterHit.getOffset(), document, isImplied, macroCallHitsInfo.getMacroName(),RWKind.NONE,parserPath,null);
						}
					}
				}
				// Macro hits are complete here; the plain-text path below is skipped.
				return;
			}
			
			int hitOffset = -1;
			
			// Escaped names cover one extra character, both in the hit length and in the start
			// column.
			int searchedTokenLength= searchedElement.getName().length();
			
			boolean isEscapedDType = (dataType != null && dataType.isEscaped());
			if(isEscapedDType){
				searchedTokenLength++;
			}
			
			if(dataType != null)
			{	
				hitOffset = dataType.getOffset();
				
				// An offset of -1 means the data type has no text position, so nothing is
				// reported.
				if(hitOffset == -1)
					return;
				
				PairOffsetFile pair = new PairOffsetFile(hitOffset, parserPath);
				// A position already used, or a data type whose text is not exactly the searched
				// name, makes the code search the definition's start line for a not-yet-used
				// occurrence of the name.
				if(visitedOffsets.contains(pair) || !searchedElement.getName().equals(dataType.getType()))
				{
					int lineNumber = rfDefElement.getStartLine();
					IDocument document = documentManager.getDocument(parserPath, project);
					if(document == null){
						return;
					}
					IRegion textR = document.getLineInformation(lineNumber - 1);
					String dataPart = document.get(textR.getOffset(), textR.getLength());
								
					rfDefElement.getStartOffset();
					int endOffset = rfDefElement.getEndOffset();
					int lineStart = textR.getOffset();
				
					int index = dataPart.indexOf(searchedElement.getName());
					if (index == -1) 
						return;
					
					
					hitOffset = findFreeOffset(parserPath, index + lineStart, lineStart,index, endOffset, dataPart);
				}
				// The data type's own offset is recorded even when findFreeOffset chose another
				// one.
				visitedOffsets.add(pair);
			}
			else
			{
				// Without a data type, the only clue is the definition's start line, so the name
				// is searched there.
				int lineNumber = rfDefElement.getStartLine();
				IDocument document = documentManager.getDocument(parserPath, project);
				if(document == null){
					return;
				}
				IRegion textR = document.getLineInformation(lineNumber - 1);
				String dataPart = document.get(textR.getOffset(), textR.getLength());
							
				rfDefElement.getStartOffset();
				int endOffset = rfDefElement.getEndOffset();
				int lineStart = textR.getOffset();
			
				int index = dataPart.indexOf(searchedElement.getName());
				
				// skip occurrences that are only part of a longer identifier
				while(index > 0 && index+searchedElement.getName().length() < dataPart.length() && (Character.isJavaIdentifierPart(dataPart.charAt(index - 1)) || Character.isJavaIdentifierPart(dataPart.charAt(index+searchedElement.getName().length())))){
					index = dataPart.indexOf(searchedElement.getName(), index + 1);
				}
				
				if (index == -1) 
					return;
				
				hitOffset = findFreeOffset(parserPath, index + lineStart, lineStart,index, endOffset, dataPart);
			}
			
			// No usable position was found on the line.
			if(hitOffset == -1)
				return;
			
			IDocument document = documentManager.getDocument(parserPath, project);
			if(document == null)
			{
				return;
			}
			

			// Offsets in content the search does not cover are dropped.
			if(!RfSearchUtils.validContentType(project, document, hitOffset)){
				return;
			}
			
			// The document line is 0-based; the hit stores it 1-based.
			int hitLineNumber = document.getLineOfOffset(hitOffset);
			IRegion lineInformation = document.getLineInformation(hitLineNumber);
			int lineOffset = document.getLineOffset(hitLineNumber);
			String text = document.get(lineInformation.getOffset(), lineInformation.getLength());
			
			VlogSearchHit vlogSearchHit = new VlogSearchHit(parserPath, hitLineNumber + 1, hitOffset, text, searchedTokenLength, project,null); 

			vlogSearchHit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, hitLineNumber + 1, hitOffset, isImplied));

			// Negative means no context info is set. Otherwise the context column is taken within
			// the line without its leading whitespace; for example, a line at 100 with 4 leading
			// blanks and a hit at 110 gives column 6.
			int firstWSstOffset = VlogRfReferencesUtils.countStartWS(document, lineInformation);
			
			int startIndex = hitOffset;
			
			if(isEscapedDType){
				startIndex++;
			}

			if(firstWSstOffset >= 0)
				vlogSearchHit.setContextInfo(searchedElement.getName(),startIndex - lineOffset - firstWSstOffset, isImplied);
			
			vlogSearchHit.setInherited(isEscapedDType);	

			
			// Hits inside an instance are tied to that instance and may be turned into
			// post-configuration hits.
			if(instance instanceof RfInstance){
				vlogSearchHit.setInstance((RfInstance)instance);
				
				VlogRfReferencesUtils.changeToPostConfigHit(project, (RfInstance)instance, vlogSearchHit);
			}
			
			if(fullNameMode){
				vlogSearchHit.markNotified();
			}
			
			// Package-prefixed types are marked as reported when the hit is created.
			if(dataType != null && dataType.getPackageScope() != null)
			{
				vlogSearchHit.markReported();
			}
			
			hitsListener.addMatch(vlogSearchHit);	
			
		}
		catch (Exception e)
		{
			throw (e);
		}
	
	}

	/**
	 * Starting at the occurrence at dataI in the line text, skips occurrences that are quoted or
	 * part of a longer identifier, and skips positions already in visitedOffsets. The first free
	 * one is recorded and returned as a document offset; -1 means no occurrence.
	 */
	private int findFreeOffset(ParserPath parserPath,int firstFitOffset, int lineStart,int dataI, int lineEnd, String dataPart)
	{

		int index = dataI;
		
		int returnOffset = firstFitOffset;
		
		if(index == -1)
			return -1;
		
		while (true)
		{
			// the occurrence is quoted or part of a longer identifier: look for the next one
			if (index == 0 && (dataPart.charAt(index+searchedElement.getName().length()) == '\"' || Character.isJavaIdentifierPart(dataPart.charAt(index+searchedElement.getName().length()))) ||
			(index-1 >= 0 && index + searchedElement.getName().length()+1 < lineEnd && index + searchedElement.getName().length() < dataPart.length() && (dataPart.charAt(index - 1) == '\"' || dataPart.charAt(index+searchedElement.getName().length()) == '\"' || Character.isJavaIdentifierPart(dataPart.charAt(index - 1)) || Character.isJavaIdentifierPart(dataPart.charAt(index+searchedElement.getName().length())))))
			{	
				// The next search starts one character past the end of the rejected occurrence; if
				// none is found within lineEnd - lineStart, the loop falls through with the
				// current candidate.
				index = dataPart.indexOf(searchedElement.getName(), index + searchedElement.getName().length()+1);
				if(index != -1 && index <= lineEnd - lineStart)
				{
					returnOffset = index + lineStart;
					continue;
				}
			}
			
			if(index == -1){
				return -1;
			}	
			
			// The chosen offset is recorded here, so a second call for the same line picks the
			// next occurrence.
			PairOffsetFile pair = new PairOffsetFile(returnOffset, parserPath);
			if(!visitedOffsets.contains(pair)){
				visitedOffsets.add(pair);
				return returnOffset;
			}
			
			// Without a further occurrence, the loop ends and returns the current offset, which is
			// already recorded.
			int nextIndex = dataPart.indexOf(searchedElement.getName(), index + searchedElement.getName().length() +1);
			if(nextIndex == -1)
			{
				break;
			}
			returnOffset = nextIndex + lineStart;
			index = nextIndex;
		}
		return returnOffset;
	}
	
	/**
	 * This is used when reporting an declaration/ named element
	 * @throws Exception 
	 */
	private void addDeclarationHit(boolean isImplied, IRfNamedElement namedElement, RfDefElement rfDefElement, IRfScopeElement scope, SearchMatchKindsWrapper searchMatchKindsWrapper, RWKind kindOfDeclaration) throws Exception
	{
		// Reports a declaration at its label position, plus a second hit at its end label when it
		// has one.
		ParserPath parserPath = rfDefElement.getParserPath();
		
		if(!fileSyncManager.isAvailable(parserPath, project)){
			return;
		}
		
		IDocument document = documentManager.getDocument(parserPath,project);
	
		if(document == null){
			return;
		}
		
		try
		{
			// A name written inside a macro call is reported at the call, in the same way as in
			// addTypeHit, keeping the declaration's read/write kind.
			if (rfDefElement.hasNameInsideMacro())
			{
				MacroCallHitsInfo macroCallHitsInfo = VlogRfReferencesUtils.getMacroCallHits(isImplied, searchedElement, typesResolver, rfProject, macroCallHits,rfDefElement.getStartOffset(), parserPath, document, overrideMap, this.macroAware);
				
				if(macroCallHitsInfo == null) {
					return;
				}
				
				if(macroCallHitsInfo.isParameterHitsEmpty())
				{						
					addOffsetHit(true, rfDefElement.getStartOffset(), document, isImplied, macroCallHitsInfo.getMacroName(),kindOfDeclaration,parserPath,null);
				}else
				{
					List<MacroCallParameterHit> macroReferences = macroCallHitsInfo.getParameterHits();

					if(macroReferences != null && !macroReferences.isEmpty())
						for (MacroCallParameterHit macroCallParameterHit : macroReferences) 
						{
							if(macroCallParameterHit.getText().isEmpty())
							{					
								continue;
							}
							addOffsetHit(false, macroCallParameterHit.getOffset(), document, isImplied, macroCallHitsInfo.getMacroName(),kindOfDeclaration,parserPath,null);
						}
				}
				return;
			}
			
			// Label lines are 1-based; the label offset is the hit position.
			int lineNumber = rfDefElement.getLabelStartLine();
			int startOffset = rfDefElement.getLabelStartOffset();        
			int tokenLength = searchedElement.getName().length();
			IRegion textR = document.getLineInformation(lineNumber -1 );
			String text = document.get(textR.getOffset(), textR.getLength());

			
			// Escaped names span one more character.
			if(namedElement.isEscaped())
			{
				tokenLength ++;
			}
			
			// Declarations whose match kind counts as a call through the hierarchy, given
			// includeReads, are not reported.
			if(searchMatchKindsWrapper != null && VlogRfReferencesUtils.isCallThroughHierarchy(searchMatchKindsWrapper.getCallKind(), includeReads, null,searchedElement.getEnclosingScope()))
					return;

			VlogSearchHit vlogSearchHit =new VlogSearchHit(parserPath, lineNumber, startOffset, text,tokenLength,searchMatchKindsWrapper,false, searchedWrapper == null?true:searchedWrapper.isFlag(),null,searchedElement, project,null);
			vlogSearchHit.setRWKind(kindOfDeclaration);
			vlogSearchHit.setDescription(RfSearchUtils.getScopeInfo(project, rfDefElement.getParserPath(), lineNumber, startOffset,isImplied));
			
			

			// Context column within the label line without its leading whitespace, shifted by one
			// for escaped names.
			int lineOffset = document.getLineOffset(lineNumber - 1);
			int firstWSstOffset = VlogRfReferencesUtils.countStartWS(document, textR);

			int startIndex = startOffset;
			if(namedElement.isEscaped()){
				startIndex++;
			}

			if(firstWSstOffset >= 0)
				vlogSearchHit.setContextInfo(searchedElement.getName(),startIndex - lineOffset - firstWSstOffset, isImplied);

			if(scope instanceof RfInstance){
				vlogSearchHit.setInstance((RfInstance)scope);
			}
			// Declaration hits are marked visited, as is the end-label hit below.
			vlogSearchHit.markVisited();
			if(fullNameMode){
				vlogSearchHit.markNotified();
			}
			vlogSearchHit.setInherited(namedElement.isEscaped());
			
			hitsListener.addMatch(vlogSearchHit);
			
			// The end label's line is found from its offset and is 0-based, so the hit stores it
			// plus one.
			if(rfDefElement.hasEndLabel())
			{
				int endOffset = rfDefElement.getEndLabelOffset();
				int endlineNumber =  document.getLineOfOffset(endOffset);
				IRegion endTextR = document.getLineInformation(endlineNumber );
				String label = document.get(endTextR.getOffset(), endTextR.getLength());
				VlogSearchHit endLabelHit = new VlogSearchHit(parserPath,endlineNumber + 1,endOffset,label,tokenLength,false,searchedWrapper == null?true:searchedWrapper.isFlag(),project,null);
				endLabelHit.setDescription(RfSearchUtils.getScopeInfo(project, rfDefElement.getParserPath(), endlineNumber + 1, endOffset,isImplied));
				
				int endLineOffset = document.getLineOffset(endlineNumber);
				int endFirstWSOffset = VlogRfReferencesUtils.countStartWS(document, endTextR);
				if(endFirstWSOffset >= 0){
					endLabelHit.setContextInfo(searchedElement.getName(),endOffset - endLineOffset - endFirstWSOffset, isImplied);	
				}
				
				if(scope instanceof RfInstance){
					endLabelHit.setInstance((RfInstance)scope);
				}
				
				if(fullNameMode){
					endLabelHit.markNotified();
				}
				
				//mark hit file as visted
				endLabelHit.markVisited();								
				hitsListener.addMatch(endLabelHit);
			}
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Gives STRICT_MATCH unless the declaration writes a value and both elements are fields, in
	 * which case the searched field is compared with the candidate.
	 */
	private SearchMatchKindsWrapper getMatchKind(IRfNamedElement namedElement, RWKind kindOfDeclaration, RfTypesResolver rfTypesResolver)
	{
		if(kindOfDeclaration == RWKind.NONE){
			return new SearchMatchKindsWrapper(RfField.TypeCompatibilityMatchKind.STRICT_MATCH);
		}
		if(searchedElement instanceof RfField && namedElement instanceof RfField){
			return ((RfField)searchedElement).computeEqualsForField(typesResolver, namedElement, rfTypesResolver);
		}
		return new SearchMatchKindsWrapper(RfField.TypeCompatibilityMatchKind.STRICT_MATCH);
	}

	/**
	 * Returns true if the given declaration is one of the named element's own declarations in the given file
	 * @param rfDefElement
	 * @param namedElement
	 * @param parserPath
	 * @return
	 */
	private boolean isDeclarationMatch(RfDefElement rfDefElement,IRfNamedElement namedElement, ParserPath parserPath)
	{		
		try
		{
			// Example: a searched field against a function candidate is never a declaration match;
			// different element kinds pass only when a function search meets a function or result
			// implicit variable.
			if(searchedElement instanceof RfNamedElement && !searchedElement.getCustomClass().getName().equals(namedElement.getCustomClass().getName()))
			{
				if(!isFunctionSearch)
					return false;
			
				boolean true2 = (namedElement instanceof RfFunction) || (namedElement instanceof RfResultImplicitVariable);
				if(!true2)
				{
					return false;
				}
			}	
			
			IDocument document = documentManager.getDocument(parserPath, project);
			if(document == null)
				return false;

			// Passes only when the definition lines up with one of the element's own declarations
			// in this file.
			return isDeclarationOnLine(rfDefElement, namedElement, document, parserPath);
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			this.progressMonitor.done();	
			
			return false;
		}
	}

	/**
	 * This is just a helper method
	 * It will return true if one of the named element's declarations lies on the lines of the given declaration
	 * @param rfDefElement
	 * @param namedElement
	 * @param document
	 * @param parserPath
	 * @return
	 */
	private boolean isDeclarationOnLine(RfDefElement rfDefElement, IRfNamedElement namedElement, IDocument document, ParserPath parserPath)
	{
		try
		{
			// Auto-defined elements count as matching their declaration.
			if(namedElement.isAutoDefined()){
				return true;
			}
			// The start line is made 1-based to compare with getStartLine; the end line stays
			// 0-based to compare with getLineOfOffset.
			int declarationStartLine = document.getLineOfOffset(rfDefElement.getStartOffset()) + 1;
			int declarationEndLine = document.getLineOfOffset(rfDefElement.getEndOffset());

			IRfDefElement searchedDeclaration = namedElement.getDeclaration();
			// For named action blocks, the compared lines are narrowed to the searched name's
			// position on the label line, when the name is found there.
			if(namedElement instanceof RfActionBlock && !((RfActionBlock)namedElement).isAnonymous()){
				int lineNumber = rfDefElement.getLabelStartLine();
				IRegion textR = document.getLineInformation(lineNumber - 1);
				String dataPart = document.get(textR.getOffset(), textR.getLength());
				int temp = dataPart.indexOf(searchedElement.getName());
				if(temp != -1){
					temp += document.getLineOffset(lineNumber-1);
					int endTemp = temp + searchedElement.getName().length();
					declarationStartLine = document.getLineOfOffset(temp) + 1;
					declarationEndLine = document.getLineOfOffset(endTemp);
				}
			}
			
			// For macros, the definition matches only on the macro's own line and only if it is
			// not an undef; undef config macros go on to the general checks.
			if(namedElement instanceof VlogMacroInfo && rfDefElement.getStartOffset() > 0)
				if(!((VlogMacroInfo)namedElement).isUndefConfigMacro()){				
					if(declarationStartLine == ((VlogMacroInfo)namedElement).getLine() && !((VlogMacroInfo)namedElement).isUndef()){
						return true;
					}else{
						return false;
					}
				}

			// Fields inside a modport or clocking block never match, unless the element is the
			// searched element itself.
			if(namedElement != searchedElement && namedElement instanceof RfField && (namedElement.getEnclosingScope() instanceof RfModport || namedElement.getEnclosingScope() instanceof RfClockingBlock))
				return false;

			for (Iterator<? extends IRfDefElement> iterator = namedElement.getDeclarations().iterator(); iterator.hasNext();)
			{
				IRfDefElement fDefElement = iterator.next();

				// A declaration in the same file matches when it starts on the same line or ends
				// on the same line.
				if(fDefElement.getDefFile() != null && fDefElement.getDefFile().getParserPath().equals(parserPath) && (
						fDefElement.getStartLine() == declarationStartLine || document.getLineOfOffset(fDefElement.getEndOffset()) == declarationEndLine))
				{
					// For ports, only the element's primary declaration counts.
					if(namedElement instanceof RfPort && fDefElement != searchedDeclaration)
					{
						continue;
					}
					return true;
				}
			}
			return false;
		}
		catch(BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
			this.progressMonitor.done();

			return false;
		}
	}

	/**
	 * Adds a hit for a hid or a hid operator
	 * 
	 * @param isImplied
	 * @param hidObject
	 * @param parserPath
	 * @param kind
	 * @param instance
	 * @throws Exception
	 */
	private void addHidObjectHit(boolean isImplied, IHidObject hidObject, ParserPath parserPath, RWKind kind, IRfNamedElement instance) throws Exception
	{
		// Dispatches a hid to addHidOccurrenceHit and an operator to addOperatorHit; other hid
		// kinds are ignored.
		if(!fileSyncManager.isAvailable(parserPath, project)){
			return;
		}
		
		IDocument document = documentManager.getDocument(parserPath,project);
		if(document == null)
			return;

		if(HidUtils.isHid(hidObject))
		{
			addHidOccurrenceHit(isImplied,(Hid)hidObject, document, kind,parserPath, instance);
		}
		else
		{
			if(HidUtils.isOperator(hidObject))
			{
				addOperatorHit(isImplied, (HidOperator)hidObject, document, kind, parserPath, instance);
			}
		}
	}

	/**
	 * add a hit for an hidOperator
	 * @param isImplied
	 * @param hidOperator
	 * @param document
	 * @param kind
	 * @param parserPath
	 * @param instance
	 * @throws BadLocationException
	 */
	private void addOperatorHit(boolean isImplied, HidOperator hidOperator, IDocument document, RWKind kind, ParserPath parserPath, IRfNamedElement instance) throws BadLocationException
	{
		// Operators are reported as ranges from the open to the close boundary.
		if(hidOperator == null)
			return;

		HidOccurrence occurrence = hidOperator.getOccurrence();


		if(occurrence == null)
			return;

		if(cancelCheckCounter ++ == 20)
		{
			if(progressMonitor.isCanceled())
			{
				throw new OperationCanceledException("Operation Canceled");
			}
			cancelCheckCounter = 0;
		}
		// A virtual offset of -1 means the operator is not inside a macro, so its range is
		// reported directly.
		if(occurrence.getVirtualOffset() == -1)
		{
			addRangeHit(false, hidOperator.getOpenBoundary(), hidOperator.getCloseBoundary(), document, isImplied, null,kind,parserPath,instance);
		}
		else
		{
			MacroCallHitsInfo macroCallHitsInfo = VlogRfReferencesUtils.getMacroCallHits(isImplied, searchedElement, typesResolver, rfProject, macroCallHits,occurrence.getOffset(), parserPath, document, overrideMap, this.macroAware);
			if(macroCallHitsInfo == null){
				return;
			}
			List<MacroCallParameterHit> macroCallParameterHits = macroCallHitsInfo.getParameterHits();

			// Inside a macro, only a call without parameter hits gives a disabled whole-line hit
			// with the macro name; a call with parameter hits reports nothing here.
			if(macroCallHitsInfo.isParameterHitsEmpty() || macroCallParameterHits == null || macroCallParameterHits.isEmpty())
			{
				addRangeHit(true, hidOperator.getOpenBoundary(), hidOperator.getCloseBoundary(), document, isImplied, macroCallHitsInfo.getMacroName(),kind,parserPath,instance);
			}
		}
	}

	/**
	 * add of hid occurrence
	 * @param isImplied
	 * @param hid
	 * @param document
	 * @param kind
	 * @param parserPath
	 * @param instance
	 * @throws BadLocationException
	 */
	private void addHidOccurrenceHit(boolean isImplied, Hid hid, IDocument document,  RWKind kind, ParserPath parserPath, IRfNamedElement instance) throws BadLocationException
	{
		if(hid == null)
			return;

		HidOccurrence occurrence = hid.getOccurrence();

		if(occurrence == null)
			return;

		// The declaration check applies only when the hid resolved to an element of the same
		// runtime class as the searched element.
		boolean requireMatch = (hid.getElement() != null) ? (searchedElement.getClass().getName().equals(hid.getElement().getClass().getName())) : false;

		// With reads excluded, an occurrence at the element's own declaration is not reported as a
		// reference.
		if(!includeReads && requireMatch && VlogRfReferencesUtils.occurrenceMatchesDeclaration(occurrence,hid.getElement(),searchedElement,parserPath,document))
		{
			return;
		}

		if(cancelCheckCounter ++ == 20)
		{
			if(progressMonitor.isCanceled())
			{
				throw new OperationCanceledException("Operation Canceled");
			}
			cancelCheckCounter = 0;
		}
		
		int reportedOffset = occurrence.getOffset();

		// A virtual offset other than -1 means the occurrence comes from a macro expansion,
		// reported like macro names in addTypeHit.
		if(occurrence.getVirtualOffset() != -1)
		{
			MacroCallHitsInfo macroCallHitsInfo = VlogRfReferencesUtils.getMacroCallHits(isImplied, searchedElement, typesResolver, rfProject, macroCallHits, occurrence.getOffset(), parserPath, document, overrideMap, this.macroAware);
			if(macroCallHitsInfo == null)
				return;
				
			if(macroCallHitsInfo.isParameterHitsEmpty())
			{
				addOffsetHit(true, reportedOffset, document, isImplied, macroCallHitsInfo.getMacroName(),kind,parserPath,instance);
			}
			else
			{
				List<MacroCallParameterHit> macroReferences = macroCallHitsInfo.getParameterHits();
				if(macroReferences != null && !macroReferences.isEmpty())
					for (MacroCallParameterHit macroCallParameterHit : macroReferences) 
					{
						if(macroCallParameterHit.getText().equals(""))
						{					
							continue;
						}
						addOffsetHit(false, macroCallParameterHit.getOffset(), document, isImplied, macroCallHitsInfo.getMacroName(),kind,parserPath,instance);
					}
			}
			return;
		}
		
		// Plain occurrences are reported at their own offset.
		addOffsetHit(false, reportedOffset,document, isImplied, null,kind,parserPath,instance);
	}

	/**
	 * adds an VlogSearchHit at the given offset
	 * @param disabled if set, the hit spans the whole line and shows the given instance name
	 * @param i
	 * @param document
	 * @param isImplied
	 * @param instanceName 
	 * @param kind
	 * @param parserPath 
	 * @param instance
	 * @throws BadLocationException
	 */
	private void addOffsetHit(boolean disabled, int i, IDocument document, boolean isImplied, String instanceName,  RWKind kind, ParserPath parserPath, IRfNamedElement instance) throws BadLocationException
	{

		// Hit line numbers are stored 1-based, while the document lines are 0-based.
		int hitLineNumber = document.getLineOfOffset(i);
		IRegion lineInformation = document.getLineInformation(hitLineNumber);

		int lineOffset = lineInformation.getOffset();
		String text = document.get(lineInformation.getOffset(), lineInformation.getLength());
		// A disabled hit covers the trimmed line; a normal one covers the searched name.
		int tokenLength = disabled ? text.trim().length() : searchedElement.getName().length();

		// When the line's first backslash sits at the offset, the position moves past it. Example:
		// a line at 200 reading "  \x" with i = 202 becomes 203.
		if(text.indexOf("\\") != -1 && lineOffset + text.indexOf("\\") == i)
		{
			i += 1;
		}
		// The dedup check uses the adjusted offset.
		PairOffsetFile pair = new PairOffsetFile(i, parserPath);
		if(visitedOffsets.contains(pair))
		{
			return;
		}

		int lineLevelOffset = i;

		int firstWSstOffset = VlogRfReferencesUtils.countStartWS(document, lineInformation);
		
		String toHighLightValue = searchedElement.getName();
		// Disabled hits highlight the given instance name, which callers pass as the macro name.
		if(disabled){
			if(firstWSstOffset >= 0){
				toHighLightValue = instanceName;
				tokenLength = toHighLightValue.length();
			}
		}
		
		VlogSearchHit vlogSearchHit = new VlogSearchHit(parserPath, hitLineNumber + 1, lineLevelOffset, text,tokenLength,null,disabled, searchedWrapper == null?true:searchedWrapper.isFlag(),null,searchedElement, project,null);
		vlogSearchHit.setRWKind(kind);
		// The pair is recorded as soon as the hit is built, before it is handed to the listener.
		visitedOffsets.add(pair);
		vlogSearchHit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, hitLineNumber + 1, lineLevelOffset,isImplied));

		if(firstWSstOffset >= 0){
			vlogSearchHit.setContextInfo(toHighLightValue, i - lineOffset - firstWSstOffset, isImplied);						
		}
		if(fullNameMode){
			vlogSearchHit.markNotified();
		}
			
			
		if(instance instanceof RfInstance){
			vlogSearchHit.setInstance((RfInstance)instance);			
			
			VlogRfReferencesUtils.changeToPostConfigHit(project, (RfInstance)instance,vlogSearchHit);			
		}

		hitsListener.addMatch(vlogSearchHit);
	}

	/**
	 * create a hit from two offsets
	 * @param disabled if set, the hit spans the whole line and shows the given instance name
	 * @param startOffset
	 * @param endOffset
	 * @param document
	 * @param isImplied
	 * @param instanceName
	 * @param kind
	 * @param parserPath 
	 * @param instance
	 * @throws BadLocationException
	 */
	private void addRangeHit(boolean disabled, int startOffset, int endOffset, IDocument document, boolean isImplied, String instanceName,  RWKind kind, ParserPath parserPath, IRfNamedElement instance) throws BadLocationException
	{
		// Builds one hit for a range; only the part on the range's first line is measured.
		int hitLineNumber = document.getLineOfOffset(startOffset);
		IRegion lineInformation = document.getLineInformation(hitLineNumber);

		int lineOffset = lineInformation.getOffset();

		String lineText = document.get(lineInformation.getOffset(), lineInformation.getLength());

		// Example: start 50, end 58, and a line at 40 of length 15 give an end of 55, so five
		// filler characters and a token length of 5.
		int lastblockIndex = Math.min(lineOffset + lineText.length(), endOffset);

		// placeholder text as long as the part of the range on this line
		StringBuilder builder = new StringBuilder();

		for (int i = startOffset;i<lastblockIndex;i++){
			builder.append(fillText);
		}

		int tokenLength = disabled ? lineText.trim().length() : builder.toString().length();

		int lineLevelOffset = startOffset;

		// Ranges are deduplicated by their start offset.
		PairOffsetFile pair = new PairOffsetFile(startOffset, parserPath);
		if(visitedOffsets.contains(pair))
		{
			return;
		}

		int firstWSstOffset = VlogRfReferencesUtils.countStartWS(document, lineInformation);
		
		String toHighLightValue = builder.toString().trim();
		if(disabled){
			if(firstWSstOffset >= 0){
				toHighLightValue = instanceName;
				// For disabled hits the caller passes the macro name, which replaces the filler
				// text and its length.
				tokenLength = instanceName.length();
			}
		}
		
		VlogSearchHit vlogSearchHit = new VlogSearchHit(parserPath, hitLineNumber + 1, lineLevelOffset, lineText,tokenLength,disabled, searchedWrapper == null?true:searchedWrapper.isFlag(),project,null);
		vlogSearchHit.setRWKind(kind);
		visitedOffsets.add(pair);


		vlogSearchHit.setDescription(RfSearchUtils.getScopeInfo(project, parserPath, hitLineNumber + 1, lineLevelOffset,isImplied));
		
		if(firstWSstOffset >= 0){
			vlogSearchHit.setContextInfo(toHighLightValue, lineLevelOffset - lineOffset - firstWSstOffset, isImplied);

		}
		if(instance instanceof RfInstance){
			vlogSearchHit.setInstance((RfInstance)instance);		
		}

		hitsListener.addMatch(vlogSearchHit);
	}

	/**
	 * Decides, for each hid object in parameter values, whether it refers to the searched element:
	 * plain hids, the left side of an operator (reported as WRITE), and its right-side values
	 * (reported as READ). Matches resolved by name only are reported as implied.
	 */
	private class DataTypeVisitor implements IHidVisitor<IHidObject>
	{
		private ParserPath path;
		private IRfNamedElement context;
		private RfTypesResolver declaredResolver;
		public DataTypeVisitor(ParserPath path, IRfNamedElement context)
		{
			this.path = path;
			this.context = context;
		}
		@Override
		public boolean visit(IHidObject current)
		{
			try
			{
					// The listener may exclude some hid objects; they are skipped while traversal
					// goes on.
					if(hitsListener.shouldFilterIHidObject(current,null)){
						return true;
					}
						
					if(HidUtils.isHid(current))
					{
						Hid hid = (Hid) current;
						IRfNamedElement element = hid.getElement();
						String name = hid.getName();
						boolean matchName = searchedElement.getName().equals(name);
						boolean valid = false;
						SearchMatchKindsWrapper wrapper = null;
						boolean functionCheck = isFunctionSearch && (element instanceof RfFunction || element instanceof RfResultImplicitVariable);
						// For non-predefined function searches, the call is compared through
						// computeEquals, resolved in the type of the parent access when there is
						// one, else in the context element.
						if (functionCheck && !searchedElement.isPredefined()) 
						{
							// this section verifies whether the decl-reference pair is a match
							if (element instanceof RfFunction) 
							{
								LinkedHashSet<RfClass> extendedPort = VlogRfReferencesUtils.getClassFamilyCached((RfFunction) element, overrideMap);
								RfTypesResolver resolver = RfTypesResolver.forProject(hid.getParentAccess() != null ? hid.getParentAccess().getAssociatedType() : context, rfProject, 8);
								wrapper = ((RfFunction) element).computeEquals(resolver,searchedElement, declaredResolver,extendedPort);
							}

							if (element instanceof RfResultImplicitVariable) {
								RfTypesResolver resolver = RfTypesResolver.forProject(context, rfProject, 8);
								// A result implicit variable's hid is first resolved in the
								// context, with a guardian for range evaluation, before the
								// field-style comparison.
								IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, rfProject.getELManager());
								resolver.resolveHidInContext(hid.upwardsCopy(true), guardian, context.getParserPath(),false);
								wrapper = ((RfResultImplicitVariable) element).computeEqualsForField(resolver, searchedElement, declaredResolver);
							}
							
							if(wrapper != null && wrapper.getCallKind() != null){
								// With strictTypeMatch, only a STRICT call kind is valid;
								// otherwise any acceptable kind is.
								valid = strictTypeMatch ? wrapper.getCallKind().ordinal() == RfFunction.FunctionCallKind.STRICT.ordinal(): wrapper.isAcceptable();
							}
						}else{
							// Outside function checks, both the resolved element and the written
							// name must match.
							valid = searchedElement.checkEquals(element) && matchName;							
						}
							
						// Returning true skips this object but keeps the traversal going.
						boolean secondRoundCheck = functionCheck && onlyStrictMatches;
						if(secondRoundCheck && wrapper != null){
							if(wrapper.getCallKind() != null){
								if(wrapper.getCallKind() != RfFunction.FunctionCallKind.STRICT){
									return true;
								}
							}	
						}
						
						// Example: an unresolved hid named like the searched element gives valid
						// false and element null, so it is reported with implied set to true.
						if(valid || (matchName && element == null))
						{		
							addHidObjectHit(!valid,current,path,RWKind.NONE,context);
							return true;
						}
						else
						{
							return true;
						}
					}
					else
					{
						// The left side is checked first; a hit there returns, so the right-side
						// values of that operator are not examined.
						if(HidUtils.isOperator(current))
						{

							HidOperator operator = (HidOperator) current;

							ListContainer<IHidObject> values = operator.getRHValues();
							IHid lhValue = HidUtils.getHidFrom(operator.getLHValue());

							if(HidUtils.isHid(lhValue))
							{

								IRfNamedElement element = lhValue.getElement();
								String name = lhValue.getName();
								boolean matchName = searchedElement.getName().equals(name);


								boolean valid = false;
								SearchMatchKindsWrapper wrapper = null;
								boolean functionCheck = isFunctionSearch && (element instanceof RfFunction || element instanceof RfResultImplicitVariable);
								if (functionCheck && !searchedElement.isPredefined()) 
								{
									// this section verifies whether the decl-reference pair is a match
									if (element instanceof RfFunction) 
									{
										LinkedHashSet<RfClass> extendedPort = VlogRfReferencesUtils.getClassFamilyCached((RfFunction) element, overrideMap);
										RfTypesResolver resolver = RfTypesResolver.forProject(context, rfProject, 8);
										IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, rfProject.getELManager());				
										if(lhValue instanceof RfHid){
											resolver.resolveHidInContext(((RfHid) lhValue).upwardsCopy(true), guardian, context.getParserPath(),false);	
										}
										wrapper = ((RfFunction) element).computeEquals(resolver,searchedElement, declaredResolver,extendedPort);
									}

									if (element instanceof RfResultImplicitVariable) {
										RfTypesResolver resolver = RfTypesResolver.forProject(context, rfProject, 8);
										IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, rfProject.getELManager());
										if(lhValue instanceof RfHid){
											resolver.resolveHidInContext(((RfHid) lhValue).upwardsCopy(true), guardian, context.getParserPath(),false);
										}
										wrapper = ((RfResultImplicitVariable) element).computeEqualsForField(resolver, searchedElement, declaredResolver);
									}

									// Here only acceptability counts; strictTypeMatch is not
									// applied to the left side.
									if(wrapper != null)
										valid = wrapper.isAcceptable();
								} else {
									// An ordered connection has no written name, so it may match
									// by element alone, but only when reads and relaxed matches
									// are both excluded.
									boolean allowOrderedConnections = !includeReads && !relaxedMatch && RfSearchUtils.allowOrderedConnections(element);

									// In full-name mode, a matching name alone is enough.
									valid = (matchName || allowOrderedConnections) && searchedElement.checkEquals(element) || (matchName && fullNameMode);
								}	
									
								boolean secondRoundCheck = functionCheck && onlyStrictMatches;
								if(secondRoundCheck && wrapper != null){
									if(wrapper.getCallKind() != null){
										if(wrapper.getCallKind() != RfFunction.FunctionCallKind.STRICT){
											return true;
										}
									}	
								}
								if(valid || (matchName && element == null))
								{
									// A name match reports the left-side hid at its offset;
									// otherwise the whole operator is reported as a range.
									addHidObjectHit(!valid, matchName ? lhValue : current, path, RWKind.WRITE,context);
									return true;
								}

							}
							if(values != null)
							{		
								// Right-side values are scanned in order, and the first reported
								// value ends the visit of this operator.
								for (IHidObject iHidObject : values)
								{
									IHid value = HidUtils.getHidFrom(iHidObject);
									if(HidUtils.isHid(value))
									{
										IRfNamedElement element = value.getElement();
										String name = value.getName();
										boolean matchName = searchedElement.getName().equals(name);

										// This value remains only when a function check produces
										// no wrapper; the other branches overwrite it.
										boolean valid = searchedElement.checkEquals(element);
										SearchMatchKindsWrapper wrapper = null;
										boolean functionCheck = isFunctionSearch && (element instanceof RfFunction || element instanceof RfResultImplicitVariable);
										if (functionCheck && !searchedElement.isPredefined()) 
										{
											// this section verifies whether the decl-reference pair is a match
											if (element instanceof RfFunction) 
											{
												LinkedHashSet<RfClass> extendedPort = VlogRfReferencesUtils.getClassFamilyCached((RfFunction) element, overrideMap);
												RfTypesResolver resolver = RfTypesResolver.forProject(context, rfProject, 8);
												IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, rfProject.getELManager());				
												if(value instanceof RfHid){
													resolver.resolveHidInContext(((RfHid) value).upwardsCopy(true), guardian, context.getParserPath(),false);	
												}
												wrapper = ((RfFunction) element).computeEquals(resolver,searchedElement, declaredResolver,extendedPort);
											}

											if (element instanceof RfResultImplicitVariable) {
												RfTypesResolver resolver = RfTypesResolver.forProject(context, rfProject, 8);
												IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, context, null, true, rfProject.getELManager());
												if(value instanceof RfHid){
													resolver.resolveHidInContext(((RfHid) value).upwardsCopy(true), guardian, context.getParserPath(),false);
												}
												wrapper = ((RfResultImplicitVariable) element).computeEqualsForField(resolver, searchedElement, declaredResolver);
											}

											if(wrapper != null)
												valid = wrapper.isAcceptable();

										} else {
											valid = searchedElement.checkEquals(element) && matchName;
										}

										boolean secondRoundCheck = functionCheck && onlyStrictMatches;
										if(secondRoundCheck && wrapper != null){
											if(wrapper.getCallKind() != null){
												if(wrapper.getCallKind() != RfFunction.FunctionCallKind.STRICT){
													return true;
												}
											}	
										}										
										if(valid || (matchName && element == null))
										{
											// Right-side values are reported as reads.
											addHidObjectHit(!valid, value, path, RWKind.READ,context);
											return true;
										}
									}
								}
							}
						}
					}
			}
			catch(OperationCanceledException e)
			{
				// Cancellation is passed on; any other error is logged, the monitor is marked
				// done, and false is returned.
				throw e;
			}
			catch (Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
				progressMonitor.done();
				return false;
			}
			return true;
		}
		@Override
		public Class<IHidObject> getType()
		{
			return IHidObject.class;
		}
	}

	/**
	 * When set, visit skips elements enclosed directly by a library.
	 */
	public void setSkipLibraries(boolean skip)
	{
		
		this.skipLibraries = skip;		
		
	}
	/**
	 * One-way switch; no method resets full-name mode.
	 */
	public void setFullNameMode()
	{
		fullNameMode = true;		
	}

	/**
	 * Forgets all reported positions, so later visits may report the same offsets again.
	 */
	public void clearVisitedOffsets()
	{
		this.visitedOffsets.clear();
		
	}
}
