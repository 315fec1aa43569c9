package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMembersProvider;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IndexInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementFilterAndList;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorScopeWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithScopes;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.ams.RfNature;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfAutodefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.r2lparser.R2LFilters;
import ro.evvono.dvt.model.ElementFromCursorDetectionException;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType.RfAmbiguousElementInfo;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType.RfUnresolvedTypeInfo;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.graphics.Image;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.r2lparser.R2LTooltipManager;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public abstract class RfNamedElement extends RfElement 
	implements IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope 
{
	
	/**
	 * Changing this version makes previously persisted instances unreadable.
	 */
	private static final long serialVersionUID = 8;
	
	// numeric constants for different "select" options
	protected static final int SELECT_FIELD = 0;
	protected static final int SELECT_TYPE = 1;
	protected static final int SELECT_CLASS = 2;
	protected static final int SELECT_FUNCTION = 3;
	protected static final int SELECT_TASK = 4;
	protected static final int SELECT_PARAMETER = 5;
	protected static final int SELECT_STRUCT = 6;
	protected static final int SELECT_ENUM = 7;
	protected static final int SELECT_ENUM_ELEMENTS = 8;
	protected static final int SELECT_FIELD_ENUMS = 9;
	private	   String  	fName;
	private	   boolean  fEscaped;
	/**
	 * Transient, so definitions are not persisted and are null after deserialization until
	 * rebuilt.
	 */
	protected  transient ListContainer<RfDefElement> fDefs; // direct definitions for this element
	private    RfNamedElement  fEnclosingScope;
	
	public static final class ImportsExports implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<ImportInfo> fWildcardImports;
		private List<ImportInfo> fWildcardExports;
		
		private List<ExplicitImportInfo> fExplicitImports;
		private List<ExplicitImportInfo> fExplicitExports;
		
		/**
		 * Writes nothing unless the stream is a PersistenceOutputStream; readObject applies the
		 * same check, so both sides stay in step.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			if (!(out instanceof PersistenceOutputStream) ) {
				return;
			}
			// A write cancelled by the persistence layer aborts with PersistenceCancelException
			// instead of producing a partial record.
			if (((PersistenceOutputStream)out).getPersistence().isSaveCancelled()) {
				throw new PersistenceCancelException();
			}
	        out.writeObject(fWildcardImports);
	        out.writeObject(fWildcardExports);
	        out.writeObject(fExplicitImports);	
	        // explicitly computed exports are not persisted
	        List list = null;
	        if (fExplicitExports != null) {
	        	list = new ArrayList (fExplicitExports);
	        	Iterator it = list.iterator();
	        	while (it.hasNext()) {
	        		ExplicitImportInfo element = (ExplicitImportInfo) it.next();
	        		if (element.isExplictlyComputed()) {
	        			it.remove();
	        		}
	        	}
	        
	        }
	        // A null list is written when there are no explicit exports, so readObject always
	        // finds four objects in the same order.
	        out.writeObject(list);	
	    }
		/**
		 * On any other kind of stream nothing is read and all four lists stay null.
		 */
		private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException{
			if (!(in instanceof PersistenceInputStream) ) {
				return;
			}
			if (((PersistenceInputStream)in).getPersistence().isRestoreCancelled()) {
				throw new PersistenceCancelException();
			}
	        // Reads must follow the write order: wildcard imports, wildcard exports, explicit
	        // imports, explicit exports.
	        fWildcardImports = (List<ImportInfo>) in.readObject();
	        fWildcardExports = (List<ImportInfo>) in.readObject();
	        fExplicitImports = (List<ExplicitImportInfo>) in.readObject();
	        fExplicitExports = (List<ExplicitImportInfo>) in.readObject();
	        
	    }
		
		/**
		 * Empties the lists in place and keeps the list objects; lists that are null stay null.
		 */
		public void clear() {
			if (fWildcardImports != null) {fWildcardImports.clear();}
			if (fWildcardExports != null) {fWildcardExports.clear();}
			if (fExplicitImports != null) {fExplicitImports.clear();}
			if (fExplicitExports != null) {fExplicitExports.clear();}
		}
		public void setfWildcardImports(List<ImportInfo> fWildcardImports) {
			this.fWildcardImports = fWildcardImports;
		}
		public void setfWildcardExports(List<ImportInfo> fWildcardExports) {
			this.fWildcardExports = fWildcardExports;
		}
		public void setfExplicitImports(List<ExplicitImportInfo> fExplicitImports) {
			this.fExplicitImports = fExplicitImports;
		}
		public void setfExplicitExports(List<ExplicitImportInfo> fExplicitExports) {
			this.fExplicitExports = fExplicitExports;
		}
	}
	
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS =
		new HashSet<Class<? extends IRfNamedElement>>();
	protected static final Set<Class<? extends IRfNamedElement>> NAMED_ACTIONS =
		new HashSet<Class<? extends IRfNamedElement>>();

	private static final Set<Class<? extends IRfNamedElement>> namedElementClasses =
		new HashSet<Class<? extends IRfNamedElement>>();

	static {
		NAMED_ACTIONS_OR_EXPECTS.add(RfActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS.add(RfNamedActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS.add(RfAssertExpect.class);
		
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfNamedActionBlock.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAssertExpect.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfField.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAutodefinedField.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfFunction.class);
		NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS.add(RfAutodefinedFunction.class);
		// Only the two action block classes go in here, so an assert expect is not accepted by a
		// filter that uses this set.
		NAMED_ACTIONS.add(RfActionBlock.class);
		NAMED_ACTIONS.add(RfNamedActionBlock.class);

		// RfPrimitive is added twice to this set; the second add has no effect because the
		// collection is a HashSet.
		namedElementClasses.add(RfPackage.class);
		namedElementClasses.add(RfClass.class);
		namedElementClasses.add(RfPrimitive.class);
		namedElementClasses.add(RfInterface.class);
		namedElementClasses.add(RfModule.class);
		namedElementClasses.add(RfChecker.class);
		namedElementClasses.add(RfProgram.class);
		namedElementClasses.add(RfCuname.class);
		namedElementClasses.add(RfPrimitive.class);
		namedElementClasses.add(RfFunction.class);
	
	    DVTRfUtils.MEMBERS_DESIGN.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfModule.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_DESIGN.add(RfProgram.class);

	    
	    DVTRfUtils.MEMBERS_METHOD.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfPredefinedFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfDeprecatedFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfNonStandardFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfUserDefinedSystemFunction.class);
	    DVTRfUtils.MEMBERS_METHOD.add(RfAutodefinedFunction.class);
	    

	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedEventType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_TYPES.add(RfVirtualClockingBlock.class);
	    

	    
	    // Same membership as MEMBERS_TYPES except that fields, the predefined event type, and the
	    // virtual modport and clocking block classes are left out.
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_PARAM.add(RfDiscipline.class);


	    // Same membership as MEMBERS_TYPES except that every type alias class, the packages, the
	    // compilation unit class and the predefined event type are left out; fields are kept.
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_TYPES_NO_TYPE_ALIAS.add(RfVirtualClockingBlock.class);

	    
	    
	    
	    // The widest of these sets. It covers types, functions, instances, blocks, constraints and
	    // the analog mixed-signal elements, so a filter built on it accepts almost every named
	    // member.
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfBitVectorScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfRealScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfStringType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfScalarType.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAssertExpect.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfGenerateBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfGeneratesContainer.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModport.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutodefinedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModportFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNonStandardFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfUserDefinedSystemFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfDeprecatedFunction.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInstance.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInstance.RfBindInstance.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfClockingBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfConstraint.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutoDefinedConstraint.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPropertySequence.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPrimitive.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfChecker.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfStruct.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCovergroup.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNetTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNamedActionBlock.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPredefinedTypeAlias.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfNature.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfDiscipline.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfConnectRules.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfParamset.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfField.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfAutodefinedField.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfPort.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfCovercross.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfVirtualModport.class);
	    DVTRfUtils.MEMBERS_OTHERS.add(RfVirtualClockingBlock.class);
	    
	    // Lists the elements that can carry parameters, including the specialized class and
	    // specialized virtual interface.
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfSpecializedClass.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfModule.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfInterface.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPackage.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfPredefinedPackage.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfCuname.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfLibrary.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfFunction.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfAutodefinedFunction.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfActionBlock.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfGenerateBlock.class);
	    DVTRfUtils.MEMBERS_PARAM_ELEMENT.add(RfSpecializedVirtualInterface.class);
	    
	    // Only the specialized forms go here; their generic bases are registered in
	    // MEMBERS_GENERIC_TYPE_ELEMENTS below.
	    DVTRfUtils.MEMBERS_SPECIALIZED.add(RfSpecializedClass.class);
	    DVTRfUtils.MEMBERS_SPECIALIZED.add(RfSpecializedVirtualInterface.class);
	    
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfClass.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfPredefinedClass.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfModule.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfProgram.class);
	    DVTRfUtils.MEMBERS_GENERIC_TYPE_ELEMENTS.add(RfInterface.class);
	    
	    DVTRfUtils.MEMBERS_CONFIG.add(RfConfiguration.class);
	    // Copies the current contents of IncrementalDeltaContainer.scopeElementClasses at the
	    // moment this block runs. Classes added to that set afterwards are not picked up here.
	    RfReferencesUtils.CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.addAll(IncrementalDeltaContainer.scopeElementClasses);
	}
	
	/**
	 * Immutable pair holding a named element and the import info it came with.
	 */
	public static final class NamedElementWithImportInfo{
            
		public final IRfNamedElement element;
		public final ImportInfo importInfo;
		public NamedElementWithImportInfo(IRfNamedElement element,
				ImportInfo importInfo) {
			super();
			this.element = element;
			this.importInfo = importInfo;
		}
		
	}
	

	
	/**
	 * Transient as well, so it is absent after deserialization.
	 */
	protected transient Set<String> fReferencedIdentifierNames;
	private VlogMacroZone fMacroZone;

	/**
	 * Stores the name and its escaped flag exactly as given; neither value is checked or
	 * normalized here.
	 */
	protected RfNamedElement(final String name, final boolean escaped){
		fName = name;
		fEscaped = escaped;
	}

	protected void setName(final String name, final boolean escaped) {
		fName = name;
		fEscaped = escaped;
	}

	@Override
	public RfProject getRfProject() {
		RfNamedElement item = this;
		while(item.getEnclosingScope() != null) {
			item = item.getEnclosingScope();
		}
		if(item instanceof RfProject) {
			return (RfProject) item;
		} else {
			return null;
		}
	}

	/**
	 * Two different instances are considered equal only when both have declarations and those
	 * declarations are equal.
	 */
	@Override
	public boolean checkEquals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof RfNamedElement) {
			RfDefElement def1 = getDeclaration();
			RfDefElement def2 = ((RfNamedElement) o).getDeclaration();
			if ((def1 != null) && (def2 != null) && def1.equals(def2)) {
				return true;
			}
		}
		return false;
	}

    @Override
    public void setEnclosingScope(IRfNamedElement newEnclosingScope, boolean weakRef) {
        this.setEnclosingScope((RfNamedElement) newEnclosingScope);
    }

    public void setEnclosingScope(RfNamedElement fEnclosingScope) {
        // Passing null detaches this element, which makes every lookup that climbs scopes stop
        // here.
        this.fEnclosingScope = fEnclosingScope;
    }

  /**
   * @return Retrieves the last line where this element was defined in the file or 0 if 
   * there is no info about the position
   */
  public int getEndLine() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getEndLine() : 0;
  }

  /**
   * @return - true if this element has an inline comment on its declaration
   * <br>Examples:<pre>
   *     ...
   *     input logic a;         //This is an inline comment
   *     inout logic b;         //This is also an inline comment
   *     ...
   * </pre>
   */
  public boolean hasInlineComment() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.hasInlineComment() : false;
  }

  /**
   * Gets the comment block of this element
   * @return the comment block of this element
   *         null if no comment definition is available
   */
  public CommentBlock getCommentBlock() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.getCommentBlock() : null;
  }

  /**
   * Gets the signature of this element.
   * @return the signature string
   */
  @Override
  public String getSignature() {
    RfNamedElement scope = this.getEnclosingScope();
    // Without an enclosing scope, the default resolver is used.
    RfTypesResolver context = scope != null ? RfTypesResolver.forProject(scope, getRfProject(),
        8) : RfTypesResolver.forOptions(RfTypesResolver.ResolveOptions.NONE);
    return getSignature(context);
  }

  /**
   * Gets the signature of this element.
   * @return the signature string
   */
  public abstract String getSignature (RfTypesResolver context);

  public String getFullName() {
    StringBuilder sb = new StringBuilder();
    getFullName(sb);
    // The scope prefix is written first, and then the element's own name is added at the end.
    sb.append(getName());
    return sb.toString();
  }

  @Deprecated
  protected void getFullName(StringBuilder sb) {
    RfNamedElement parent = getEnclosingScope();
    // Only these scope kinds contribute a prefix with ".", and packages contribute "::". For
    // example, a package p holding a class c holding a field f gives "p::c.f". Any other parent
    // ends the prefix.
    if (parent instanceof RfClass || parent instanceof RfModule || parent instanceof RfInterface 
        || parent instanceof RfProgram || parent instanceof RfGenerateBlock) {
      parent.getFullName(sb);
      sb.append(parent.getName());
      sb.append(".");
    } else if (parent instanceof RfPackage) {
      parent.getFullName(sb);
      sb.append(parent.getName());
      sb.append("::");
    }
  }

    @Override
    public final String getFullNameLabel() {
        RfTypesResolver typesResolver = RfTypesResolver.forProject(this, getRfProject(), 0);
        return getFullNameLabel(typesResolver);
    }

    /**
     * With more than one library in the project, the enclosing library's name is prefixed, e.g.
     * "lib" and "pkg::x" give "lib.pkg::x". A null or empty library name leaves the qualified name
     * as it is.
     */
    public String getFullNameLabel(RfTypesResolver typesResolver) {
        String qualifiedName = getQualifiedName(typesResolver, null, 7);
        
        RfProject project = getRfProject();
        if (project == null) {
            return qualifiedName;
        }
        
        Collection<RfLibrary> projectLibs = project.getAllLibraries();
        
        IRfLibraryElement element = getEnclosingLibrary();
        if (projectLibs.size() == 1 || element == null) {
            return qualifiedName;
        }
        
        String libraryName = element.getName();
        if (libraryName != null && !libraryName.isEmpty()) {
            libraryName += "." + qualifiedName;
            return libraryName;
        }
        
        return qualifiedName;
    }

    /**
     * Generate-block lookups strip any index from the name and let a matching container resolve
     * the index. Bind-instance lookups are passed to the enclosing library, with this element as
     * the source.
     */
    @Override
    public IRfNamedElement elementPathMember(String name,//
            boolean translateMacros, //
            boolean allowNonStandardLanguage, //
            boolean includeInherited, //
            boolean allowAnonymous, //
            IRfNamedElement sourceElement, //
            Set<Class<? extends IRfNamedElement>> filterClazz,//
            IRfNamedElement workingOnElement, //
            ParserPath prefixPath, //
            int instanceIndex) {
        if (filterClazz != null) {
            if (filterClazz.contains(RfGenerateBlock.class)) {
                // look for an indexed generate block (name[idx]) or
                // generate block container - that has the given name
                IRfNamedElement namedElem = getMember(
                        RfGeneratesContainer.getSimpleName(name),
                        filterClazz,//
                        workingOnElement,//
                        translateMacros, //
                        allowNonStandardLanguage, //
                        includeInherited, //
                        allowAnonymous, //
                        false  // lookInOtherPlaceToo
                        );
                // When neither a container nor a block is found, the search continues with the
                // generic lookup below.
                if (namedElem instanceof RfGeneratesContainer) {
                    // match index
                    RfGeneratesContainer container = (RfGeneratesContainer) namedElem;
                    return container.elementPathMember(name,//
                            translateMacros, //
                            allowNonStandardLanguage, //
                            includeInherited, //
                            allowAnonymous, //
                            sourceElement, //
                            filterClazz, //
                            workingOnElement, //
                            null, //
                            -1);
                } else if (namedElem instanceof RfGenerateBlock) {
                    // one generate block element
                    return namedElem;
                }
            }

        }

        if (!(this instanceof RfLibrary)//
                && filterClazz != null //
                && filterClazz.contains(RfInstance.RfBindInstance.class)) {
            RfLibrary parentLib = getEnclosingLibrary();
            return parentLib == null ? null
                    : parentLib.elementPathMember(name, //
                            translateMacros, //
                            allowNonStandardLanguage, //
                            includeInherited, //
                            allowAnonymous, //
                            this, //
                            filterClazz, //
                            workingOnElement, //
                            null, //
                            -1);
        }

        return getMember(name, //
                filterClazz, //
                workingOnElement, //
                translateMacros, //
                allowNonStandardLanguage, //
                includeInherited, //
                allowAnonymous, //
                false // lookInOtherPlaceToo
                );
    }

  /** 
   * Returns the declaration, if any.
   * */
  @Override
  public RfDefElement getDeclaration() {
    if (fDefs != null && !fDefs.isEmpty()) {

      // The first definition is the declaration and the second, when present, is the
      // implementation.
      return fDefs.get(0);
    } else {
      return null;
    }
  }

	
	/**
	 * Nested class holding the NamedElement's names cache.
	 */
	public final static class NamesCache implements Serializable
	{
		/**
		 * Serializable with a fixed version id, so the cache can be written out with its owner.
		 * Changing the field layout needs a new id to avoid loading incompatible data.
		 */
		private static final long serialVersionUID = 1L;
		
		private Set<String> fActionBlockNames;
		private Set<String> fPureFuncNames;
		/**
		 * Maps each name to its element, unlike the other fields, which only record whether a name
		 * is present.
		 */
		private Map<String, RfNamedElement> fEnumNames;
		private Set<String> fParamNames;
		private Set<String> fTypeParamNames;
		private Set<String> fVirtualFuncNames;
		
		public Set<String> getfActionBlockNames(){return fActionBlockNames;}
		public Set<String> getfPureFuncNames(){return fPureFuncNames;}
		public Map<String, RfNamedElement> getfEnumNames(){return fEnumNames;}
		public Set<String> getfParamNames(){return fParamNames;}
		public Set<String> getfTypeParamNames(){return fTypeParamNames;}
		public Set<String> getfVirtualFuncNames(){return fVirtualFuncNames;}
		public void setfEnumNames(Map<String, RfNamedElement> fEnumNames) {this.fEnumNames = fEnumNames;}
	}
	


	@Override
	public boolean isInsideEncrypted()
	{
		// A null or empty definitions list means there is nothing to vouch for the element, so it
		// is treated as not encrypted rather than vacuously encrypted.
		if (fDefs != null && !fDefs.isEmpty())
		{
			// Holds only when there is at least one definition and every one of them reports being
			// inside an encrypted region; a single unencrypted definition makes the whole element
			// count as not encrypted.
			Iterator iterator = fDefs.iterator();
			while (iterator.hasNext())
			{
				// Stops at the first unencrypted definition, so the cost is proportional to how
				// far that definition sits in the list, not to the list length.
				if (!((RfDefElement) iterator.next()).isInsideEncrypted())
					return false;
			}
		}
		else return false;
		
		// Reached only after every definition was checked and none returned false.
		return true;
	}


	@Override
	public void addReferenceToIdentifierName(final String name) {
		// Predefined elements never record referenced names, and null names are dropped.
		if (name != null && !isPredefined()) {
			synchronized (this) {
				// The set is replaced rather than mutated in place, and the write is done under
				// the element lock that readers also take.
				fReferencedIdentifierNames = OptimizedUtils.setAdd(fReferencedIdentifierNames, name);
			}
		}
	}

	/**
	 * Adds the <code>name</code> as a reference to the closest enclosing incremental container
	 * scope, if there is one
	 * 
	 * @param name
	 */
	@Override
	public void addReferenceToIdentifierNameInClosestContainer(final String name) {
		// References are recorded on the nearest incremental container, not on this element, so a
		// change to the name can trigger re-processing of that container.
		IRfNamedElement enclosingContainer = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);
		if (enclosingContainer != null) {
			enclosingContainer.addReferenceToIdentifierName(name);
		}
	}

	public void addReferenceToIdentifierName(DataType dataType) {
		if (isPredefined() || dataType == null) {
			return;
		}

		// reference the package used by the data type
		DataType packageScope = dataType.getPackageScope();
		// The package of a scoped type is referenced too, so the element also depends on that
		// package.
		if (packageScope != null && packageScope.getType() != null) {
			addReferenceToIdentifierName(packageScope.getType());
		}

		String type = dataType.getType();
		if (type != null) {
			// Names prefixed "enum/", "struct/" or "union/" are kept whole even if they contain a
			// dot; any other dotted name such as "pkg.T" is referenced as both "pkg" and "T".
			int dotPos = !type.startsWith("enum/") && !type.startsWith("struct/") && !type.startsWith("union/") ? type
					.indexOf('.') : -1;
			// A trailing dot, as in "pkg.", fails the bound check and the whole string is
			// referenced instead of an empty suffix.
			if (dotPos != -1 && dotPos + 1 < type.length()) {
				addReferenceToIdentifierName(type.substring(0, dotPos));
				addReferenceToIdentifierName(type.substring(dotPos + 1));
			} else {
				addReferenceToIdentifierName(type);
			}
		}

		List<DataType> innerTypes = dataType.getInnerClassesInfo();
		if (innerTypes == null || innerTypes.isEmpty()) {
			return;
		}
		// Each inner type name is referenced as is, without the dot splitting applied to the outer
		// type.
		for (DataType innerType : innerTypes) {
			if (innerType.getType() != null) {
				addReferenceToIdentifierName(innerType.getType());
			}
		}
	}

	/**
	 * Check if this scope refered a declaration with a given name
	 * 
	 * @param name
	 *            the name to search for
	 * @return true if the name was found in the scope
	 */
	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		// The null check runs outside the lock as a fast path for elements that never recorded a
		// reference.
		if (fReferencedIdentifierNames == null) {
			return false;
		}

		synchronized (this) {
			return fReferencedIdentifierNames.contains(name);
		}
	}



	/**
	 * @return the members (based on the class)
	 */
	public Collection<RfNamedElement> getMembers() {
		return getMembers(false, false);
	}

	@Override
	public Collection<RfNamedElement> getMembers(boolean includeEvaluables, boolean ignoreDuplicates) {

		// Null is returned when there are no local members, never an empty collection.
		DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeEvaluables);
		if (members == null) {
			return null;
		}

		if (!ignoreDuplicates) {
			// Without expansion, RfDuplicate wrappers are returned as single entries.
			return members.values();
		}

		List<RfNamedElement> expandedMembers = new ArrayList<RfNamedElement>(members.size());
		for (RfNamedElement m : members.values()) {
			// A duplicate is replaced by its own expanded members, so the result may contain
			// several elements with the same name.
			if (m instanceof RfDuplicate) {
				Collection<RfNamedElement> duplicates = ((RfDuplicate) m).getMembers(includeEvaluables, true);
				if (duplicates != null) {
					expandedMembers.addAll(duplicates);
				}
				continue;
			}

			expandedMembers.add(m);
		}
		return expandedMembers;
	}

	/**
	 * Get the elements matching a given name. If the name is <code>null</code> then all members will
	 * be returned.
	 * 
	 * @param name
	 *            the name to look for or <code>null</code>. If <code>null</code> all members will be
	 *            considered
	 * @param includeEvaluables
	 *            if set to <code>true</code> all evaluable elements are included when all members
	 *            are returned
	 * @return the element that match the name or <code>null</code> if there was no match
	 */
	protected Collection<RfNamedElement> getMembers(String name, boolean includeEvaluables) {
		if (name == null) {
			return getMembers(includeEvaluables, false);
		}

		// Name lookup uses internalGetMembers, which may differ from the member set used when no
		// name is given.
		DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
		RfNamedElement el = members != null ? members.get(name) : null;
		if (el == null) {
			return null;
		}

		// At most one element is returned; a duplicate stays wrapped as an RfDuplicate.
		return Arrays.asList(el);
	}

	public String getDefaultNetType(IRfNamedElement scopeElement) {
		// Each of these settings is inherited through the enclosing scope chain; only the
		// outermost scope supplies the default.
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getDefaultNetType(scopeElement);
		}

		/* return "wire" as default value for net type */
		return "wire";
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit getLocalTimeunit() {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getLocalTimeunit();
		}

		return null;
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit getLocalTimeprecision() {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getLocalTimeprecision();
		}

		return null;
	}

	/**
	 * Implementation of the interface method.
	 */
	public HidImplicit[] getTimescale(IRfNamedElement scopeElement) {
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getTimescale(scopeElement);
		}

		return RfInstanceHolder.DEFAULT_TIMESCALE;
	}

	/**
	 * Implementation of the interface method.
	 */
	@Override
	@NotNull
	public HidImplicit[] getEffectiveTimescale() {

		HidImplicit timeunit = getLocalTimeunit();
		if (timeunit == null) {
			HidImplicit[] timeops = getTimescale(this);
			// The default timescale array is compared by identity, so a scope that explicitly
			// returns equal values in a different array still counts as set.
			if (timeops != RfInstanceHolder.DEFAULT_TIMESCALE) {
				timeunit = timeops[0];
			}
		}

		if (timeunit == null) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib != null) {
				timeunit = lib.getLocalTimeunit();
			}
		}

		// Fallback order for the unit is the local value, then the enclosing scope chain, then the
		// enclosing library, then the built-in default; precision below follows the same order.
		timeunit = timeunit != null ? timeunit : RfInstanceHolder.DEFAULT_TIMESCALE[0];

		HidImplicit timeprec = getLocalTimeprecision();
		if (timeprec == null) {
			HidImplicit[] timeops = getTimescale(this);
			if (timeops != RfInstanceHolder.DEFAULT_TIMESCALE) {
				timeprec = timeops[1];
			}
		}

		if (timeprec == null) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib != null) {
				timeprec = lib.getLocalTimeprecision();
			}
		}
		timeprec = timeprec != null ? timeprec : RfInstanceHolder.DEFAULT_TIMESCALE[1];

		// A new array is returned on every call, so callers may change it without affecting the
		// default timescale.
		HidImplicit[] timeops = { timeunit, timeprec };
		return timeops;
	}

	/*
	 * Implementation of the HID interface
	 */

	/**
	 * The object represents a holder
	 */
	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean includeAnnotations) {
		HidVisitor visitor = new HidVisitor(qualifiers);
		// Without annotations this element is visited directly; with them, a null holder yields
		// null rather than an empty list.
		IHidHolder hidHolder = includeAnnotations ? getHidHolder() : this;
		if (hidHolder == null) {
			return null;
		} else {
			hidHolder.visitHidObject(null, visitor);
			return visitor.getObjects();
		}
	}

	/**
	 * Get the operators inside the element
	 */
	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean includeAnnotations,
			boolean recursive) {
		return getHidOperators(qualifiers, null, includeAnnotations, recursive);
	}

	/**
	 * Get hid operators from certain sources and qualifiers
	 * 
	 * @param qualifiers
	 *            the set of all qualifiers (can be null)
	 * @param sourcefiles
	 *            the set of all files to matched against hid files (can be null)
	 * @param includeAnnotations
	 *            if set to <code>true</code> then include annotations for the search
	 * @param recursive
	 *            if set to <code>true</code> all objects from the nested scopes is returned as well
	 * @return the list of object that match the criteria, or <code>null</code> if there is no holder
	 */
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, Set<ParserPath> sourcefiles,
			boolean includeAnnotations, boolean recursive) {

		IHidHolder holder = includeAnnotations ? getHidHolder() : this;
		if (holder == null) {
			return null;
		} else {
			HidOperatorVisitor visitor = new HidOperatorVisitor(qualifiers, sourcefiles, recursive);
			holder.visitHidObject(null, visitor);
			return visitor.getObjects();
		}
	}

	/**
	 * Implementation of the interface methods
	 */
	@Override
	public boolean isRegisterHid(boolean recursive, int cycle, IDVTFileInstance sourceFile) {
		return false;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
		// These mutators create the holder lazily and always store it back before delegating.
		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		return hidHolder.addOperator(request);
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		return hidHolder.addIdentifier(request, access);
	}

	/**
	 * Update the current holder with the mirror in the argument
	 */
	@Override
	public void updateHolder(IHidHolder mirror) {
		// A null mirror leaves the element untouched and no holder is created.
		if (mirror == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.updateHolder(mirror);
	}

	/**
	 * Copies the identifiers from the specified holder into this one.
	 */
	@Override
	public void addIdentifiers(IHidHolder source) {

		/* Nothing to do if the source is null */
		if (source == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.addIdentifiers(source);
	}

	/**
	 * Copies the operators from the specified holder
	 */
	@Override
	public void addOperators(IHidHolder source) {

		/* Nothing to do if the source is null */
		if (source == null) {
			return;
		}

		RfHidHolder hidHolder = internalGetHidHolder();
		if (hidHolder == null) {
			hidHolder = new RfHidHolder(this);
		}

		internalSetHidHolder(hidHolder);
		hidHolder.addOperators(source);
	}

	/**
	 * Removes the identifier with the given name from the hid holder of the element.
	 * 
	 * @param name
	 *            the name of the identifier
	 * @return <code>true</code> if the identifier was removed, <code>false</code> if there is no hid
	 *         holder or nothing was removed
	 */
	@Override
	public boolean removeIdentifier(String name) {
		RfHidHolder hidHolder = internalGetHidHolder();
		// Without a holder nothing can be removed, so false is returned instead of creating one.
		return hidHolder != null ? hidHolder.removeIdentifier(name) : false;
	}

	/**
	 * Resolve the hids and the hid operators of the element in the given width check context
	 */
	private void resolveHidsAndOperators(ELWidthCheckContext context, ELManager manager) {
		IRfSingleLangProject project = manager.getVlogProject();
		// Each call builds a fresh configuration bound to the given width check context and the
		// manager's elaboration settings.
		ConfigInfo info = new ConfigInfo(false, project, getEnclosingLibrary(), false, project.getToolCompat());
		info.setWidthCheckContext(context);
		info.setUnusedTracking(manager.isHidEvaluationEnabled());
		info.setForceRebuild(manager.isOperatorEvaluationEnabled());
		byte hidEvalLevel = manager.getHidEvalLevel();
		resolveHids(info, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, hidEvalLevel, true, true, false);
		resolveHidOperators(info, true, hidEvalLevel, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
	}

	@Override
	public void resolveHidsAndOperatorsAtIncremental(ELManager manager, IRfNamedElement element,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specializations) {
		// With specializations, resolution runs once per specialization key; otherwise it runs
		// once over all instance paths of the element.
		if (specializations != null && !specializations.isEmpty()) {
			/* Resolve once for each specialization */
			for (ELSpecializationWrapper wrapper : specializations.keySet()) {
				resolveHidsAndOperators(wrapper.getWidthCheckContext(manager), manager);
			}
			return;
		}
		resolveHidsAndOperators(ELWidthCheckContext.ofCommon(ELUtils.normalizeValues(manager.getParamValues(element)),
				Collections.emptyList(), manager), manager);
	}

	/**
	 * Resolve the hids local to the HID holder
	 */
	protected void resolveLocalHids(ConfigInfo cfg, boolean force) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		// Cancellation is checked before work starts; a BuildCancelException is rethrown while
		// other exceptions are only logged, so one failing element does not stop the build.
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			// The inner configuration is scoped to the nearest incremental container so resolution
			// is tied to that scope.
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			// Resolved types of members are cleared before hids are resolved again so stale types
			// are not reused.
			resetLocalAssociatedTypes(project);

			if (hasHidObjects()) {
				RfHidHolder hidHolder = getHidHolder();

				ELWidthCheckContext wctx = innerCfg.getWidthCheckContext();
				ELManager manager = wctx != null ? wctx.getManager() : null;
				/* Resolve the hids of the holder */
				hidHolder.resolveHids(innerCfg, this, manager != null ? manager.getHidEvalLevel() : (byte) 3, force,
						false);
			}

			// Clocking blocks are the only members whose local hids are resolved here.
			List<RfClockingBlock> cblocks = getLocalMembers(RfClockingBlock.class);
			if (cblocks != null) {
				for (RfClockingBlock cb : cblocks) {
					cb.resolveLocalHids(innerCfg, force);
				}
			}
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the hid operators local to the HID holder
	 */
	protected void resolveLocalHidOperators(ConfigInfo cfg, boolean recursive) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			if (hasHidObjects()) {
				SEvaluator.INSTANCE.calculate(innerCfg, getHidHolder(), recursive);
			}

		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public IHidBuilders getHidBuilders() {

		return STransformer.BUILDERS;
	}

	/* -------------- Functions used to check the resolved type of all the members -------------- */

	/**
	 * Resolve the HIDs locally and in the members
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param ignore
	 *            the collections of classes to be ignored from processing
	 * @param hidEvalLevel
	 *            the hid evaluation level
	 * @param checkTypes
	 *            if set if <code>true</code> then the associated types are checked
	 * @param checkImports
	 *            if set to <code>true</code> the imported members are resolved too
	 * @param forceResolve
	 *            passed on to the hid holder resolution
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resolveHids(ConfigInfo cfg, Set<Class<? extends IRfScopeElement>> ignore, byte hidEvalLevel,
			boolean checkTypes, boolean checkImports, boolean forceResolve) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			/* Enums with a base data type are checked through that base type */
			RfNamedElement el = this;

			/* First the associated types are checked */
			if (el instanceof RfStruct) {
				RfStruct str = (RfStruct) el;
				if (str != null && str.isEnum() && str.getEnumBaseDataType() != null) {
					RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(str.getEnumBaseDataType(), str, str
							.getEnclosingScope());
					checkAssociatedType(innerCfg, wrapper, true, checkImports, checkTypes);
				} else {
					checkMemberAssociatedTypes(innerCfg, checkTypes, checkImports);
				}
			} else {
				checkMemberAssociatedTypes(innerCfg, checkTypes, checkImports);
			}

			// When the holder cannot resolve every hid and an elaboration manager exists, the
			// element is queued on the manager and the member pass below is skipped; a new attempt
			// is made once parameter values are known.
			if (hasHidObjects() && !getHidHolder().resolveHids(innerCfg, this, hidEvalLevel, checkTypes, forceResolve)) {
				ELManager manager = innerCfg.getWidthCheckContext() != null ? innerCfg.getWidthCheckContext()
						.getManager() : null;
				if (manager != null) {
					/*
					 * Cannot resolve HIDs completely now, wait until params are calculated and a new
					 * attempt will occur
					 */
					manager.addElementToResolve(this);
					// Returning here means members are resolved only on that later attempt, not
					// twice.
					return;
				}
			}

			// Evaluable members are included, and duplicates are left wrapped so they recurse
			// through their own resolveHids.
			resolveMemberHids(innerCfg, getMembers(true, false), checkTypes, checkImports, hidEvalLevel, ignore,
					forceResolve);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the HID operators locally and in the members
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param recursive
	 *            passed on to the operators evaluation
	 * @param hidEvalLevel
	 *            the hid evaluation level
	 * @param ignore
	 *            the collections of classes to be ignored from processing
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resolveHidOperators(ConfigInfo cfg, boolean recursive, byte hidEvalLevel,
			Set<Class<? extends IRfScopeElement>> ignore) throws BuildCancelException {
		RfProject project = (RfProject) cfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			/* Create the new configuration with the new scope */
			ConfigInfo innerCfg = new ConfigInfo(cfg);
			innerCfg.scopeElement = getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses);

			if (hasHidObjects()) {
				SEvaluator.INSTANCE.calculate(innerCfg, getHidHolder(), recursive);
			}

			// Operators of the element are computed before those of its members.
			resolveMemberHidOperators(innerCfg, getMembers(true, false), recursive, hidEvalLevel, ignore);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Resolve the hid operators of the members of the element
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param members
	 *            the member of the element
	 * @param ignore
	 *            the class of the elements to ignore
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private final void resolveMemberHidOperators(ConfigInfo cfg, Collection<? extends RfNamedElement> members,
			boolean recursive, byte hidEvalLevel, Set<Class<? extends IRfScopeElement>> ignore)
			throws BuildCancelException {
		if (members == null) {
			return;
		}

		for (RfNamedElement member : members) {
			// Null members, primitives, packages, ignored classes and function calls without a
			// with clause carry no operators to evaluate.
			if (member == null
					|| (ignore != null && ignore.contains(member.getClass()))
					|| member instanceof RfPrimitive
					|| member instanceof RfPackage
					|| (member instanceof RfFunctionCall && !((RfFunctionCall) member).hasWith())) {
				continue;
			}

			if (member instanceof RfDuplicate) {
				member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
			} else {
				// The width check context is dereferenced without a null test, so callers must set
				// one on the configuration before operators of members are resolved.
				ELManager manager = cfg.getWidthCheckContext().getManager();
				// Members queued by resolveHids are skipped unless the manager is sanitizing, so
				// operators are not evaluated against hids that are still unresolved.
				if (manager != null && manager.getElementsToResolve().contains(member) && !manager.isSanitizing()) {
					/* will be resolved at next attempt */
					continue;
				}
				if (member instanceof RfFunction) {

					/* the predefined non-function are to be ignored in the */
					/* analysis */
					if (member instanceof RfPredefinedFunction && member.hasNoDefs(false)) {
					} else {
						member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
					}
				} else if (member instanceof RfInstance) {
					/* Nothing to be done here */
				} else {
					member.resolveHidOperators(cfg, recursive, hidEvalLevel, ignore);
				}
			}
		}
	}

	/**
	 * Set the resolved type of all the members to null
	 * 
	 * @param project
	 *            project which is built incrementally
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	protected void resetLocalAssociatedTypes(RfProject project) throws BuildCancelException {
		try {
			resetMemberResolvedTypes(getMembers(), project);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reset the resolved type of the field and type alias members, going into duplicates
	 * 
	 * @param members
	 *            members of the current member
	 * @param project
	 *            root project
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private void resetMemberResolvedTypes(Collection<? extends RfNamedElement> members, RfProject project)
			throws BuildCancelException {
		if (members == null || project == null) {
			return;
		}

		for (RfNamedElement member : members) {
			// Cancellation is checked for every member because this loop can be long.
			project.checkBuildCanceled();

			if (member instanceof RfDuplicate) {
				member.resetLocalAssociatedTypes(project);
			} else if (member instanceof RfField && !(member instanceof RfCoverpoint)
					&& !(member instanceof RfInstance)) {
				((RfField) member).resetResolvedType();
			} else if (member instanceof RfTypeAlias) {
				((RfTypeAlias) member).resetResolvedType();
			}
		}
	}

	/**
	 * Checks the associated types of all the members of the current scope
	 * 
	 * @param innerCfg
	 *            the current configuration
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private void checkMemberAssociatedTypes(ConfigInfo innerCfg, boolean forceResolve, boolean checkImports)
			throws BuildCancelException {
		RfProject project = (RfProject) innerCfg.getRfProject("ro.evvono.vlogdt.VlogNature");
		project.checkBuildCanceled();
		try {
			checkAssociatedTypes(innerCfg, getMembers(), forceResolve, checkImports);
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			/* Log the error */
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected boolean hasChangedImports() {
		RfNamedElement.ImportsExports importExports = internalGetImportsExports();
		if (importExports == null) {
			return false;
		}

		// Only explicit and wildcard imports are examined; with no imports the answer is false.
		return containsChangedImport(importExports.fExplicitImports)
				|| containsChangedImport(importExports.fWildcardImports);
	}

	private boolean containsChangedImport(List<? extends ImportInfo> importInfos) {
		if (importInfos == null || importInfos.isEmpty()) {
			return false;
		}
		for (ImportInfo importInfo : importInfos) {
			if (importInfo.isChangedImport()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolve the hids of the members of the element
	 * 
	 * @param cfg
	 *            the elaboration configuration
	 * @param members
	 *            the member of the element
	 * @param checkTypes
	 *            if the associated types should be resolved
	 * @param checkImports
	 *            if the imports should be checked
	 * @param ignore
	 *            the class of the elements that should be ignored
	 * @throws BuildCancelException
	 *             if there is a build cancel request
	 */
	private final void resolveMemberHids(ConfigInfo cfg, Collection<? extends RfNamedElement> members,
			boolean checkTypes, boolean checkImports, byte hidEvalLevel, Set<Class<? extends IRfScopeElement>> ignore,
			boolean forceResolve) throws BuildCancelException {
		if (members == null) {
			return;
		}

		/* If any of the imports have changed then the imported members are checked */
		if (cfg.incremental && hasChangedImports()) {
			checkImports = true;
		}

		for (RfNamedElement member : members) {
			// Unlike the operator pass, this loop does not test for null members.
			if ((ignore != null && ignore.contains(member.getClass()))) {
				continue;
			}

			if (member instanceof RfPrimitive || member instanceof RfPackage) {
				continue;
			}

			/* Then is resolving hids */
			if (member instanceof RfDuplicate) {
				member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
			} else if (member instanceof RfFunction) {

				/* Non-predefined are handled as functions which will resolve their own hids */
				if (member instanceof RfPredefinedFunction && member.hasNoDefs(false)) {
				} else {
					member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
				}
			} else if (member instanceof RfInstance) {
				/* Nothing to be done here */
			} else {
				member.resolveHids(cfg, ignore, hidEvalLevel, checkTypes, checkImports, forceResolve);
			}

			/* Check also all the params associated to the current associated type */
			if (!checkTypes || member.isInsideEncrypted()) {
				continue;
			}

			if (member instanceof RfAssociatedType && !(member instanceof RfInstance)) {
				RfTypesResolver resolver = RfTypesResolver.forConfig(cfg.scopeElement, cfg, 0);
				IRfNamedElement base = ((RfAssociatedType) member).getAssociatedTypeNoLastLevelParams(resolver);
				// For list types the parameters are checked against the base element type rather
				// than the list itself.
				if (base instanceof RfListType) {
					base = ((RfListType) base).getAssociatedBaseTypeNoLastLevelParams(resolver, false);
				}
				// Unresolved type information is skipped, so parameter values are checked only
				// against a resolved type.
				if (base instanceof RfNamedElement && !(base instanceof RfAssociatedType.RfUnresolvedTypeInfo)) {
					((RfAssociatedType) member).checkParamValues(base, cfg);
				}

			}
		}
	}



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

  
  /**
   * add semantic errors for
   * <br> ILLEGAL_GENERIC_INTERFACE_PORT
   * <br> MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
   * <br> NON_EXISTING_TYPE: Non existing type ''{0}''
   * <br> ILLEGAL_AUTOMATIC_VARIABLE
   * <br> ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD
   * <br> ILLEGAL_PRIVATE_ACCESS
   * <br> ILLEGAL_PROTECTED_ACCESS
   * <br> STATIC_INITIALIZATION
   * <br> NON_STANDARD_PORT_DEFAULT_VALUE
   * <br> NON_STANDARD_CLASS_VARIABLE_LIFETIME
   */
  protected void checkAssociatedType(ConfigInfo info, RfAssociatedType typeRef, boolean resolveTranslated, boolean forceResolve, boolean enableChecks) throws BuildCancelException {
    // Only the Verilog-nature project is used here; the cast assumes info always returns an
    // RfProject for this nature id.
    final RfProject VProject = (RfProject)info.getRfProject("ro.evvono.vlogdt.VlogNature");
    VProject.checkBuildCanceled();
    
    // Checks are turned off for declarations inside encrypted regions, but types are still
    // resolved and references still recorded below.
    enableChecks &= !isInsideEncrypted();
    
    // Resolution is redone only when forced, when nothing is cached yet, when the cached type is
    // marked dirty, or, on an incremental build, when the cached type sits in a changed import
    // scope. Otherwise the cached type is kept and no checks run.
    if (forceResolve || typeRef.internalGetTransientAssociatedType() == null 
        || typeRef.internalIsDirtyAssociatedType()
        || (info.incremental && VProject.isInChangedImportScope(typeRef.internalGetTransientAssociatedType())))
    {
      // The cache is cleared before resolving so that an early return or continue leaves no stale
      // type behind.
      typeRef.internalSetTransientAssociatedType(null);

      // modport ports are not checked here
      if (this instanceof RfModportPort)
        return;

      // A type reference may have several declarations. Each one is checked and reported at its
      // own file and offset.
      Collection typeDecls = typeRef.getDeclarations();
      if (typeDecls != null && !typeDecls.isEmpty())
      {
        for (Iterator i = typeDecls.iterator(); i.hasNext();)
        {
          RfDefElement typeDecl = (RfDefElement)i.next();
          // Declarations that are null or that have no file are skipped, because an error marker
          // needs a file path.
          if (typeDecl == null)
            continue;
          RfFileDef defFile = typeDecl.getDefFile();
          if (defFile == null)
            continue;
          ParserPath filePath = defFile.getParserPath();

          if (this instanceof RfField)
          {
            RfField rfField = (RfField)this;
            // Covergroup arguments are excluded from the static ref check.
            if (rfField.isArgument() && !(fEnclosingScope instanceof RfCovergroup))
            {
              if (rfField.isRef() && hasImplicitStorageStatic(fEnclosingScope))
              {
                // ILLEGAL_STATIC_REF_ARGUMENT: Ref argument ''{0}'' cannot have static lifetime
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                // When reparse info exists the start offset is -1. The end offset then becomes
                // name length minus 1 and only gives a span relative to that marker.
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();

                if (enableChecks)
                {
                  VProject.addSemanticError(1, "ILLEGAL_STATIC_REF_ARGUMENT: Ref argument ''{0}'' cannot have static lifetime", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, this);
                }
              }
            }
            else if (rfField.getInitialValue(false) != null)
            {
              // Only non-input ports with a default value are reported. The trailing argument
              // encodes the direction: 2 for ref, 1 for inout, 0 otherwise.
              if (rfField instanceof RfPort && !rfField.isInput())
              {
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();
                
                if (enableChecks)
                {
                  VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_PORT_DEFAULT_VALUE, getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, (rfField.isRef() ? 2 : (rfField.isInout() ? 1 : 0)), this);
                }
              }
              else if (rfField.isVariable() && !rfField.isForLoopParameter()
                       && !this.hasStorageStaticQualifier() && !this.hasStorageAutomaticQualifier()
                       && ((fEnclosingScope instanceof RfActionBlock || fEnclosingScope instanceof RfFunction) && hasImplicitStorageStatic(fEnclosingScope)))
              {
                // STATIC_INITIALIZATION: Explicit ''static'' or ''automatic'' is required when implicit static variable is initialized
                Map fixParams = null;
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
                int sourceEndOffset = sourceStartOffset + getName().length();
                
                if (enableChecks)
                {
                  VProject.addSemanticError(2, "STATIC_INITIALIZATION: Explicit ''static'' or ''automatic'' is required when implicit static variable is initialized", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath);
                }
              }
            }
          
            // An explicit automatic qualifier outside a function, an action block or an automatic
            // scope is reported. For class members this is a non-standard warning, and elsewhere
            // it is an error. fEnclosingScope must not be null here, or the last test throws.
            if (enableChecks && hasStorageAutomaticQualifier() && !(fEnclosingScope instanceof RfActionBlock) && !(fEnclosingScope instanceof RfFunction) && !fEnclosingScope.hasStorageAutomaticQualifier())
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? typeDecl.getStartOffset() : -1;
              int sourceEndOffset = sourceStartOffset + getName().length();
              // A class scope selects the non-standard severity and message instead of
              // ILLEGAL_AUTOMATIC_VARIABLE.
              boolean vcs = fEnclosingScope instanceof RfClass;
              
              VProject.addSemanticError(vcs ? RfSemanticError.getNonStandardSeverity() : 1, vcs ? RfSemanticError.NON_STANDARD_CLASS_VARIABLE_LIFETIME : "ILLEGAL_AUTOMATIC_VARIABLE: Variable ''{0}'' cannot have ''automatic'' lifetime in a non-procedural context", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, this.getName());
            }
          }

          // The data type is taken per declaration, because several declarations of one reference
          // can carry different data types.
          DataType dataType = typeDecl.getDataType(typeRef);
          
          // data reference types are skipped
          if (dataType instanceof DataReferenceType)
            continue;

          // check data types for nets
          if (enableChecks && dataType != null && dataType.getType() != null && dataType.getNetType() != null
              && this instanceof RfField && ((RfField)this).isNet())
          {
            // On a net, "reg" and 2-state types are reported. The span covers the type keyword,
            // for example "bit" gives 3 characters.
            String type = dataType.getType();
            if ("reg".equals(type))
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              // Data type checks anchor on the type's own offset instead of the declaration start.
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + type.length();
              VProject.addSemanticError(1, "ILLEGAL_NET_DATATYPE: Illegal net data type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
            }
            else if (DataType.is2State(type))
            {
              Map fixParams = null;
              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + type.length();
              VProject.addSemanticError(1, "ILLEGAL_NET_DATATYPE: Illegal net 2-state data type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
            }
          }

          RfNamedElement typeEnclosingScope = typeRef.getEnclosingScope();

          // members of packed structs are checked for predefined types too
          boolean isPackedStruct = 
              typeEnclosingScope instanceof RfStruct && ((RfStruct)typeEnclosingScope).isStruct() && ((RfStruct)typeEnclosingScope).isPacked();

          // Predefined type names skip existence checks, except for members of packed structs.
          String type;
          
          // check if the used type exists
          if (dataType != null && (type = dataType.getType()) != null && type.length() > 0
              && (isPackedStruct || !RfVerilog.PREDEFINED_TYPE_NAMES.contains(type)))
          {
            RfNamedElement enclosingScope = getEnclosingScope();

            // A type that starts with a backtick is a macro. It cannot be resolved here, so it
            // gets the unknown-case marker and nothing is reported.
            if (type.charAt(0) == '`')
            { // macro used as type
              typeRef.internalSetTransientAssociatedType(RfAssociatedType.RfUnresolvedTypeInfo.of("[unknown case]"));
              continue;
            }
            // A "pointer" type in a DirectC function is accepted without resolving.
            if (enclosingScope instanceof RfFunction && ((RfFunction)enclosingScope).isDirectC() && "pointer".equals(type))
            {
              typeRef.internalSetTransientAssociatedType(RfAssociatedType.RfUnresolvedTypeInfo.of("[unknown case]"));
              continue;
            }
            
            // Array method items have no type check.
            if (isArrayMethodItem())
            {
              continue;
            }

            RfProject.debugIncrement2();
            
            // Names of the form "enum/", "struct/" and "union/" under a typedef are already fully
            // qualified, so no new identifier references are added for them.
            boolean isFQN = typeRef instanceof RfTypeAlias && (type.startsWith("enum/") || type.startsWith("struct/") || type.startsWith("union/")); 
            
            if (!isFQN)
            {
              // While the references are recorded, the scope element is swapped to the typedef.
              // The finally block restores it even if recording throws.
              IRfNamedElement lastScopeElement = info.scopeElement;
              try
              {
                if (typeRef instanceof RfTypeAlias)
                  info.scopeElement = typeRef;

                // add reference to a new identifier name
                info.addLibraryReference(dataType);
                // add reference to the identifier name of the used element name
                info.addIdentifierReference(dataType);
              }
              finally
              {
                info.scopeElement = lastScopeElement;
              }
            }

            // After addReference3 the transient type may already be set. List types are checked
            // through their base type.
            IRfNamedElement resolvedType = typeRef.internalGetTransientAssociatedType();
            if (resolvedType instanceof RfListType)
              resolvedType = ((RfListType)resolvedType).getAssociatedBaseType();

            // check if typedef is defined before use
            checkDefBeforeUse(new int[1], typeRef, VProject, typeDecl, filePath, dataType, resolvedType);

            // design elements and packages are not types; interfaces are only types for fields, functions and typedefs
            if     (  (!(resolvedType instanceof RfInterface) && resolvedType instanceof IRfDesignElement
                      )
                     || (resolvedType instanceof RfInterface  && !(this instanceof RfField) && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias)
                      )
                    || (resolvedType instanceof IRfPackageElement)
                   )
            {
              // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              // resolvedType is never null in this branch, because it passed an instanceof test.
              int sourceEndOffset = sourceStartOffset + resolvedType.getName().length();
              Map fixParams = null;

              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName(), resolvedType.getKindName());
            }

            // interfaces and modports are only used by interface ports, instances and non-field elements
            else if (  (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport))
                     || ( (!(this instanceof RfField) || (this instanceof RfPort && ((RfPort)this).isInterfacePort()) || (this instanceof RfInstance))
                          && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias))
                   )
            {
              // A predefined scalar with only an AMS discipline must name a discipline that can be
              // found from the enclosing scope.
              if (resolvedType instanceof RfPredefinedScalarType && enclosingScope != null && dataType.hasOnlyAmsDiscipline()) // check for user defined disciplines
              {
                IRfNamedElement resolvedDiscipline = enclosingScope.getMember(dataType.getDiscipline(),
                                                                              Collections.singleton(RfDiscipline.class), null,
                                                      dataType.getPackageScope()==null, true, 
                                                      false,
                                                      true
                                                      ,false,  getIndexInfo()); 
                if (!(resolvedDiscipline instanceof RfDiscipline))
                {
                  // NON_EXISTING_TYPE: Non existing type ''{0}''
                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                  int sourceEndOffset = sourceStartOffset + type.length();
                  Map fixParams = null;

                  if (enableChecks)
                    VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
                }
              }

              // error (maybe) is for an ambiguous element
              else if (resolvedType instanceof RfAmbiguousElementInfo)
              {
                // When the declaration comes after the second import, the first candidate wins and
                // no ambiguity is reported.
                if (this.isDeclaredAfterImport(typeRef, ((RfAmbiguousElementInfo)resolvedType).getSecondImportInfo()))
                  resolvedType = ((RfAmbiguousElementInfo)resolvedType).getFirstCandidate();
                else if (enableChecks)
                {
                  // MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
                  String typeName = buildQualifiedTypeName(dataType, type);
                  // The cast to RfUnresolvedTypeInfo assumes RfAmbiguousElementInfo is a subtype
                  // of it.
                  String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();

                  String packageName1 = ((RfAmbiguousElementInfo)resolvedType).getFirstPackageName();
                  String packageName2 = ((RfAmbiguousElementInfo)resolvedType).getSecondPackageName();
                  
                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                  int sourceEndOffset = sourceStartOffset + elemName.length();
                  Map fixParams = null;

                  VProject.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, packageName1, packageName2);
                }
              }

              // resolve failed, so where the declaration was not found -> we add one error marker
              else if (resolvedType instanceof RfUnresolvedTypeInfo)
              {
                // non-ANSI port lists and type parameter accesses are not reported
                if (typeDecl instanceof RfPortDef && ((RfPortDef)typeDecl).isInListOfPorts()
                    && enclosingScope instanceof RfModule && ((RfModule)enclosingScope).isNonAnsi()
                    || ((RfUnresolvedTypeInfo)resolvedType).isTypeParameterAccess())
                  continue;

                String typeName = buildQualifiedTypeName(dataType, type);
                String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();
                // Empty or unknown-case names fall back to the qualified type name, so the marker
                // still has a length.
                if (elemName == null || elemName.isEmpty() || elemName.equals("[unknown case]"))
                  elemName = typeName;
                
                int fIsErrorLineIndex = typeDecl.getStartLine();
                int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                // Worked example: for "pkg::t" where the unresolved part is "t", the package scope
                // text differs from "t", so kind 64 is used and the quick fix targets the full
                // spec.
                int sourceEndOffset = sourceStartOffset + elemName.length();
                
                // add {0}- element name
                int kind = 10;
                // if it is not a simple unresolved type => use the first part as full type spec
                if (dataType.getPackageScope() != null && !elemName.equals(dataType.getPackageScope().fType))
                  kind = 64;
                
                // The quick fix parameters carry the element name and the fix kind to the marker.
                Map fixParams = new HashMap(4);
                fixParams.put("QUICKFIX_ELEMENT_NAME", elemName);
                fixParams.put("QUICKFIX_KIND", kind);
                
                if (enableChecks)
                  VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName);
              }

              else if (resolvedType == null || resolvedType.hasNoDefs(false))
              {
                // get created data type element (but apply corrections if needed)
                RfAssociatedType crtTypeRef = typeRef;
                // A type parameter needs its default data type, so it is wrapped without a data
                // type override.
                if (this instanceof RfField && ((RfField)this).isTypeParameter())
                {
                  // for type parameters we want to retrieve the (default) data type
                  // instead of indirect info
                  crtTypeRef = new RfAssociatedTypeWrapper(crtTypeRef);
                }
                else if (crtTypeRef.getDataType() != dataType)
                {
                  // use the data type of this declaration
                  crtTypeRef = new RfAssociatedTypeWrapper(crtTypeRef, dataType);
                }

                // The project's non-elaboration manager is used when info has no width-check
                // context.
                ELWidthCheckContext dummyCheckCtx = info.getWidthCheckContext() != null ? info.getWidthCheckContext()
                                                                                        : ELWidthCheckContext.ofManager(VProject.getNonELManager());
                RfTypesResolver resolver = RfTypesResolver.forWidthContext(typeRef, dummyCheckCtx, 0);
                // The first resolution runs with width checking, so enum base types can be checked
                // against it.
                resolvedType = crtTypeRef.getAssociatedType(resolver);

                if (enableChecks && resolvedType instanceof RfStruct && ((RfStruct)resolvedType).isEnum())
                  checkEnumBaseType((RfStruct)resolvedType, typeRef, dummyCheckCtx, VProject, filePath);
                
                // resolve again with empty parameter values
                resolver = RfTypesResolver.forValues(typeRef, ELParamValues.EMPTY_CASE_SENSITIVE, null, dummyCheckCtx.getManager(),
                                                          29);
                resolvedType = crtTypeRef.getAssociatedType(resolver);
                
                // A type reached through a non-exported import is reported as non-standard, and
                // the type it points to is then used as the real type.
                if ((resolvedType instanceof RfUnresolvedTypeInfo) && ((RfUnresolvedTypeInfo)resolvedType).isUsedTypeUnexported())
                {
                  // NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT
                  if (enableChecks)
                  {
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffset() : -1;
                    int sourceEndOffset = sourceStartOffset + resolvedType.getName().length();
                    Map fixParams = new HashMap();
                    // This path assumes that a package scope exists whenever the used type is
                    // unexported.
                    fixParams.put("QUICKFIX_ELEMENT_NAME", dataType.getPackageScope().getType());
                    fixParams.put("QUICKFIX_KIND", 50);
                    fixParams.put("QUICKFIX_HIERARCHICAL_ID", true);
                    VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
                                              getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                              fixParams, fIsErrorLineIndex, filePath, dataType.getPackageScope().getType(), resolvedType.getName());
                  }
                  
                  resolvedType = ((RfUnresolvedTypeInfo)resolvedType).getSourceElement();
                }

                // check the types of packed struct members
                RfNamedElement memberEnclosingScope = typeRef.getEnclosingScope();
                if (enableChecks && memberEnclosingScope instanceof RfStruct && ((RfStruct)memberEnclosingScope).isPacked()
                    && !((RfStruct)memberEnclosingScope).isEnum() && typeDecl.getNamedElement() instanceof RfField)
                  checkUnpackedTypeMember(resolvedType, typeDecl, filePath, VProject, (RfStruct)memberEnclosingScope);
                
                // The pre-normalization type is kept, so the packed dimension check still sees the
                // list type.
                final IRfNamedElement oldResolvedType = resolvedType;
                
                // if we have a self-reference => create a self-reference info
                if (resolvedType == this)
                  resolvedType = RfUnresolvedTypeInfo.of(resolvedType, true, false);
                
                // use the base type of list types
                if (resolvedType instanceof RfListType)
                  resolvedType = ((RfListType)resolvedType).getAssociatedBaseType(resolver);

                // A resolution that yields null is normalized to the unknown-case marker, so later
                // steps never see null.
                if (resolvedType == null)
                  resolvedType = RfUnresolvedTypeInfo.of("[unknown case]");

                if (enableChecks && oldResolvedType instanceof RfListType)
                  checkPackedDimension(resolvedType, (RfListType)oldResolvedType, typeDecl, dataType, filePath, VProject);

                // check if typedef is defined before use
                if (enableChecks)
                  checkDefBeforeUse(new int[1], typeRef, VProject, typeDecl, filePath, dataType, resolvedType);

                // for typedef alias use the "translated" alias source type if required
                if (resolveTranslated && resolvedType instanceof RfTypeAlias)
                {
                  // Only a translated alias that actually resolved replaces the alias.
                  IRfNamedElement realAlias = ((RfTypeAlias)resolvedType).getTranslatedType(resolver);
                  if (realAlias != null && !(realAlias instanceof RfUnresolvedTypeInfo))
                    resolvedType = realAlias;
                }
                
                // Visibility checks run only when no other error was added for this declaration,
                // which avoids stacking markers on one type.
                boolean fNoMessage = true;  // true while no error was added for this declaration
                
                if     (  (!(resolvedType instanceof RfInterface) && resolvedType instanceof IRfDesignElement
                           )
                           || (resolvedType instanceof RfInterface  && !(this instanceof RfField) && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias)
                           )
                        || (resolvedType instanceof IRfPackageElement)
                       )
                {
                  fNoMessage = false; // added below
                  
                  // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
                  String typeName = buildQualifiedTypeName(dataType, type);
                  
                  // Structs report their alias name instead of their internal name.
                  String elemName = this instanceof RfStruct ? ((RfStruct)this).getAliasName() : getName();

                  int fIsErrorLineIndex = typeDecl.getStartLine();
                  int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                  int sourceEndOffset = sourceStartOffset + typeName.length();
                  Map fixParams = null;

                  if (enableChecks)
                    VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                            fixParams, fIsErrorLineIndex, filePath, typeName, elemName, resolvedType.getKindName());
                }
                else if  (  (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport))
                          || ( (!(this instanceof RfField) || (this instanceof RfPort && ((RfPort)this).isInterfacePort()) || (this instanceof RfInstance))
                               && !(this instanceof RfFunction) && !(this instanceof RfTypeAlias))
                       )
                {
                  if (resolvedType instanceof RfPredefinedScalarType && enclosingScope != null && dataType.hasOnlyAmsDiscipline()) // check for user defined disciplines
                  {
                    IRfNamedElement resolvedDiscipline = enclosingScope.getMember(dataType.getDiscipline(),
                                                  Collections.singleton(RfDiscipline.class), null,
                                                  dataType.getPackageScope()==null, true, 
                                                false,
                                                true
                                                ,false,getIndexInfo());
                    if (enableChecks && !(resolvedDiscipline instanceof RfDiscipline))
                    {
                      // NON_EXISTING_TYPE: Non existing type ''{0}''
                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                      int sourceEndOffset = sourceStartOffset + type.length();
                      Map fixParams = null;

                      VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, type);
                    }
                  }
                  
                  // error is for an ambiguous element
                  else if (resolvedType instanceof RfAmbiguousElementInfo)
                  {
                    if (this.isDeclaredAfterImport(typeRef, ((RfAmbiguousElementInfo)resolvedType).getSecondImportInfo()))
                      resolvedType = ((RfAmbiguousElementInfo)resolvedType).getFirstCandidate();
                    else
                    {
                      fNoMessage = false; // added below 

                      // MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)
                      String typeName = buildQualifiedTypeName(dataType, type);
                      String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();

                      String packageName1 = ((RfAmbiguousElementInfo)resolvedType).getFirstPackageName();
                      String packageName2 = ((RfAmbiguousElementInfo)resolvedType).getSecondPackageName();
                      
                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                      int sourceEndOffset = sourceStartOffset + elemName.length();
                      
                      Map fixParams = null;
                      if (enableChecks)
                        VProject.addSemanticError(1, "MULTIPLE_PACKAGES: Name ''{0}'' exists in multiple imported packages (''{1}'', ''{2}'', and possibly others)", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, packageName1, packageName2);
                    }                  
                  }
                  
                  else if (resolvedType instanceof RfUnresolvedTypeInfo && (!dataType.isVerilog() || dataType.hasOnlyAmsDiscipline()))
                  {
                    fNoMessage = false; // added below 

                    if (typeDecl instanceof RfPortDef && ((RfPortDef)typeDecl).isInListOfPorts()
                        && enclosingScope instanceof RfModule && ((RfModule)enclosingScope).isNonAnsi()
                        || ((RfUnresolvedTypeInfo)resolvedType).isTypeParameterAccess())
                      continue;

                    String typeName = buildQualifiedTypeName(dataType, type);
                    boolean illegalCunitAccess = ((RfUnresolvedTypeInfo)resolvedType).isIllegalCunitAccess();
                    String elemName = ((RfUnresolvedTypeInfo)resolvedType).getName();
                    if (elemName == null || elemName.isEmpty() || elemName.equals("[unknown case]") || illegalCunitAccess)
                      elemName = typeName;
                    
                    if (enableChecks)
                    {
                      // Without reparse info, the line comes from the data type instead of the
                      // declaration.
                      int fIsErrorLineIndex = typeDecl.getReparseInfo() == null ? dataType.getLine() : typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf((RfUnresolvedTypeInfo)resolvedType) : -1;
                      int sourceEndOffset = sourceStartOffset + elemName.length();
                      
                      // add {0}- element name
                      int kind = 10;
                      // if it is not a simple unresolved type => use the first part as full type spec
                      if (dataType.getPackageScope() != null && !elemName.equals(dataType.getPackageScope().fType))
                        kind = 64;
                      
                      Map fixParams = new HashMap(4);
                      fixParams.put("QUICKFIX_ELEMENT_NAME", elemName);
                      fixParams.put("QUICKFIX_KIND", kind);
                      
                      // A compilation-unit access reports the typed name itself and offers no
                      // quick fix.
                      if (illegalCunitAccess)
                        VProject.addSemanticError(1, "ILLEGAL_CUNIT_REFERENCE: Reference to compilation unit identifier ''{0}'' not allowed in package", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, elemName);
                      else
                        VProject.addSemanticError(1, "NON_EXISTING_TYPE: Non existing type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName);
                    }
                  }

                  // generic interface ports are not allowed on top modules
                  else if (resolvedType instanceof RfPredefinedClass && "interface".equals(resolvedType.getName()))
                  {
                    ELManager elManager = VProject.getELManager();
                    // A generic interface port is reported only when its enclosing scope is an
                    // elaborated top module. Without an elaboration manager nothing is reported.
                    if (enclosingScope != null && elManager != null && elManager.findDesignByName(enclosingScope.getName()) != null)
                    {
                      fNoMessage = false; // added below

                      int fIsErrorLineIndex = typeDecl.getStartLine();
                      int sourceStartOffset = typeDecl.getStartOffset();
                      // The span is the declared name, taken from fName.
                      int sourceEndOffset = sourceStartOffset + fName.length();
                      if (enableChecks)
                        VProject.addSemanticError(1, "ILLEGAL_GENERIC_INTERFACE_PORT: Generic interface port ''{0}'' not allowed for top module ''{1}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, getName(), enclosingScope.getName());
                    }
                  }

                  else if (!(resolvedType instanceof RfInterface) && !(resolvedType instanceof RfModport) && dataType.isVirtualInterface())
                  {
                    fNoMessage = false; // added below

                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getStartOffset();
                    int sourceEndOffset = sourceStartOffset + fName.length();
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_NON_INTERFACE_VIRTUAL_FIELD: ''virtual'' keyword not allowed with non-interface type ''{0}''", getLibPkgScope(), sourceStartOffset, sourceEndOffset, null, fIsErrorLineIndex, filePath, resolvedType.getName());
                  }
                }
                else
                {
                  // Virtual interface and virtual modport results are interfaces that were already
                  // specialized. They are excluded from the missing-virtual message below.
                  boolean isVirtualType = resolvedType instanceof RfSpecializedVirtualInterface || resolvedType instanceof RfVirtualModport;
                  if (this instanceof RfField && (((RfField)this).isParameter() || this instanceof RfPort && !((RfPort)this).isInterfacePort()))
                  {
                    fNoMessage = false; // added below 

                    // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
                    String typeName = buildQualifiedTypeName(dataType, type);

                    String elemName = this instanceof RfStruct ? ((RfStruct)this).getAliasName() : getName();

                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                    int sourceEndOffset = sourceStartOffset + typeName.length();
                    
                    Map fixParams = null;
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})",  getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                              fixParams, fIsErrorLineIndex, filePath, typeName, elemName, resolvedType.getKindName());
                  }
                  else if (dataType.isVirtualInterface())
                  {
                    IRfNamedElement virtualInterface = resolvedType;
                    if (virtualInterface instanceof RfVirtualModport)
                      virtualInterface = virtualInterface.getEnclosingScope(RfSpecializedVirtualInterface.class);
                    if (virtualInterface instanceof RfSpecializedVirtualInterface)
                    {
                      // report the first interface port of the virtual interface
                      for (IRfPortElement port : ((RfSpecializedVirtualInterface)virtualInterface).getLocalPorts())
                      {
                        if (!port.isInterfacePort())
                          continue;

                        fNoMessage = false; // added below

                        String typeName = buildQualifiedTypeName(dataType, type);
                        int fIsErrorLineIndex = typeDecl.getStartLine();
                        int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                        int sourceEndOffset = sourceStartOffset + typeName.length();
                        Map fixParams = null;
                        if (enableChecks)
                          VProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_INVALID_VIRTUAL_INTERFACE, getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                                    fixParams, fIsErrorLineIndex, filePath, typeName, getName());
                        break;
                      }
                    }
                  }
                  else if (!isVirtualType && (!(this instanceof RfField) || ((RfField)this).isArgument()
                           || ((RfField)this).isVariable() || ((RfField)this).isField() || ((RfField)this).isTypeParameter()))
                  {
                    fNoMessage = false; // added below

                    String typeName = buildQualifiedTypeName(dataType, type);
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
                    int sourceEndOffset = sourceStartOffset + typeName.length();
                    Map fixParams = new HashMap(4);
                    fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
                    // Kind 36 offers inserting "virtual" in front of the type name.
                    fixParams.put("QUICKFIX_KIND", 36);
                    if (enableChecks)
                      VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (use ''virtual [interface]'' in front of ''{0}'')", getLibPkgScope(), sourceStartOffset, sourceEndOffset,
                                                fixParams, fIsErrorLineIndex, filePath, typeName, getName());
                  }
                }
                
                // check if types are not private or protected
                if (enableChecks && fNoMessage && resolvedType instanceof RfNamedElement)
                {
                  RfNamedElement resolvedTypeElem = (RfNamedElement)resolvedType;
                  RfNamedElement outerScope = resolvedTypeElem.getEnclosingScope();
                  // A specialized class is mapped to its generic class, so the access checks
                  // compare declared classes.
                  if (outerScope instanceof RfSpecializedClass)
                    outerScope = ((RfSpecializedClass)outerScope).getGenericClass();
                  if (outerScope instanceof RfClass
                      && (resolvedTypeElem.isProtected() || resolvedTypeElem.isPrivate()))
                  {
                    String typeName = buildQualifiedTypeName(dataType, type);
                    
                    // same class
                    RfClass myResolvedClass = (RfClass)outerScope; 
                    RfClass myClass = getEnclosingScope(RfClass.class);
                    
                    // myClass may be null outside any class. In that case only a same-class test
                    // can pass, and the equals call must tolerate null.
                    boolean sameOuterClass = myResolvedClass == myClass || myResolvedClass.equals(myClass);
                    // A derived class may use protected members but not private ones.
                    boolean derivedFrom = sameOuterClass || myClass != null && myClass.isChildOfClass(myResolvedClass);
                    
                    int fIsErrorLineIndex = typeDecl.getStartLine();
                    int sourceStartOffset = typeDecl.getReparseInfo() == null ?
                                              (dataType.fPackageScope == null ? dataType.getOffset() : dataType.fPackageScope.getOffset()) : -1;                          
                    int sourceEndOffset = sourceStartOffset + typeName.length();

                    // add {0}- element name, {1}-class declaration name
                    int kind = 19;
                    Map fixParams = new HashMap(4);
                    fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
                    fixParams.put("QUICKFIX_KIND", kind);

                    if (!derivedFrom && resolvedTypeElem.isProtected())
                    {
                      // ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope
                      VProject.addSemanticError(1, "ILLEGAL_PROTECTED_ACCESS: Protected member ''{1}'' of class ''{0}'' is not visible in this scope", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, myResolvedClass, typeName);
                    }
                    else if (!sameOuterClass && resolvedTypeElem.isPrivate())
                    {
                      // ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope
                      VProject.addSemanticError(1, "ILLEGAL_PRIVATE_ACCESS: Private member ''{1}'' of class ''{0}'' is not visible in this scope", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, myResolvedClass, typeName);
                    }
                  }
                }
              }
            }

            else if (this instanceof RfField && (((RfField)this).isParameter() || this instanceof RfPort && !((RfPort)this).isInterfacePort()))
            {
              // ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is ''{2})
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + typeName.length();
              Map fixParams = null;
              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (type is {2})", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName(), resolvedType.getKindName());
            }

            else if (!dataType.isVirtualInterface() && (!(this instanceof RfField) || ((RfField)this).isArgument()
                     || ((RfField)this).isVariable() || ((RfField)this).isField() || ((RfField)this).isTypeParameter()))
            {
              String typeName = buildQualifiedTypeName(dataType, type);

              int fIsErrorLineIndex = typeDecl.getStartLine();
              int sourceStartOffset = typeDecl.getReparseInfo() == null ? dataType.getOffsetOf(null) : -1;
              int sourceEndOffset = sourceStartOffset + typeName.length();
              Map fixParams = new HashMap(4);
              fixParams.put("QUICKFIX_ELEMENT_NAME", typeName);
              fixParams.put("QUICKFIX_KIND", 36);
              if (enableChecks)
                VProject.addSemanticError(1, "ILLEGAL_TYPE_REFERENCE: Unexpected type ''{0}'' of ''{1}'' (use ''virtual [interface]'' in front of ''{0}'')", getLibPkgScope(), sourceStartOffset, sourceEndOffset, fixParams, fIsErrorLineIndex, filePath, typeName, getName());
            }

            // References are recorded by name. Modports and fields are recorded through their
            // enclosing scope's name, and struct typedefs are not recorded. Unresolved types
            // record the identifier instead.
            if (!(resolvedType instanceof RfUnresolvedTypeInfo)) {
              if (typeRef instanceof RfTypeAlias && (resolvedType instanceof RfStruct))
                continue;
              if ((resolvedType instanceof RfModport) || (resolvedType instanceof IRfFieldElement)) {
                // This assumes modports and fields always have an enclosing scope.
                info.addLibraryReference(resolvedType.getEnclosingScope().getName());
                continue;
              }
              info.addLibraryReference(resolvedType.getName());
            }
            else if (resolvedType instanceof RfUnresolvedTypeInfo) 
              addReferenceToIdentifierName(dataType);
          }
        } // for (Iterator i = typeDecls.iterator(); i.hasNext();)
      } // if (typeDecls != null && !typeDecls.isEmpty())
    }
  }


  private void checkEnumBaseType(RfStruct enumDef, RfAssociatedType resScope, ELWidthCheckContext context,
      RfProject project, ParserPath dpath) {
    IRfNamedElement baseType = enumDef.getEnumBaseType();
    // An enum with no base type, or with a scalar bit-vector base, is accepted. A list over a
    // one-bit scalar (e.g. a packed bit vector) is accepted too; any other base type is reported.
    if (baseType == null || baseType instanceof RfBitVectorScalarType) {
      return;
    }
    if ((baseType instanceof RfListType)
        && ((RfListType) baseType).getAssociatedType() instanceof RfBitVectorScalarType
        && ((RfBitVectorScalarType) ((RfListType) baseType).getAssociatedType()).getBitSize() == 1) {
      return;
    }

    DataType baseTypeDataType = enumDef.getEnumBaseDataType();
    if (baseTypeDataType != null) {
      String enumName = enumDef.getAliasName();
      int enumLine = baseTypeDataType.getLine();
      int errorStartOffset = baseTypeDataType.getOffset();
      int errorEndOffset = errorStartOffset + baseTypeDataType.toString().length();
      Map extra = null;
      // The elaboration path is attached only when the base type's parametric dependency value is
      // not 1 and the path is not empty; otherwise extra stays null.
      if (baseTypeDataType.getParametricDependencyValue() != 1) {
        String elabPath = context.describePaths();
        if (!elabPath.isEmpty()) {
          extra = new HashMap<>(4);
          extra.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elabPath);
        }
      }
      if (enumName != null) {
        project.addSemanticError(1,
            "ILLEGAL_ENUM_BASE_TYPE: Enum ''{0}'' has illegal base type ''{1}''", resScope.getLibPkgScope(),
            errorStartOffset, errorEndOffset, extra, enumLine, dpath, enumName, baseType.getQualifiedName());
      } else {
        project.addSemanticError(1,
            "ILLEGAL_ENUM_BASE_TYPE: Enum has illegal base type ''{0}''", resScope.getLibPkgScope(), errorStartOffset,
            errorEndOffset, extra, enumLine, dpath, baseType.getQualifiedName());
      }
    }
  }

  private void checkPackedDimension(IRfNamedElement def, RfListType packedList, RfDefElement namedElDef,
      DataType namedElDt, ParserPath dpath, RfProject project) {
    DataType packedDT = packedList.getDataType();
    // Nothing is reported when the list has no packed dimension or when the type could not be
    // resolved.
    if (packedDT == null || !packedDT.hasPackedDimension() || def instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    IRfNamedElement origDef = def;
    // A typedef is judged by the type it translates to; type parameters and packed types are
    // allowed, since their packedness is not known here or already holds.
    if (origDef instanceof RfTypeAlias) {
      origDef = ((RfTypeAlias) origDef).getTranslatedType();
    }
    if (origDef == null) {
      return;
    }

    if (origDef instanceof RfField && ((RfField) origDef).isTypeParameter()) {
      return;
    }
    if (origDef instanceof IRfTypeElement && ((IRfTypeElement) origDef).isPacked()) {
      return;
    }
    String defName = def.getName();
    // Structs are reported by their alias name, which may be null for an anonymous struct.
    String origDefName = origDef instanceof RfStruct ? ((RfStruct) origDef).getAliasName() : origDef.getName();
    int namedElLine = namedElDef.getStartLine();
    int errorStartOffset = namedElDef.getReparseInfo() == null ? namedElDt.getOffsetOf(null) : -1;
    int errorEndOffset = errorStartOffset + defName.length();
    Map extra = null;
    // The alias name is shown as well only when it differs from the name of the underlying type.
    if (def instanceof RfTypeAlias && !origDefName.equals(defName)) {
      project.addSemanticError(1,
          "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with user-defined type ''{0}'' of unpacked data type ''{1}''",
          getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, defName, origDefName);
    } else {
      project.addSemanticError(1,
          "ILLEGAL_BIT_VECTOR: Packed dimension cannot be used with unpacked data type ''{0}''", getLibPkgScope(),
          errorStartOffset, errorEndOffset, extra, namedElLine, dpath, origDefName);
    }
  }

  private void checkUnpackedTypeMember(IRfNamedElement def, RfDefElement namedElDef, ParserPath dpath,
      RfProject project, RfStruct unpackedStruct) {
    if (def instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    IRfNamedElement origDef = def;
    if (origDef instanceof RfTypeAlias) {
      origDef = ((RfTypeAlias) origDef).getTranslatedType();
    }
    if (origDef == null) {
      return;
    }

    if (origDef instanceof RfField && ((RfField) origDef).isTypeParameter()) {
      return;
    }
    if (origDef instanceof IRfTypeElement && ((IRfTypeElement) origDef).isPacked()) {
      return;
    }
    // A missing named element gives an empty name, so the error range is then empty.
    String namedElName = namedElDef.getNamedElement() != null ? namedElDef.getNamedElement().getName() : "";
    String defName = def.getName();
    String unpackedStName = unpackedStruct.getAliasName();
    int namedElLine = namedElDef.getStartLine();
    int errorStartOffset = namedElDef.getStartOffset();
    int errorEndOffset = errorStartOffset + namedElName.length();
    Map extra = null;
    // For struct members the member type name is left out of the message; the struct or union name
    // appears only when it has an alias.
    if (def instanceof RfStruct) {
      if (unpackedStName != null) {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union ''{1}''",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, unpackedStName);
      } else {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type inside unpacked struct/union",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName);
      }
    } else {
      if (unpackedStName != null) {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union ''{2}''",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, defName,
            unpackedStName);
      } else {
        project.addSemanticError(1,
            "ILLEGAL_UNPACKED_TYPE_MEMBER: Cannot define member ''{0}'' of unpacked type ''{1}'' inside unpacked struct/union",
            getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, namedElName, defName);
      }
    }
  }

  protected void checkPackageDefBeforeUse(IRfNamedElement def, RfProject project, RfDefElement namedDef,
      ParserPath dpath, DataType fDataType, IRfPackageElement pkgElement) {
    if (dpath == null) {
      return;
    }
    if (!(pkgElement instanceof RfNamedElement)) {
      return;
    }
    // The enable check is given the package declaration, and that declaration is read again below;
    // a package without a declaration is skipped.
    if (!RfProject.isEnableDefBeforeUseCheck(project, namedDef, ((RfNamedElement) pkgElement).getDeclaration())) {
      return;
    }
    IRfDefElement pkgDef = pkgElement.getDeclaration();
    if (pkgDef == null) {
      return;
    }
    ParserPath pkgDefPath = pkgDef.getParserPath();
    if (pkgDefPath == null) {
      return;
    }
    int namedDefStartLine = namedDef.getStartLine();
    int namedDefStartOffset = namedDef.getStartOffset();
    int pkgDefStartLine = pkgDef.getStartLine();
    int pkgDefStartOffset = pkgDef.getStartOffset();

    // Within the same file the order is decided by line and then offset; across files the full
    // index-based check below is used, starting with a fresh depth counter.
    if (pkgDefPath.equals(dpath)) {
      if (namedDefStartLine > pkgDefStartLine) {
        return;
      } else if (namedDefStartLine == pkgDefStartLine) {
        if (namedDefStartOffset >= pkgDefStartOffset) {
          return;
        }
      }

      String typeName = buildQualifiedTypeName(fDataType, fDataType.getType());
      int namedElLine = namedDef.getStartLine();
      // With reparse info present the offset is -1, as in checkDefBeforeUse.
      int errorStartOffset = namedDef.getReparseInfo() == null ? fDataType.getOffsetOf(null) : -1;
      int errorEndOffset = errorStartOffset + typeName.length();

      project
          .addSemanticError(
              1,
              "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}",
              pkgElement.getLibPkgScope(), errorStartOffset, errorEndOffset, null, namedElLine, dpath, typeName,
              pkgDef.getStartLine(), pkgDefPath);
      return;
    } else {
      checkDefBeforeUse(new int[1], def, project, namedDef, dpath, fDataType, pkgElement);
    }
  }

  protected void checkDefBeforeUse(int[] depth, IRfNamedElement def, RfProject project, RfDefElement namedDef,
      ParserPath dpath, DataType fDataType, IRfNamedElement pkgElement) {
    if (pkgElement == null) {
      return;
    }
    if (!RfProject.isEnableDefBeforeUseCheck(project, namedDef, pkgElement.getDeclaration())) {
      return;
    }
    if (this instanceof RfField && ((RfField) this).isFromEmbeddedCovergroupDef()) {
      return;
    }
    // The counter is shared by every recursive call through typedef chains, so at most 20 levels
    // are followed and the check then gives up without reporting anything.
    if (depth[0] == 20) {//prevent StackOverFlow
      return;
    }
    depth[0]++;

    if (pkgElement.isPredefined()) {
      return;
    }
    if (pkgElement instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
      return;
    }
    if (pkgElement instanceof IRfDesignElement) {
      return;
    }
    if (pkgElement instanceof RfModport) {
      return;
    }
    if ((pkgElement instanceof RfStruct) && (def instanceof RfField && ((RfField) def).isTypeParameter())) {
      return;
    }
    IRfNamedElement pkgEl = pkgElement;
    IRfNamedElement namedEl = def;
    if (!(pkgEl instanceof RfNamedElement) || !(namedEl instanceof RfNamedElement)) {
      return;
    }
    if (pkgEl instanceof RfSpecializedClass)
      pkgEl = ((RfSpecializedClass) pkgEl).getGenericClass();
    if (namedEl instanceof RfSpecializedClass)
      namedEl = ((RfSpecializedClass) namedEl).getGenericClass();

    int namedElIndex = namedEl instanceof RfNamedElement ? ((RfNamedElement) namedEl).getDeclarationIndex() : -1;
    int pkgElIndex = pkgEl instanceof RfNamedElement ? ((RfNamedElement) pkgEl).getDeclarationIndex() : -1;
    // When the user was numbered before the used element, the used element may be a later
    // duplicate of a name; the earliest same-class member with that name in the enclosing scopes
    // is compared instead, so an earlier first definition does not trigger a report.
    if (namedElIndex < pkgElIndex) {
      pkgEl = getFirstDuplicateDefinition((RfNamedElement) pkgEl);
    }

    IRfDefElement pkgElDef = pkgEl.getDeclaration();
    if (pkgElDef == null) {
      return;
    }
    ParserPath pkgElDefPath = pkgElDef.getParserPath();
    if (pkgElDefPath == null) {
      return;
    }
    ParserPath namedElDefPath = dpath;
    // Ports are ordered by their own declaration index variant (called with true) rather than the
    // plain index used for every other element.
    int namedElPos = namedEl instanceof RfNamedElement ? ((namedEl instanceof RfPort) ? ((RfPort) namedEl)
        .getDeclarationIndex(true) : ((RfNamedElement) namedEl).getDeclarationIndex()) : -1;
    int pkgElPos = pkgEl instanceof RfNamedElement ? ((RfNamedElement) pkgEl).getDeclarationIndex() : -1;
    if (namedElPos < 0 || pkgElPos < 0) {
      return;
    }
    // Order is decided first by declaration index; only on a tie do file index, then line, then
    // offset break it. A use at exactly the same line and offset as the declaration counts as
    // declared.
    if (namedElPos > pkgElPos) {
      return;
    } else if (namedElPos == pkgElPos) {
      int namedElFileIndx = project.getFileIndex(namedElDefPath);
      int pkgElFileIndx = project.getFileIndex(pkgElDefPath);
      if (namedElFileIndx > pkgElFileIndx) {
        return;
      }
      int namedElDefStartLine = namedDef.getStartLine();
      int namedElDefStartOffset = namedDef.getStartOffset();
      int pkgADefStartLine = pkgElDef.getStartLine();
      int pkgElDefStartOffset = pkgElDef.getStartOffset();
      if (namedElDefStartLine > pkgADefStartLine) {
        return;
      } else if (namedElDefStartLine == pkgADefStartLine) {
        if (namedElDefStartOffset >= pkgElDefStartOffset) {
          return;
        }
      }
    }
    IRfNamedElement origPkgEl = null;
    // Forward typedefs are not unwrapped here; for other aliases the typedef declaration is
    // preferred and the resolved type is used only when there is none.
    if (pkgEl instanceof RfTypeAlias && !(pkgEl instanceof RfForwardTypedef)) {
      origPkgEl = ((RfTypeAlias) pkgEl).getTypedefDeclaration();
      if (origPkgEl == null) {
        origPkgEl = ((RfTypeAlias) pkgEl).getResolvedType(true);
      }
    } else if (pkgEl instanceof RfClass) {
      origPkgEl = pkgEl;
    }
    // If the alias points to another alias, the whole check is repeated against that alias, so an
    // earlier forward typedef anywhere on the chain can satisfy it.
    if (origPkgEl instanceof RfTypeAlias) {
      checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, origPkgEl);
      return;
    } else if (origPkgEl instanceof RfClass) {
      // A class used before its body is still fine when a matching forward typedef ("interface
      // class" for interface classes, "class" otherwise) comes first; the forward typedef then
      // replaces the class as the element that must precede the use.
      RfForwardTypedef fwd = ((RfClass) origPkgEl).getTypedefDeclaration();
      if (fwd != null) {
        if (((RfClass) origPkgEl).isInterfaceClass() && fwd.isInterfaceTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if (fwd.isClassTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        }
      }
    } else if (origPkgEl instanceof RfStruct) {
      // Only reached when pkgEl is an alias, because origPkgEl is set to a struct only through the
      // alias branch above. The forward typedef kind must match the struct, union or enum kind for
      // it to count.
      RfForwardTypedef fwd = ((RfTypeAlias) pkgEl).getTypedefDeclaration();
      if (fwd != null) {
        if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isStruct() && fwd.isStructTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isUnion() && fwd.isUnionTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        } else if ((origPkgEl instanceof RfStruct) && ((RfStruct) origPkgEl).isEnum() && fwd.isEnumTypedef()) {
          checkDefBeforeUse(depth, namedEl, project, namedDef, dpath, fDataType, fwd);
          return;
        }
      }
    }
    // Uses inside encrypted code packages are never reported.
    if (RfEncryptedCodeAutoManager.isInEncryptedCodePackage(pkgEl, project, namedDef.getNamedElement())) {
      return;
    }

    String typeName = buildQualifiedTypeName(fDataType, fDataType.getType());
    Map extra = null;
    int namedElLine = namedDef.getStartLine();
    // With reparse info present the offset is -1, so the reported range becomes -1 up to
    // typeName.length() - 1.
    int errorStartOffset = namedDef.getReparseInfo() == null ? fDataType.getOffsetOf(null) : -1;
    int errorEndOffset = errorStartOffset + typeName.length();

    project
        .addSemanticError(
            1,
            "USAGE_BEFORE_DECLARATION: Element ''{0}'' is used before being declared\n    at line {1,number,#######} in {2}",
            namedEl.getLibPkgScope(), errorStartOffset, errorEndOffset, extra, namedElLine, dpath, typeName,
            pkgElDef.getStartLine(), pkgElDefPath);
  }

  @Override
  public boolean isDeclaredBefore(IRfSingleLangProject pr, IRfNamedElement element) {
    // Ordering is by declaration index, then by file index, then by start offset. A negative index
    // or offset, or a missing declaration, gives false, and equal offsets also give false.
    RfNamedElement pkgElement = this;
    IRfNamedElement namedElement = element;

    int pkgElementDeclNo = pkgElement.getDeclarationIndex();
    int namedElementDeclNo = namedElement.getDeclarationIndex();
    if ((pkgElementDeclNo < 0) || (namedElementDeclNo < 0)) {
      return false;
    }
    if (pkgElementDeclNo < namedElementDeclNo) {
      return true;
    } else if (pkgElementDeclNo > namedElementDeclNo) {
      return false;
    } else {
      // same declaration index - compare files, then offsets
      IRfDefElement pkgElementDefElem = pkgElement.getDeclaration();
      if (pkgElementDefElem == null) {
        return false;
      }
      IRfDefElement namedElementDefElem = namedElement.getDeclaration();
      if (namedElementDefElem == null) {
        return false;
      }
      ParserPath pkgElementDefParserPath = pkgElementDefElem.getParserPath();
      ParserPath namedElementParserPath = namedElementDefElem.getParserPath();
      int pkgElFileIndx = pr.getFileIndex(pkgElementDefParserPath);
      int namedElFileIndx = pr.getFileIndex(namedElementParserPath);
      if (pkgElFileIndx < namedElFileIndx) {
        return true;
      } else if (pkgElFileIndx > namedElFileIndx) {
        return false;
      }

      int pkgElementDefElemStartoff = pkgElementDefElem.getStartOffset();
      int namedElementDefElemStartOff = namedElementDefElem.getStartOffset();

      if ((pkgElementDefElemStartoff < 0) || (namedElementDefElemStartOff < 0)) {
        return false;
      }

      if (pkgElementDefElemStartoff < namedElementDefElemStartOff) {
        return true;
      } else {
        return false;
      }
    }

  }

  /**
   * Walks up to the project and back down, picking at each level the first local member of the
   * same class and name; where none is found the given element is kept.
   */
  public RfNamedElement getFirstDuplicateDefinition(RfNamedElement namedEl) {
    if (namedEl instanceof RfProject) {
      return namedEl;
    }
    // A null enclosing scope ends the walk and keeps the element as it is.
    RfNamedElement pscope = getFirstDuplicateDefinition(namedEl.getEnclosingScope());
    if (pscope == null) {
      return namedEl;
    }
    RfNamedElement firstMember = pscope.getFirstLocalMember(namedEl.getClass(), namedEl.getName());
    return firstMember != null ? firstMember : namedEl;
  }

  @Deprecated
  private String buildQualifiedTypeName(DataType dta, String shortTypeName) {
    StringBuilder typeNameBld = new StringBuilder();
    if (dta.fPackageScope != null) {
      typeNameBld.append(dta.fPackageScope.getType()).append("::");
    }
    typeNameBld.append(shortTypeName);
    if (dta.fInnerClassesInfo != null && !dta.fInnerClassesInfo.isEmpty()) {
      Iterator<DataType> iter = dta.fInnerClassesInfo.iterator();
      while (iter.hasNext()) {
        DataType dti = iter.next();
        typeNameBld.append("::").append(dti.getType());
      }
    }
    return typeNameBld.toString();
  }

  /**
   * Walks outward until a scope settles the question. An explicit static or automatic on a
   * function, class or module-like scope decides it. Top-level predefined functions and "with"
   * action blocks are automatic. Modules, packages, libraries and the project are static, while
   * classes and list types are automatic. Reaching a null scope gives static.
   */
  protected static boolean hasImplicitStorageStatic(RfNamedElement scope) {
    boolean hasImplicitStorageStatic = true;

    while (scope != null) {
      boolean hasStorageStaticQualifier = scope.hasStorageStaticQualifier();
      boolean hasStorageAutomaticQualifier = scope.hasStorageAutomaticQualifier();
      boolean hasStorageSpec = hasStorageStaticQualifier || hasStorageAutomaticQualifier;
      if (scope instanceof RfFunction) {
        if (hasStorageSpec) {
          hasImplicitStorageStatic = hasStorageStaticQualifier;
          break;
        }
        //check if scope is a predefined function
        if ((scope.isPredefined()) && (scope.getEnclosingScope() == null)) {
          hasImplicitStorageStatic = false;
          break;
        }
      }
      if ((scope instanceof RfActionBlock) && ((RfActionBlock) scope).isWith()) {
        hasImplicitStorageStatic = false;
        break;
      }

      boolean scopeIsClass = scope instanceof RfClass || scope instanceof RfFragment;
      boolean scopeIsModule = scope instanceof RfProgram || scope instanceof RfPackage || scope instanceof RfInterface
          || scope instanceof RfModule;
      if ((hasStorageSpec) && (scopeIsClass || scopeIsModule)) {
        hasImplicitStorageStatic = hasStorageStaticQualifier;
        break;
      } else if (scopeIsModule || scope instanceof RfLibrary || scope instanceof RfProject) {
        hasImplicitStorageStatic = true;
        break;
      } else if (scopeIsClass || scope instanceof RfListType) {
        hasImplicitStorageStatic = false;
        break;
      }

      scope = scope.getEnclosingScope();
    }
    return hasImplicitStorageStatic;
  }

  /**
   * @return the fEscaped
   */
  @Override
  public final boolean isEscaped() {
    return fEscaped;
  }

  public static String getEscName(RfNamedElement namedEl) {
    // Escaped names get the leading backslash and the trailing space back, since fName is stored
    // without the escape mark.
    return namedEl.isEscaped() ? "\\" + namedEl.getName() + " " : namedEl.getName();
  }

  @Override
  public String getContextType() {
    return "ro.evvono.vlogdt.templates.contextType.other";
  }

  @Override
  public String printScope() {
    StringBuilder bld = new StringBuilder();
    printScope(bld, false);
    return bld.toString();
  }

  public void printScope(StringBuilder bld, boolean prependSelf) {
    RfNamedElement scope = getEnclosingScope();
    if (scope != null) {
      scope.printScope(bld, true);
    }
    if (prependSelf) {
      // Each enclosing scope name is followed by a dot, and the element's own name is left out;
      // for example a scope chain p then c gives "p.c.".
      bld.append(getName()).append('.');
    }
  }

  /** Returns the resource file that contains this element definition or declaration */
  @Override
  public IResource getFileAdapter() {
    RfDefElement decl = getDeclaration();
    return decl != null ? decl.getFileAdapter() : null;
  }

  public static String getTemplateQuotedName(boolean isInsideTemplate, String namedElName) {
    if (isInsideTemplate && namedElName != null) {
      // Inside templates "$" is doubled so it is read as a plain dollar sign rather than a
      // variable marker.
      namedElName = namedElName.replace("$", "$$");
    }
    return namedElName;
  }

  /* Definition interface */



  @Override
  public RfDefElement getImplementation() {
    if (fDefs != null && fDefs.size() >= 2) {
      return fDefs.get(1);
    } else {
      //not all has implementation 
      return null;
    }
  }

  @Override
  public RfDefElement getLastDeclaration() {
    if (fDefs == null || fDefs.isEmpty()) {
      return null;
    }
    RfDefElement retVal = null;
    if (fDefs != null) {
      retVal = fDefs.get(fDefs.size() - 1);
    }

    return retVal;
  }

  @Override
  @NotNull
  public List<RfDefElement> getDeclarations() {
    return fDefs == null ? Collections.<RfDefElement> emptyList() : OptimizedUtils.listContainerToList(fDefs, false);
  }

  @Override
  public boolean hasNoDefs(boolean doThoroughCheck) {
    if (fDefs == null || fDefs.isEmpty()) {
      return true;
    }
    return false;
  }

  public void cleanupDefsForMerge(RfDefElement oldDef, RfDefElement newDef) {
    if (fDefs == null) {
      return;
    }
    // fDefs can be a single definition acting as its own container, or a list. The list is copied,
    // so every identical occurrence of oldDef is replaced by newDef.
    if (fDefs instanceof RfDefElement) {
      if (fDefs == oldDef) {
        fDefs = newDef;
      }
    } else if (fDefs instanceof List) {
      ArrayListContainer<RfDefElement> cont = new ArrayListContainer<RfDefElement>(fDefs.size());
      for (RfDefElement e : fDefs) {
        if (e == oldDef) {
          cont.add(newDef);
        } else {
          cont.add(e);
        }
      }
      fDefs = cont;
    }
  }

  protected int internalMaxDefSizePerElement() {
    return 1;
  }

  public RfDefElement addDeclaration(RfDefElement declarationDef) {
    // By default only one definition is kept; later additions are ignored and the existing first
    // definition is returned, without linking the new definition back to this element.
    if (fDefs != null && fDefs.size() >= internalMaxDefSizePerElement()) { // add not allowed for this element
      return fDefs.get(0);
    } else {
      declarationDef.addNamedElement(this);
      fDefs = OptimizedUtils.listHolderAdd(fDefs, declarationDef);
      return declarationDef;
    }
  }

  /**
   * @return the name
   */
  @Override
  public String getName() {
    return fName;
  }

  /**
   * This method shall return a lower case string which is used to identify an object uniquely
   */
  @Override
  public String getLowerCaseName() {
    // A null name throws here.
    return fName.toLowerCase();
  }

  @Override
  public String getNameForDiagram() {
    return getName();
  }

  @Override
  public String getKey() {
    return fName;
  }


  /**
   * Gets the name of this element parent (scope) or an empty string if no parent scope is found
   * @return - name of this element parent (scope) or an empty string if no parent scope is found
   */
  public String getEnclosingScopeName(Class<?>... skipClasses) {
    // The given classes are passed on as the set of scope kinds to skip when finding the enclosing
    // scope. The result is empty when no enclosing scope is found.
    IRfNamedElement enclosingScope = this.getEnclosingScope(new HashSet<Class<?>>(Arrays.asList(skipClasses)));
    return enclosingScope == null ? "" : enclosingScope.getName();
  }


  


  /**
   * Retrieves the file entity under which this element is declared.
   */
  public RfFileDef getFile() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getDefFile() : null;
  }

  /**
   * <p>Gets the line at which this element was defined. Can be 0 if there is no declaration</p>.
   */
  @Override
  public int getLine() {
    RfDefElement declaration = this.getDeclaration();
    return declaration != null ? declaration.getStartLine() : 0;
  }



  /**
   * Gets start offset (number) of FIRST character of this element declaration.
   * @return  -FIRST character number or 0 if no declaration exists
   */
  public int getStartOffset() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.getStartOffset() : 0;
  }

  /**
   * Gets the raw definition comment (without // and / *) for
   * this instance (the declaration comment @see IRfDef interface).
   *
   * @return the raw comment (without the // and / * chars) which was a the declaration
   *   or empty string if no comment is available.
   */
  public String getRawComment() {
    RfDefElement declaration = this.getDeclaration();
    return (declaration != null ? declaration.getRawDefComment() : "");
  }
  /**
   * Gets the raw definition comment (without // and / *) 
   *
   * @return the raw comment (without the // and / * chars) which was declared
   *   or empty string if no comment is available.
   */
  @Override
  public String getRawUntrimmedComment(String lineWrap) {
    CommentBlock cb = getCommentBlock();
    return cb == null ? "" : cb.toRawUntrimmedString(lineWrap);
  }

  /**
   * Gets the definition comment (without // and / *) for
   * this instance (the declaration comment @see IRfDef interface).
   *
   * @return the comment which was a the declaration
   *   or empty string if no comment is available.
   */
  @Override
  public String getComment() {
    RfDefElement declaration = this.getDeclaration();
    return (declaration != null ? declaration.getDefComment() : "");
  }





  /**
   * @return - true if the declaration of this element is deprecated
   */
  public boolean isDeprecated() {
    RfDefElement declaration = getDeclaration();
    return declaration != null ? declaration.isDeprecated() : false;
  }

  /**
   * Will return the qualified name using a types resolver built for the given path.
   * @param elemScope - the scope from where this qualified name is requested
   * @param path - the element path used to build the types resolver
   * @param qualifyOptions - options to be used when creating the qualified name
   * @return - qualified name
   * @see RfTypesResolver
   */
  @Override
  public String getQualifiedName(IRfScopeElement elemScope , ElementPath path, int qualifyOptions) {
    StringBuilder sb = new StringBuilder();
    RfTypesResolver context = RfTypesResolver.forPath(elemScope, path,
        getRfProject() != null ? getRfProject().getELManager() : null, 
            8);
    getQualifiedName(sb, context, elemScope, qualifyOptions, null);
    return sb.toString();
  }
  
  public final String getQualifiedName(RfTypesResolver context, IRfScopeElement elemScope ,int qualifyOptions) {
    StringBuilder sb = new StringBuilder();
    getQualifiedName(sb, context, elemScope, qualifyOptions, null);
    return sb.toString();
  }
  

  protected void getQualifiedName(StringBuilder sb, RfTypesResolver context, IRfScopeElement elemScope , 
      int qualifyOptions, RfNamedElement lastChild) {
    if (lastChild != null) {
      // When option 32 is set and this scope can already be found from elemScope, the scope is
      // left out of the name, along with all the scopes above it.
      if (IRfNamedElement.QualifiedNameOptions.contains(
          32, qualifyOptions) &&
            DVTRfUtils.findScope(elemScope, this, false) != null) {
         return;
      }
      
    }

    // Option 1 asks for the full chain of enclosing scopes, with the project itself left out. Each
    // parent writes its own prefix first and then appends this element's separator.
    if (IRfNamedElement.QualifiedNameOptions.contains(
        1, qualifyOptions)) {
      RfNamedElement parent = getEnclosingScope();
      if (parent != null && !(parent instanceof RfProject)) {
        parent.getQualifiedName(sb, context, elemScope, qualifyOptions, this);
      }
    }
    sb.append(getName());
    if (lastChild != null) {
      // "::" is used only when this scope allows static access and the child is static; every
      // other case uses ".". For example, a static member of a class gives "c::m", and an instance
      // member gives "c.m".
      sb.append(canStaticAccess() && lastChild.isObjectStatic() ? "::" : ".");
    }
  }

  /**
   * Returns the name of this element extended with parameters (if needed).
   */
  @Override
  public String getTooltipSignature(IRfScopeElement scopeElement, ElementPath path, Hid hid, boolean requestBind) {
    RfProject project = getRfProject();

    IRfScopeElement scopeElm = scopeElement instanceof IRfDefElement ? ((IRfDefElement)scopeElement).getNamedElement() : scopeElement; 

    // Without a project, the resolver is built with no elaboration manager.
    RfTypesResolver context = project != null
        ? RfTypesResolver.forPath(scopeElm, path, project.getELManager(),
            12)
        : RfTypesResolver.forProject(scopeElement, (IRfSingleLangProject)null, 
            12);

    // resolve the hid in the context of the scope element before computing the signature
    if (hid != null) {

      if (scopeElm instanceof IRfNamedElement) {
        IRfNamedElement namedElement = (IRfNamedElement) scopeElm;
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(
            ELConstants.EvalExceptionZone.RANGE, namedElement, path , true, context.getManager());
        IRfNamedElement elem = hid.getElement();
        // For predefined elements, such as built-in methods, the parent hid is resolved in place
        // of the hid itself. If that parent hid is null, nothing is resolved.
        if (elem != null && elem.isPredefined()){
          Hid parentHid = hid.getParentHid();
          if (parentHid != null) {
            context.resolveHidInContext(parentHid, guardian, (scopeElm instanceof IRfNamedElement) ? ((IRfNamedElement)scopeElm).getParserPath() : null , false);
          }
        } else {
          context.resolveHidInContext(hid, guardian, (scopeElm instanceof IRfNamedElement) ? ((IRfNamedElement)scopeElm).getParserPath() : null , false);
        }
      }
    }

    return getSignature(context);
  }






  /**
   * Places the hids of the given path in the hot-swap cache; if they were already
   * cached, the hids added since then are cleaned and removed
   */
  public void addDesignElementsHidsInCache(RfHidHolder hidHolder, ParserPath path) {
    Map<ParserPath, ListContainer<IHidObject>> hidsMap = hidHolder.getHidObjectsMap();
    if (hidsMap == null || hidsMap.isEmpty()) {
      return;
    }

    Map<IRfNamedElement , Map<ParserPath , ListContainer<IHidObject>>> cache = DVTRfUtils.DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE;

    // One cache map is created per design element, and it is kept for later calls so the snapshots
    // survive between them.
    if (!cache.containsKey(this)) {
      cache.put(this, new HashMap<ParserPath , ListContainer<IHidObject>>());
    }

    Map<ParserPath, ListContainer<IHidObject>> cacheObjectsMap = DVTRfUtils.DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.get(this);
    ListContainer<IHidObject> hids = hidsMap.get(path);


    if (hids != null) {
      // The sublist trimming and copying need a java.util.List; any other ListContainer form
      // leaves both the holder and the cache untouched.
      if (!(hids instanceof List)) {
        return;
      }
      ListContainer<IHidObject> cacheHids = cacheObjectsMap.get(path);
      if (cacheHids != null) {
        int i = cacheHids.size();
        // keep old hids which were calculated previously: from 0 to i
        // those hids will be re-used in the next simulation (HINT: don't change the code)
        List<IHidObject> list = ((List<IHidObject>)hids).subList(i, hids.size());
        for (IHidObject hid : list) {
          // Each dropped Hid is deep-cleaned before it leaves the list, so nothing it still
          // references lingers once it is unreachable from the holder.
          if (hid instanceof Hid) {
            ((Hid)hid).deepClean();
          }
        }
        list.clear();
      } else {
        // On the first call for a path, the cache takes a snapshot copy of the current hids. A
        // later call then sees that snapshot's size as the count of hids to keep.
        cacheObjectsMap.put(path, new ArrayListContainer<IHidObject>(hids.size()));
        ListContainer<IHidObject> iHidObjects = cacheObjectsMap.get(path);
        if (!(iHidObjects instanceof List)) {
          return;
        }
        ((List<IHidObject>)iHidObjects).addAll((List<IHidObject>) hids);
      }
    }
  }

  @Override
  public void removeCache(Map<ParserPath, ListContainer<IHidObject>> pathHidsMap) {
    Map<ParserPath, ListContainer<IHidObject>> hidsMap = internalGetHidHolder().getHidObjectsMap(); // default hids
    if (hidsMap == null || hidsMap.isEmpty()) {
      return;
    }

    for (Map.Entry<ParserPath, ListContainer<IHidObject>> entry : pathHidsMap.entrySet()) {
      ParserPath entryPatch = entry.getKey();
      ListContainer<IHidObject> entryHids = entry.getValue();
      ListContainer<IHidObject> defaultHids = hidsMap.get(entryPatch);
      // Paths without a List-backed default hid container are skipped, and their entry lists are
      // left as they are.
      if (!(defaultHids instanceof List)) {
        continue;
      }
      List<IHidObject> hids = (List<IHidObject>)defaultHids;
      // Each listed hid is removed from the element's own default hid list and deep-cleaned. After
      // that, the caller's per-path list and the whole map are emptied.
      for (IHidObject iHidObject : entryHids) {
        hids.remove(iHidObject);
        if (iHidObject instanceof Hid) {
          ((Hid)iHidObject).deepClean();
        }
      }
      if (entryHids instanceof List) {
        List<IHidObject> entryHids1 = (List<IHidObject>)entryHids;
        entryHids1.clear();
      }
    }
    pathHidsMap.clear();
  }

  public void removeDef(IncrementalDeltaContainer changes, RfDefElement def) {
    if (fDefs != null) {
      // The container is reassigned because the remove helper may return a different container
      // instance than the one it was given.
      fDefs = OptimizedUtils.listContainerRemove(fDefs, def);
    }
    boolean hotSwapEnabled = DVTRunLaunchCache.getInstance().hasActiveLaunch();
    // remove from the cache all objects defined in the current file
    RfFileDef defFile = def.getDefFile();
    if (defFile != null) {
      ParserPath defFilePath = defFile.getParserPath();
      RfHidHolder hidHolder = internalGetHidHolder();
      if (hidHolder != null && defFilePath != null) {
        // With hot-swap on, modules, generate blocks and waits keep their earlier hids for reuse
        // and only drop the ones added since. Every other case invalidates all hids recorded for
        // the removed file.
        if (hotSwapEnabled && (this instanceof RfModule || this instanceof RfGenerateBlock || this instanceof RfWait)) {
          addDesignElementsHidsInCache(hidHolder, defFilePath);
        } else {
          hidHolder.invalidate(defFilePath);
        }
      }
    }
  }

  public void removeMember(RfNamedElement namedElement) {
    String key = namedElement.getName();
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    RfNamedElement oldValue = members.get(key);
    // When the key is held by an RfDuplicate, only this element is taken out of the duplicate. The
    // duplicate entry itself stays in the members map.
    if (oldValue instanceof RfDuplicate) {
      RfDuplicate dup = (RfDuplicate)oldValue;
      dup.removeMember(namedElement);
    } else {
      members.remove(key);
    }

    // remove the key from the different caches too
    if (namedElement instanceof RfFunction && namedElement.isPure()) {
      Set<String> pifs = getPureFuncNames();
      if (pifs != null)
        pifs.remove(key);
    } else if (namedElement instanceof RfFunction && namedElement.hasVirtualQualifier()) {
      Set<String> vifs = getVirtualFuncNames();
      if (vifs != null)
        vifs.remove(key);
    } else if (namedElement instanceof RfField && ((RfField)namedElement).isEnumElement()) {
      RfNamedElement enumParent = namedElement;
      // This mirrors addMember: the literal is removed from each enclosing scope while the walk
      // keeps passing through RfStruct parents. Unlike addMember, the walk does not stop at
      // specialized types.
      do {
        enumParent = enumParent.getEnclosingScope();
        if (enumParent == null) {
          break;
        }
        Map<String, RfNamedElement> enumNames = enumParent.getEnumNames();
        if (!enumNames.isEmpty()) {
          RfNamedElement enumField = enumNames.get(key);
          // An RfDuplicate that has no local members left is removed by key, just like a single
          // literal.
          if (enumField instanceof RfDuplicate && enumField.hasLocalMembers()) {
            RfDuplicate dup = (RfDuplicate)enumField;
            dup.removeMember(namedElement);
          } else {
            enumNames.remove(key);
          }
        }
      } while (enumParent instanceof RfStruct);
    } else if (namedElement instanceof RfActionBlock) {
      Set<String> aifs = getActionBlockNames();
      if (aifs != null)
        aifs.remove(key);
    } else if (namedElement instanceof RfField && (((RfField)namedElement).isTypeParameter() || ((RfField)namedElement).isParameter())) {
      Set<String> names = getParamNames();
      if (names != null)
        names.remove(key);
      if (namedElement instanceof RfField && (((RfField)namedElement).isTypeParameter())) {
        names = getTypeParamNames();
        if (names != null)
          names.remove(key);
      }
    } else if (namedElement instanceof RfVunit) {
      Set<String> vifs = getVunitNames();
      if (vifs != null)
        vifs.remove(key);
    }
  }

  /**
   * Add named element and also add all other useful information (pif, aif, vif, nif, overloaded func)
   */
  protected void addMember(RfNamedElement namedElement) {
    boolean escaped = namedElement.isEscaped();
    String key = namedElement.getKey();
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    RfNamedElement oldValue = null;
    if (members == null) {
      members = new DVTLinkedHashMap<String, RfNamedElement>();
      this.internalSetMembers(members);
    } else {
      oldValue = members.get(key);
    }

    // add the enclosing scope (this) to the object
    namedElement.setEnclosingScope(this);

    // The branches are exclusive and tried in order, so each member lands in at most one kind of
    // name cache. The only exception is that a type parameter goes into both the parameter cache
    // and the type-parameter cache.
    if (namedElement instanceof RfFunction && namedElement.isPure()) {
      this.setPureFuncNames(OptimizedUtils.linkedSetAdd(getPureFuncNames(), key));
    } else if (namedElement instanceof RfFunction && namedElement.hasVirtualQualifier()) {
      this.setVirtualFuncNames(OptimizedUtils.linkedSetAdd(getVirtualFuncNames(), key));
    } else if (namedElement instanceof RfField && ((RfField)namedElement).isEnumElement()) {
      RfNamedElement parent = namedElement;
      // An enum literal is registered in its enclosing scope. When that scope is an RfStruct, the
      // walk goes up again, so literals of nested structs are also visible in the scope that holds
      // the struct. The walk stops at a missing parent or a specialized type.
      do {
        parent = parent.getEnclosingScope();
        if (parent == null || parent instanceof IRfSpecializedTypeElement) {
          break;
        }
        Map<String, RfNamedElement> enumNames = parent.getEnumNames();
        // getEnumNames returns an immutable empty map when nothing is cached. A fresh HashMap is
        // used in that case, and it is stored back through setEnumNames.
        if (enumNames.isEmpty()) {
          enumNames = new HashMap<String, RfNamedElement>();
        }
        RfNamedElement enumElement = enumNames.get(key);
        // Two enum literals with the same name under one parent are kept together in an
        // RfDuplicate and are not overwritten.
        if (enumElement != null) {
          if (enumElement instanceof RfDuplicate) {
            enumElement.addMember(namedElement);
          } else {
            RfDuplicate duplicate = new RfDuplicate(key, escaped);
            duplicate.addMember(enumElement);
            duplicate.addMember(namedElement);
            enumNames.put(key, duplicate);
          }
        } else {
          enumNames.put(key, namedElement);
        }
        parent.setEnumNames(enumNames);
      } while (parent instanceof RfStruct);
    } else if (namedElement instanceof IRfActionBlockElement) {
      setActionBlockNames(OptimizedUtils.linkedSetAdd(getActionBlockNames(), key));
    } else if (namedElement instanceof RfField && (((RfField) namedElement).isTypeParameter() || ((RfField) namedElement).isParameter())) {
      setParamNames(OptimizedUtils.linkedSetAdd(getParamNames(), key));
      if (namedElement instanceof RfField && (((RfField) namedElement).isTypeParameter())) {
        setTypeParamNames(OptimizedUtils.linkedSetAdd(getTypeParamNames(), key));
      }
    } else if (namedElement instanceof RfVunit) {
      setVunitNames(OptimizedUtils.linkedSetAdd(getVunitNames(), key));
    }

    if (oldValue != null){
      if (oldValue instanceof RfDuplicate) {
        // if this element has already multiple definitions
        oldValue.addMember(namedElement);
      } else {
        // if is the first time when we found a duplicate
        RfDuplicate duplicate = new RfDuplicate(key, escaped);
        // also duplicate all caches before adding members
        duplicate.setActionBlockNames(this.getActionBlockNames());
        duplicate.setEnumNames(this.getEnumNames());
        duplicate.setParamNames(this.getParamNames());
        duplicate.setTypeParamNames(this.getTypeParamNames());
        duplicate.setPureFuncNames(this.getPureFuncNames());
        duplicate.setVirtualFuncNames(this.getVirtualFuncNames());
        duplicate.setVunitNames(this.getVunitNames());
        // set enclosing scope after all members were set
        duplicate.setEnclosingScope(this);
        duplicate.addMember(oldValue);
        duplicate.addMember(namedElement);
        members.put(key, duplicate);
      }
    } else {
      members.put(key, namedElement);
    }
  }

  /**
   * The base class keeps no vunit names and ignores the setter, so vunit lookups here always give
   * null.
   */
  public Set<String> getVunitNames() {
    return null;
  }

  public void setVunitNames(Set<String> fVunitNames) {
  }

  /**
   * Sets the names of all action blocks defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setActionBlockNames(Set<String> x) {
    // The names cache is created lazily, and only when a non-null set is being stored. Passing
    // null with no cache in place leaves it unallocated. The same pattern holds for every setter
    // below.
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fActionBlockNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all action blocks defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public Set<String> getActionBlockNames() {
    NamesCache cache = internalGetNamesCache();
    if (cache == null)
      return null;
    return cache.fActionBlockNames;
  }

  /**
   * Sets the names of all functions declared in this scope
   * which are pure
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setPureFuncNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fPureFuncNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all functions declared in this scope
   * which are pure
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public Set<String> getPureFuncNames() {
    NamesCache cache = internalGetNamesCache();
    if (cache == null)
      return null;
    return cache.fPureFuncNames;
  }

  /**
   * Sets the names of all enums defined in all parent elements
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setEnumNames(Map<String, RfNamedElement> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fEnumNames = x;
    }
    internalSetNamesCache(cache);
  }
  /**
   * Gets the names of all enums defined in all parent elements
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Map<String, RfNamedElement> getEnumNames() {
    NamesCache cache = internalGetNamesCache();
    // An immutable empty map is returned when nothing is cached, so callers must not write into
    // it. They need to create their own map and store it back with the setter.
    return (cache == null || cache.fEnumNames == null) ? Collections.<String, RfNamedElement>emptyMap() : cache.fEnumNames;
  }

  /**
   * Sets the names of all parameters (type parameters and function parameters) defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setParamNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fParamNames = x;
    }
    internalSetNamesCache(cache);
  }


  /**
   * Gets the names of all parameters (type parameters and function parameters) defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Set<String> getParamNames() {
    NamesCache cache = internalGetNamesCache();
    // This returns an immutable empty set when nothing is cached. The remove calls made on it
    // elsewhere operate on that empty set.
    return (cache == null || cache.fParamNames == null) ? Collections.<String>emptySet() : cache.fParamNames;
  }

  /**
   * Sets the names of all type parameters defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with this method
   */
  public void setTypeParamNames(Set<String> x) {
    NamesCache cache = internalGetNamesCache();
    if (cache == null && x != null) {
      cache = new NamesCache();
    }
    if (cache != null) {
      cache.fTypeParamNames = x;
    }
    internalSetNamesCache(cache);
  }

  /**
   * Gets the names of all type parameters defined in this scope
   * You should change the returned collection as you need but you should
   * set it back with setX()
   */
  public @NotNull Set<String> getTypeParamNames() {
    NamesCache cache = internalGetNamesCache();
    return (cache == null || cache.fTypeParamNames == null) ? Collections.<String>emptySet() : cache.fTypeParamNames;
  }

  /**
   * Gets all the members of this named element which are instance of memberClass
   * @param memberClass - the expected class of the returned elements
   * @return all elements which are instances of memberClass defined in this scope.
   *  All elements are of type <T> and if no element is found will return null
   */
  @Override
  public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> memberClass) {
    return getLocalMembers(false, memberClass);
  }

  /**
   * This will get all members declared in this element scope which are instances of type memberClass.
   * @param removeDuplicates - passed on when collecting the members of duplicated entries
   * @param memberClass - the expected class of the returned elements
   * @return all elements which are instances of memberClass defined in this scope.
   *  All elements are of type <T> and if no element is found will return null
   */
 @SuppressWarnings("unchecked")
  public <T extends IRfNamedElement> List<T> getLocalMembers(boolean removeDuplicates,
                                                             Class<T> memberClass) {
    // getLocalMembers is always called with false here, whatever removeDuplicates holds.
    // removeDuplicates only reaches the RfDuplicate expansion.
    DVTLinkedHashMap<String, RfNamedElement> namedElements = getLocalMembers(false);
    if (namedElements == null) {
      return null;
    }
    List<T> res = new ArrayList<T>();
    // Vunits and action blocks are found through their name caches rather than by scanning every
    // member. An empty or missing cache gives null right away.
    if (memberClass == RfVunit.class) {
      Set<String> fVunitNames = getVunitNames();
      if (fVunitNames == null || fVunitNames.isEmpty()) {
        return null;
      }
      for (String vunit : fVunitNames) {
        RfNamedElement entry = namedElements.get(vunit);
        if (memberClass.isInstance(entry)) {
          res.add((T)entry);
        } else if (entry instanceof RfDuplicate) {
          ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
        }
      }
      return res.isEmpty() ? null : res;
    } else if (memberClass == RfActionBlock.class) {
      Set<String> fActionBlockNames = getActionBlockNames();
      if (fActionBlockNames == null || fActionBlockNames.isEmpty()) {
        return null;
      }
      for (String actionBlock : fActionBlockNames) {
        RfNamedElement entry = namedElements.get(actionBlock);
        if (memberClass.isInstance(entry)) {
          res.add((T)entry);
        } else if (entry instanceof RfDuplicate) {
          ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
        }
      }
      return res.isEmpty() ? null : res;
    }
    for (RfNamedElement entry : namedElements.values()) {
      // coverpoints and instances are skipped when querying for fields
      if (memberClass == RfField.class &&
          ((entry instanceof RfCoverpoint) ||
              (entry instanceof RfInstance))) {
        continue;
      }

      if (memberClass.isInstance(entry)) {
        res.add((T)entry);
      } else if (entry instanceof RfDuplicate) {
        ((RfDuplicate)entry).getLocalMembers(removeDuplicates, res, memberClass);
      }
    }
    // The result is null, not an empty list, when nothing matches. Callers must check for null.
    return res.isEmpty() ? null : res;
  }

  /**
   * True only if the named member has at least one definition; RfGenerateBlock members with
   * implicit names do not count, also inside an RfDuplicate.
   */
  protected boolean hasNamedMember(String name)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();

    if (members == null) {
      return false;
    }

    RfNamedElement member = members.get(name);

    if (member == null) {
      return false;
    }

    // For a duplicate, any one real entry is enough; if every entry is an implicit generate block
    // or has no definitions, the answer is false.
    if (member instanceof RfDuplicate) {
      for (RfNamedElement def : member.getMembers()) {
        if (def instanceof RfGenerateBlock && ((RfGenerateBlock) def).hasImplicitName()) {
          continue;
        }

        if (!def.hasNoDefs(false)) {
          return true;
        }
      }

      return false;
    }

    if (member instanceof RfGenerateBlock && ((RfGenerateBlock) member).hasImplicitName()) {
      // this is declared in a generate block, but it's not evident
      return false;
    }

    return !member.hasNoDefs(false);
  }

  /**
   * includeImplicit is ignored here; every caller gets the same map, and null means no members.
   */
  public DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean includeImplicit)
  {
    return internalGetMembers();
  }

  public Iterator<RfNamedElement> getLocalMembersIterator(boolean includeImplicit)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeImplicit);
    return members == null ? Collections.<RfNamedElement> emptyIterator() : members.iterator();
  }

  @Override
  public boolean hasLocalMembers()
  {
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    return !(members == null || members.isEmpty());
  }

  public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name, boolean includeImplicit)
  {
    return getLocalMember(type, name, includeImplicit, false);
  }

  /**
   * An RfDuplicate is returned whole only when it is asked for by type; otherwise the last
   * matching entry is returned, unless preferNoDef finds an entry that is not a definition.
   */
  public <T extends IRfNamedElement> T getLocalMember(Class<T> type, String name, boolean includeImplicit,
      boolean preferNoDef)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(includeImplicit);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      if (type == RfDuplicate.class) {
        return (T) member;
      }

      if (preferNoDef) {
        // return the first member that is not a definition
        IRfNamedElement firstNoDefMember = ((RfDuplicate) member).getFirstNoDefMember(type);

        if (firstNoDefMember != null) {
          return (T) firstNoDefMember;
        }

        // if we could not find a no-def member, fall back on last member
      }

      return ((RfDuplicate) member).getLastMember(type);
    } else if (type == RfField.class && member instanceof RfCoverpoint) {
      // a coverpoint is not reported as a field
      return null;
    } else if (member != null && type.isInstance(member)) {
      return (T) member;
    } else {
      return null;
    }
  }

  /**
   * Like getLocalMember, but a duplicate gives its first matching entry, and implicit members are
   * always asked for.
   */
  public <T extends IRfNamedElement> T getFirstLocalMember(Class<T> type, String name)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(true);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      if (type == RfDuplicate.class) {
        return (T) member;
      }

      return ((RfDuplicate) member).getFirstMember(type);
    } else if (type == RfField.class && member instanceof RfCoverpoint) {
      // a coverpoint is not reported as a field
      return null;
    } else if (member != null && type.isInstance(member)) {
      return (T) member;
    } else {
      return null;
    }
  }

  /**
   * Matches the exact runtime class against types, so subclasses do not match; a null types set
   * accepts any class.
   */
  @Override
  public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement scope)
  {
    DVTLinkedHashMap<String, RfNamedElement> members = getLocalMembers(false);

    if (members == null) {
      return null;
    }

    RfNamedElement member = members.get(name);

    if (member instanceof RfDuplicate) {
      return ((RfDuplicate) member).getLastMember(types, scope);
    }

    return (member != null && (types == null || types.contains(member.getClass()))) ? member : null;
  }

  public Collection<RfTypeAlias> getTypeAliases()
  {
    return getLocalMembers(RfTypeAlias.class);
  }

  /**
   * Functions come before constraints in the result; the list is empty, never null, when there are
   * none.
   */
  public List<RfNamedElement> getExternImplementationCandidates()
  {
    List<RfNamedElement> candidates = new ArrayList<>();

    List<RfFunction> locals = getLocalMembers(RfFunction.class);
    if (locals != null) {
      candidates.addAll(locals);
    }

    List<RfConstraint> locals2 = getLocalMembers(RfConstraint.class);
    if (locals2 != null) {
      candidates.addAll(locals2);
    }

    return candidates;
  }

  /**
   * Returns null rather than an empty list when no non-task functions exist; getLocalTasks follows
   * the same rule.
   */
  public List<RfFunction> getLocalFunctions()
  {
    List<RfFunction> functions = getLocalMembers(RfFunction.class);

    if (functions == null) {
      return null;
    }

    List<RfFunction> list = new ArrayList<>();
    for (RfFunction rfFunction : functions) {
      if (!rfFunction.isTask()) {
        list.add(rfFunction);
      }
    }

    return list.isEmpty() ? null : list;
  }

  public List<RfFunction> getLocalTasks()
  {
    List<RfFunction> functions = getLocalMembers(RfFunction.class);

    if (functions == null) {
      return null;
    }

    List<RfFunction> list = new ArrayList<>();
    for (RfFunction rfFunction : functions) {
      if (rfFunction.isTask()) {
        list.add(rfFunction);
      }
    }

    return list.isEmpty() ? null : list;
  }

  /**
   * Unlike getLocalFunctions this may return an empty list; null means only that there are no
   * RfField members at all.
   */
  public List<RfField> getLocalFields()
  {
    Collection<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (!rfField.isEvent() && rfField.isField()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * Returns the local events.
   */
  public List<RfField> getLocalEvents()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (rfField.isEvent() && rfField.isField()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * The local fields that are not events, parameters, type parameters or arguments.
   */
  public List<RfField> getFields()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (!rfField.isEvent() && !rfField.isParameter() && !rfField.isTypeParameter() && !rfField.isArgument()) {
        list.add(rfField);
      }
    }

    return list;
  }

  /**
   * All the signals of this scope, private ones included.
   */
  public List<? extends IRfNamedElement> getAllSignals()
  {
    // An empty prefix with flags 2 is meant to match every name at check level 2.
    return getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public IRfNamedElement getSignalWithPrefix(String prefix, int matchFlags)
  {
    return getFieldWithPrefix(prefix, matchFlags, 3, AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchFlags)
  {
    return getFieldsWithPrefix(prefix, matchFlags, 3, AccessModifier.SHOW_PRIVATE);
  }

  @Override
  public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchFlags)
  {
    return getInstanceWithPrefix(prefix, matchFlags, 1);
  }

  /**
   * Returns the local members that are events.
   */
  public List<RfField> getEvents()
  {
    List<RfField> fields = getLocalMembers(RfField.class);

    if (fields == null) {
      return null;
    }

    List<RfField> list = new ArrayList<>();
    for (RfField rfField : fields) {
      if (rfField.isEvent()) {
        list.add(rfField);
      }
    }

    return list;
  }

  public List<RfStruct> getStructsUnions()
  {
    List<RfStruct> localMembers = getLocalMembers(RfStruct.class);

    if (localMembers == null) {
      return null;
    }

    List<RfStruct> list = new ArrayList<>();
    for (RfStruct rfStruct : localMembers) {
      if (rfStruct.isStruct() || rfStruct.isUnion()) {
        list.add(rfStruct);
      }
    }

    return list;
  }

  /**
   * Enum names act as a quick gate: with none, null is returned before the struct members are
   * scanned.
   */
  public Collection<RfStruct> getLocalEnumTypes()
  {
    Map<String, RfNamedElement> enumNames = getEnumNames();

    if (enumNames == null || enumNames.isEmpty()) {
      return null;
    }

    List<RfStruct> localMembers = getLocalMembers(RfStruct.class);

    if (localMembers == null) {
      return null;
    }

    List<RfStruct> list = new ArrayList<>();
    for (RfStruct rfStruct : localMembers) {
      if (rfStruct.isStruct() || rfStruct.isEnum()) {
        list.add(rfStruct);
      }
    }

    return list;
  }

  @Override
  public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfTypeAlias> map = new LinkedHashMap<>();
    // The identity set is built only from level 2 up, because only those levels recurse into other
    // scopes and can loop.
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfTypeAlias.class, 1,
        RfProject.fTypeAliasValidator, false, matchFlags, prefix, -1, checkLevel, accessModifier, true);

    return new ArrayList<>(map.values());
  }

  @Override
  public RfTypeAlias getTypeAliasWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    // A one-entry HashMap is enough because the single-result lookup stops at the first match.
    Map<String, RfTypeAlias> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfTypeAlias.class, 1,
        RfProject.fTypeAliasValidator, true, matchFlags, prefix, -1, checkLevel, accessModifier, true);

    // The first value is the only one, since the lookup stopped after one insert.
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchFlags)
  {
    // Scalar types are always looked up in the predefined global scope, never here; null is
    // returned until it exists.
    if (RfProject.PREDEFINED_GLOBAL == null) {
      return null;
    }

    return RfProject.PREDEFINED_GLOBAL.getScalarTypesWithPrefix(prefix, matchFlags);
  }

  @Override
  public RfScalarType getScalarTypeWithPrefix(String prefix, int matchFlags)
  {
    if (RfProject.PREDEFINED_GLOBAL == null) {
      return null;
    }

    return RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(prefix, matchFlags);
  }

  @Override
  public List<RfInterface> getInterfacesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfInterface> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfInterface.class, -1, false, matchFlags, prefix, checkLevel);

    // The result is wrapped in NullProtectedList even when empty.
    return new NullProtectedList<>(map.values());
  }

  /**
   * Returns the function calls among the members whose names match prefix.
   */
  public List<RfFunctionCall> getFunctionCallsWithPrefix(String prefix, int matchFlags)
  {
    Map<String, RfFunctionCall> map = new LinkedHashMap<>();
    internalGetMembersWithPrefix(null, map, RfFunctionCall.class, -1, false, matchFlags, prefix, 1);
    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfInterface getInterfaceWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfInterface> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfInterface.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfModule> getModulesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfModule> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfModule.class, -1, false, matchFlags, prefix, checkLevel);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfModule getModuleWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfModule> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfModule.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfProgram> getProgramsWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfProgram> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfProgram.class, -1, false, matchFlags, prefix, checkLevel);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfProgram getProgramWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfProgram> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfProgram.class, -1, true, matchFlags, prefix, checkLevel);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  /**
   * Collects members of type fType whose names match prefix into classes, walking outward from
   * this scope; checkLevel 1 stops after local members, 2 also searches superclasses and loop
   * blocks, 3 also tries this element itself and enclosing scopes.
   */
  protected <T extends RfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> visited,
      Map<String, T> classes,
      Class<T> fType, int fCustomType, boolean first, int matchFlags, String prefix, int checkLevel)
  {
    // protect against recursivity
    if (visited != null && visited.contains(this)) {
      return;
    }

    // The visited set is passed along so the kind lookup can take part in the recursion guard.
    final RfNamedElement[] localMembersKind = internalGetLocalMembersKind(visited, fType, fCustomType, prefix,
        matchFlags);

    // Bit 1 of matchFlags asks for the first hit only; a value of exactly 1 also means exact
    // matching, so local names are accepted without calling matchesWithFlags.
    boolean firstOnly = (matchFlags & 1) != 0;
    boolean exactMatch = matchFlags == 1;
    // Bit 0x20 caps the result: every step stops once 100 entries are collected, for example after
    // the 100th prefix match in a large scope.
    boolean limitFlag = (matchFlags & 0x20) != 0;

    // local members
    if (localMembersKind != null) {
      for (RfNamedElement m : localMembersKind) {

        if (m != null) {
          // if we are looking for blocks and encounter an un-named block, skip it
          if (fType == RfActionBlock.class && !((RfActionBlock) m).isNamedBlock()) {
            continue;
          }

          // Keys already collected win, so a name found in an inner scope hides the same name from
          // superclasses and enclosing scopes reached later.
          if (classes.containsKey(m.getKey())) {
            continue;
          }
          if (exactMatch || prefix == null || DVTStringUtil.matchesWithFlags(m.getName(), prefix, matchFlags)) {
            classes.put(m.getKey(), (T) m);
            final int size = classes.size();
            // Here a local hit ends the search; on the later paths firstOnly or first only stops
            // once the map holds at least one entry.
            if (firstOnly || first || (limitFlag && size >= 100)) {
              return;
            }
          }
        }
      }
    }

    // instance holders also look for instances in their parent scopes
    if (checkLevel == 3 &&
        this instanceof RfInstanceHolder &&
        exactMatch &&
        (fType == RfInstance.class || fType == RfInstance.RfBindInstance.class) &&
        visited != null) {

      for (IRfScopeElement parentScope : ((RfInstanceHolder) this).getParentScopes()) {
        if (!visited.contains(parentScope) && parentScope instanceof RfNamedElement) {
          ((RfNamedElement) parentScope).internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first,
              matchFlags, prefix, 1);

          final int size = classes.size();
          if ((firstOnly || first) && size > 0 || (limitFlag && size >= 100)) {
            return;
          }
        }
      }
    }

    // check only current scope ...
    if (checkLevel == 1) {
      return;
    }

    // special case for RfClass: search in the parent classes
    if (this instanceof RfClass && (fType == RfConstraint.class || fType == RfStruct.class)) {

      RfClass parent = (RfClass) this;
      while ((parent = parent.getParent()) != null) {
        parent.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix, 1);

        final int size = classes.size();
        if ((firstOnly || first) && size > 0 ||
            (limitFlag && size >= 100)) {
          return;
        }
      }

    }

    // Action blocks also reach into nested for, foreach, forever or always blocks; any other
    // nested block is skipped.
    if (fType == RfActionBlock.class) {
      List<RfActionBlock> actionBlocks = getLocalMembers(RfActionBlock.class);

      if (actionBlocks != null) {
        for (RfActionBlock block : actionBlocks) {
          // The two qualifier values are ORed into one mask, so a block with either qualifier
          // passes.
          if (!block.isForOrForeach() && !block.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOREVER.value() |
              IRfActionBlockElement.BlockQualifier.ALWAYS.value())) {
            continue;
          }

          block.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix, 1);

          final int size = classes.size();
          if ((firstOnly || first) && size > 0) {
            return;
          }
          if (limitFlag && size >= 100) {
            return;
          }
        }
      }

    }

    // ... or stop before checking this element and the enclosing scopes
    if (checkLevel == 2) {
      return;
    }

    // check this element itself
    if (!classes.containsKey(this.getName()) && fType.isInstance(this) &&
        namedElementClasses.contains(getCustomClass()) &&
        (prefix == null || DVTStringUtil.matchesWithFlags(this.getName(), prefix, matchFlags))) {
      // A specialized class is reported as its generic class, so both share one entry under the
      // same name.
      classes.put(this.getName(),
          (this instanceof RfSpecializedClass) ? (T) (((RfSpecializedClass) this).getGenericClass()) : (T) this);
      final int size = classes.size();
      if (firstOnly || first || (limitFlag && size >= 100)) {
        return;
      }
    }

    // continue in the enclosing scope
    final RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {
      enclosingScope.internalGetMembersWithPrefix(visited, classes, fType, fCustomType, first, matchFlags, prefix,
          checkLevel);
    }

  }

  @Override
  public List<RfClass> getClassesWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfClass> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    // Classes use SHOW_PRIVATE whatever the caller wants, so private classes always show up.
    internalGetMembersWithPrefix(visited, map, RfClass.class, 2, RfProject.fClassValidator, false,
        matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfClass getClassWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfClass> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfClass.class, 2, RfProject.fClassValidator, true,
        matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public RfFragment getFragmentWithPrefix(String prefix, int matchFlags, int checkLevel)
  {
    Map<String, RfFragment> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFragment.class, 2,
        null, true, matchFlags, prefix, -1, checkLevel, IRfNamedElement.AccessModifier.SHOW_PRIVATE, true);

    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getFunctionsWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fFunctionValidator, false, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getFunctionWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fFunctionValidator, true, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getConstructorsWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    // Constructors differ from functions only by their validator and the false last flag.
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fConstructorValidator, false,
        matchFlags, prefix, -1, checkLevel, accessModifier, false);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getConstructorWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 3, RfProject.fConstructorValidator, true, matchFlags,
        prefix, -1, checkLevel, accessModifier, false);
    return map.isEmpty() ? null : map.values().iterator().next();
  }

  @Override
  public List<RfFunction> getTasksWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new LinkedHashMap<>();
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 4, RfProject.fTaskValidator, false, matchFlags,
        prefix, -1, checkLevel, accessModifier, true);

    return new NullProtectedList<>(map.values());
  }

  @Override
  public RfFunction getTaskWithPrefix(String prefix, int matchFlags, int checkLevel,
      IRfNamedElement.AccessModifier accessModifier)
  {
    Map<String, RfFunction> map = new HashMap<>(1);
    Set<IRfNamedElement> visited = checkLevel >= 2 ?
        Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()) : null;
    internalGetMembersWithPrefix(visited, map, RfFunction.class, 4, RfProject.fTaskValidator, true, matchFlags, prefix,
        -1, checkLevel, accessModifier, true);
    return map.isEmpty() ? null : map.values().iterator().next();
  }


	@Override
	public List<RfField> getFieldsWithPrefix(String name, int source,
			int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0, RfProject.fFieldValidator, false, source, name, -1, scope, minAccessLevel, true );
		return new NullProtectedList<RfField>( map.values() );
	}

	@Override
	public RfField getFieldWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
	
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0, RfProject.fFieldValidator, true, source, name, -1, scope, minAccessLevel, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfCoverpoint> getCoverpointsWithPrefix(String name, int source, int scope) {
		Map<String, RfCoverpoint> map = new LinkedHashMap<String, RfCoverpoint>();
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfCoverpoint.class, -1,null, false, source, name, -1, scope, AccessModifier.SHOW_PRIVATE, true );
		
		return new NullProtectedList<RfCoverpoint>( map.values() );
	}


	@Override
	public RfCoverpoint getCoverpointWithPrefix(String name, int source, int scope) {
		
		Map<String, RfCoverpoint> map = new HashMap<String, RfCoverpoint>( 1 );
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfCoverpoint.class, -1,null, true, source, name, -1, scope, AccessModifier.SHOW_PRIVATE, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfField> getEventsWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fEventValidator, false, source, name, -1, scope, minAccessLevel, true );
		return new NullProtectedList<RfField>( map.values() );
	}


	@Override
	public RfField getEventWithPrefix(String name, int source, int scope, AccessModifier minAccessLevel) {
		
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fEventValidator, true, source, name, -1, scope, minAccessLevel, true );
		return map.isEmpty() ? null : map.values().iterator().next();
	}


	@Override
	public List<RfField> getParametersWithPrefix(String name, int paramKind, int source, int scope) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fParameterValidator, false, source, name, paramKind, scope, AccessModifier.SHOW_PRIVATE, true );
		return new NullProtectedList<RfField>( map.values() );
	}
	
	protected void addLocalParametersMap( Map<RfField, DataType> map, int paramKind )
	{
		List<RfField> params = getLocalMembers( RfField.class );
		if( params != null )
		{
			for( RfField membRfField : params )
				if( ! ( paramKind == 128 && !membRfField.isParameter() ||
					paramKind == 256 && !membRfField.isTypeParameter() ||
					paramKind == 384 && !membRfField.isParameter() && !membRfField.isTypeParameter() ) )
					map.put( membRfField, membRfField.getDataType() );
		}
	}

	@Override
	public RfField getParameterWithPrefix(String name, int paramKind, int source, int scope) {
		Map<String, RfField> map = new HashMap<String, RfField>( 1 );
		internalGetMembersWithPrefix( scope>=2 ?Collections.<IRfNamedElement>newSetFromMap(new IdentityHashMap<IRfNamedElement,Boolean>()):null,
				 map, RfField.class, 0,RfProject.fParameterValidator, true, source, name, paramKind, scope, AccessModifier.SHOW_PRIVATE, true );
		
		return map.isEmpty() ? null : map.values().iterator().next();
	}

	public boolean hasProperty(int property) {
		return false;
	}

	
	// Note that this method goes deep into enclosing scopes, not only local members. 
	protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix( Set<IRfNamedElement> localMembersSet,
			Map<String, Z> resultsMap, Class<T> searchedClass, int searchedClassKind, IElementValidator elemValidator, boolean break_some, int source, String searchedName,
			int extraValidatorParameter, int scope, AccessModifier minAccessLevelParam, boolean checkImports )
	{
	
		// A null visited set is allowed only for scope 1 or 2; wider walks need it to stop
		// re-entering a scope already searched.
		Assert.isTrue( localMembersSet  !=  null || scope < 3, "internal field is 'null' under global scope query" );
		
		// An element already in the visited set has been searched, so re-entry returns at once and
		// mutual imports or cyclic enclosures cannot recurse forever.
		if( localMembersSet != null && localMembersSet.contains( this ) )
			return;
	
		// Enum lookup outside a struct: the elements are searched inside the local enum types.
		boolean whenElemIsEnum = !( this instanceof RfStruct ) && searchedClassKind == 8;
		
		int internalSource = source;
		// For an enum lookup with the first-match bit set, the local enum types are listed in full
		// (bit 1 cleared, bit 2 set) so each enum can be searched in turn; bit 4 is kept if it was
		// given.
		if( whenElemIsEnum && ( source & 1 ) != 0 )
			internalSource = 2 | ( ( source & 4 ) != 0 ? 4 : 2 );
		
		RfNamedElement[] localMembers = internalGetLocalMembersKind( localMembersSet, searchedClass, searchedClassKind, searchedName, internalSource );
		
		boolean firstMatchOnly = ( source & 1 ) != 0;
		// Only an exact source of 1 means the local member lookup already matched by name, so the
		// name filter below can be skipped; any other combination of flags still checks the name.
		boolean canBreakMatch = source == 1;
		boolean break_on_100 = ( source & 0x20 ) != 0;
		int resultsSize = 0;
		
		// NOTE: resultsMap is an output parameter at this point;
		
		if( localMembers != null )
		for( RfNamedElement member: localMembers )
		{
			if( member == null )
				continue;
			
			if( whenElemIsEnum )
			{
				// Search the enum element
				member.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, 9, elemValidator, break_some, source, searchedName, -1, 1, AccessModifier.SHOW_PRIVATE, false );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
				{
					return;
				}
				continue;
			}
			
			// The key check makes a nearer member win over a later one with the same key, since
			// closer scopes are searched first.
			if( ( elemValidator == null || elemValidator.validateProperty( member, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.validateAccess( member, minAccessLevelParam ) )
					&& !resultsMap.containsKey( member.getKey() ) && (  canBreakMatch || searchedName == null || DVTStringUtil.matchesWithFlags( member.getName(), searchedName, source ) ) )
			{
				// The cast to Z is unchecked; callers must pair searchedClass with a map type that
				// matches it.
				resultsMap.put( member.getKey(), (Z) member );
				if( firstMatchOnly || break_some )
					return;
				if( break_on_100 && resultsMap.size() >= 100 )
					return;
				
			}
		}
			
		// Scope 1 means local members only; scope 2 adds the inheritance chain; 3 and above go on
		// to imports and enclosing scopes.
		if( scope == 1 )
			return;
		
		// Only fields, functions, covergroups, type aliases and classes are inherited, so other
		// kinds skip the parent and interface walk.
		if( ( this instanceof RfClass ) && ( searchedClass == RfField.class || searchedClass == RfFunction.class || searchedClass == RfCovergroup.class ||
				searchedClass == RfTypeAlias.class || searchedClass == RfClass.class ) )
		{
			RfClass parent  = ( (RfClass)( this ) ).getParent();
			
			if( parent != null )
			{
				// Inherited members are seen with at least protected access, unless the caller
				// asked for public only. The narrowed level is also kept for the later interface,
				// import and enclosing walks.
				AccessModifier nextAccessModifier = AccessModifier.SHOW_PROTECTED;
				if( minAccessLevelParam == AccessModifier.SHOW_PUBLIC )
					nextAccessModifier = AccessModifier.SHOW_PUBLIC;
				minAccessLevelParam = nextAccessModifier;
				// The parent is searched with scope 2, so its own imports and enclosing scopes are
				// not visited through the child.
				parent.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 2, nextAccessModifier , checkImports );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
				{
					return;
				}
			}
			
			// Search interfaces.
			Collection<RfClass> parentInterfaces = ((RfClass)this).getParentInterfaces();
			if( parentInterfaces != null )
			{
				for( RfClass interf: parentInterfaces )
				{
					interf.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 2, minAccessLevelParam , checkImports );
					resultsSize = resultsMap.size();
					if( ( firstMatchOnly || break_some ) && resultsSize > 0
							|| break_on_100 && resultsSize >= 100 )
					{
						return;
					}
				}
			}
		}
		
		if( scope == 2 )
			return;

		List<ExplicitImportInfo> importList = this.getExplicitImports();
		
		if( checkImports && importList != null && !importList.isEmpty() )
		{
			for( ExplicitImportInfo info: importList )
			{
				if( !( info.getElement() instanceof RfNamedElement ) )
					continue;
				
				RfNamedElement element = (RfNamedElement)info.getElement();
				if( element == null || !searchedClass.isInstance( element ) )
					continue;
				
				if( ( elemValidator == null || elemValidator.validateProperty( element, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.validateAccess( element, minAccessLevelParam ) )
						&& !resultsMap.containsKey( element.getKey() ) && ( searchedName == null || DVTStringUtil.matchesWithFlags( element.getName(), searchedName, source ) ) )
				{
					resultsMap.put( element.getKey(), (Z) element );
					if( firstMatchOnly || break_some )
						return;
					if( break_on_100 && resultsMap.size() >= 100 )
						return;
				}
			}
		}
		
		List<ImportInfo> wildcardImportList = getWildcardImports();
		
		if( checkImports && wildcardImportList != null && !wildcardImportList.isEmpty() )
		{
			// Packages reached through wildcard imports are searched with scope 1, so their
			// enclosing scopes and inherited members are not visited.
			collectWildcardImportMembers( localMembersSet, wildcardImportList, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
			if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
			{
				return;
			}
		}
		
		// The element may match itself when its custom class is registered in namedElementClasses.
		// The key used here is the name, not getKey(). With a validator present, it is added only
		// when the validator finds it neither valid nor accessible.
		if( !resultsMap.containsKey( getName() ) && searchedClass.isInstance( this ) && namedElementClasses.contains( getCustomClass() ) &&
				( searchedName == null || DVTStringUtil.matchesWithFlags( getName(), searchedName, source ) ) &&
				( elemValidator == null || !elemValidator.validateProperty( this, extraValidatorParameter ) && !elemValidator.validateAccess( this, minAccessLevelParam ) ) )
		{
			// A specialized class is stored as its generic class, so a self-match returns the
			// generic declaration.
			resultsMap.put( getName(), (Z) ( this instanceof RfSpecializedClass ? ((RfSpecializedClass)this).getGenericClass(): this ) );
			if( firstMatchOnly || break_some )
				return;
			if( break_on_100 && resultsMap.size() >= 100 )
				return;
		}
		
		RfNamedElement enclElement = this.getEnclosingScope();
		
		// Enclosing scopes are climbed only when a visited set exists and the parent is not yet in
		// it; a null set stops the walk here.
		if( enclElement != null )
		if( localMembersSet != null && !localMembersSet.contains( enclElement ) )
		{
			// Leaving a class for a wider scope during a multi-match search lets only public
			// members through from there on.
			if( !firstMatchOnly && this instanceof RfClass )
				minAccessLevelParam = AccessModifier.SHOW_PUBLIC;

			enclElement.internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, scope, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
			if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
			{
				return;
			}

		}

		// Instance parent scopes are searched only for a scope-4 exact lookup (source 1) from an
		// instance holder, and only for fields, functions, action blocks and generate blocks.
		if( scope != 4 || !( this instanceof RfInstanceHolder ) || !canBreakMatch ||
				!( searchedClass == RfField.class || searchedClass == RfFunction.class || searchedClass == RfActionBlock.class || searchedClass == RfGenerateBlock.class ) )
			return;
		
    	if( localMembersSet == null )
    		return;
    	
		Collection<IRfScopeElement> parentScopes = (( RfInstanceHolder )this).getParentScopes();
    	
    	for( IRfScopeElement parentScope: parentScopes )
    	{
			// Each parent scope is searched locally (scope 1), and scopes already visited are
			// skipped.
			if( localMembersSet.contains( parentScope ) || !( parentScope instanceof RfNamedElement ) )
    			continue;
    		
    		( ( RfNamedElement )parentScope). internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
			resultsSize = resultsMap.size();
    		if( ( firstMatchOnly || break_some ) && resultsSize > 0
					|| break_on_100 && resultsSize >= 100 )
				break;
    	}
	}
	
	// Collects the members of the wildcard-imported packages, following their exports.
	private <T extends IRfNamedElement, Z extends IRfNamedElement> void collectWildcardImportMembers(
			Set<IRfNamedElement> localMembersSet, List<ImportInfo> importsList,
			Map<String, Z> resultsMap,
			Class<T> searchedClass, int searchedClassKind,
			IElementValidator elemValidator, boolean break_some, int source, String searchedName, int extraValidatorParameter,
			int scope, AccessModifier minAccessLevelParam, boolean checkImports )
	{
		if( importsList == null )
			return;

		boolean firstMatchOnly = ( source & 1 ) != 0;
		boolean break_on_100 = ( source & 0x20 ) != 0;
		int resultsSize = -1;
		
		for( ImportInfo importInfo: importsList )
		{
			IRfPackageElement pkgINfo = importInfo.getPackage();
			// Only packages of this model are followed here; other-language packages are handled
			// by collectOtherLangWildcardMembers. This method requires a non-null visited set.
			if( pkgINfo != null && !localMembersSet.contains( pkgINfo ) && pkgINfo instanceof RfPackage )
			{
				( ( RfPackage )pkgINfo ). internalGetMembersWithPrefix( localMembersSet, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, 1, minAccessLevelParam, checkImports );
				resultsSize = resultsMap.size();
				if( ( firstMatchOnly || break_some ) && resultsSize > 0
						|| break_on_100 && resultsSize >= 100 )
					break;
				
				// The package is marked after its members are searched; the call above already
				// adds it when listing members. Marking it here also stops export chains from
				// looping back into it.
				localMembersSet.add( pkgINfo );
				
				// Now collect explicit exports.
				List<ExplicitImportInfo> exportList1 = ( (RfPackage)pkgINfo ).getExplicitExports();

				if( exportList1 != null && !exportList1.isEmpty() )
				{
					boolean in_break;
					for( ExplicitImportInfo info: exportList1 )
					{
						IRfNamedElement element = info.getElement();
						if( !( element instanceof RfNamedElement ) || !searchedClass.isInstance( element ) )
							continue;
						
						RfNamedElement namedElement = (RfNamedElement)element;
						in_break = ( searchedName != null &&
							!DVTStringUtil.matchesWithFlags( namedElement.getName(), searchedName, source ) );

						if( ( elemValidator == null || elemValidator.validateProperty( namedElement, extraValidatorParameter ) ) && ( elemValidator == null || elemValidator.validateAccess( namedElement, minAccessLevelParam ) )
								&& !resultsMap.containsKey( namedElement.getKey() ) && !in_break )
						{
							resultsMap.put( namedElement.getKey(), (Z) namedElement );
							if( firstMatchOnly || break_some )
								return;
							if( break_on_100 && resultsMap.size() >= 100 )
								return;
						}
					}
				}
				
				// A package that exports all of its imports passes on every import declaration;
				// otherwise only its wildcard exports are followed.
				List<ImportInfo> exportList2 = ((RfPackage)pkgINfo).exportAllImports() ? ((RfPackage)pkgINfo).getAllImportDeclarations() : ((RfPackage)pkgINfo).getWildcardExports();
				if( exportList2 != null && !exportList2.isEmpty() )
				{
					// Recursion follows export chains transitively, and the visited set bounds the
					// depth.
					collectWildcardImportMembers( localMembersSet, exportList2, resultsMap, searchedClass, searchedClassKind, elemValidator, break_some, source, searchedName, extraValidatorParameter, scope, minAccessLevelParam, checkImports );
					resultsSize = resultsMap.size();
					if( ( firstMatchOnly || break_some ) && resultsSize > 0
							|| break_on_100 && resultsSize >= 100 )
						break;
				}
			}
		}
	}
	
	
	/**
	 * Checks whether the given element is this element or one of its enclosing scopes.
	 *
	 * @param targetEnclScope the element to look for
	 * @return true if the element is found in the enclosing scope chain
	 */
	public boolean hasEnclosingScope( IRfNamedElement targetEnclScope ) {
		
		if ( targetEnclScope == null )
			return false;
		
		RfNamedElement temp = this;
		
		// The walk starts at this element itself, so an element counts as its own enclosing scope
		// here.
		do {
			if ( temp == targetEnclScope )
				return true;
			
		} while( ( temp = temp.getEnclosingScope() ) != null );
		
		return false;
	}

	
	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String name, int source) {
		Map<String, IRfNamedElement> map = new LinkedHashMap<String, IRfNamedElement>( 1 );
		// A fresh visited set per call keeps each other-language package from being searched twice
		// in one lookup.
		internalMXGetMembersWithPrefix( new HashSet<IRfNamedElement>(), map, false, source, name );
		return new NullProtectedList<IRfNamedElement>( map.values() );
	}
	
	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String name, int source) {
		Map<String, IRfNamedElement> map = new HashMap<String, IRfNamedElement>( 1 );
		internalMXGetMembersWithPrefix( new HashSet<IRfNamedElement>(), map, true, source, name );
		return map.isEmpty() ? null : map.values().iterator().next();
	}
	
	// Collects imported elements that are not RfNamedElement instances (other language elements)
	protected <T extends IRfNamedElement> void internalMXGetMembersWithPrefix(
			Set<IRfNamedElement> localMembersSet, Map<String, T> result, boolean break_some, int source, String searchedName )
	{
		List<ExplicitImportInfo> importList  = this.getExplicitImports();
		
		if( importList != null && !importList.isEmpty() )
		{ 
			boolean firstMatchOnly = ( source & 1 ) != 0;
			for( ExplicitImportInfo info: importList )
			{
				// Only imports that are not RfNamedElement are collected here; RfNamedElement
				// imports are handled by internalGetMembersWithPrefix.
				if( info.getElement() instanceof RfNamedElement )
					continue;
				
				IRfNamedElement element = info.getElement();
				// Results are keyed by name, so the first import of a given name wins over later
				// ones.
				if( element == null || result.containsKey( element.getName() ) )
					continue;
	    		
				if( searchedName == null || DVTStringUtil.matchesWithFlags( element.getName(), searchedName, source  ) )
		    	{
		    		result.put( element.getName(), (T)element ); 
		    		if( firstMatchOnly || break_some )
		    			return;
		    	}
			}
		}
		
		List<ImportInfo> wildcardImportList  = getWildcardImports();
		
		if( wildcardImportList != null && !wildcardImportList.isEmpty() )
		{
			collectOtherLangWildcardMembers( localMembersSet, wildcardImportList, result, break_some, source, searchedName );
		}
		
		// Enclosing scopes are always climbed here, with no visited-set check, until
		// getEnclosingScope returns null.
		if( this.getEnclosingScope() != null )
    		this.getEnclosingScope().internalMXGetMembersWithPrefix( localMembersSet, result, break_some, source, searchedName );
	}
	
	private <T extends IRfNamedElement> void collectOtherLangWildcardMembers(
			Set<IRfNamedElement> localMembersSet, List<ImportInfo> importsList,
			Map<String, T> resultsMap,
			boolean break_some, int source, String searchedName )
	{

		if( importsList == null )
			return;

		for( ImportInfo importInfo: importsList )
		{
			IRfPackageElement pkgINfo = importInfo.getPackage();
			// The package is marked before its members are asked for, so it is queried at most
			// once per lookup.
			if( pkgINfo != null && !(pkgINfo instanceof RfPackage) && !localMembersSet.contains( pkgINfo ) )
			{
				localMembersSet.add( pkgINfo );
				
				pkgINfo.getMembersWithPrefix( resultsMap, searchedName, break_some, source );
			}
			
		}
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> desiredClass) {
		
		RfNamedElement tempScope = this;
		do
		{
			// The class must match exactly; subclasses of desiredClass are not returned.
			if( tempScope.getClass() == desiredClass )
				return (T) tempScope;
			
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}
	
	/**
	 * Replaces the library at the top of the enclosing chain: the element whose enclosing scope is
	 * an RfLibrary is re-parented to the given library. If no library encloses it, nothing
	 * changes.
	 */
	public void setEnclosingLibrary( RfLibrary library )
	{
		RfNamedElement tempScope = this;
		do
		{
			RfNamedElement enclosingScope = tempScope.getEnclosingScope();
			if( enclosingScope instanceof RfLibrary )
			{
				tempScope.setEnclosingScope( library );
				break;
			}
			tempScope = enclosingScope;
		}
		while( tempScope != null );
	}
    

	@SuppressWarnings("unchecked")
	public <T extends IRfScopeElement> T getEnclosingScopeSkippingBlocks(Class<T> desiredClass) {
		
		RfNamedElement tempScope = this;
		do
		{
			// The walk goes up only through block and assert/expect scopes; the first other scope
			// ends the search with null, unless its class matches exactly.
			if( tempScope.getClass() == desiredClass )
				return (T) tempScope;
			// Walk up only through block scopes.
			if( ( tempScope instanceof RfAbstractBlock ) || ( tempScope instanceof RfAssertExpect ) )
				continue;
			break;
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}

	
	@Override
	public RfNamedElement getEnclosingScope( Set<?> desiredClasses ) {
		
		RfNamedElement tempScope = this;
		
		if( desiredClasses == null || desiredClasses.isEmpty() )
			return null;
		
		do
		{
			if( desiredClasses.contains( tempScope.getClass() ) )
				return tempScope;
			
		}
		while( ( tempScope = tempScope.getEnclosingScope() ) != null );
		
		return null;
	}


	public RfPackage getEnclosingPackage() {

		return getEnclosingScope( RfPackage.class );
	}


	@Override
	public RfLibrary getEnclosingLibrary() {
		return getEnclosingScope( RfLibrary.class );
	}

	@Override
	public LibraryPackageScope getLibPkgScope()
	{
		String pkgName = null;
		
		// If the enclosing scope is null, the loop below throws; callers need an enclosing scope
		// element, or for a list type a non-null occurrence.
		RfElementPath path = RfElementPath.path( getEnclosingScope( IncrementalDeltaContainer.scopeElementClasses ) );
		
		IRfScopeElement scopeElem = (IRfScopeElement)( ( this instanceof RfListType ) ? ( (RfListType)this ).getOccurrence() : getEnclosingScope( IncrementalDeltaContainer.scopeElementClasses ) );
		
		do
		{
			// The innermost package is kept, and the walk goes on up to the library.
			if( pkgName == null && scopeElem.getClass() == RfPackage.class )
				pkgName = scopeElem.getName();
			
			if( scopeElem.getClass() == RfLibrary.class )
			{
				String libName = scopeElem.getName();
				return new LibraryPackageScope( libName, pkgName, path );
			}
		}
		while( ( scopeElem = scopeElem.getEnclosingScope() ) != null );
		
		// With no enclosing library, the scope falls back to library "work", no package and an
		// unknown path.
		return new LibraryPackageScope( "work", null, RfElementPath.UNKNOWN_ELEMENT_PATH );
	}

	/**
	 * Checks whether the given scope is one of the enclosing scopes of this element (this element itself is not checked).
	 * 
	 * @param receivedScope A scope to test if it is as enclosing scope
	 * @return True if the received argument is as a scope of this {@code RfNamedElement}.
	 */
	public boolean hasAsEnclosingScope(IRfScopeElement receivedScope) {
		
		RfNamedElement temp = this;
		
		do
		{
			// Unlike hasEnclosingScope, this element itself never counts; the first step already
			// moves to its parent.
			if ( ( temp = temp.getEnclosingScope() ) == null)
				return false;
		}
		while( receivedScope != temp );
		
		return true;
	}


	protected RfNamedElement[] internalGetLocalMembersKind( Set<IRfNamedElement> localMembersSet, Class<? extends IRfNamedElement> clazz, int kind, String searchedName, int source )
	{
		// Listing members adds this element to the visited set, so callers see it marked even when
		// no members come back.
		if( localMembersSet != null )
			if( localMembersSet.contains( this ) )
				return null;
			else
				localMembersSet.add( this );
		
		// An exact lookup (source 1) needs a name; without one it finds nothing.
		if( ( source == 1 ) && searchedName == null )
			return null;
		
		if( !hasLocalMembers() )
			return null;
		
		if( source == 1 )
		{
			// For an exact enum-kind lookup, a local struct with that name is returned only when
			// it is not an enum.
			if( clazz == RfField.class && kind == 8 )
			{
				RfStruct localStruct = getLocalMember( RfStruct.class, searchedName, false );
				if( localStruct != null && !localStruct.isEnum() )
					return new RfNamedElement[] { localStruct } ;
				
				return null;
			}
			
			RfNamedElement result = (RfNamedElement) getLocalMember( clazz, searchedName, false );
			
			if( result == null && this instanceof RfStruct && clazz == RfField.class && kind == 9 )
			for( String pref: Arrays.asList( searchedName ) )
			{
				if( pref.length() == searchedName.length() )
					continue;
				
				result = getLocalMember( RfField.class, pref, false );
				if( result instanceof RfField && ( (RfField)result ).isEnumRangeElement() )
					result = null;
			}
			
			return result == null ? null: new RfNamedElement[] { result } ;
		}
		
		if( clazz == RfField.class && kind == 8 )
		{
			Collection<RfStruct> localEnums = getLocalEnumTypes();
			if( localEnums != null && !localEnums.isEmpty() )
			{
				RfNamedElement[] narray = new RfNamedElement[localEnums.size()];
				return localEnums.toArray( narray );
			}
		}
		else
		{
			List<? extends IRfNamedElement> localMembers = getLocalMembers( clazz );
			if( localMembers != null && !localMembers.isEmpty() )
			{
				RfNamedElement[] narray = new RfNamedElement[localMembers.size()];
				return localMembers.toArray( narray );
			}
		}
		
		return null;
	}


	@Override
	public List<RfField> getArgumentsWithPrefix(String name, int source) {
		Map<String, RfField> map = new LinkedHashMap<String, RfField>();
		
		
		// Arguments are searched locally only (scope 1) with no visited set, which the assertion
		// allows for scope below 3.
		internalGetMembersWithPrefix( null, map, RfField.class, 0, RfProject.fArgumentValidator, false, source, name, -1, 1, AccessModifier.SHOW_PRIVATE, true );
		return new NullProtectedList<RfField>( map.values() );
	}


    @Override
    public RfField getArgumentWithPrefix(String hid, int matchRule) {
        // Arguments are searched in this scope only, with a depth of 1 and private members
        // visible.
        Map<String, RfField> elements = new HashMap<String, RfField>(1);
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fArgumentValidator, true, matchRule, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfStruct> getStructsUnionsWithPrefix(String hid, int matchRule, int lookupDepth) {
        // A LinkedHashMap keeps results in the order they were collected, so the returned list
        // follows lookup order, nearest scope first.
        Map<String, RfStruct> elements = new LinkedHashMap<String, RfStruct>();
        // With a lookup depth below 2 no visited set is passed, so only this scope is searched;
        // deeper lookups get an identity-based set so each scope is entered at most once even if
        // scopes compare equal.
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                6, false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfStruct>(elements.values());
    }

    @Override
    public RfStruct getStructUnionWithPrefix(String hid, int matchRule, int lookupDepth) {
        // A single-result lookup asks for the first match only, so a capacity of one is enough;
        // the first value in the map is the answer.
        Map<String, RfStruct> elements = new HashMap<String, RfStruct>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                6, true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfStruct> getEnumTypesWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfStruct> elements = new LinkedHashMap<String, RfStruct>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                7, false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfStruct>(elements.values());
    }

    @Override
    public RfStruct getEnumTypeWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfStruct> elements = new HashMap<String, RfStruct>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfStruct.class,
                7, true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfField> getEnumElementsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfField.class,
                8, RfProject.fEnumElementValidator, false, matchRule, hid, -1, lookupDepth,
                AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfField>(elements.values());
    }

    @Override
    public RfField getEnumElementWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfField.class,
                8, RfProject.fEnumElementValidator, true, matchRule, hid, -1, lookupDepth,
                AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfField> getVarsWithPrefix(int property, String hid, int lookupDepth) {
        Map<String, RfField> elements = new LinkedHashMap<String, RfField>();
        // The lookupDepth parameter is passed in the matchRule position here, and the actual depth
        // is fixed at 1, so variables are searched in this scope only.
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fVariableValidator, false, lookupDepth, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfField>(elements.values());
    }

    @Override
    public RfField getVarWithPrefix(int property, String hid, int lookupDepth) {
        Map<String, RfField> elements = new HashMap<String, RfField>(1);
        // As in getVarsWithPrefix, lookupDepth fills the matchRule position and the search stays
        // in this scope.
        this.internalGetMembersWithPrefix(null, elements, RfField.class, 0,
                RfProject.fVariableValidator, true, lookupDepth, hid, -1, 1, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPrimitive> getPrimitivesWithPrefix(String hid, int matchRule) {
        // Primitives are not held per scope; the lookup climbs to the outermost enclosing scope,
        // and an element with no enclosing scope returns null rather than an empty list.
        if (fEnclosingScope == null) {
            return null;
        }
        return fEnclosingScope.getPrimitivesWithPrefix(hid, matchRule);
    }

    @Override
    public RfPrimitive getPrimitiveWithPrefix(String hid, int matchRule) {
        if (fEnclosingScope == null) {
            return null;
        }
        return fEnclosingScope.getPrimitiveWithPrefix(hid, matchRule);
    }

    @Override
    public List<RfChecker> getCheckersWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfChecker> elements = new LinkedHashMap<String, RfChecker>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfChecker.class, -1, null,
                false, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfChecker>(elements.values());
    }

    @Override
    public RfChecker getCheckerWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfChecker> elements = new HashMap<String, RfChecker>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfChecker.class, -1, null,
                true, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfCovergroup> getCovergroupsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfCovergroup> elements = new LinkedHashMap<String, RfCovergroup>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfCovergroup.class, -1, null,
                false, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfCovergroup>(elements.values());
    }

    @Override
    public RfCovergroup getCovergroupWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfCovergroup> elements = new HashMap<String, RfCovergroup>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfCovergroup.class, -1, null,
                true, matchRule, hid, -1, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfInstance> getInstancesWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfInstance> elements = new LinkedHashMap<String, RfInstance>();
        // Without a validator argument this overload runs with no extra filter beyond the
        // requested class.
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfInstance.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfInstance>(elements.values());
    }

    @Override
    public RfInstance getInstanceWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfInstance> elements = new HashMap<String, RfInstance>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfInstance.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPort> getPortsWithPrefix(String hid, int matchRule) {
        NullProtectedList<RfPort> portList = new NullProtectedList<RfPort>();
        DVTLinkedHashMap<String, RfNamedElement> internalMap = this.internalGetMembers();
        if (internalMap == null) {
            return portList;
        }
        // A match rule of exactly 1 is treated as an exact name lookup, so the member map is read
        // directly instead of scanning every port.
        if (matchRule == 1) {
            final RfNamedElement lookupElem = internalMap.get(hid);
            if (lookupElem == null) {
                return portList;
            }
            // When several members share one name they sit in the map as a single RfDuplicate;
            // only its port members are copied out.
            if (lookupElem instanceof RfDuplicate) {
                ((RfDuplicate) lookupElem).getLocalMembers(false, portList, RfPort.class);
            } else if (lookupElem instanceof RfPort) {
                portList.add((RfPort) lookupElem);
            }
            return portList;
        }
        // Any other match rule falls back to a linear scan of the local ports, tested with
        // DVTStringUtil.matchesWithFlags.
        final List<RfPort> localMembers = getLocalMembers(RfPort.class);
        if (localMembers == null) {
            return portList;
        }
        // If bit 1 is set in a flag combination such as 3, the scan stops after the first hit, so
        // the list holds at most one port.
        final boolean returnOnFirst = (matchRule & 1) != 0;
        for (final RfPort el : localMembers) {
            if (DVTStringUtil.matchesWithFlags(el.getName(), hid, matchRule)) {
                portList.add(el);
                if (returnOnFirst) {
                    break;
                }
            }
        }
        return portList;
    }

    @Override
    public RfPort getPortWithPrefix(String hid, int matchRule) {
        DVTLinkedHashMap<String, RfNamedElement> internalMap = this.internalGetMembers();
        if (internalMap == null) {
            return null;
        }
        if (matchRule == 1) {
            final RfNamedElement lookupElem = internalMap.get(hid);
            if (lookupElem == null) {
                return null;
            }
            if (lookupElem instanceof RfDuplicate) {
                // With duplicates, the last port registered under the name wins.
                return ((RfDuplicate) lookupElem).<RfPort> getLastMember(RfPort.class);
            }
            if (lookupElem instanceof RfPort) {
                return (RfPort) lookupElem;
            }
            return null;
        }
        final List<RfPort> localMembers = getLocalMembers(RfPort.class);
        if (localMembers == null) {
            return null;
        }
        // Returns the first port in local-member order whose name matches; ports are never looked
        // up in enclosing scopes.
        for (final RfPort el : localMembers) {
            if (DVTStringUtil.matchesWithFlags(el.getName(), hid, matchRule)) {
                return el;
            }
        }
        return null;
    }

    @Override
    public List<RfActionBlock> getNamedBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfActionBlock> elements = new LinkedHashMap<String, RfActionBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfActionBlock.class, -1,
                false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfActionBlock>(elements.values());
    }

    @Override
    public RfActionBlock getNamedBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfActionBlock> elements = new HashMap<String, RfActionBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfActionBlock.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfGenerateBlock> localBlocks = getLocalMembers(RfGenerateBlock.class);
        NullProtectedList<RfGenerateBlock> result = filterMembersByName(localBlocks, hid, matchRule);
        // Generate blocks are collected from enclosing scopes only when the depth exceeds 2; the
        // same depth is passed up unchanged, so the climb continues until a scope has no parent.
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result.addAll(parentScope.getGenerateBlocksWithPrefix(hid, matchRule, lookupDepth));
        }
        return result;
    }

    @Override
    public RfGenerateBlock getGenerateBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfGenerateBlock> localBlocks = getLocalMembers(RfGenerateBlock.class);
        // The nearest scope wins: a local match returns before any enclosing scope is searched.
        RfGenerateBlock result = findFirstMemberByName(localBlocks, hid, matchRule);
        if (result != null) {
            return result;
        }
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result = parentScope.getGenerateBlockWithPrefix(hid, matchRule, lookupDepth);
        }
        return result;
    }

    @Override
    public List<RfAssertExpect> getAssertsExpectsWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfAssertExpect> localAsserts = getLocalMembers(RfAssertExpect.class);
        final NullProtectedList<RfAssertExpect> result = filterMembersByName(localAsserts, hid, matchRule);
        // Asserts nested in action blocks also belong to this scope; each block is searched with
        // depth 1, so it does not climb back up to its own parents.
        final List<RfActionBlock> lb = getLocalMembers(RfActionBlock.class);
        if (lb != null) {
            for (final RfActionBlock ab : lb) {
                result.addAll(ab.getAssertsExpectsWithPrefix(hid, matchRule, 1));
            }
        }
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result.addAll(parentScope.getAssertsExpectsWithPrefix(hid, matchRule, lookupDepth));
        }
        return result;
    }

    @Override
    public RfAssertExpect getAssertExpectWithPrefix(String hid, int matchRule, int lookupDepth) {
        final List<RfAssertExpect> localAsserts = getLocalMembers(RfAssertExpect.class);
        RfAssertExpect result = findFirstMemberByName(localAsserts, hid, matchRule);
        if (result != null) {
            return result;
        }
        // Action blocks are searched only after direct members fail, in local-member order, and
        // the first hit is returned.
        final List<RfActionBlock> lb = getLocalMembers(RfActionBlock.class);
        if (lb != null) {
            for (final RfActionBlock ab : lb) {
                result = ab.getAssertExpectWithPrefix(hid, matchRule, 1);
                if (result != null) {
                    return result;
                }
            }
        }
        // At depth 2 or less the search stops here and returns null.
        if (lookupDepth <= 2) {
            return result;
        }
        final RfNamedElement parentScope = getEnclosingScope();
        if (parentScope != null) {
            result = parentScope.getAssertExpectWithPrefix(hid, matchRule, lookupDepth);
        }
        return result;
    }

    @Override
    public List<RfModport> getModportsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfModport> elements = new LinkedHashMap<String, RfModport>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfModport.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfModport>(elements.values());
    }

    @Override
    public RfModport getModportWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfModport> elements = new HashMap<String, RfModport>(1);
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfModport.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfConstraint> getConstraintsWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfConstraint> elements = new LinkedHashMap<String, RfConstraint>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfConstraint.class, -1, false,
                matchRule, hid, lookupDepth);
        return new NullProtectedList<RfConstraint>(elements.values());
    }

    @Override
    public RfConstraint getConstraintWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfConstraint> elements = new LinkedHashMap<String, RfConstraint>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfConstraint.class, -1, true,
                matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String hid, int matchRule, int propSeqType,
            int lookupDepth) {
        final Map<String, RfPropertySequence> elements = new LinkedHashMap<String, RfPropertySequence>();
        // For properties and sequences, propSeqType takes the match-rule position and matchRule
        // follows the name, so argument order differs from the other lookups.
        internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements,
                RfPropertySequence.class, -1, RfProject.fParameterValidator, false, propSeqType, hid,
                matchRule, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        return new NullProtectedList<RfPropertySequence>(elements.values());
    }

    @Override
    public RfPropertySequence getPropertySequenceWithPrefix(String hid, int matchRule, int propSeqType,
            int lookupDepth) {
        final Map<String, RfPropertySequence> elements = new LinkedHashMap<String, RfPropertySequence>();
        internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements,
                RfPropertySequence.class, -1, RfProject.fParameterValidator, true, propSeqType, hid,
                matchRule, lookupDepth, AccessModifier.SHOW_PRIVATE, true);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @Override
    public List<RfClockingBlock> getClockingBlocksWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfClockingBlock> elements = new LinkedHashMap<String, RfClockingBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfClockingBlock.class, -1,
                false, matchRule, hid, lookupDepth);
        return new NullProtectedList<RfClockingBlock>(elements.values());
    }

    @Override
    public RfClockingBlock getClockingBlockWithPrefix(String hid, int matchRule, int lookupDepth) {
        Map<String, RfClockingBlock> elements = new LinkedHashMap<String, RfClockingBlock>();
        this.internalGetMembersWithPrefix(lookupDepth < 2 ? null : Collections
                .newSetFromMap(new IdentityHashMap<>()), elements, RfClockingBlock.class, -1,
                true, matchRule, hid, lookupDepth);
        if (elements.isEmpty()) {
            return null;
        }
        return elements.values().iterator().next();
    }

    @NotNull
    public NullProtectedList<ImportInfo> getAllImportDeclarations() {
        NullProtectedList<ImportInfo> list = new NullProtectedList<ImportInfo>();
        List<ImportInfo> wildcards = getWildcardImports();
        List<ExplicitImportInfo> explicit = getExplicitImports();
        if (wildcards != null && !wildcards.isEmpty()) {
            for (ImportInfo im : wildcards) {
                if (im == null || im.isDirtyElement()) {
                    continue;
                }
                list.add(im);
            }
        }
        // A missing or empty explicit list still returns the wildcard imports collected so far.
        if (explicit == null || explicit.isEmpty()) {
            return list;
        }
        for (ImportInfo im : explicit) {
            if (im == null || im.isDirtyElement()) {
                continue;
            }
            list.add(im);
        }
        return list;
    }

    @Override
    public Set<IRfNamedElement> elabGetAllImportedPackages() {
        final Set<IRfNamedElement> importedPackages = new LinkedHashSet<IRfNamedElement>();
        // The visitor walks scopes from this element through the project; block elements stop the
        // walk down that branch, and RfDuplicate entries are passed through without reading
        // imports.
        IRfNamedElementVisitor nv = new IRfNamedElementVisitor() {
            @Override
            public boolean visit(RfNamedElement elem) {
                if (elem instanceof IRfBlockElement) {
                    return false;
                }
                if (elem instanceof RfDuplicate) {
                    return true;
                }
                final List<ImportInfo> importAllLnk = elem.getAllImportDeclarations();
                if (importAllLnk == null || importAllLnk.isEmpty()) {
                    return true;
                }
                for (ImportInfo lnk : importAllLnk) {
                    IRfPackageElement impPkg = lnk.getPackage();
                    // Imports whose package did not resolve are left out; the LinkedHashSet drops
                    // repeats and keeps first-seen order.
                    if (impPkg == null) {
                        continue;
                    }
                    importedPackages.add(impPkg);
                }
                return true;
            }
        };
        this.accept(getRfProject(), nv);
        return importedPackages;
    }

    public List<ImportInfo> getWildcardImports() {
        // An element with no import or export record yields null, not an empty list, so callers
        // must check for null.
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fWildcardImports;
    }

    public List<ExplicitImportInfo> getExplicitImports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fExplicitImports;
    }

    protected List<ImportInfo> getWildcardExports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fWildcardExports;
    }

    protected List<ExplicitImportInfo> getExplicitExports() {
        if (internalGetImportsExports() == null) {
            return null;
        }
        return internalGetImportsExports().fExplicitExports;
    }

    // A wildcard export of package "*" exports all imports
    protected boolean exportAllImports() {
        List<ImportInfo> expm = getWildcardExports();
        if (expm == null || expm.isEmpty()) {
            return false;
        }
        for (ImportInfo lnk : expm) {
            if ("*".equals(lnk.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void addWildcardImport(ImportInfo newLnk, RfProject prj) {
        // The import/export record is created on first use and stored back after each change, so
        // an element that never imports carries no record.
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fWildcardImports == null) {
            // Lists start small and are created on demand; duplicates are not checked, so adding
            // the same link twice stores it twice.
            importsExports.fWildcardImports = new ArrayList<ImportInfo>(4);
        }
        importsExports.fWildcardImports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addExplicitImport(ExplicitImportInfo newLnk, RfProject prj) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fExplicitImports == null) {
            importsExports.fExplicitImports = new ArrayList<ExplicitImportInfo>(4);
        }
        importsExports.fExplicitImports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addWildcardExport(ImportInfo newLnk) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fWildcardExports == null) {
            importsExports.fWildcardExports = new ArrayList<ImportInfo>(4);
        }
        importsExports.fWildcardExports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    public void addExplicitExport(ExplicitImportInfo newLnk) {
        ImportsExports importsExports = internalGetImportsExports();
        if (importsExports == null) {
            importsExports = new ImportsExports();
        }
        if (importsExports.fExplicitExports == null) {
            importsExports.fExplicitExports = new ArrayList<ExplicitImportInfo>(4);
        }
        importsExports.fExplicitExports.add(newLnk);
        internalSetImportsExports(importsExports);
    }

    @Override
    public RfThisImplicitVariable getThisImplicitVariable(String hid, int matchRule) {
        return null;
    }

    @Override
    public RfSuperImplicitVariable getSuperImplicitVariable(String hid, int matchRule) {
        return null;
    }

    @Override
    public final RfNamedElement getEnclosingScope() {
        return fEnclosingScope;
    }


    /**
	 * Updates the invocation numbers of all import and export entries of this
	 * element
	 * 
	 * @param invocNumberAdd
	 *            invocation number base to be added
	 */
	public void updateImportExportInvocationNumber(int invocNumberAdd,
		boolean keepLocal, boolean keepOutsideKeywords,
		boolean keepUnlocalized) {

		ImportsExports importExportTable = internalGetImportsExports();

		if(importExportTable == null) {
			return;
		}
		
		if (importExportTable.fExplicitExports != null) {
			for (ExplicitImportInfo export : importExportTable.fExplicitExports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.computeInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fExplicitImports != null) {
			for (ExplicitImportInfo export : importExportTable.fExplicitImports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.computeInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fWildcardExports != null) {
			for (ImportInfo export : importExportTable.fWildcardExports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.computeInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
		
		if (importExportTable.fWildcardImports != null) {
			for (ImportInfo export : importExportTable.fWildcardImports) {
				int exportInvocNumber = export.getInvocNumber();
				export.setInvocNumber(VlogPrecompiledDBUtils.computeInvocationNumber(invocNumberAdd,
					exportInvocNumber, keepLocal, keepOutsideKeywords,
					keepUnlocalized));
			}
		}
	}

    /**
	 * Removes a field from this scope
	 * 
	 * @param field
	 *            due to remove from this scope
	 */
	protected void removeField(RfField field) {
		Collection<RfNamedElement> exts = getMembers();
		if (exts != null) {
			Iterator<RfNamedElement> it = exts.iterator();
			while (it.hasNext()) {
				RfNamedElement element = it.next();
				if (element == field) {
					it.remove();
				}
			}
		}
	}

    /**
	 * Swaps the entry of the given element in the members map
	 * 
	 * @param element
	 */
	protected void swapElement(RfNamedElement element) {

		DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
		if (members != null) {
			members.swap(element.getKey());
		}
	}

	/**
	 * True if an element is considered dirty (contains no definitions)
	 */
	@Override
	public boolean isDirtyElement() {
		if (this.fDefs == null || fDefs.isEmpty()) {
			return true;
		}

		return false;
	}

	public IRfNamedElement getVisibleMemberInVunits(
			Set<IRfNamedElement> visitedElements, RfModule searchedModule,
			Set<Class<? extends IRfNamedElement>> typeFilters, String name,
			List<String> action, boolean addStaticMembers,
			boolean searchInClass, IRfNamedElement searchStartPoint) {

		// Aquire the vunits of interest, if any
		Set<String> vunitNames = getVunitNames();

		if((vunitNames == null) && (this instanceof RfLibrary)) {
			return null;
		} else {
			RfNamedElement parentElement = this.getEnclosingScope();

			if (vunitNames == null) {
				if(parentElement == null) {
					return null;
				} else {
					return parentElement.getVisibleMemberInVunits(visitedElements, searchedModule, typeFilters, name,
						action, addStaticMembers, searchInClass, searchStartPoint);
				}
			}

			// Search in all vunits
			for (String vunitName : vunitNames) {
				RfVunit vunit = getLocalMember(RfVunit.class, vunitName, true);
				IRfNamedElement referenced = vunit.getResolvedModuleOrInstance();
				if (referenced instanceof RfInstance) {
					referenced = ((RfInstance) referenced).getSpecializedDesign(null);
				}

				if (referenced == searchedModule) {
					IRfNamedElement found = vunit.getVisibleMemberInScope(name, typeFilters, searchStartPoint,
						visitedElements, action, addStaticMembers, searchInClass, false, false);
					if (found != null) {
						return found;
					}
				}
			}
			
			if (this instanceof RfPackage) {
				if(parentElement == null) {
					return null;
				} else {
					return parentElement.getVisibleMemberInVunits(visitedElements, searchedModule, typeFilters, name,
						action, addStaticMembers, searchInClass, searchStartPoint);
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Removes all dirty entries from the imports table.
	 * 
	 * @param project
	 *            The project the elements are remove from
	 */
	protected void removeDirtyImports(RfProject project, Iterator<? extends ImportInfo> it) {
		while (it.hasNext()) {
			ImportInfo info = it.next();
			if (info.getDirtyCleanUpFlag()) {
				it.remove();

				String packageName = info.getPackageName();
				project.setIncrementalChangedImports(true, packageName, this);
			}
		}
	}

    /**
	 * Removes the dirty imports and the dirty members of this element.
	 * Recursively calls the method for all its child elements.
	 * 
	 * @param parserPath
	 * @param project
	 * @param fileDefs
	 *            map receiving the fragments created while removing elements
	 *            <ul>
	 *            <li>key - the parser path
	 *            <li>value - the fragments created for that path
	 *            </ul>
	 *            
	 */
	protected void removeDirtyElements(ParserPath parserPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> fileDefs) {
		//remove all dirty imports from the current object
		clearDirtyImports(project);
		
		Collection<RfNamedElement> members = getMembers(true, false);
		if (members != null) {
			removeDirtyElements(members.iterator(), parserPath, project, fileDefs);
		}
	}


    /**
	 * Checks each element if it is "dirty" and removes them recursively
	 * 
	 * @param it
	 *            {@link Iterator} of the {@link #getMembers()} collection
	 * @param parserPath
	 * @param project
	 * @param fileDefs
	 */
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> it, ParserPath parserPath,
			RfProject project, Map<ParserPath, Collection<RfNamedElement>> fileDefs) {
		RfFileDef parserfileDef = project.getFileDefUsingParserPath(parserPath);

		// temporary fragments to be added
		List<RfFragment> newFragmentList = null;

		while (it.hasNext()) {
			RfNamedElement elem = it.next();
			
			//do not remove and clean predefined elemeents
			if(elem.isPredefined()) {
				continue;
			}
			
			elem.clearDirtyImports(project);
			elem.removeDirtyElements(parserPath, project, fileDefs);

			if (elem instanceof RfLibrary == false) {
				if (elem instanceof RfDuplicate) {
					Collection<RfNamedElement> duplicateMembers = elem.getMembers();
					if (duplicateMembers == null || duplicateMembers.isEmpty()) {
						it.remove();
					}
				} else if (elem.isDirtyElement()) {
					if (elem instanceof RfClass) {
						RfClass classElement = (RfClass)elem;

						// Clean up the linked specialization definitions 
						RfClass genericElement = classElement.getGenericClass();
						genericElement.cleanupSpecializations();

						// Remove the child classes
						RfClass baseClass = classElement.getParent();
                        if (baseClass != null) {
                            baseClass.getGenericClass().removeChild(classElement);
                        }

						Collection<RfClass> baseInterfaces = classElement.getParentInterfaces();
						if (baseInterfaces != null) {
							for (RfClass baseInterface : baseInterfaces) {
								baseInterface.getGenericClass().removeChild(classElement);
							}
						}
						
						List<RfNamedElement> externalImplCandidates = classElement.getExternImplementationCandidates();
						
						if (externalImplCandidates != null && !externalImplCandidates.isEmpty()) {
							//create fragment for each dirty class' extern implementation
							RfFragment implementationFragment = getFragmentWithPrefix(classElement.getName(), 1, 3);
							
							for (RfNamedElement implCandidate : externalImplCandidates) {
								if(implCandidate instanceof RfPredefinedFunction) {
									continue; //skip predefined functions
								}
								RfDefElement declElement = implCandidate.getDeclaration();
								if(declElement == null) {
									//skip candidates without a declaration
									continue;
								}
								if (implementationFragment == null) {
									implementationFragment = new RfFragment(classElement.getName(), classElement.isEscaped());
									Collection<RfNamedElement> fileElements = fileDefs.get(parserPath);
									if (fileElements == null) {
										fileElements = new ArrayList<RfNamedElement>();
										fileDefs.put(parserPath, fileElements);
									}

									//add fragment to the modifed / created files elements mape
									fileElements.add(implementationFragment);

									if (newFragmentList == null) {
										newFragmentList = new ArrayList<RfFragment>();
									}
									newFragmentList.add(implementationFragment);
								}
								
								implementationFragment.addMember(implCandidate);
								RfFileDef defFile = declElement.getDefFile();
								LineInfo declInfo = declElement.getStartInfo();
								RfFragmentDef fragmentDef = new RfFragmentDef(defFile, declInfo, declInfo, declElement.isInsideEncrypted());
								
								implementationFragment.addDeclaration(fragmentDef);
								defFile.addChildDef(fragmentDef);
								
							}
						}

					} else if( getPureFuncNames() != null && elem instanceof RfFunction && elem.isPure()) {
						
						Set<String> pureFuncNames = getPureFuncNames();
						boolean addPureFunc = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if ((member == elem) || (member instanceof RfFunction == false)) {
                                    continue;
                                }

                                if (member.isPure()) { 
                                    addPureFunc = false;

                                }
                            }
                        }

						if(addPureFunc) {
							//remove this func from the list of pure functions
							pureFuncNames.remove(elem.getName());
						}
						
					} else if( getVirtualFuncNames() != null && elem instanceof RfFunction && elem.hasVirtualQualifier()) {
						
						Set<String> virtualFuncNames = getVirtualFuncNames();
						boolean addVirtualFunc = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();
                            for (RfNamedElement member : membs) {
                                if (   (member == elem) 
                                    || (member instanceof RfFunction == false)
                                    || (((RfFunction)member).hasVirtualQualifier() == false)
                                ) {
                                    continue;
                                }

                                if (((RfFunction)member).hasVirtualQualifier()) { 
                                    addVirtualFunc = false;
                                }
                            }
                        }

						if(addVirtualFunc) {
							//remove this func from the list of virtual functions
							virtualFuncNames.remove(elem.getName());
						}
						
					} else if (elem instanceof RfField && ((RfField) elem).isEnumElement()) {
						String enumElementName = elem.getName();
						
						RfNamedElement currentScope = elem;
						do {
							currentScope = currentScope.getEnclosingScope();
							if (currentScope == null) {
								break;
							}
							
							Map<String,RfNamedElement> visibleEnumElements = currentScope.getEnumNames();
							if (!visibleEnumElements.isEmpty()) {
								RfNamedElement enumElement = visibleEnumElements.get(enumElementName);
								if(enumElement instanceof RfDuplicate) {
									RfDuplicate enumDuplicate = (RfDuplicate)enumElement;
									
									if(enumDuplicate.hasLocalMembers()) {
										enumDuplicate.removeMember(elem);
										if(enumDuplicate.hasLocalMembers() == false) {
											visibleEnumElements.remove(enumElementName);
										}
									} else {
										visibleEnumElements.remove(enumElementName);										
									}
								} else {
									visibleEnumElements.remove(enumElementName);
								}
							}
							
						} while(currentScope instanceof RfStruct);
						
					} else if( getActionBlockNames() != null && elem instanceof RfActionBlock) {
						
						Set<String> actionBlockNames = getActionBlockNames();
						boolean addActionBlock = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if((member == elem) || (member instanceof RfActionBlock == false)) {
                                    continue;
                                }
                                addActionBlock = false;
                            }
                        }

						if(addActionBlock) {
							//remove this block from the list of action blocks
							actionBlockNames.remove(elem.getName());
						}
					} else if( getVunitNames() != null && elem instanceof RfVunit) {
					
						Set<String> vunitNames = getVunitNames();
						boolean addVunit = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if ((member == elem) || (member instanceof RfVunit == false)) {
                                    continue;
                                }
                                addVunit = false;
                            }
                        }

						if(addVunit) {
							//remove this vunit from the list of vunits
							vunitNames.remove(elem.getName());
						}
						
					} else if( getParamNames() != null && elem instanceof RfField 
							&& (((RfField)elem).isTypeParameter() || ((RfField)elem).isParameter())) {
					
						Set<String> paramNames = getParamNames();
						Set<String> typeParamNames = getTypeParamNames();
						boolean addParam = true;
						boolean addTypeParam = true;
                        if (this instanceof RfDuplicate) {
                            Collection<RfNamedElement> membs = getMembers();

                            for (RfNamedElement member : membs) {
                                if (member == elem) {
                                    continue;
                                }

                                if ((member instanceof RfField) && (((RfField) member).isTypeParameter() || ((RfField) member).isParameter())) {
                                    addParam = false;
                                }
                                if ((member instanceof RfField) && (((RfField) member).isTypeParameter())) {
                                    addTypeParam = false;
                                }
                            }
                        }

                        String paramName = elem.getName();
						if(addParam) {
							paramNames.remove(paramName);
						}
						
						if((addTypeParam) && (typeParamNames != null)) {
							typeParamNames.remove(paramName);
						}
						
					}
				
					VlogPreprocessingInfo ppInfo = project.getPreprocessingTable();
					if (ppInfo != null) {
						VlogFileInstance topLevelInstance = ppInfo.getTopFileInstance();
						if (topLevelInstance != null) {
							//for each removed element
							//for each parser file
							elem.attachElementsToDeclarations(topLevelInstance, parserfileDef, parserPath,
									project);
						}
					}

					it.remove();
				}
			}

			if (elem instanceof RfField && !(elem instanceof RfCoverpoint)) {
				RfField fieldElem = (RfField) elem;
				IncrementalDeltaContainer incrementalDeltaContainer = project
						.getIncrementalDeltaContainer();
				if (incrementalDeltaContainer != null) {
					DataType oldType = incrementalDeltaContainer.fieldDataTypes.remove(fieldElem);
					if (oldType != null) {
						DataType newType = fieldElem.getRawDataType();
						// check if also type actually changed
						if (newType == null || !newType.equalsChangedFieldAndMethodDataType(oldType)) {
							// type was definitely changed
							incrementalDeltaContainer.changedElements.add(fieldElem);
						}
					}

					Integer oldQualifiers = incrementalDeltaContainer.fieldSizes.remove(fieldElem);
					if (oldQualifiers != null && oldQualifiers.intValue() != fieldElem.getQualifiers()) {
						incrementalDeltaContainer.changedElements.add(fieldElem);
					}
                }
            }
        }

		if (newFragmentList != null) {
			for (RfFragment fragment : newFragmentList) {
				addMember(fragment);
			}
		}
	}


	/**
	 * Clear the dirty imports/exports of this element.
	 */
	private void clearDirtyImports(RfProject project) {
		List<ImportInfo> imports = getWildcardImports();
		if(imports != null && !imports.isEmpty()) {
			removeDirtyImports(project, imports.iterator());
		}
		
		List<ImportInfo> exports = getWildcardExports();
		if(exports != null && !exports.isEmpty()) {
			removeDirtyImports(project, exports.iterator());
		}

		List<ExplicitImportInfo> expImports = getExplicitImports();
		if(expImports != null && !expImports.isEmpty()) {
			removeDirtyImports(project, expImports.iterator());
		}
		
		List<ExplicitImportInfo> expExports = getExplicitExports();
		if(expExports != null && !expExports.isEmpty()) {
			removeDirtyImports(project, expExports.iterator());
		}		
	}


    /**
	 * Moves all members of this element to their correct parents
	 * 
	 * @param fileInstance
	 *            FileInstance is the top level instance which is referenced by
	 *            all preprocessing entries
	 * @param parserPath
	 */
	private void attachElementsToDeclarations(VlogFileInstance fileInstance, RfFileDef parserfileDef,
			ParserPath parserPath, RfProject project) {

		Collection<RfNamedElement> members = getMembers();
		if (members != null) {
			attachElementsToDefs(fileInstance, members.iterator(), parserfileDef,parserPath, project);
		}
	}

    /**
	 * Attaches each element from the iterator to the corresponding def file
	 * 
	 * @param fileInstance
	 *            FileInstance is the top level instance which is referenced by
	 *            all preprocessing entries
	 * @param it
	 *            {@link Iterator} from {@link #getMembers()} collection
	 * @param parserPath
	 */
	private void attachElementsToDefs(VlogFileInstance fileInstance,
			Iterator<? extends RfNamedElement> it, RfFileDef parserfileDef, ParserPath parserPath, RfProject project) {
		//for each element added
		while (it.hasNext()) {
			//get the next element
			RfNamedElement elem = it.next();
			//skip elements that contain no definitions
			if (elem.hasNoDefs(false)) {
				continue;
			}

			//get deleted element initial def element and def file 
			RfDefElement defElement = elem.getDeclaration();
			RfFileDef fileDef = null;
			if (defElement != null && (fileDef = defElement.getDefFile()) != null) {
				//get created file instances for current element't def file 
				List<VlogFileInstance> fileInstances =
						fileInstance.getFileInstances(fileDef.getParserPath());
				RfNamedElement host = null;
				//for each file isntance
				for (VlogFileInstance instance : fileInstances) {
					int offset = -1;
					VlogFileInstance includingPath = instance;
						
					do {
							
						//retrive the scope of the fileinstance (current file/offset combination)
						VlogIncludingScope outScope = (includingPath != null ? includingPath.getIncludingScope() : null);
						//get fileInstance to which the current instance is included
						includingPath = (outScope != null ? outScope.getIncludingInstance() : null);
						//get offset where the current fileinstance is included in the outer one
						offset = (outScope != null ? outScope.getIncludingOffset() : -1);
						///check if the path  of the found fileInstance is also included in the seach project
					} while (includingPath != null && !parserPath.equals(includingPath.getParserPath()));

					if(includingPath == null) {
						//current instance is not included in the project being currently parsed
						continue;
					}
					
					IRfScopeElement scopeElem = null;
					//check if a scope element for the offset of the post-production element exists
					if ((scopeElem = parserfileDef.getScope(offset)) instanceof RfDefElement == false) {
						continue;
					}
					
					//get the first named element 
					host = ((RfDefElement) scopeElem).getNamedElement();

					if(instance.getSemanticScope() == this) {
						//move the semantic scope to the host element
						instance.setSemanticScope(host);
					}
					break;
				}

				if (host != null) {
					host.addMember(elem);
				}
			}
		}
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof RfNamedElement == false) {
			return false;
		}

		return isSameElementPath(this, (RfNamedElement) obj);
	}

    /**
	 * Compares two element paths
	 * 
	 * @param elem1
	 *            due to compare
	 * @param elem2
	 *            due to compare
	 * @return <code>true</code> if the element paths are identical,
	 *         <code>false</code> otherwise
	 */
	private static boolean isSameElementPath(RfNamedElement elem1,
			RfNamedElement elem2) {

		// looping over the scope hierarchy from function to project
		while (true) {
			boolean isNull1 = (elem1 == null);
			boolean isNull2 = (elem2 == null);
			if (isNull1 | isNull2) {
				return isNull1 & isNull2;
			}

			Class<? extends RfNamedElement> customClass1 = elem1
					.getCustomClass();
			Class<? extends RfNamedElement> customClass2 = elem2
					.getCustomClass();
			if (customClass1 != customClass2) {
				return false;
			}

			if (customClass1 == RfProject.class) {
				return true;
			}

			String customName1 = elem1.getCustomName();
			String customName2 = elem2.getCustomName();
			if (!Objects.equals(customName1, customName2)) {
				return false;
			}

			elem1 = elem1.getEnclosingScope();
			elem2 = elem2.getEnclosingScope();
		}
	}

	@Override
	public int hashCode() {
		return RfElementPath.segmentHashCode(getCustomClass(), getCustomName());
	}

    @Override
	public String getCustomName() {
		return getName();
	} 

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return getClass();
	}

	public RfModule getModule(String name) {
		return getModuleWithPrefix(name, 1, 3);
	}

	public RfProgram getProgram(String name) {
		return getProgramWithPrefix(name, 1, 3);
	}
	
	public RfInterface getInterface(String name) {
		return getInterfaceWithPrefix(name, 1, 3);
	}
	
	public RfFunction getLocalFunction(String name) {
		RfFunction member = getLocalMember(RfFunction.class, name, false);
		if (member != null && !member.isTask()) {
			return member;
		} else {
			return null;
		}
	}
	
	public RfFunction getLocalTask(String name) {
		RfFunction member = getLocalMember(RfFunction.class, name, false);
		if (member != null && member.isTask()) {
			return member;
		} else {
			return null;
		}
	}
	
	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long flags) {
		RfLibrary library = this.getEnclosingLibrary();
		if (library == null) {
			return null;
		} else {
			return library.getBindInstances(this, flags);
		}
	}

	public RfNamedElement getClosestTypeContainer() {
		RfNamedElement closestTypeContainer = this;
		while (closestTypeContainer.getEnclosingScope() != null) {
			if (closestTypeContainer instanceof RfClass || closestTypeContainer instanceof RfModule
					|| closestTypeContainer instanceof RfProgram || closestTypeContainer instanceof RfInterface
					|| closestTypeContainer instanceof RfPackage || closestTypeContainer instanceof RfLibrary
					|| closestTypeContainer instanceof RfDiscipline) {
				return closestTypeContainer;
			}
			closestTypeContainer = closestTypeContainer.getEnclosingScope();
			
		}
		
		return closestTypeContainer;
	}
	


	public RfNamedElement[] getAllTypes(boolean onlyTypes, boolean goInsideSubprograms) {
		// Retrieves all type-compatible entities
		List<RfNamedElement> nestedElements = collectNestedTypes(this, onlyTypes, goInsideSubprograms);

		// Copies the element list into an array of appropriate size
		RfNamedElement[] allCoveredTypes = new RfNamedElement[nestedElements.size() + 1];
		int index = 0;

		// Add this element first
		allCoveredTypes[index++] = this;

		// Add all nested covered types
		Iterator<RfNamedElement> it = nestedElements.iterator();
		while (it.hasNext()) {
			allCoveredTypes[index++] = it.next();
		}

		return allCoveredTypes;
	}
	
	/**
	 * Collects recursively all nested types of the given element.
	 * 
	 * \param startPoint the element whose members are searched
	 * \param onlyTypes true if cover groups are to be collected as well
	 * \param goInsideSubprograms
	 *            true if it should pass through all function/task bodies to
	 *            find nested types, false if it should not enter them
	 * \return The list of nested elements
	 */
	private List<RfNamedElement> collectNestedTypes(RfNamedElement startPoint, boolean onlyTypes, boolean goInsideSubprograms) {
		List<RfNamedElement> retVal = new ArrayList<RfNamedElement>();
		
		Collection<RfNamedElement> members = startPoint.getMembers();
		if (members == null || members.isEmpty()) {
			return retVal;
		}
		
		for (RfNamedElement member : members) {
			// translate transitive elements: for-generate, duplicates
			if (member instanceof RfDuplicate || member instanceof RfGenerateBlock) {
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			}

			// Try the element we found
			if (member instanceof RfLibrary || member instanceof RfInterface || member instanceof RfProgram
					|| member instanceof RfTypeAlias || member instanceof RfModule  || member instanceof RfClass 
					|| member instanceof RfChecker || member instanceof RfPackage) {
				if (member.isPredefined()) {
					continue;
				}
									
				retVal.add(member);
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			} 

			// methods can define types, e.g. cover groups
			if (goInsideSubprograms && (member instanceof RfActionBlock || member instanceof RfFunction)) {
				retVal.addAll(collectNestedTypes(member, onlyTypes, goInsideSubprograms));
				continue;
			}

			if (onlyTypes == true && member instanceof RfCovergroup) {
				retVal.add(member);
				continue;
			}
		}
		
		return retVal;
	}
	
	public RfNamedElement[] getAllTypedefs(boolean onlyCovered) {
		// Retrieves all type aliases
		List<RfNamedElement> typeAliases = collectTypeAliases(this, onlyCovered);

		// Copies the element list into an array of appropriate size
		RfNamedElement[] allTypedefs = new RfNamedElement[(this instanceof RfTypeAlias) ? typeAliases.size() + 1 : typeAliases.size()];
		int index = 0;

		// Add this element first if it is a type alias
		if (this instanceof RfTypeAlias) {
			allTypedefs[index++] = this;
		}

		// Add all typedefs
		Iterator<RfNamedElement> it = typeAliases.iterator();
		while (it.hasNext()) {
			allTypedefs[index++] = it.next();
		}

		return allTypedefs;
	}


	/**
	 * Runs in a fixed order. When checkVidamr is set, exports are first matched against imports,
	 * and exports that match nothing are marked ignored and cleared. Then imports are resolved
	 * before exports, because export resolution reads the packages set on the imports. Ignored
	 * entries are skipped by every resolver.
	 */
	protected void resolveImports(RfProject project, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang, Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		boolean hasWildcardImports = getWildcardImports() != null;
		boolean hasExplicitImports = getExplicitImports() != null;
		boolean hasWildcardExports = getWildcardExports() != null;
		boolean hasExplicitExports = getExplicitExports() != null;

		RfPackage localPkg = getEnclosingPackage();
		String localPkgName = localPkg == null ? "" : localPkg.getName(); //$NON-NLS-1$

		if (checkVidamr) {
			// Check if wildcard exports are imported
			if (hasWildcardExports) {
				ImportInfoLoop: for (ImportInfo currExportInfo : getWildcardExports()) {
					String currExportPkgName = currExportInfo.getPackageName();
					if (hasWildcardImports) {
						for (ImportInfo currImportInfo : getWildcardImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							// An export package name of "*" matches any wildcard import, so a
							// single wildcard import is enough to keep it.
							if (currExportPkgName.equals("*") || currExportPkgName.equals(currImportPkgName)) { //$NON-NLS-1$
								// Package is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ImportInfoLoop;
							}
						}
					}
					// Reached only when no wildcard import matched. The ignored flag makes the
					// later resolvers skip this export, and clearing the package drops any earlier
					// binding.
					currExportInfo.setIgnored(true);
					currExportInfo.setPackage(null);
				}
			}

			// Check if explicit exports are imported
			if (hasExplicitExports) {
				ExplicitImportLoop: for (ExplicitImportInfo currExportInfo : getExplicitExports()) {
					String currExportPkgName = currExportInfo.getPackageName();
					String currExportElementName = currExportInfo.getElementName();

					// Check wild-card imports
					if (hasWildcardImports) {
						for (ImportInfo currImportInfo : getWildcardImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							// An explicit export is kept when its whole package is
							// wildcard-imported, whatever element it names.
							if (currExportPkgName.equals(currImportPkgName)) {
								// Package is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ExplicitImportLoop;
							}
						}
					}

					// Check explicit imports
					if (hasExplicitImports) {
						for (ExplicitImportInfo currImportInfo : getExplicitImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							String currImportElementName = currImportInfo.getElementName();
							if (currExportPkgName.equals(currImportPkgName) && currExportElementName.equals(currImportElementName)) {
								// Element is imported: clear flag and loop to the next one
								currExportInfo.setIgnored(false);
								continue ExplicitImportLoop;
							}
						}
					}

					// Not imported: don't export
					if (!currExportPkgName.equals(localPkgName) && (!currExportInfo.isInsideEncrypted())) {
						int errStart = currExportInfo.getOffset();
						// The error span skips the package name and the two-character separator
						// between package and element. For package "p" at offset 10, it starts at
						// 13 and covers only the element name.
						errStart += currExportPkgName.length() + 2;
						int errEnd = errStart + currExportElementName.length();
						project.addSemanticError(
								2,
								"MISSING_IMPORT_ELEMENT: Explicit export element ignored (element not imported)",
								getLibPkgScope(),
								errStart, errEnd,
								null,
								currExportInfo.getLine(),
								currExportInfo.getParserPath());
					}
					currExportInfo.setIgnored(true);
					currExportInfo.setPackage(null);
					currExportInfo.setElement(null);
				}
			}

			// For ignored wildcard exports, create explicit exports
			// from the matching explicit imports
			if (hasWildcardExports) {
				for (ImportInfo currExportInfo : getWildcardExports()) {
					if (!currExportInfo.isIgnored()) {
						continue;
					}

					String currExportPkgName = currExportInfo.getPackageName();
					boolean anyImport = false;
					if (hasExplicitImports) {
						for (ExplicitImportInfo currImportInfo : getExplicitImports()) {
							String currImportPkgName = currImportInfo.getPackageName();
							if (currExportPkgName.equals("*") || currExportPkgName.equals(currImportPkgName)) { //$NON-NLS-1$
								ExplicitImportInfo newExport =
									new ExplicitImportInfo(
											currImportPkgName,
											currImportInfo.getElementName(),
											true,
											currExportInfo.getLine(),
											currExportInfo.getOffset(),
											currExportInfo.getInvocNumber(),
											currExportInfo.getParserPath(),
											currImportInfo.isInsideEncrypted());
								newExport.setMacroZone(currExportInfo.getMacroZone());
								addExplicitExport(newExport);
								// Exports created here are also reported to the caller through
								// temporaryImports, when that collection is given.
								if (temporaryImports != null) {
									temporaryImports.add(newExport);
								}
								anyImport = true;
							}
						}
					}
					// The error is raised only when no explicit import supplied an element. Its
					// span covers only the package name.
					if (!anyImport && (!currExportInfo.isInsideEncrypted())) {
						int errStart = currExportInfo.getOffset();
						int errEnd = errStart + currExportInfo.getPackageName().length();
						project.addSemanticError(
								2,
								"MISSING_IMPORT_PACKAGE: Wild-card export package ignored (package not imported)",
								getLibPkgScope(),
								errStart, errEnd,
								null,
								currExportInfo.getLine(),
								currExportInfo.getParserPath());
					}
				}
			}
		}

		// Explicit exports may have been added above
		hasExplicitExports = getExplicitExports() != null;

		// First set the package for all wildcard imports
		if (hasWildcardImports) {
			// Wildcard imports are resolved first, so that the explicit lookups that follow can
			// use the packages already bound on their entries.
			resolveWildcardImports(
					project, getWildcardImports(), true, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the package for all wildcard exports
		if (hasWildcardExports) {
			resolveWildcardImports(
					project, getWildcardExports(), false, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the package and element for all explicit imports
		if (hasExplicitImports) {
			resolveExplicitImports(
					project, getExplicitImports(), true, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}

		// Then, the element for all explicit exports
		if (hasExplicitExports) {
			resolveExplicitImports(
					project, getExplicitExports(), false, performScopeCheck,
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves each wildcard entry in list order. Scope errors are suppressed for entries inside
	 * encrypted regions even when performScopeCheck is true, so encrypted source never produces
	 * diagnostics here.
	 */
	protected void resolveWildcardImports(
			RfProject project, List<ImportInfo> imports, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		for (ImportInfo currImportInfo : imports) {
			resolveWildcardImport(project, currImportInfo, isImport, performScopeCheck && (!currImportInfo.isInsideEncrypted()),
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves package of a {@link ImportInfo} object
	 * Redefine this method to change default logic
	 * @param project project
	 * @param currImportInfo import info
	 * @param isImport import or export
	 * @param performScopeCheck report semantic errors
	 * @param checkVidamr look the package up in the enclosing library
	 * @param checkOtherLang look the package up in other languages
	 * @return true if the package was looked up again
	 */
	protected boolean resolveWildcardImport(
			RfProject project, ImportInfo currImportInfo, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		if ((currImportInfo == null) || (currImportInfo.isIgnored())) {
			return false;
		}

		int line = currImportInfo.getLine();
		ParserPath parserPath = currImportInfo.getParserPath();

		// Import and export statements inside a class are reported, but resolution still goes on
		// so that references stay usable.
		if ((this instanceof RfClass) && performScopeCheck) {
			// Quick-fix
			Map<String, Object> quickFix = new HashMap<String, Object>(4);
			quickFix.put("QUICKFIX_ELEMENT_NAME", ""); //$NON-NLS-1$
			quickFix.put("QUICKFIX_KIND", 26);
			// Report
			project.addSemanticError(
					2,
					"IMPORT_IN_CLASS: Import statement not allowed within class scope",
					getLibPkgScope(),
					-1, -1,
					quickFix,
					line, parserPath);
		}

		String pkgName = currImportInfo.getPackageName();
		// A "*" package name stands for all packages. There is nothing to look up, and the method
		// reports "not looked up again".
		if ("*".equals(pkgName)) { //$NON-NLS-1$
			return false;
		}
		addReference(pkgName);
		addReferenceToIdentifierName(pkgName);

		IRfPackageElement pkg = currImportInfo.getPackage();
		int errStart = currImportInfo.getOffset();
		int errEnd = errStart + pkgName.length();
		// A binding that is not dirty is kept and only re-validated. A dirty package, or a missing
		// one, falls through to a fresh lookup.
		if ((pkg != null) && (!pkg.isDirtyElement())) {
			// Package already resolved
			if (performScopeCheck) {
				// The self-import check applies only to imports. A package exporting its own
				// content is allowed.
				if (isImport && (pkg == this)) {
					Map<String, Object> quickFix = new HashMap<String, Object>(4);
					quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
					quickFix.put("QUICKFIX_KIND", 25);
					project.addSemanticError(
							2,
							"IMPORT_PACKAGE: Package ''{0}'' importing itself not allowed",
							getLibPkgScope(),
							errStart, errEnd,
							quickFix,
							line, parserPath,
							pkgName);
				} else {
					DataType dt = new DataType(currImportInfo.getPackageName());
					dt.setOffset(errStart);
					checkPackageDefBeforeUse(
							this,
							project,
							currImportInfo.getDeclaration(), parserPath,
							dt, pkg);
				}
			}
			return false;
		}

		IRfPackageElement importedPackage = null;

		// Set package
		if (checkVidamr) {
			RfLibrary lib = getEnclosingLibrary();
			if (lib == null) {
				// With no enclosing library there is nothing to look up. The existing binding is
				// left unchanged and no error is raised.
				return false;
			}

			// The first lookup uses the entry's index info. If that finds nothing, the lookup is
			// repeated without index info.
			importedPackage = lib.getPackageWithPrefix(pkgName, 1, currImportInfo.getIndexInfo());
			if (importedPackage == null) {
				importedPackage = lib.getPackageWithPrefix(pkgName, 1, null);
			}
		}

		if (checkOtherLang && (importedPackage == null)) {
			importedPackage = project.getOtherLangPackageWithPrefix(pkgName, 1);
		}

		currImportInfo.setPackage(importedPackage);
		// This compares the new package with the binding read back after setPackage. It reports
		// incremental import changes to the project only when the stored value differs.
		if (importedPackage != currImportInfo.getPackage()) {
			project.setIncrementalChangedImports(true, currImportInfo.getPackageName(), this);
		}

		// Check
		if (performScopeCheck) {
			if (importedPackage == null) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
				quickFix.put("QUICKFIX_KIND", 27);
				// Report
				project.addSemanticError(
						1,
						"NON_EXISTING_PACKAGE: Non existing package ''{0}''",
						getLibPkgScope(),
						errStart, errEnd,
						quickFix,
						line, parserPath,
						pkgName);
			}
			else if (isImport && importedPackage == this) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", pkgName);
				quickFix.put("QUICKFIX_KIND", 25);
				// Report
				project.addSemanticError(
						2,
						"IMPORT_PACKAGE: Package ''{0}'' importing itself not allowed",
						getLibPkgScope(),
						errStart, errEnd,
						quickFix,
						line, parserPath,
						pkgName);
			}
			else {
				DataType dt = new DataType(currImportInfo.getPackageName());
				dt.setOffset(errStart);
				checkPackageDefBeforeUse(
						this,
						project,
						currImportInfo.getDeclaration(), parserPath,
						dt, importedPackage);
			}
		}
		// True means the package was looked up again. Callers use this to force the element to be
		// looked up again as well.
		return true;
	}

	protected void resolveExplicitImports(
			RfProject project, List<ExplicitImportInfo> imports, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		for (ExplicitImportInfo currImportInfo : imports) {
			resolveExplicitImport(project, currImportInfo, isImport, performScopeCheck && (!currImportInfo.isInsideEncrypted()),
					checkVidamr, checkOtherLang,
					dependencies, temporaryImports);
		}
	}

	/**
	 * Resolves an {@link ExplicitImportInfo} object
	 * Redefine this method to change default logic
	 * @param project project
	 * @param currImportInfo import info
	 * @param isImport import or export
	 * @param performScopeCheck report semantic errors
	 * @param checkVidamr look the package up in the enclosing library
	 */
	protected void resolveExplicitImport(
			RfProject project, ExplicitImportInfo currImportInfo, boolean isImport, boolean performScopeCheck,
			boolean checkVidamr, boolean checkOtherLang,
			Set<String> dependencies, Collection<ImportInfo> temporaryImports) {
		if ((currImportInfo == null) || (currImportInfo.isIgnored())) {
			return;
		}

		// Check on package
		boolean packageErr = resolveWildcardImport(
				project, currImportInfo, isImport, performScopeCheck,
				checkVidamr, checkOtherLang,
				dependencies, temporaryImports);

		// Get fields
		int line = currImportInfo.getLine();
		ParserPath parserPath = currImportInfo.getParserPath();
		String pkgName = currImportInfo.getPackageName();
		String elementName = currImportInfo.getElementName();

		addReference(elementName);
		addReferenceToIdentifierName(elementName);

		IRfNamedElement element = currImportInfo.getElement();
		int errStart = currImportInfo.getOffset();
		// This end only bounds the package name. Element errors compute their own span after the
		// separator.
		int errEnd = errStart + pkgName.length();
		if (!packageErr && (element != null) && !element.isDirtyElement()) {
			// Element already resolved
			if (performScopeCheck && currImportInfo.isImportedWithoutExport()) {
				int errStart2 = errStart + (pkgName.length() + 2);
				int errEnd2 = errStart2 + elementName.length();
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 50);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
						getLibPkgScope(),
						errStart2, errEnd2,
						quickFix,
						line, parserPath,
						pkgName, elementName);
			}
			return;
		}

		IRfNamedElement local = null;
		// Cleared before each lookup, so a stale flag cannot survive a change of element.
		currImportInfo.setImportedWithoutExport(false);
		IRfPackageElement pkg = currImportInfo.getPackage();
		// When the package did not resolve, the element is cleared. No element error is reported
		// here, because the package error already covers it.
		if (pkg == null) {
			currImportInfo.setElement(local);
			return;
		}

		// Set element
		local = pkg.getImportedSymbol(elementName);
		// An unresolved-type wrapper means the symbol exists but is not exported. The import binds
		// to the source element and raises only a non-standard warning instead of an
		// undeclared-identifier error.
		if (local instanceof RfAssociatedType.RfUnresolvedTypeInfo) {
			local = ((RfAssociatedType.RfUnresolvedTypeInfo) local).getSourceElement();
			currImportInfo.setImportedWithoutExport(true);
		}

		if (local != currImportInfo.getElement()) {
			project.setIncrementalChangedImports(true, currImportInfo.getPackageName(), this);
		}
		currImportInfo.setElement(local);

		// Check
		if (performScopeCheck) {
			errStart += pkgName.length() + 2;
			int errEnd2 = errStart + elementName.length();
			if (currImportInfo.isImportedWithoutExport()) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 50);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						RfSemanticError.getNonStandardSeverity(),
						RfSemanticError.NON_STANDARD_IMPORT_TYPE_WITHOUT_EXPORT,
						getLibPkgScope(),
						errStart, errEnd2,
						quickFix,
						line,  parserPath,
						pkgName, elementName);
			}
			else if (local == null) {
				// Quick-fix
				Map<String, Object> quickFix = new HashMap<String, Object>(4);
				quickFix.put("QUICKFIX_ELEMENT_NAME", elementName);
				quickFix.put("QUICKFIX_KIND", 1);
				quickFix.put("QUICKFIX_HIERARCHICAL_ID", Boolean.TRUE);
				// Report
				project.addSemanticError(
						1,
						"UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not a member of ''{1}''",
						getLibPkgScope(),
						errStart, errEnd2,
						quickFix,
						line, parserPath,
						elementName, pkgName);
			}
		}
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	/**
	 * Walks the members of the scope recursively and collects user-defined type aliases. Design
	 * units, classes, packages, generate blocks and duplicates are always entered. Functions and
	 * action blocks are entered only when collectFunctions is set. Returns an empty list when the
	 * scope has no members.
	 */
	private List<RfNamedElement> collectTypeAliases(RfNamedElement scope, boolean collectFunctions) {
		List<RfNamedElement> result = new ArrayList<RfNamedElement>();
		Collection<?> members = scope.getMembers();
		if ((members == null) || members.isEmpty()) {
			return result;
		}
		for (RfNamedElement namedElem : (Collection<RfNamedElement>) members) {
			if (namedElem instanceof RfDuplicate || namedElem instanceof RfGenerateBlock) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (namedElem instanceof RfLibrary || namedElem instanceof RfInterface ||
					namedElem instanceof RfProgram || namedElem instanceof RfModule ||
					namedElem instanceof RfClass || namedElem instanceof RfChecker ||
					namedElem instanceof RfPackage) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (collectFunctions && (namedElem instanceof RfActionBlock || namedElem instanceof RfFunction)) {
				result.addAll(collectTypeAliases(namedElem, collectFunctions));
			}
			else if (namedElem instanceof RfTypeAlias && !namedElem.isPredefined()) {
				result.add(namedElem);
			}
		}
		return result;
	}

	public final RfNamedElement getPackageOrClassScope(DataType dt) {
		if ((dt == null) || (dt.getPackageScope() == null)) {
			return null;
		}

		return getPackageOrClassScope(dt.getPackageScope().getType());
	}

	public final RfNamedElement getPackageOrClassScope(String type) {
		if (type == null) {
			return null;
		}

		IRfNamedElement namedElem = getMember(type, RfClass.SCOPE_PREFIX_KIND, null, true, true, false, true, false);
		if (namedElem == null) {
			return null;
		}

		// An alias is replaced by getTranslatedType. The result is returned only when it is a
		// named element, otherwise null.
		if (namedElem instanceof RfTypeAlias) {
			namedElem = ((RfTypeAlias) namedElem).getTranslatedType();
		}

		if (namedElem instanceof RfNamedElement) {
			return (RfNamedElement) namedElem;
		}

		return null;
	}

	public final RfNamedElement getPackageOrClassScope2(DataType dt) {
		if ((dt == null) || (dt.getPackageScope() == null)) {
			return null;
		}

		return getPackageOrClassScope2(dt.getPackageScope().getType());
	}

	/**
	 * Same lookup as getPackageOrClassScope, except that aliases are followed with
	 * getTranslatedType2.
	 */
	public final RfNamedElement getPackageOrClassScope2(String type) {
		if (type == null) {
			return null;
		}

		IRfNamedElement namedElem = getMember(type, RfClass.SCOPE_PREFIX_KIND, null, true, true, false, true, false);
		if (namedElem == null) {
			return null;
		}

		if (namedElem instanceof RfTypeAlias) {
			namedElem = ((RfTypeAlias) namedElem).getTranslatedType2();
		}

		if (namedElem instanceof RfNamedElement) {
			return (RfNamedElement) namedElem;
		}

		return null;
	}

	@Override
	public final boolean hasAnyElabConstant() {
		return !getLocalElabConstants().isEmpty();
	}

	public final List<RfField> getLocalParameters(int fieldKindMask) {
		List<RfField> scopeElabConstants = getLocalElabConstants();
		ArrayList<RfField> result = new ArrayList<RfField>(scopeElabConstants.size());
		for (RfField currField : scopeElabConstants) {
			// Keeps a field when its kind shares any bit with the mask. A mask of 0 therefore
			// returns an empty list.
			if ((currField.getFieldKind() & fieldKindMask) != 0) {
				result.add(currField);
			}
		}
		result.trimToSize();
		return result;
	}

	@Override
	public final List<RfField> getLocalParameters() {
		// The mask value 384 selects the default set of field kinds treated as local parameters.
		return getLocalParameters(384);
	}

	@Override
	@NotNull
	public List<RfField> getPortListParameters() {
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public List<RfField> getLocalElabConstants() {
		return Collections.emptyList();
	}

	public final RfField getLocalParameter(String paramName, int fieldKindMask) {
		RfField field = getLocalMember(RfField.class, paramName, true);
		// Returns null both when no local field has this name and when its kind bits do not
		// overlap the mask.
		return (field != null && (fieldKindMask & field.getFieldKind()) != 0 ? field : null);
	}

	@Override
	public boolean hasParameterWithPrefix(String paramPrefix, int origin, int fieldKindMask, int visibleAt) {
		return getParameterWithPrefix(paramPrefix, origin, fieldKindMask, visibleAt) != null;
	}

	@Override
	public IELParamValue getElabConstantValue(String paramName) {
		// A local value takes precedence. Otherwise the lookup walks outward through the enclosing
		// scopes and returns null at the outermost one.
		IELParamValue ret = getLocalElabConstantValue(paramName);
		if (ret != null) {
			return ret;
		}
		RfNamedElement scope = getEnclosingScope();
		if (scope != null) {
			return scope.getElabConstantValue(paramName);
		}
		return null;
	}

	@Override
	public final IELParamValue getLocalParameterValue(String paramName) {
		Set<String> paramNames = getParamNames();
		if ((paramNames != null) && paramNames.contains(paramName)) {
			return getLocalElabConstantValue(paramName);
		}
		return null;
	}

	@Override
	public final Map<String, IELParamValue> getLocalParameterValues() {
		Set<String> paramNames = getParamNames();
		// Returns null rather than an empty map when there are no parameter names. The result
		// keeps the iteration order of the local constants.
		if ((paramNames == null) || paramNames.isEmpty()) {
			return null;
		}
		Map<String, IELParamValue> scopeElabConstants = getLocalElabConstantValues();
		Map<String, IELParamValue> result = new LinkedHashMap<String, IELParamValue>(paramNames.size());
		for (Map.Entry<String, IELParamValue> currEnt : scopeElabConstants.entrySet()) {
			if (paramNames.contains(currEnt.getKey())) {
				result.put(currEnt.getKey(), currEnt.getValue());
			}
		}
		return result;
	}

	@Override
	public final IELParamValue getParameterValue(String paramName) {
		Set<String> paramNames = getParamNames();
		if ((paramNames != null) && paramNames.contains(paramName)) {
			return getElabConstantValue(paramName);
		}
		return null;
	}

	/* SERIALIZATION OPS */

	private void writeObject(ObjectOutputStream out) throws IOException {
		// State is written only to PersistenceOutputStream. Any other stream receives nothing, and
		// readObject skips the same cases, so the two stay symmetric.
		if (!(out instanceof PersistenceOutputStream)) {
			return;
		}

		PersistenceOutputStream persObj = (PersistenceOutputStream) out;

		if (persObj.getPersistence().isSaveCancelled()) {
			throw new PersistenceCancelException();
		}

		PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this);

		// The write order must match readObject exactly: name, escaped flag, imports and exports,
		// members, names cache, macro zone, defs, then the subclass hook.
		out.writeObject(fName);
		out.writeBoolean(fEscaped);
		out.writeObject(internalGetImportsExports());

		// Write members
		out.writeObject(internalGetMembers());
		out.writeObject(internalGetNamesCache());

		out.writeObject(fMacroZone);
		// fDefs is transient, yet it is written explicitly here, so that the back-links from each
		// def can be rebuilt on read.
		out.writeObject(fDefs);

		internalOnWriteObject();

	}

	/**
	 * Allows subclasses to implement specific serialization logic.
	 */
	protected void internalOnWriteObject() {}

	/**
	 * Allows subclasses to implement specific de-serialization logic.
	 */
	protected void internalOnReadObject() {}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		if (!(in instanceof PersistenceInputStream)) {
			return;
		}

		PersistenceInputStream persObj = (PersistenceInputStream) in;
		PersistenceBase persistence = persObj.getPersistence();

		persistence.getBenchmark(persObj.getModeWrapper()).start(this);
		if (persistence.isRestoreCancelled()) {
			throw new PersistenceCancelException();
		}

		// Read info

		fName = ((String) in.readObject());
		fEscaped = in.readBoolean();

		internalSetImportsExports((ImportsExports) in.readObject());

		internalSetMembers((DVTLinkedHashMap<String, RfNamedElement>) in.readObject());
		internalSetNamesCache((NamesCache) in.readObject());
		fMacroZone = (VlogMacroZone) in.readObject();

		fDefs = (ListContainer<RfDefElement>) in.readObject();
		if (fDefs != null) {
			// Each restored def is linked back to this element. Null entries are logged and
			// skipped, not treated as errors.
			for (RfDefElement def : fDefs) {
				if (def != null) {
					def.addNamedElement(this);
				}
				else {
					DVTLogger.INSTANCE.logInfo("[RESTORE] NULL def in " + RfElementPath.path(this).toNiceString()); //$NON-NLS-1$
				}
			}
		}

		internalOnReadObject();

		persistence.getBenchmark(persObj.getModeWrapper()).stop(this);
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_NAME: Duplicate name ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	public int getSemanticErrorSeverityForDuplicate() {
		return 1;
	}


  /**
   * The returned list is never null. An empty list is returned when the members are null or none
   * match.
   */
  private <T extends RfNamedElement> NullProtectedList<T> filterMembersByName(Collection<T> members, String serchedName, int caseInsensitive) {
    NullProtectedList<T> subset = new NullProtectedList<T>();
    if (members != null) {
      for (@SuppressWarnings("unchecked")
      RfNamedElement without : members) {

        if (DVTStringUtil.matchesWithFlags(without.getName(), serchedName, caseInsensitive)) {
          subset.add((T) without);
        }
      }

      return subset;
    }
    return subset;
  }

  @SuppressWarnings("unchecked")
  private <T extends RfNamedElement> T findFirstMemberByName(Collection<T> members, String searchedName, int caseInsensitive) {
    if (members != null) {
      for (T t : members) {
        if (DVTStringUtil.matchesWithFlags(t.getName(), searchedName, caseInsensitive)) {
          return t;
        }
      }
      return null;
    }
    return null;
  }

  @Override
  public Image getImage() {
    return null;
  }

  @Override
  public Image testGetImage(String imageIdentifier) {
    try {
      // The identifier must be the exact name of a static field of DVTImages. Any failure, such as
      // an unknown name or a field that is not an image descriptor, gives null.
      ImageDescriptor imageDescriptor = (ImageDescriptor) DVTImages.class.getDeclaredField(imageIdentifier).get(null);
      return DVTImages.imageCache.getImage(imageDescriptor);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void deepClean() {
    // The project keeps its name after cleaning. Every other element loses its name.
    if (!(this instanceof RfProject)) {
      fName = null;
    }

    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      hidHolder.deepClean();
    }

    if (fDefs != null) {
      OptimizedUtils.deepCleanContainer(fDefs);
    }
    // The fields are set to null after the contents are cleaned, so that nothing still reachable
    // from this element holds on to the cleaned data.
    fDefs = null;

    fEnclosingScope = null;

    ImportsExports importsExports = internalGetImportsExports();
    if (importsExports != null) {
      importsExports.clear();
    }
    internalSetImportsExports(null);

    @SuppressWarnings("unchecked")
    DVTLinkedHashMap<String, RfNamedElement> members = internalGetMembers();
    if (members != null) {
      members.deepClean();
    }

    setEnumNames(null);
    setActionBlockNames(null);
    setParamNames(null);
    setTypeParamNames(null);
    setPureFuncNames(null);
    setVirtualFuncNames(null);

    setVunitNames(null);

    fMacroZone = null;

    if (fReferencedIdentifierNames != null) {
      fReferencedIdentifierNames.clear();
    }
    fReferencedIdentifierNames = null;
  }

  @Override
  public List<RfPackage> getPackagesWithPrefix(String packagePath, int caseInsensitiveFlag) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getPackagesWithPrefix(packagePath, caseInsensitiveFlag);
  }

  @Override
  public RfPackage getPackageWithPrefix(String packagePath, int caseInsensitiveFlag) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getPackageWithPrefix(packagePath, caseInsensitiveFlag);
  }

  @Override
  public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int caseInsensitiveFlag) {
    if (fEnclosingScope == null) {
      return null;
    }
    return fEnclosingScope.getDesignsWithPrefix(prefix, caseInsensitiveFlag);
  }

  @Override
  public IRfDesignElement getDesignWithPrefix(String match, int matchFlags) {
    IRfDesignElement e = null;
    // Only flags equal to 1 give an exact lookup in the local design members. Any other value
    // tries modules, interfaces, programs and checkers in that order, each searched locally.
    boolean exactMatch = (matchFlags == 1) ? true : false;

    if (exactMatch) {
      e = (IRfDesignElement) getLocalMember(DVTRfUtils.MEMBERS_DESIGN, match, null);
    } else {
      e = getModuleWithPrefix(match, matchFlags, 1);
      if (e == null) {
        e = getInterfaceWithPrefix(match, matchFlags, 1);
      }
      if (e == null) {
        e = getProgramWithPrefix(match, matchFlags, 1);
      }
      if (e == null) {
        e = getCheckerWithPrefix(match, matchFlags, 1);
      }
    }

    if (e != null) {
      return e;
    }

    // If nothing is found here, the search is passed on to the enclosing scope. It returns null at
    // the top, where no enclosing scope exists.
    return (fEnclosingScope == null) ? null : fEnclosingScope.getDesignWithPrefix(match, matchFlags);
  }

  @Override
  public IRfConfiguration getConfigurationWithPrefix(String match, int matchFlags) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getConfigurationWithPrefix(match, matchFlags);
  }

  @Override
  public List<? extends IRfNamedElement> getTypesWithPrefix(String match, int matchFlags) {
    return (fEnclosingScope == null) ? null : fEnclosingScope.getTypesWithPrefix(match, matchFlags);
  }

  @Override
  public IRfNamedElement getTypeWithPrefix(String match, int matchFlags) {
    // Type lookup goes through type aliases with depth 3, so it covers parents, imports and
    // enclosing scopes, and shows public members only.
    return getTypeAliasWithPrefix(match, matchFlags, 3, AccessModifier.SHOW_PUBLIC);
  }

  public boolean hasHidObjects() {
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      if (!hidHolder.isHidObjectsEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the extension object for HID support. If it wasn't created, will return null.
   */
  @Override
  public final RfHidHolder getHidHolder() {
    return internalGetHidHolder();
  }

  /**
   * Returns the extension object for HID support. If it wasn't already created, will create it
   * and set it by calling "internalSetHidHolder" of this class
   */
  public RfHidHolder getOrCreateHidHolder() {
    // The holder is set even when it already existed, which stores the same instance again.
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder == null) {
      hidHolder = new RfHidHolder(this);
    }
    internalSetHidHolder(hidHolder);
    return hidHolder;
  }

  public void setHidHolder(final RfHidHolder hidHolder) {
    internalSetHidHolder(hidHolder);
  }

  public void clearOnlyHidOperators() {
    RfHidHolder hidHolder = internalGetHidHolder();
    if (hidHolder != null) {
      hidHolder.clearOnlyHidOperators();
    }
  }

  public int getMemberSelect() {
    return -1;
  }

  @SuppressWarnings("unchecked")
  protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMember(
    Set<IRfNamedElement> parent,
    Map<String, Z> result,
    Class<T> classId,
    int memberSelect,
    IElementValidator validator,
    boolean stopAtFirst,
    int caseInsensitive,
    String name,
    int elementAttribute,
    int searchDepth,
    AccessModifier accesModifier,
    boolean wildcardsImports) {

    // parent cannot be null when searchDepth is 3
    Assert.isTrue(parent != null || searchDepth != 3, "internal field is 'null' under global scope query");

    // outside of structs, member select 8 is resolved by a recursive search into the found members
    boolean smartModifier = !(this instanceof RfStruct) && (memberSelect == 8);
    int smartCaseInsensitive = caseInsensitive;

    // With bit 1 set, the flags become 2 plus bit 4 if it was set. For example, 5 (1|4) becomes 6
    // and 1 becomes 2, so the local lookup for the smart modifier never runs with bit 1.
    if (smartModifier && ((1 & caseInsensitive) != 0)) {
      smartCaseInsensitive = 2 | ((4 & caseInsensitive) != 0
        ? 4 : 2);
    }
    RfNamedElement[] historyMembers = internalGetLocalMembersKind(parent, classId, memberSelect, name, smartCaseInsensitive);

    // Any value with bit 1 set ends the search at the first hit. The case flag below is true only
    // when the value is exactly 1, so 5 stops early but still filters by name.
    boolean stopAtFirstImport = (caseInsensitive & 1) != 0;
    boolean caseInsensitiveFlag = caseInsensitive == 1 ? true : false;

    if (historyMembers != null) {
      for (RfNamedElement member : historyMembers) {
        if (member == null) {
          continue;
        }

        // The found member is searched with select 9, depth 1 and private access, so the recursion
        // stays in that member's own history.
        if (smartModifier) { // for smart modifier do a recursive search
          member.internalGetMembersWithPrefix(parent, result, classId, 9, validator, stopAtFirst, caseInsensitive, name,
            -1, 1, AccessModifier.SHOW_PRIVATE, false);

          if ((stopAtFirstImport || stopAtFirst) && (result.size() > 0)) {
            return;
          }

        } else {
          if (validator != null && !validator.validateProperty(member, elementAttribute)) {
            continue;
          }

          if (validator != null && !validator.validateAccess(member, accesModifier)) {
            continue;
          }

          // Keys already in the result win. Because closer scopes are searched first, a member
          // found earlier shadows one with the same key found later in the parent classes, imports
          // or enclosing scopes.
          if (result.containsKey(member.getKey())) {
            continue;
          }

          // When the flags are exactly 1, the name is not checked again here. The local lookup
          // above already took the name into account.
          if (!caseInsensitiveFlag && name != null && !DVTStringUtil.matchesWithFlags(member.getName(), name, caseInsensitive)) {
            continue;
          }

          result.put(member.getKey(), (Z) member);

          // stop at the first found entity
          if (stopAtFirstImport || stopAtFirst) {
            return;
          }
        }
      }
    }

    // Depth 1 searches only this element's own members. Depth 2 also walks the class parents. Any
    // other depth goes on to imports, this element itself and the enclosing scopes, and passes the
    // same depth upward.
    if (searchDepth == 1) {
      // stop at local history search
      return;
    }

    // search only the specified members from the class hierarchy
    if ((this instanceof RfClass) &&
      (classId == RfField.class || classId == RfFunction.class || classId == RfCovergroup.class
        || classId == RfTypeAlias.class || classId == RfClass.class)) {
      RfClass rfClass = (RfClass) this;
      // Each parent class is searched at depth 1 only, because the loop itself walks the
      // hierarchy. Private access is narrowed to protected for parents, while public stays public.
      while ((rfClass = rfClass.getParent()) != null) {
        accesModifier = (accesModifier == AccessModifier.SHOW_PUBLIC)
          ? AccessModifier.SHOW_PUBLIC : AccessModifier.SHOW_PROTECTED;
        rfClass.internalGetMembersWithPrefix(parent, result, classId, memberSelect, validator, stopAtFirst, caseInsensitive, name,
          elementAttribute, 1, accesModifier, wildcardsImports);
      }
    }

    if (searchDepth == 2) {
      // stop at inherited classes
      return;
    }

    List<ExplicitImportInfo> explicitImports = getExplicitImports();
    // Explicit imports are checked before wildcard imports, so an explicitly imported name is put
    // into the result first and shadows one reached through a wildcard.
    if (wildcardsImports && explicitImports != null && !explicitImports.isEmpty()) {
      for (ExplicitImportInfo importInfo : explicitImports) {
        if (!(importInfo.getElement() instanceof RfNamedElement)) {
          continue;
        }
        RfNamedElement element = (RfNamedElement) importInfo.getElement();

        if (element == null) {
          continue;
        }

        if (!classId.isInstance(element)) {
          continue;
        }

        if (validator != null && !validator.validateProperty(element, elementAttribute)) {
          continue;
        }

        if (validator != null && !validator.validateAccess(element, accesModifier)) {
          continue;
        }

        if (result.containsKey(element.getKey())) {
          continue;
        }

        if (name != null && !DVTStringUtil.matchesWithFlags(element.getName(), name, caseInsensitive)) {
          continue;
        }

        result.put(element.getKey(), (Z) element);
        if (stopAtFirstImport || stopAtFirst) {
          return;
        }
      }
    }


    List<ImportInfo> importsList = getWildcardImports();
    if (wildcardsImports && importsList != null && !importsList.isEmpty()) {
      collectWildcardImportMembers(parent, importsList, result, classId, memberSelect, validator, stopAtFirst, caseInsensitive,
        name, elementAttribute, 1, accesModifier, wildcardsImports);

    }

    // This element can match itself, keyed by its own name. A specialized class is stored as its
    // generic class, so callers see one entry per generic type.
    if (!result.containsKey(getName()) && classId.isInstance(this)) {
      if (namedElementClasses.contains(getCustomClass())) {

        if ((name == null || DVTStringUtil.matchesWithFlags(getName(), name, caseInsensitive))) {
          if (validator == null || (!validator.validateProperty(this, elementAttribute) && !validator.validateAccess(this, accesModifier))) {
            result.put(getName(), (Z) (this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() : this));

            if (stopAtFirstImport || stopAtFirst) {
              if (!result.isEmpty()) {
                return;
              }
            }
          }
        }
      }
    }

    // The enclosing scope is searched last. This order lets local and imported names shadow outer
    // ones.
    RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {

      enclosingScope.internalGetMembersWithPrefix(parent, result, classId, memberSelect,
        validator, stopAtFirst, caseInsensitive, name, elementAttribute, searchDepth, accesModifier, wildcardsImports);

      if (stopAtFirstImport || stopAtFirst) {
        if (!result.isEmpty()) {
          return;
        }
      }
    }
    return;
  }

  public final RfWNamedElementAndScope getWNamedElementAndScope(RfProject rfModel, IRfScope rfScope, int layoutToken, String currentLine, boolean justFindElement, RfAssociatedType declarationType, RfTypesResolver resolver, boolean localSearchOnly) {
    // The whole current line is wrapped in a document, and the caret is placed at its end.
    R2LTooltipManager tooltipManager = new R2LTooltipManager(null, rfModel, rfScope, null, null, new Document(currentLine), currentLine.length(), layoutToken, declarationType, localSearchOnly, false, false);

    // the given resolver is not passed to the tooltip manager, nor is justFindElement: outside
    // completion mode the tooltip manager only finds the element
    return tooltipManager.resolveTooltip();


  }

  protected RfNamedElement getElementFromString(IRfScope scope, int offset, String currentLine, RfAssociatedType type) {

    RfProject rfProject = getRfProject();
    RfWNamedElementAndScope wNamedElementAndScope = getWNamedElementAndScope(rfProject, scope, offset, currentLine, true, type, RfTypesResolver.forProject(scope, rfProject, 6), true);
    if (wNamedElementAndScope == null) {
      return null;
    }
    return wNamedElementAndScope.getRfNamedElement();
  }

  /**
   * Search for the object with given name, into locals blocks(fields, variable or named actions blocks),
   * or in the enclosing action blocks(not necessary named ones)
   */
  public RfNamedElement semanticGetActionBlockOrField(String funcName) {
    return RfNamedElement.semanticGetActionBlockOrField(this, funcName);
  }

  /**
   * Search for the object with given name on local blocks, or in the enclosing action blocks(not necessary named ones)
   */
  protected static RfNamedElement semanticGetActionBlockOrField(RfNamedElement currentElement, String funcName) {

    // A field found locally is returned only inside an action block, or when it has static
    // storage. Otherwise the search goes on.
    RfNamedElement foundMember = currentElement.getLocalMember(RfField.class, funcName, false);

    if (foundMember != null && ((currentElement instanceof RfActionBlock) || (foundMember instanceof RfField && ((RfField) foundMember).isStorageStatic()))) {
      return foundMember;
    }

    foundMember = currentElement.getLocalMember(RfAssertExpect.class, funcName, false);
    if (foundMember != null) {
      return foundMember;
    }

    RfNamedElement rfscope = currentElement;
    // Named blocks are matched by walking outward. The loop stops at the first enclosing scope
    // that is not an action block, and the recursive search starts from there.
    while (rfscope instanceof RfActionBlock) {
      if (((RfActionBlock) rfscope).isNamedBlock() && rfscope.getName().equals(funcName)) {
        return rfscope;
      }
      rfscope = rfscope.getEnclosingScope();
    }

    return rfscope.recursiveInActionBlocks(Collections.newSetFromMap(new IdentityHashMap<>()), NAMED_ACTIONS, NAMED_ACTIONS, funcName, currentElement);
  }

  /**
   * Search for the assert or expect declaration with the given name, in this scope and recursively in its action blocks.
   */
  public final RfNamedElement semanticGetAssertExpectInActionBlocks(String funcDeclName) {
    Set<Class<? extends IRfNamedElement>> searchClasses = Collections.singleton(RfAssertExpect.class);
    return recursiveInActionBlocks(Collections.newSetFromMap(new IdentityHashMap<>()),
      searchClasses,
      searchClasses,
      funcDeclName, this);
  }

  public final RfNamedElement getElementVisibleTroughAnonymousActionBlocks(RfProject rfProject, String elementName, IRfElementFilter filter) {
    return recursiveInActionBlocksDepthFirstSearch(rfProject,
      NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS,
      NAMED_ACTIONS_OR_EXPECTS_OR_FIELDS_OR_METHODS,
      elementName, this, filter);
  }

  /**
   * Recursively search into local actions starting from this scope. If an element with the desired name is found, the search stops and
   * the 1st match is returned (based on the element type, not on declaration index)
   *
   * @param actionCycleProtector - the already visited scopes
   * @param searchedClass   - names from these classes are searched when this scope is not the source scope
   * @param searchedClassIn - names from these classes are searched in the source scope and in the child action blocks
   * @param funcName        - the searched name
   * @param sourceScope     - source scope of the search
   */
  protected final RfNamedElement recursiveInActionBlocks(Set<IRfNamedElement> actionCycleProtector, Set<Class<? extends IRfNamedElement>> searchedClass, Set<Class<? extends IRfNamedElement>> searchedClassIn, String funcName, RfNamedElement sourceScope) {
    // The set compares by identity, so each scope is visited at most once even if scopes refer to
    // each other in a cycle.
    if (actionCycleProtector.add(this) == false) {
      return null;
    }

    // if the current block doesn't have named children, then further search is not necessary
    if (this instanceof RfActionBlock && !((RfActionBlock) this).hasNamedChild()) {
      return null;
    }

    // The source scope and its children use the "in" class set. Other scopes use the outer set.
    // When descending from the source, the child becomes the new source.
    Set<Class<? extends IRfNamedElement>> searchClasses = (this == sourceScope) ? searchedClassIn : searchedClass;

    RfNamedElement recMember = getLocalMember(searchClasses, funcName, null);
    if (recMember != null) {
      return recMember;
    }

    Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
    if (children != null) {
      for (RfActionBlock child : children) {
        // Children are always searched with the inner class set, whatever scope they are in.
        recMember = child.recursiveInActionBlocks(actionCycleProtector, searchedClassIn, searchedClassIn, funcName, (this == sourceScope) ? child : sourceScope);
        if (recMember != null) {
          return recMember;
        }

      }
    }

    return recMember;
  }

  /**
   * Depth first search through unnamed action blocks. Among duplicates with the same name, the one
   * declared first wins. A child block declared after the found element is not entered, so an
   * earlier nested declaration can replace a later outer one.
   */
  protected final RfNamedElement recursiveInActionBlocksDepthFirstSearch(RfProject rfProject, Set<Class<? extends IRfNamedElement>> searchedClassFromBoth, Set<Class<? extends IRfNamedElement>> searchedClassInChildren, String elementName, RfNamedElement sourceScope, IRfElementFilter filter) {

    // if the current block doesn't have named children, then further search is not necessary
    if (this instanceof RfActionBlock && !((RfActionBlock) this).hasNamedChild()) {
      return null;
    }

    Set<Class<? extends IRfNamedElement>> searchClasses = (this == sourceScope) ? searchedClassInChildren : searchedClassFromBoth;

    RfNamedElement curentResultHolder = null;

    DVTLinkedHashMap<String, RfNamedElement> localMembers = getLocalMembers(false);

    if (localMembers != null) {

      RfNamedElement newCandidate = localMembers.get(elementName);
      // A name declared more than once is held as a duplicate entry. Its members are filtered by
      // class and filter, and the earliest declared one is kept.
      if (newCandidate instanceof RfDuplicate) {

        Collection<? extends IRfNamedElement> duplicateMembers = ((RfDuplicate) newCandidate).getMembers(true, false);
        if (duplicateMembers != null && !duplicateMembers.isEmpty()) {
          for (IRfNamedElement duplicateMember : duplicateMembers) {

            if ((searchClasses == null || searchClasses.contains(duplicateMember.getClass()))
              && ((filter == null || filter.validElement((RfNamedElement) duplicateMember))
              && (curentResultHolder == null || ((RfNamedElement) duplicateMember).isDeclaredBefore(rfProject, curentResultHolder)))) {

              curentResultHolder = (RfNamedElement) duplicateMember;
            }
          }

        }
      } else if (newCandidate != null) {
        // A single entry is not checked against the class set, only against the filter.
        if (filter == null || filter.validElement(newCandidate)) {
          curentResultHolder = newCandidate;
        }
      }
    }

    if (curentResultHolder != null) {
      Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
      if (children != null) {
        RfNamedElement potentialResult = curentResultHolder;

        for (RfActionBlock child : children) {
          // only unnamed action blocks are a transparent scope for the enclosed members
          if (!child.isAnonymous() || child.hasVarOrTypeDeclaration()) {
            continue;
          }
          // blocks declared after the found element are not searched
          if (potentialResult.isDeclaredBefore(rfProject, child)) {
            break;
          }
          RfNamedElement recMember = child.recursiveInActionBlocksDepthFirstSearch(rfProject, searchedClassInChildren, searchedClassInChildren, elementName, (this == sourceScope) ? child : sourceScope, filter);
          if (recMember != null) {
            return recMember;
          }
        }
        return potentialResult;
      }
      return curentResultHolder;
    } else {
      Collection<RfActionBlock> children = getLocalMembers(RfActionBlock.class);
      if (children != null) {
        for (RfActionBlock child : children) {
          // only unnamed action blocks are a transparent scope for the enclosed members
          if (!child.isAnonymous() || child.hasVarOrTypeDeclaration()) {
            continue;
          }
          RfNamedElement recMember = child.recursiveInActionBlocksDepthFirstSearch(rfProject, searchedClassFromBoth, searchedClassInChildren, elementName, (this == sourceScope) ? child : sourceScope, filter);
          if (recMember != null) {
            return recMember;
          }
        }
      }
      return curentResultHolder;
    }
  }

  @Override
  public final IRfNamedElement semanticGetMember(String memberName, IHid context, ParserPath sourceFileName, IRfNamedElement memberToSearchIn, IRfNamedElement fixedMember, boolean usePackageSearch, boolean useTypeTree, boolean filterFunctionsAndAllowWildcard) {

    // A fresh identity set is used for each call, so visited history from one lookup never leaks
    // into another.
    List<String> searchedMemberNames = Arrays.asList(memberName);
    Set<IRfNamedElement> searchHistory = Collections.newSetFromMap(new IdentityHashMap<>());
    IRfNamedElement decl = semanticGetMember(memberName, context, sourceFileName, memberToSearchIn, fixedMember, searchHistory, searchedMemberNames, usePackageSearch, useTypeTree, filterFunctionsAndAllowWildcard);
    if (decl != null) {
      return decl;
    }

    // try now to find the declaration recursively on declarations blocks
    RfNamedElement rfscope = this;

    // find the first enclosing scope that is not an action block
    while (rfscope instanceof RfActionBlock) {
      if (((RfActionBlock) rfscope).isNamedBlock() && rfscope.getName().equals(memberName)) {
        return rfscope;
      }
      rfscope = rfscope.getEnclosingScope();
    }

    // The history is cleared before the block search, because the search above already filled it
    // with the scopes it visited.
    searchHistory.clear();
    decl = rfscope.recursiveInActionBlocks(searchHistory, NAMED_ACTIONS, NAMED_ACTIONS_OR_EXPECTS, memberName, this);
    if (decl != null) {
      return decl;
    }

    // for functions, search also in the action blocks of the enclosing scope
    if (rfscope instanceof RfFunction) {
      rfscope = rfscope.getEnclosingScope();

      decl = rfscope.recursiveInActionBlocks(searchHistory, NAMED_ACTIONS, NAMED_ACTIONS_OR_EXPECTS, memberName, this);
      if (decl != null) {
        return decl;
      }
    }

    return null;
  }

  protected IRfNamedElement getDesignElement(String memberName) {

    // Design elements are looked up locally first, then in each enclosing scope in turn. The
    // result is null when no scope holds one.
    IRfNamedElement element = getLocalMember(DVTRfUtils.MEMBERS_DESIGN, memberName, null);
    if (element != null) {
      return element;
    }

    RfNamedElement enclosingScope = getEnclosingScope();
    if (enclosingScope != null) {

      element = enclosingScope.getDesignElement(memberName);
    }
    return element;
  }

  /**
   * True when the suspect comes before the import. The declaration indexes are compared first.
   * When they are equal, the file order in the project decides, then the start line, then the
   * offset. For example, suspect line 10 and import line 12 give true. Missing declarations or
   * paths give false.
   */
  private static boolean isDeclaredAfterImport(IRfNamedElement suspect, ImportInfo importInfo) {
    // when invalid element or import info
    if ((importInfo == null) || !(suspect instanceof RfNamedElement)) {
      return false;
    }

    // is declared before its import declaration
    int suspectIndex = ((RfNamedElement) suspect).getDeclarationIndex();
    int importIndex = importInfo.getDeclarationIndex();

    if (importIndex > suspectIndex) {
      return true;
    } else if (importIndex == suspectIndex) {
      // checks the suspect is included before import
      IRfDefElement suspectDeclaration = suspect.getDeclaration();
      IRfDefElement importInfoNamedDeclaration = importInfo.getDeclaration();
      if (suspectDeclaration == null || importInfoNamedDeclaration == null) {
        return false;
      }

      ParserPath suspectDeclarationPath = suspectDeclaration.getParserPath();
      ParserPath importInfoDeclarationPath = importInfoNamedDeclaration.getParserPath();
      if (suspectDeclarationPath == null || importInfoDeclarationPath == null) {
        return false;
      }

      RfProject rfProject=((RfNamedElement)suspect).getRfProject();
      int suspectIndexInFlist = rfProject.getFileIndex(suspectDeclarationPath);
      int importIndexInFlist = rfProject.getFileIndex(importInfoDeclarationPath);
      // A lower file index means earlier in the file list, so an import from a later file counts
      // as coming after the suspect.
      if (importIndexInFlist > suspectIndexInFlist) {
        return true;
      }

      int suspectDefLine = suspectDeclaration.getStartLine();
      int suspectDefPos = suspectDeclaration.getStartOffset();
      int importDefLine = importInfoNamedDeclaration.getStartLine();
      int importDefPos = importInfoNamedDeclaration.getStartOffset();
      if (importDefLine > suspectDefLine || (importDefLine == suspectDefLine && importDefPos > suspectDefPos)) {
        return true;
      }
    }

    return false;
  }


    protected IRfNamedElement semanticGetMember(String name,
                                                IHid hid,
                                                ParserPath path,
                                                IRfNamedElement elementToResolve,
                                                IRfNamedElement afterMember,
                                                Set<IRfNamedElement> processedScopes,
                                                List<String> nameList,
                                                boolean constraintMode,
                                                boolean cdeclCoverCrossExpr,
                                                boolean newExpr) {
        // Scopes already searched in this lookup are skipped, which stops import and parent-scope
        // cycles from recursing forever; semanticGetLocalMember records each scope it has searched
        // in this same set.
        if (processedScopes.contains(this)) {
            return null;
        }
        IRfNamedElement localElement = semanticGetLocalMember(name,
                hid,
                path,
                afterMember,
                processedScopes,
                nameList,
                constraintMode,
                cdeclCoverCrossExpr,
                newExpr);
        // A list type never falls back to imports, modport handling or enclosing scopes; its
        // lookup ends at its own members, and null is returned if nothing matched there.
        if (localElement != null || this instanceof RfListType) {
            return localElement;
        }

        // Wildcard imports are searched by asking each imported scope for its local members only.
        // A scope that is not an RfNamedElement yields null, so it adds nothing to the search.
        IMembersProvider membersProvider = (scope) -> scope instanceof RfNamedElement ?
                ((RfNamedElement) scope).semanticGetLocalMember(name,
                        hid,
                        path,
                        afterMember,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        newExpr)
                : null;

        // scan explicit imports for exported elements
        if (!constraintMode) {
            List<ExplicitImportInfo> explicitExports = getExplicitExports();
            if (explicitExports != null && !explicitExports.isEmpty()) {
                for (ExplicitImportInfo explicitImport : explicitExports) {
                    IRfNamedElement element = explicitImport.getElement();
                    if (element != null && name.equals(element.getName())) {
                        return element;
                    }
                }
            }
        }

        // scan wildcard imports for exported elements
        if (!constraintMode) {
            // When exportAllImports() is true, every import declaration is re-exported, not just
            // the wildcard exports, so elements brought in by explicit imports are also reachable
            // through the wildcard search.
            List<ImportInfo> wildcardExports = exportAllImports() == true ? getAllImportDeclarations() : getWildcardExports();
            if (wildcardExports != null && !wildcardExports.isEmpty()) {
                IRfNamedElement wildcardElement = findImportedElement(processedScopes, wildcardExports, name, null, membersProvider, elementToResolve, null).element;
                if (wildcardElement != null) {
                    return wildcardElement;
                }
            }
        }

        // modport references the elements inside the interface
        if (!constraintMode && this instanceof RfModport) {
            // the modport may reference parameters of the enclosing scope
            RfNamedElement parentScope = getEnclosingScope();
            // A modport only sees parameters and type parameters of its enclosing scope. Any other
            // kind of element found there is dropped, and the search stops at the modport with
            // null.
            if (parentScope != null) {
                // This scope is passed as afterMember and newExpr is forced to true for the parent
                // lookup, whatever value the caller passed.
                IRfNamedElement element = parentScope.semanticGetLocalMember(name,
                        hid,
                        path,
                        this,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        true);
                if (element instanceof RfField &&
                        (((RfField) element).isParameter() || ((RfField) element).isTypeParameter())) {
                    return element;
                }
            }
            return null;
        }

        if (constraintMode) {
            // scan explicit imports for imported elements
            List<ExplicitImportInfo> importInfos = getExplicitImports();
            if (importInfos != null && !importInfos.isEmpty()) {
                IRfNamedElement importedElement = null;
                ExplicitImportInfo importInfo = null;
                for (ExplicitImportInfo explicitImport : importInfos) {
                    IRfNamedElement element = explicitImport.getElement();
                    // Reflection elements of this model are matched case-sensitively. Imported
                    // elements of other kinds are matched ignoring case.
                    if (element != null && !element.hasNoDefs(false) && (element instanceof RfNamedElement && name.equals(element.getName()) || !(element instanceof RfNamedElement) && name.equalsIgnoreCase(element.getName()))) {
                        // With no hid there is no usage position, so every import counts. Bind
                        // instances also ignore declaration order.
                        if (hid == null || elementToResolve instanceof RfInstance.RfBindInstance || isDeclaredBeforeUsage(explicitImport, new IndexInfo(hid))) {
                            // Two different elements imported under one name are ambiguous. The
                            // exception is when the second is nested inside the first; then the
                            // outer element wins.
                            if (importedElement != null && importedElement != element) {
                                if (element.getEnclosingScope(importedElement.getClass()) == importedElement) {
                                    return importedElement;
                                }
                                // Ambiguity is reported as a marker object that holds both
                                // candidates and both import declarations, not as null.
                                return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, element, importInfo, explicitImport);
                            }
                            importedElement = element;
                            importInfo = explicitImport;
                        }
                    }
                }
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // scan wildcard imports for imported elements
            List<ImportInfo> wildcardInfos = getWildcardImports();
            if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(processedScopes,
                        wildcardInfos,
                        name,
                        null,
                        membersProvider,
                        elementToResolve,
                        hid != null ? new IndexInfo(hid) : null).element;
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // the scope itself may be referenced by its own name from within it
            // (e.g. C::CH_VALUE inside class C)
            if (name.equals(getName()) && namedElementClasses.contains(getCustomClass())) {
                return this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() : this;
            }

            // The parent lookup passes this scope as afterMember, which marks the point the search
            // came from in the enclosing scope.
            RfNamedElement parentScope = getEnclosingScope();
            if (parentScope != null) {
                IRfNamedElement element = parentScope.semanticGetMember(name,
                        hid,
                        path,
                        elementToResolve,
                        this,
                        processedScopes,
                        nameList,
                        constraintMode,
                        cdeclCoverCrossExpr,
                        newExpr);
                if (element != null) {
                    // interface elements are returned as they are
                    if (element instanceof RfInterface) {
                        return element;
                    }
                    // non-global element inside package is resolved as UnresolvedTypeInfo
                    if ((this instanceof RfPackage && !(this instanceof RfCuname)) && !(element instanceof RfPackage) &&
                            !element.isPredefined() && !(element instanceof RfElement && ((RfElement) element).isDirectC()) &&
                            element.getEnclosingScope(RfPackage.class) == null) {
                        return RfAssociatedType.RfUnresolvedTypeInfo.of(element, false, false);
                    }
                    return element;
                }
            }
        }

        // resolve instances bound into this design element
        if (!constraintMode && elementToResolve != null && this instanceof IRfDesignElement) {
            // Bind-instance resolution is tried only outside constraint mode, and only once
            // imports and the modport path have found nothing.
            IRfNamedElement member = resolveBindInstanceMember(name, elementToResolve, hid);
            if (member != null) {
                return member;
            }
        }

        // coverpoints may be referenced from within covercrosses or potential coverpoint expressions
        if (constraintMode && (elementToResolve instanceof RfCovercross || (hid != null && hid.hasOccurrence(HidQualifier.HID_IS_POTENTIAL_COVERPOINT)))) {
            // In constraint mode, a covercross or a potential-coverpoint expression falls back to
            // this scope's coverpoints after every other search has failed.
            return getLocalMember(RfCoverpoint.class, name, false);
        }

        return null;
    }

    /**
     * Resolves a name as an instance bound into the scope of the parent hid. The parent hid must
     * be an instance, an instance holder, a generate block, or a virtual-interface variable; any
     * other kind yields null.
     */
    private IRfNamedElement resolveBindInstanceMember(String name, IRfNamedElement origin, IHid hid) {
        // without a hid no bind instance resolution is done
        if (hid == null) {
            return null;
        }
        IHid parentHid = hid.getParentHid();
        if (parentHid == null) {
            return null;
        }
        IRfNamedElement parentIfc = parentHid.getElement();
        boolean isVirtualInterfaceVar = parentIfc instanceof RfAssociatedType && ((RfAssociatedType) parentIfc).getDataType() != null && ((RfAssociatedType) parentIfc).getDataType().isVirtualInterface();
        if (!(parentIfc instanceof IRfInstanceElement) &&
                !(parentIfc instanceof RfInstanceHolder) && !(parentIfc instanceof RfGenerateBlock) &&
                (!(parentIfc instanceof RfAssociatedType) || !isVirtualInterfaceVar)) {
            return null;
        }

        // Instance holders and generate blocks are searched directly. Instances and
        // virtual-interface variables are searched through their associated type.
        IRfNamedElement associatedType = (parentIfc instanceof RfInstanceHolder ||
                parentIfc instanceof RfGenerateBlock) ? parentIfc : ((IRfAssociatedTypeElement) parentIfc).getAssociatedType();
        if (associatedType == null) {
            return null;
        }

        //-- first look in the library of the origin element
        RfLibrary elemLibrary = null;
        // The library of the origin element is searched first. When that library is not an
        // RfLibrary, it is looked up by name in the enclosing project.
        IRfLibraryElement e = origin.getEnclosingLibrary();
        if (e instanceof RfLibrary) {
            elemLibrary = (RfLibrary) e;
        } else if (e != null) {
            // This lookup assumes an enclosing RfProject always exists. The cast and the
            // getLocalLibrary call would throw if the project were missing.
            RfProject prj = getEnclosingScope(RfProject.class);
            elemLibrary = prj.getLocalLibrary(e.getName());
        }

        if (elemLibrary != null && elemLibrary.hasBindInstances(name)) {
            // search in this verilog/library
            IRfNamedElement member = elemLibrary.semanticGetBoundInstance(name, hid, parentHid, associatedType, this);
            if (member != null) {
                return member;
            }
        }

        //-- search in the other libraries of the project
        Collection<RfLibrary> projectLibraries = getEnclosingScope(RfProject.class).getLibraries();
        if (projectLibraries != null) {
            for (RfLibrary library : projectLibraries) {
                if (library == elemLibrary) {
                    continue;
                }
                if (library.hasBindInstances(name)) {
                    // search in this verilog/library
                    IRfNamedElement member = library.semanticGetBoundInstance(name, hid, parentHid, associatedType, this);
                    if (member != null) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the given import is declared before the given index.
     *
     * @param importInfo the import declaration
     * @param index the usage index; when null the import is considered visible
     * @return true if the import is visible at index
     */
    protected final boolean isDeclaredBeforeUsage(ImportInfo importInfo, IndexInfo index) {
        // A null index means no position is known, so every import is treated as visible.
        if (index == null) {
            return true;
        }
        if (importInfo instanceof ExplicitImportInfo) {
            IRfNamedElement importedElement = ((ExplicitImportInfo) importInfo).getElement();
            // imported functions are always visible
            if (importedElement instanceof RfFunction) {
                return true;
            }
        }
        // Whether the position comparison treats library scope differently is decided by
        // IndexInfo.isAfter; this method only passes whether this scope is an RfLibrary.
        return index.isAfter(importInfo.getIndexInfo(), this instanceof RfLibrary);
    }

    /**
     * Searches this scope alone, without imports or parent scopes. The scope is added to
     * processedScopes at the end even when nothing is found, so each scope is searched at most
     * once per lookup.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String name,
                                                  IHid hid,
                                                  ParserPath path,
                                                  IRfNamedElement elementToResolve,
                                                  Set<IRfNamedElement> processedScopes,
                                                  List<String> nameList,
                                                  boolean constraintMode,
                                                  boolean cdeclCoverCrossExpr,
                                                  boolean newExpr) {
        if (processedScopes != null && processedScopes.contains(this)) {
            return null;
        }
        IRfNamedElement member = null;
        boolean isCoverpoint = (this instanceof RfCoverpoint);

        // search for a coverbin declaration inside this coverpoint
        if (!constraintMode && isCoverpoint) {
            member = getLocalMember(RfCoverbin.class, name, false);
        }

        // search the predefined functions of an enum
        if (!constraintMode && this instanceof RfStruct && ((RfStruct) this).isEnum()) {
            // For an enum, a match among predefined functions is overwritten if the coverbin step
            // before it found something; both steps require that constraint mode is off.
            member = getLocalMember(RfPredefinedFunction.class, name, false);
        }

        // search inside declarations
        boolean hasRealMembers = hasLocalMembers();
        boolean isCovergroup = (this instanceof RfCovergroup);
        // Coverpoints are searched in two cases. Outside constraint mode they are searched
        // whenever the scope has real members. In a covergroup they are searched when the hid is a
        // potential coverpoint; inside a covercross expression, the covercross qualifier bit is
        // ORed into that occurrence mask.
        if (member == null && (
                (!constraintMode && hasRealMembers) || (
                        isCovergroup && hid != null && hid.hasOccurrence(HidQualifierCache.POTENTIAL_COVERPOINT_QUALIFIER |
                                (cdeclCoverCrossExpr ? HidQualifierCache.IS_IN_COVERCROSS_EXPRESSION : 0)))
        )) {
            member = getLocalMember(RfCoverpoint.class, name, false);
        }
        if (member == null && hasRealMembers) {
            // resolve event type members (triggered function)
            if (this instanceof RfPredefinedEventType && "triggered".equals(name) && hid != null &&
                    hid.hasOccurrence(HidQualifierCache.IF_CASE_LOOP_EXPR_QUALIFIER)) {
                member = getLocalMember(RfFunction.class, name, false);
            }

            // resolve using fields from current scope
            if (member == null) {
                member = getLocalMember(RfField.class, name, false);
            }

            // coverpoints are not resolved as fields
            if (member instanceof RfCoverpoint) {
                // Coverpoints are also fields, but they are resolved only through the coverpoint
                // lookup, never as plain fields.
                member = null;
            }

            // outside constraint mode, arguments and variables are not resolved here
            if (member instanceof RfField && !constraintMode && (((RfField) member).isArgument() || ((RfField) member).isVariable())) {
                member = null;
            }
        }

        // search in covergroup's sample function
        if (member == null && constraintMode && isCovergroup) {
            // search fields declared inside sample function
            RfFunction sampleFunction = getLocalFunction("sample");
            if (sampleFunction != null && sampleFunction.internalGetMembers() != null) {
                member = sampleFunction.getLocalMember(RfField.class, name, false);
            }
        }

        if (member == null && hasRealMembers) {
            // search the visible members of the current scope; the hid may lie inside this class's definition
            boolean isDeclarationFromRfQualifiedMember = false;
            // Only an RfHid can tell whether the usage lies inside this class's definition. Any
            // other hid leaves the flag false.
            if (constraintMode && hid instanceof RfHid) {
                RfHid rfHid = (RfHid) hid;
                isDeclarationFromRfQualifiedMember = rfHid.isInClassDefinition(this, path);
            }
            member = getVisibleMemberInScope(name, DVTRfUtils.MEMBERS_OTHERS, null, processedScopes, nameList,
                    constraintMode, cdeclCoverCrossExpr, false, isDeclarationFromRfQualifiedMember);
        }

        if (processedScopes != null) {
            processedScopes.add(this);
        }

        return member;
    }

    public void setEnclosingScopeOfChildrenForRestore() {
        Collection<? extends RfNamedElement> members = getMembers(true, false);
        if (members == null) {
            return;
        }
        for (RfNamedElement member : members) {
            member.setEnclosingScope(this);
        }
    }

    /**
     * Finds the element with this name and kind inside the generic counterpart of a specialized
     * enclosing scope. It recurses through nested specialized scopes, and returns null when no
     * specialized scope encloses this element.
     */
    public RfNamedElement getElementInGenericScope() {
        RfNamedElement enclosingScope = getEnclosingScope();
        RfNamedElement genericMember = null;
        if (enclosingScope instanceof IRfSpecializedType) {
            genericMember = (RfNamedElement) ((IRfSpecializedType) enclosingScope).getGenericElement();
        } else {
            if (getEnclosingScope(DVTRfUtils.MEMBERS_SPECIALIZED) != null) {
                genericMember = enclosingScope.getElementInGenericScope();
            }
        }
        if (genericMember instanceof RfGeneratesContainer) {
            // For a generates container, the generic match is looked for in its first member.
            genericMember = (RfNamedElement) ((RfGeneratesContainer) genericMember).getFirstMember();
        }
        return genericMember == null ? null : (RfNamedElement) genericMember.getLocalMember(this.getCustomClass(),
                getName(),
                false);
    }

    @Override
    public IRfNamedElement getMember(String name,
                                     Set<Class<? extends IRfNamedElement>> validKinds,
                                     IRfNamedElement originatorElement,
                                     boolean constraintMode,
                                     boolean allowProtectedMembers,
                                     boolean validateWithNamedList,
                                     boolean cdeclCoverCrossExpr,
                                     boolean allowInvalidJoinNone) {
        // When validateWithNamedList is true, a one-element name list containing just the name is
        // passed along, which turns on the enum-name search in getVisibleMemberInScope.
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMember(name,
                validKinds,
                originatorElement,
                Collections.newSetFromMap(new IdentityHashMap<>()),
                null,
                listContext,
                constraintMode,
                allowProtectedMembers,
                cdeclCoverCrossExpr,
                allowInvalidJoinNone,
                null);
    }

    @Override
    public IRfNamedElement getMember(String name,
                                     Set<Class<? extends IRfNamedElement>> validKinds,
                                     IRfNamedElement originatorElement,
                                     boolean constraintMode,
                                     boolean allowProtectedMembers,
                                     boolean validateWithNamedList,
                                     boolean cdeclCoverCrossExpr,
                                     boolean allowInvalidJoinNone,
                                     IndexInfo index) {
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMember(name,
                validKinds,
                originatorElement,
                Collections.newSetFromMap(new IdentityHashMap<>()),
                null,
                listContext,
                constraintMode,
                allowProtectedMembers,
                cdeclCoverCrossExpr,
                allowInvalidJoinNone,
                index);
    }

    /**
     * Performs a full lookup in this order. First the predefined global scope (constraint mode
     * only). Then local visible members, then imports. Then, in constraint mode, the scope's own
     * name and its parents; otherwise the exports. The origin element itself is never returned as
     * the result.
     */
    protected IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> validKinds,
                                        IRfNamedElement origin, Set<IRfNamedElement> visitedScopes,
                                        IRfNamedElement caller, List<String> nameList, boolean constraintMode,
                                        boolean allowProtectedMembers, boolean cdeclCoverCrossExpr,
                                        boolean allowInvalidJoinNone, IndexInfo index) {

        if (visitedScopes.contains(this)) {
            return null;
        }

        //Get members from globalnamespace, except functions
        if (constraintMode && !visitedScopes.contains(RfVerilog.DUMMY_VISIT)) {
            visitedScopes.add(RfVerilog.DUMMY_VISIT);
            final RfNamedElement globalMember = RfProject.PREDEFINED_GLOBAL.getLocalMember(name, validKinds,
                    constraintMode, allowProtectedMembers);
            if (globalMember != null && !(globalMember instanceof RfFunction) && globalMember != origin) {
                return globalMember;
            }
        }

        IMembersProvider membersLookup = (member) -> {
            IRfNamedElement element = member.getVisibleMemberInScope(name, validKinds, origin, visitedScopes,
                    nameList, constraintMode, allowProtectedMembers, cdeclCoverCrossExpr, allowInvalidJoinNone);
            // A covercross caller may reference coverpoints. Any other caller in constraint mode
            // gets a coverpoint only if it is the origin itself.
            if (constraintMode && element instanceof RfCoverpoint && (caller instanceof RfCovercross)) {
                return element;
            }
            if (constraintMode && element instanceof RfCoverpoint && !(element instanceof RfCovercross) &&
                    element != origin) {
                element = null;
            }
            return element;
        };

        IRfNamedElement member = membersLookup.getLocalMember(this);
        if (member != null && member != origin) {
            return member;
        }

        // The scope is marked as visited only after the local search, because
        // getVisibleMemberInScope also adds it and returns null for a scope already in the set.
        visitedScopes.add(this);

        if (constraintMode) {
            // scan explicit imports for imported elements
            List<ExplicitImportInfo> importInfos = getExplicitImports();
            if (importInfos != null && !importInfos.isEmpty()) {
                IRfNamedElement importedElement = null;
                ExplicitImportInfo importInfo = null;
                for (ExplicitImportInfo explImport : importInfos) {
                    IRfNamedElement explicitImportElement = explImport.getElement();
                    if (explicitImportElement == origin ||
                            explicitImportElement == null ||
                            explicitImportElement.hasNoDefs(false) ||
                            validKinds != null && !validKinds.contains(explicitImportElement.getClass())) {
                        continue;
                    }

                    if (!isDeclaredBeforeUsage(explImport, index)) {
                        continue;
                    }

                    if (explicitImportElement instanceof RfNamedElement &&
                            name.equals(explicitImportElement.getName()) ||
                            !(explicitImportElement instanceof RfNamedElement) &&
                                    name.equalsIgnoreCase(explicitImportElement.getName())) {
                        if (importedElement != null && importedElement != explicitImportElement) {
                            if (explicitImportElement.getEnclosingScope(importedElement.getClass()) == importedElement) {
                                return importedElement;
                            }
                            return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, explicitImportElement, importInfo, explImport);
                        }
                        importedElement = explicitImportElement;
                        importInfo = explImport;
                    }
                }
                if (importedElement != null) {
                    return importedElement;
                }
            }

            // scan wildcard imports for imported elements
            List<ImportInfo> wildcardInfos = getWildcardImports();
            if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(visitedScopes,
                        wildcardInfos,
                        name,
                        validKinds,
                        membersLookup,
                        null,
                        index).element;
                if (importedElement != null && importedElement != origin) {
                    return importedElement;
                }
            }
            if (name.equals(getName()) &&
                    (validKinds == null || validKinds.contains(getCustomClass())) &&
                    namedElementClasses.contains(getCustomClass())) {
                return this instanceof RfSpecializedClass ? ((RfSpecializedClass) this).getGenericClass() :
                        this;
            }

            // not found -> look in parent scope
            RfNamedElement parentScope = getEnclosingScope();
            // The parent is skipped if it has already been visited, which happens when the search
            // arrived from that parent.
            if (parentScope != null && !visitedScopes.contains(parentScope)) {
                member = parentScope.getMember(name,
                        validKinds,
                        origin,
                        visitedScopes,
                        this,
                        nameList,
                        constraintMode,
                        allowProtectedMembers,
                        cdeclCoverCrossExpr,
                        allowInvalidJoinNone,
                        index);
                if (member != null && member != origin) {
                    // interface elements are returned as they are
                    if (member instanceof RfInterface) {
                        return member;
                    }
                    // non-global element inside package is resolved as UnresolvedTypeInfo
                    if ((this instanceof RfPackage && !(this instanceof RfCuname)) && !(member instanceof RfPackage) &&
                            !member.isPredefined() && !(member instanceof RfElement && ((RfElement) member).isDirectC()) &&
                            member.getEnclosingScope(RfPackage.class) == null) {
                        return RfAssociatedType.RfUnresolvedTypeInfo.of(member, false, false);
                    }
                    return member;
                }
            }
        } else {
            List<ExplicitImportInfo> explicitExportList = getExplicitExports();
            if (explicitExportList != null && !explicitExportList.isEmpty()) {
                for (ExplicitImportInfo explicitImport : explicitExportList) {
                    IRfNamedElement explicitElement = explicitImport.getElement();
                    if (explicitElement == origin ||
                            explicitElement == null ||
                            validKinds != null && !validKinds.contains(explicitElement.getClass())) {
                        continue;
                    }
                    if (explicitElement instanceof RfNamedElement && name.equals(explicitElement.getName())) {
                        return explicitElement;
                    }
                }
            }

            List<ImportInfo> wildcardExportList = exportAllImports() ? getAllImportDeclarations() : getWildcardExports();
            if (wildcardExportList != null && !wildcardExportList.isEmpty()) {
                IRfNamedElement importedElement = findImportedElement(visitedScopes,
                        wildcardExportList,
                        name,
                        validKinds,
                        membersLookup,
                        null,
                        null).element;
                if (importedElement != null && importedElement != origin) {
                    return importedElement;
                }
            }
        }


        // coverpoints may be referenced from within coverpoint => return them
        if (constraintMode) {
            IRfNamedElement localElement = getLocalMember(RfCoverpoint.class, name, false);
            // The check returns null when there is no coverpoint, or when the only match is the
            // origin.
            if (localElement != origin) {
                return localElement;
            }
        }

        return null;
    }

    public IRfNamedElement getMemberFromImports(String name, boolean validateWithNamedList,
                                                Set<Class<? extends IRfNamedElement>> validKinds, IRfNamedElement origin, IndexInfo index) {
        List<String> listContext = validateWithNamedList ? Arrays.asList(name) : null;
        return getMemberFromImports(Collections.newSetFromMap(new IdentityHashMap<>()), name, listContext,
                validKinds, origin, index);
    }

    public IRfNamedElement getMemberFromImports(Set<IRfNamedElement> visitedScopes,
                                                String name,
                                                List<String> nameList,
                                                Set<Class<? extends IRfNamedElement>> validKinds,
                                                IRfNamedElement origin,
                                                IndexInfo index) {
        // add() returns false for a scope already in the set, which both guards against cycles and
        // marks this scope as visited.
        if (!visitedScopes.add(this)) {
            return null;
        }

        // scan explicit imports for imported elements
        List<ExplicitImportInfo> importInfos = getExplicitImports();
        if (importInfos != null && !importInfos.isEmpty()) {
            IRfNamedElement importedElement = null;
            ExplicitImportInfo importInfo = null;
            for (ExplicitImportInfo explImport : importInfos) {
                IRfNamedElement explicitImportElement = explImport.getElement();
                if (explicitImportElement == origin ||
                        explicitImportElement == null ||
                        explicitImportElement.hasNoDefs(false) ||
                        validKinds != null && !validKinds.contains(explicitImportElement.getClass())) {
                    continue;
                }

                if(!isDeclaredBeforeUsage(explImport, index)) {
                    continue;
                }

                if (explicitImportElement instanceof RfNamedElement &&
                        name.equals(explicitImportElement.getName()) ||
                        !(explicitImportElement instanceof RfNamedElement) &&
                                name.equalsIgnoreCase(explicitImportElement.getName())) {
                    if (importedElement != null && importedElement != explicitImportElement) {
                        if (explicitImportElement.getEnclosingScope(importedElement.getClass()) == importedElement) {
                            return importedElement;
                        }
                        return new RfAssociatedType.RfAmbiguousElementInfo(importedElement, explicitImportElement, importInfo, explImport);
                    }
                    importedElement = explicitImportElement;
                    importInfo = explImport;
                }
            }
            if (importedElement != null) {
                return importedElement;
            }
        }

        // Wildcard imports here always use constraint mode, allow protected members, and accept
        // only type parameters among fields.
        IMembersProvider membersLookup = (member) -> member.getVisibleMemberInScope(
                name, validKinds, origin, visitedScopes, nameList, true, true, true, false);
        // scan wildcard imports for imported elements
        List<ImportInfo> wildcardInfos = getWildcardImports();
        if (wildcardInfos != null && !wildcardInfos.isEmpty()) {
            IRfNamedElement importedElement = findImportedElement(visitedScopes,
                    wildcardInfos,
                    name,
                    validKinds,
                    membersLookup,
                    null,
                    index).element;
            if (importedElement != null && importedElement != origin) {
                return importedElement;
            }
        }
        return null;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name,
                                                   Set<Class<? extends IRfNamedElement>> validKinds,
                                                   IRfNamedElement origin,
                                                   Set<IRfNamedElement> visitedScopes,
                                                   List<String> nameList,
                                                   boolean constraintMode,
                                                   boolean allowProtectedMembers,
                                                   boolean typeParametersOnly,
                                                   boolean inClassDefinition) {
        // A scope already visited yields null. The same set is shared with callers, so each scope
        // is searched only once per lookup.
        if (!visitedScopes.add(this)) {
            return null;
        }
        RfNamedElement localMember = getLocalMember(validKinds, name, origin);
        // only type parameters are accepted among fields
        if (typeParametersOnly && localMember instanceof RfField && !((RfField) localMember).isTypeParameter()) {
            localMember = null;
        }
        // predefined functions of covergroups and coverpoints are not visible in constraint mode
        if (constraintMode && localMember instanceof RfPredefinedFunction
                && (this instanceof RfCovergroup || this instanceof RfCoverpoint)) {
            localMember = null;
        }
        if (localMember != null) {
            return localMember;
        }

        // search enum elements declared in this scope
        if (nameList != null && (validKinds == null || validKinds.contains(RfField.class))) {
            // Enum literals are looked up by name only when a name list is given. When a name is
            // defined more than once, the first field wins.
            RfNamedElement enumElement = getEnumNames().get(name);
            if (enumElement instanceof RfDuplicate) {
                enumElement = ((RfDuplicate) enumElement).getFirstMember(RfField.class);
            }
            if (enumElement != origin) {
                if (enumElement instanceof RfField && ((RfField) enumElement).isEnumElement()) {
                    return enumElement;
                }
            }
        }
        return null;
    }


    /**
     * Resolves a name through a list of import declarations, following package re-exports
     * recursively. It returns null only when importInfos is null; otherwise it returns a holder
     * whose element is null when nothing matched. Two different matches give an
     * RfAmbiguousElementInfo with a null importInfo. excludedImportElements is shared and mutated
     * across the recursion, so each package is searched at most once per lookup.
     */
    private NamedElementWithImportInfo findImportedElement(//
            Set<IRfNamedElement> excludedImportElements,//
            List<ImportInfo> importInfos,// in wildcards or explicits
            String name,//
            Set<Class<? extends IRfNamedElement>> filterKinds,//
            IMembersProvider importsParent, //
            IRfNamedElement requestElement,//
            IndexInfo indexInfo) {
        if (importInfos == null) {
            return null;
        }

        IRfNamedElement foundElement = null;
        ImportInfo importInfo = null;

        for (ImportInfo info : importInfos) {
            IRfPackageElement pkg = info.getPackage();
            if (pkg == null || excludedImportElements.contains(pkg)) {
                continue;
            }
            // With no index, or for bind instances, the position of the import is not checked;
            // otherwise only imports declared before the usage take part.
            if (indexInfo == null || (requestElement instanceof RfInstance.RfBindInstance) || isDeclaredBeforeUsage(info, indexInfo)) {
                
                // The package itself can also be the match, when the importing parent holds it as
                // a local member.
                IRfNamedElement localImportedElement = importsParent.getLocalMember(pkg);
                if (localImportedElement != null) {
                    if (foundElement != null && foundElement != localImportedElement) {
                        return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, localImportedElement, importInfo, info), null);
                    } else {
                        foundElement = localImportedElement;
                        importInfo = info;
                    }
                }

                // The package is marked before its exports are searched, so a package that
                // re-exports itself or a cycle of exports ends the recursion.
                excludedImportElements.add(pkg);

                if (pkg instanceof RfPackage) {
                    RfPackage imported = (RfPackage) pkg;

                    // search in explicit exports !!
                    List<ExplicitImportInfo> explicitExports = ((RfPackage) pkg).getExplicitExports();
                    if (explicitExports != null && !explicitExports.isEmpty()) {
                        for (ExplicitImportInfo explInfo : explicitExports) {
                            IRfNamedElement importedElement = explInfo.getElement();
                            // Elements without definitions are skipped so that they cannot cause a
                            // false ambiguity.
                            if (importedElement == null || importedElement.hasNoDefs(false)) {
                                continue;
                            }

                            if (filterKinds != null && !filterKinds.contains(importedElement.getClass())) {
                                continue;
                            }

                            // Names of Verilog elements are compared case-sensitively; other
                            // element kinds are compared ignoring case.
                            if (importedElement instanceof RfNamedElement) {
                                if (!name.equals(importedElement.getName())) {
                                    continue;
                                }
                            } else {
                                if (!name.equalsIgnoreCase(importedElement.getName())) {
                                    continue;
                                }
                            }

                            // it is an specified element - check for ambiguous
                            if (foundElement != null && foundElement != importedElement) {
                                // ambiguous !!
                                return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, importedElement, importInfo, explInfo), null);
                            } else {
                                foundElement = importedElement;
                                importInfo = explInfo;
                            }
                        }
                    }

                    // When the package exports all of its imports, every import declaration is
                    // searched, not only the wildcard exports.
                    List<ImportInfo> wildcardExports = imported.exportAllImports() ? //
                            ((RfPackage) pkg).getAllImportDeclarations() : //
                            ((RfPackage) pkg).getWildcardExports();
                    if (wildcardExports != null && !wildcardExports.isEmpty()) {
                        NamedElementWithImportInfo wildcardItem = findImportedElement(excludedImportElements, wildcardExports, name, filterKinds, importsParent, requestElement, indexInfo);
                        // wildcardExports is not null here, so the recursive call always returns a
                        // holder and wildcardItem needs no null check.
                        if (wildcardItem.element != null) {
                            if (wildcardItem.element instanceof RfAssociatedType.RfAmbiguousElementInfo) {
                                // ambigous
                                return wildcardItem;
                            } else {
                                if (foundElement != null && foundElement != wildcardItem.element) {
                                    // ambiguous
                                    return new NamedElementWithImportInfo(new RfAssociatedType.RfAmbiguousElementInfo(foundElement, wildcardItem.element, importInfo, wildcardItem.importInfo), null);
                                } else {
                                    // The importInfo of the first match is kept, so the reported
                                    // import may be the outer declaration rather than the nested
                                    // one.
                                    foundElement = wildcardItem.element;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new NamedElementWithImportInfo(foundElement, importInfo);
    }

    /**
     * True only for an element with no definitions of its own that is nested, at any depth, inside
     * a specialized type.
     */
    public boolean isMemberOfSpecializedElement() {
        if (fDefs != null && !fDefs.isEmpty()) {
            return false;
        }
        
        RfNamedElement scope = this;
        while ((scope = scope.getEnclosingScope()) != null) {
            if (scope instanceof IRfSpecializedType) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Stops quietly once the filter's result limit is reached; the elements collected up to that
     * point stay in the collection.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> elements,
            String poolLabel, int nameMatchingPolicy, int members,
            boolean translateMacros, AccessModifier accessMod,
            IRfElementFilter filter) {
        try {
            getMembers(elements, null, poolLabel, Arrays.asList(poolLabel),
                    nameMatchingPolicy, members, translateMacros, accessMod,
                    filter);
        } catch (MaxSizeReachedException e) {
            // ignored
        }
    }

    /**
     * Adds the local members that pass the type, anonymity, kind, access, filter and name checks.
     * Duplicates and enums are expanded recursively. It throws MaxSizeReachedException as soon as
     * the collection reaches filter.resultMaxSize(). filter must not be null.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(
            Collection<T> elements, Class<T> memberType, String m, List<String> ms, int nameMatchingPolicy,
            boolean traslateMacros, AccessModifier accessMod,
            IRfElementFilter filter) throws MaxSizeReachedException {
        if (!hasLocalMembers()) {
            return;
        }
        // look for the members
        boolean isEquality = nameMatchingPolicy == 1;
        Collection<RfNamedElement> members = getMembers(isEquality ? m : null,
                false);
        if (members == null || members.isEmpty()) {
            // empty local scope
            return;
        }

        for (RfNamedElement target : members) {
            if (target instanceof RfDuplicate) {
                ((RfDuplicate) target).getLocalMembers(elements, memberType, m, ms, nameMatchingPolicy, traslateMacros, accessMod, filter);
                continue;
            }
            // The duplicate check runs before this null check, which is safe because instanceof is
            // false for null.
            if (target == null) {
                continue;
            }
            if (memberType != null && !memberType.isInstance(target)) {
                continue;
            }
            // Anonymous members are hidden, except covergroups and non-cross coverpoints.
            if (target.isAnonymous() && !(target instanceof RfCovergroup)) {
                if (target instanceof RfCoverpoint) {
                    RfCoverpoint coverpoint = ((RfCoverpoint) target);
                    if (coverpoint != (RfCoverpoint)target || coverpoint.isCross()) {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            
            // Operator precedence groups this as (struct or union) OR (the whole variable/argument
            // condition), so struct and union types are always skipped. Non-static variables are
            // kept when macros are translated or when this is an action block.
            if (target instanceof RfStruct && (((RfStruct) target).isUnion() || ((RfStruct) target).isStruct()) || //
                    !traslateMacros && target instanceof RfField && !(this instanceof RfActionBlock) && //
                            (((RfField) target).isVariable() || ((RfField)target).isArgument() || ((RfField) target).isFromEmbeddedCovergroupDef()) && !target.isObjectStatic()) {
                // unions, structures and non-static variables/arguments are skipped
                continue;
            }

            if (target instanceof RfStruct && ((RfStruct) target).isEnum()) {
                if (!filter.allowEnumElement()) {
                    continue;
                }
                // An enum type is not returned itself; its literals are searched as members of the
                // enum instead.
                target.getLocalMembers(elements, memberType, m, ms, nameMatchingPolicy, traslateMacros, accessMod, filter);
                continue;
            }

            // SHOW_PRIVATE shows everything, SHOW_PROTECTED hides private members, and SHOW_PUBLIC
            // hides private and protected members.
            if (target.isPrivate()
                    && accessMod != AccessModifier.SHOW_PRIVATE) {
                continue;
            }
            if (target.isProtected()
                    && accessMod == AccessModifier.SHOW_PUBLIC) {
                continue;
            }
            // filter the element by the filter object
            if (!filter.validElement(target)) {
                continue;
            }

            // Inside an enum all names in ms are tried. Elsewhere only m is tried, and a null m
            // adds the target unconditionally. A null ms ends the whole scan.
            List<String> difNames = this instanceof RfStruct && ((RfStruct) this).isEnum() ? ms : Collections.singletonList(m);
            if (difNames == null) {
                break;
            }
            for (String name : difNames) {
                // if the name was null or if it matches, just add it
                if (name != null
                        && !DVTStringUtil.matchesWithFlags(target.getName(), name, nameMatchingPolicy)) {
                    continue;
                }
                ((Collection) elements).add(target);
                // The check uses equality, so the limit must be reached exactly one add at a time.
                // A collection that is already above the limit, for example a set that ignored a
                // duplicate, never throws.
                if (filter.resultMaxSize() == elements.size()) {
                    throw new MaxSizeReachedException();
                }
            }
        }
    }

    /**
     * members sets the depth of the search: 1 means local only; 2 means local plus the class
     * parent and interfaces; above 2 it also covers imports and then the enclosing scopes, each
     * under the same rules. filter is mandatory.
     */
    public <T extends IRfNamedElement> void getMembers(Collection<T> elements, Class<T> memberType, String poolLabel, List<String> poolLabels,
            int nameMatchingPolicy, int members, boolean traslateMacros, AccessModifier accessMod, IRfElementFilter filter)
            throws MaxSizeReachedException {
        Assert.isNotNull(filter);
        Set<IRfNamedElement> excludedImportElements = new HashSet<IRfNamedElement>();
        getLocalMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, traslateMacros, accessMod, filter);
        // Marking this element blocks it from being searched again as a parent or as an import of
        // itself.
        excludedImportElements.add(this);
        if (members == 1) {
            // Only the local
            return;
        }
        // if it is a class, look at the members of its parents
        if (this instanceof RfClass) {
            RfClass clazz = (RfClass) this;
            // look at the parent
            RfClass parent = clazz.getParent();
            // Private members of a parent are never visible, so SHOW_PRIVATE is reduced to
            // SHOW_PROTECTED for the inherited search.
            accessMod = accessMod == AccessModifier.SHOW_PRIVATE ? AccessModifier.SHOW_PROTECTED
                    : accessMod;
            if (parent != null && !excludedImportElements.contains(parent)) {
              excludedImportElements.add(parent);
                // Parents are searched with depth 2, so their own imports and enclosing scopes are
                // not included.
                parent.getMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy,
                        2, traslateMacros, accessMod, filter);
            }
            // and at the interfaces of the parent
            Collection<RfClass> parentInterfaces = clazz.getParentInterfaces();
            if (parentInterfaces != null) {
                for (RfClass parentInterface : parentInterfaces) {
                    if (parentInterface == null || excludedImportElements.contains(parentInterface)) {
                        continue;
                    }
                    excludedImportElements.add(parentInterface);

                    parentInterface.getMembers(elements, memberType, poolLabel, poolLabels,
                            nameMatchingPolicy, 2, traslateMacros, accessMod,
                            filter);
                }
            }
        }
        // Only local and parents
        if (members == 2) {
            return;
        }

        // Explicit imports are added before the wildcard imports, so explicit matches come first
        // in the result order.
        if (members > 2) {
            // get the explicit imports first
            List<ExplicitImportInfo> explicitImportInfos = getExplicitImports();
            if (explicitImportInfos != null && !explicitImportInfos.isEmpty()) {
                for (ExplicitImportInfo importInfo : explicitImportInfos) {
                    IRfNamedElement target = importInfo.getElement();
                    // filter the element by the filter object
                    if (target == null) {
                        continue;
                    }
                    // only elements of appropriate type should be returned
                    if (memberType != null && !memberType.isInstance(target)) {
                        continue;
                    }

                    if (!filter.validElement(target)) {
                        continue;
                    }
                    // With a null poolLabel every explicit import that passes the filter is added.
                    if (poolLabel != null) {
                        if (!DVTStringUtil.matchesWithFlags(target.getName(), poolLabel, nameMatchingPolicy)) {
                            continue;
                        }
                    }

                    ((Collection) elements).add(target);
                    if (filter.resultMaxSize() == elements.size()) {
                        throw new MaxSizeReachedException();
                    }
                }
            }

            // now get the wildcard imports - the import of that package has to
            // resolve names !!!
            List<ImportInfo> wildcardImportInfos = getWildcardImports();
            if (wildcardImportInfos != null && !wildcardImportInfos.isEmpty()) {
                // just go through it, look for the elements and add them
                for (ImportInfo importInfo : wildcardImportInfos) {
                    IRfPackageElement target = importInfo.getPackage();
                    if (target == null || excludedImportElements.contains(target)) {
                        continue;
                    }

                    // go through its local members, and search within
                    target.getLocalMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, traslateMacros, accessMod, filter);
                }
            }
        }

        // check the scope above only if members > 2
        if (members > 2) {
            // The caller's filter is combined (AND) with any extra restrictions for the outer
            // scopes.
            RfElementFilterAndList currentFilter = new RfElementFilterAndList();
            currentFilter.addElementFilter(filter);

            // From inside a class, members of the enclosing scopes are limited to elements that
            // are not instances or that are static.
            if (this instanceof RfClass){
                currentFilter.addElementFilter(
                        R2LFilters.anyOfFilters(
                                R2LFilters.namedElementInstanceFilter(false),
                                R2LFilters.objectStaticElementFilter(true)
                            )
                        );
            }

            // go up through the scope, until there is no scope up
            RfNamedElement scope = getEnclosingScope();
            // The new excluded set is local to this call, so the walk upward is bounded only by
            // getEnclosingScope eventually returning null.
            if (scope != null && !excludedImportElements.contains(scope)) {
                scope.getMembers(elements, memberType, poolLabel, poolLabels, nameMatchingPolicy, members, traslateMacros, accessMod, currentFilter);
            }
        }
    }

    @Override
    public String getNameForNoDuplicateList() {
        return getName();
    }

    /**
     * Adds a reference to this element in the enclosing library
     */
    public void addReference(String name) {
        RfLibrary library = getEnclosingLibrary();
        if (library == null) {
            return;
        }

        library.addReference(name, this);
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    @Override
    public String getKindName() {
        return RfKind.of(this).getName();
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    /**
     * @return the fVirtualFuncNames in cache
     */
    public Set<String> getVirtualFuncNames() {
        NamesCache namesCache = internalGetNamesCache();
        if (namesCache == null) {
            return null;
        }

        return namesCache.fVirtualFuncNames;
    }

    /**
     * @param virtualFuncNames
     *            the virtualFuncNames to set
     */
    public void setVirtualFuncNames(Set<String> virtualFuncNames) {
        // A cache is created only when there is a non-null value to store. Clearing on an element
        // with no cache stores null, which the base setter accepts.
        NamesCache namesCache = internalGetNamesCache();
        if (namesCache == null && virtualFuncNames != null) {
            namesCache = new NamesCache();
        }
        if (namesCache != null) {
            namesCache.fVirtualFuncNames = virtualFuncNames;
        }

        internalSetNamesCache(namesCache);
    }

    @Override
    public String elementPathName() {
        return getName();
    }

    public void setMacroZone(VlogMacroZone macroZone) {
        fMacroZone = macroZone;
    }

    public VlogMacroZone getMacroZone() {
        return fMacroZone;
    }

    @Override
    public int getDeclarationIndex() {
        // -1 means no macro zone has been set.
        return fMacroZone == null ? -1 : fMacroZone.getIndex();
    }
    
    @Override
    public int getInvocNumber() {
        return fMacroZone == null ? -1 : fMacroZone.getInvocNumber();
    }

    /**
     * The base class has no storage for members, imports, names cache or hid holder. Subclasses
     * that store them override both accessors; setting a non-null value on the base class throws.
     */
    protected DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
        return null;
    }

    protected void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
        if (members != null) {
            throw new RuntimeException("internalSetMembers");
        }
    }

    protected ImportsExports internalGetImportsExports() {
        return null;
    }

    public void internalSetImportsExports(ImportsExports importsExports) {
        if (importsExports != null) {
            throw new RuntimeException("internalSetImportsExports");
        }
    }

    protected NamesCache internalGetNamesCache() {
        return null;
    }

    protected void internalSetNamesCache(NamesCache namesCache) {
        if (namesCache != null) {
            throw new RuntimeException("internalSetNamesCache");
        }
    }

    @Override
    public RfNamedElement internalThis() {
        return this;
    }

    protected RfHidHolder internalGetHidHolder() {
        return null;
    }

    protected void internalSetHidHolder(RfHidHolder hidHolder) {
        if (hidHolder != null) {
            throw new RuntimeException("internalSetHidHolder");
        }
    }





    @Override
    public RfNamedElement getNamedElement() {
        return this;
    }
    
    @Override
    public int getInducedParametricDependencyValue() {
        if (this instanceof IRfTypeElement) {
            // Incomplete type elements report 3; complete types and non-types report 1.
            return ((IRfTypeElement)this).isComplete() ? 1 : 3;
        }
        return 1;
    }
    
    protected void elaborateInnerClasses(ELManager manager){
        List<RfClass> cls = getLocalMembers(RfClass.class);
        if(cls != null && !cls.isEmpty()){
            cls.forEach((c) -> (c).elaborateConstants(manager));
        }
    }

    /**
     * get the list of global assignment to compute constants
     */
    protected List<? extends HidOperatorWrapper> getSortedAssignsToComputeConstants(boolean forFuncGraph) {
        if (!forFuncGraph) {
            HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(ELConstants.declarationQualifiers, true);
            this.visitHidMembers(visitor, forFuncGraph);
            List<HidOperatorWrapper> objs = visitor.getObjectsWithPaths();
            if (objs != null && !objs.isEmpty()) {
                if (!visitor.hasSortedResults()) {
                    Collections.sort(objs, HidOperatorVisitorWithPaths.OPERATOR_WRAPPER_COMPARATOR);
                }
                return objs;
            }
        } else {
            HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(ELConstants.declarationQualifiers, true);
            this.visitHidMembers(visitor, forFuncGraph);
            List<HidOperatorScopeWrapper> objs = visitor.getObjectsWithPaths();
            if (objs != null && !objs.isEmpty()) {
                if (!visitor.hasSortedResults()) {
                    Collections.sort(objs, HidOperatorVisitorWithScopes.OPERATOR_COMPARATOR);
                }
                return objs;
            }
        }
        
        return null;
    }
    
    /**
     * Cancellation exceptions are rethrown. Any other failure is logged and reported as a
     * completed visit (true). False is returned only when the visit of this element's own hid
     * objects stops early.
     */
    private final boolean visitHidMembers(IHidVisitor<?> visitor, boolean forFuncGraph) {
        try {
            if (hasHidObjects() && !getHidHolder().visitHidObject(null, visitor)) {
                return false;
            }

            Collection<RfNamedElement> members = getMembers(true, true);
            if (members != null) {
                for (RfNamedElement member : members) {
                    // For the function graph, functions and action blocks are visited as well;
                    // type aliases and enums are visited in both modes.
                    if (forFuncGraph && (member instanceof RfFunction || member instanceof RfActionBlock)) {
                        member.visitHidObject(null, visitor);
                    } else if ( member instanceof RfTypeAlias || (member instanceof RfStruct && ((RfStruct)member).isEnum())) {
                        // global assigns to be computed
                        member.visitHidObject(null, visitor);
                    }
                }
            }
            return true;
        } catch (BuildCancelException|OperationCanceledException e) {
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return true;
    }

    @Override
    public IRfNamedElement xGetMember(final String name) {
        // "new" is resolved as the constructor rather than as a member of that name.
        if ("new".equals(name)) {
            return xGetConstructor();
        }
        
        RfNamedElement member = getLocalMember(null, name, null);
        if (member != null) {
            return member;
        }

        IRfNamedElement parent = xGetParent();
        if (parent == null) {
            return null;
        }

        // Names not found locally are searched for up the parent chain, one level at a time.
        return parent.xGetMember(name);
    }

    @Override
    public List<? extends IRfNamedElement> xGetLocalParameters() {
        return getLocalParameters();
    }

    @Override
    public IRfNamedElement xGetLocalParameter(String name) {
        
        // 384 and the arguments 1, 1 below are passed through unchanged; enum literals are tried
        // only when no local parameter matches.
        RfField parameter = getLocalParameter(name, 384);
        if (parameter != null) {
            return parameter;
        }
        
        RfField elem = getEnumElementWithPrefix(name, 1, 1);
        if (elem != null) {
            return elem;
        }
        
        return null;
    }

    @Override
    public IRfMethodElement xGetLocalMethod(String name) {
        
        return (IRfMethodElement) getLocalMember(DVTRfUtils.MEMBERS_METHOD, name, null);
    }

    @Override
    public Collection<? extends IRfNamedElement> xGetLocalMembers() {
        // Function calls are left out and duplicates are flattened into their members. Returns
        // null, never an empty list, when there are no local members.
        DVTLinkedHashMap<String, RfNamedElement> collection = getLocalMembers(true);
        
        if (collection != null && !collection.isEmpty()) {
            List<IRfNamedElement> list = new ArrayList<IRfNamedElement>();
            for (IRfNamedElement rfElem : (Iterable<? extends IRfNamedElement>) collection) {
                if (rfElem instanceof RfFunctionCall){
                    continue;
                }
                
                if (rfElem instanceof RfDuplicate) {
                    Collection<? extends IRfNamedElement> members = ((RfDuplicate)rfElem).xGetLocalMembers();
                    if (members != null && !members.isEmpty()){
                        list.addAll(members);
                    }
                    continue;
                }
                
                list.add(rfElem);
            }
            return list;
        }
        return null;
    }

    @Override
    public void xCollectMemberNames(Set<String> collection, boolean includeInherited) {
        DVTLinkedHashMap<String, RfNamedElement> collectionElem = getLocalMembers(true);
        if (collectionElem != null && !collectionElem.isEmpty()) {
            for (RfNamedElement rfElem : collectionElem.values()) {
                if (rfElem.isAnonymous()){
                    continue;
                }
                
                String name = rfElem.getName();
                collection.add(DVTStringUtil.intern(name));
            }
        }
    }


	@Override
	public boolean xVisitDesign(IRfSingleLangProject startingProject,
			IHidVisitor<?> visitor) {
		boolean cont = true;
		try {
			visitor.setScope(this);
			// A false result from the visitor ends the whole walk; of the members, only generate
			// blocks are walked below.
			if (hasHidObjects() && !getHidHolder().visitHidObject(startingProject, visitor)) {
				return false;
			}
			@SuppressWarnings("unchecked")
			Collection<RfNamedElement> members = getMembers();
			if (members == null)
				return true;

			for (RfNamedElement member : members) {
				if (!(member instanceof RfGenerateBlock))
					continue;
				member.xVisitDesign(startingProject, visitor);
			}
		} catch (BuildCancelException | OperationCanceledException | ElementFromCursorDetectionException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// endScope runs even after an exception, so the visitor's scope stays balanced with
			// setScope.
			visitor.endScope(this);
		}
		return cont;
	}

	@Override
	public void xCollectDrivers(Set<IRfNamedElement> scopesVisited, Set<IHidObject> drivers, Set<IHidObject> rhsHidObjs,
			final boolean expandFuncDrivers, final HidOperator ignoreAssignTo, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluatedHidParents) {
		// uniquify access to scopes to prevent infinite recursion
		if (scopesVisited.contains(this)) {
			return;
		}
		// Marking the scope before recursing lets function bodies that call each other stop
		// instead of recursing forever.
		scopesVisited.add(this);

		Set<IHid> statementHids = new LinkedHashSet<>();
		Set<IHidObject> rhHidObjs = new LinkedHashSet<>();
		Set<IHidObject> assertionExprs = new LinkedHashSet<>();

		IHidVisitor<IHidObject> driverCollector = new IHidVisitor<IHidObject>() {
			private IRfNamedElement scope;

			@Override
			public void setScope(IRfNamedElement scope) {
				// Only immediate and deferred assertions contribute their expressions as roots for
				// driver collection.
				if (scope instanceof RfAssertExpect && (((RfAssertExpect) scope).isImmediate() || ((RfAssertExpect) scope).isDeferred())) {
					IHidObject expr = ((RfAssertExpect) scope).getExpression();
					if (expr != null) {
						assertionExprs.add(expr);
					}
				}
				this.scope = scope;
			};

			@Override
			public boolean visit(IHidObject hidObject) {
				if (ignoreAssignTo == hidObject)
					return true;

				if (scope instanceof RfActionBlock) {
					IRfScopeElement outerScope = scope.getEnclosingScope();
					if (outerScope instanceof RfActionBlock && outerScope.getEnclosingScope() instanceof RfAssertExpect) {
						// statements in action blocks nested in an assertion are ignored
						return true;
					}
				}

				RfAssertExpect assertion = null;
				if (scope instanceof RfAssertExpect) {
					assertion = (RfAssertExpect) scope;
				}
				if (scope.getEnclosingScope() instanceof RfAssertExpect) {
					assertion = (RfAssertExpect) scope.getEnclosingScope();
				}
				// Deferred and concurrent assertions are skipped, so statements in them or
				// directly nested in them add nothing.
				if (assertion != null && (assertion.isDeferred() || assertion.isConcurrent())) {
					// only immediate assertions are collected here
					return true;
				}

				XUtils.collectStatementRefs(hidObject, (Set) statementHids, rhHidObjs, assertionExprs);
				return true;
			}

			@Override
			@SuppressWarnings("unchecked")
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		};

		visitHidObject(null, driverCollector);

		// Hids accessed by the right-hand objects and by the assertion expressions themselves are
		// added to the assertion set, so the loop below also walks them.
		XUtils.collectAccessedHids(assertionExprs, OptimizedUtils.listContainerCreate(rhHidObjs, true));

		XUtils.collectAccessedHids(assertionExprs, OptimizedUtils.listContainerCreate(assertionExprs, true));

		for (IHidObject assertionExpr : assertionExprs) {
			collectDrivers(scopesVisited, drivers, assertionExpr, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
		}

		XUtils.replaceAccessesWithHids(drivers);
		evaluateHidsInPlace(drivers, evaluator, evaluatedHidParents);

		// An empty result is replaced by the skip marker so callers can tell that the scope was
		// processed but yielded nothing.
		if (drivers.isEmpty()) {
			drivers.add(Hid.EVALUATE_SKIP_HID);
		}

		if (rhsHidObjs != null) {
			for (IHidObject rhHidObj : rhHidObjs) {
				collectDrivers(scopesVisited, rhsHidObjs, rhHidObj, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
			}
			XUtils.replaceAccessesWithHids(rhsHidObjs);
		}
	}

	/**
	 * The set is emptied and then refilled with the evaluated and flattened drivers, so the result
	 * replaces its contents rather than adding to them.
	 */
	private void evaluateHidsInPlace(Set<IHidObject> foundDrivers, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		IHidObject[] nodes = foundDrivers.toArray(new IHidObject[foundDrivers.size()]);
		foundDrivers.clear();

		for (IHidObject xDriverHid : nodes) {
			IELParamValue newDriverVal = XUtils.getSelectProxy(ELUtils.evaluateHidObject(xDriverHid, evaluator, (BitVectorContext) null, evaluatedHidParents.copy()));
			collectEvaluatedHids(foundDrivers, xDriverHid, newDriverVal, false, evaluatedHidParents);
		}
	}

	/**
	 * Replaces a driver that evaluates to an array or struct/union with one access per element or
	 * member, recursing so nested aggregates are flattened down to leaf drivers; anything else is
	 * added unchanged.
	 */
	private void collectEvaluatedHids(Set<IHidObject> foundDrivers, IHidObject xDriverHid, IELParamValue xNewDriverVal, boolean arrayExpansion,
			IHidEvaluationGuardian evaluatedHidParents) {
		// Arrays are only split during recursion: the top-level call from evaluateHidsInPlace
		// passes false, so an array at the top level is kept whole while arrays nested in structs
		// are expanded.
		if (arrayExpansion && xNewDriverVal instanceof XArrayValueHolder) {
			((XArrayValueHolder) xNewDriverVal).forEachItem((i, vh) -> {
				List<? extends IHidObject> selects = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getSelects() : null;
				Hid handle = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getParentHid() : (Hid) xDriverHid;

				List<IHidObject> newSelectsList = new ArrayList<>();
				if (selects != null)
					newSelectsList.addAll(selects);
				RfHidImplicit indexSelectObj = RfHidImplicit.makeImplicit(i.getNumber().formatBase(10, false, false), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
				newSelectsList.add(indexSelectObj);

				// Integer.MIN_VALUE is used as the access kind for these generated accesses.
				RfHidAccess newAccess = new RfHidAccess(Integer.MIN_VALUE, newSelectsList, null);
				newAccess.setParentHid(handle);

				collectEvaluatedHids(foundDrivers, newAccess, vh, true, evaluatedHidParents);
				return true;
			});
		} else if (xNewDriverVal instanceof XValueHolder && XUtils.isStructOrUnionScope((IRfScopeElement) xNewDriverVal.getNamedElement())) {
			for (IRfNamedElement member : ((XValueHolder) xNewDriverVal).getNamedElement().xGetLocalMembers()) {
				List<? extends IHidObject> selects = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getSelects() : null;
				Hid handle = HidUtils.isHidAccess(xDriverHid) ? ((HidAccess) xDriverHid).getParentHid() : (Hid) xDriverHid;

				IELParamValue memberVal = XUtils.getScopeValue(((XValueHolder) xNewDriverVal).resolveMember(member.getName(), member, false, false, false, true, evaluatedHidParents));
				memberVal = XUtils.getSelectProxy(memberVal);
				RfHid newHid = RfHid.create(member.getName(), null, member, HidOccurrence.DUMMY_OCCURRENCE, null);
				RfHidAccess newAccess = new RfHidAccess(0, (List<IHidObject>) selects, null);
				newAccess.setParentHid(handle);
				newHid.addParentAccess(newAccess);

				collectEvaluatedHids(foundDrivers, newHid, memberVal, true, evaluatedHidParents);
			}
		} else {
			foundDrivers.add(xDriverHid);
		}
	}

	/**
	 * Walks an expression tree and adds the leaf drivers it finds; implicit constants add nothing
	 * and operators recurse into both sides.
	 */
	private void collectDrivers(Set<IRfNamedElement> visitedScopes, Set<IHidObject> drivers, IHidObject hidObject, Set<IHid> statementHids,
			boolean expandFuncDrivers, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {

		if (HidUtils.isHidImplicit(hidObject)) {
			return;
		}

		if (HidUtils.isHid(hidObject)) {
			IRfNamedElement decl = ((Hid) hidObject).getElement();
			collectFunctionDrivers(visitedScopes, drivers, expandFuncDrivers, evaluator, evaluatedHidParents, decl);
			// A call to a function contributes only the drivers found inside its body, not the
			// function hid itself.
			if (decl instanceof RfFunction) {
				return;
			}
			drivers.addAll(expandHid((Hid)hidObject, statementHids, evaluator, evaluatedHidParents));
			return;
		}

		if (HidUtils.isHidAccessArgs(hidObject)) {
			Hid handle = ((HidAccess) hidObject).getParentHid();
			if (handle == null)
				return;
			List<? extends IHidObject> args = ((IHidAccessArgs) hidObject).getArgumentValues();
			if (args != null && !args.isEmpty()) {
				for (IHidObject argHid : args) {
					collectDrivers(visitedScopes, drivers, argHid, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
				}
			}

			IRfNamedElement decl = handle.getElement();
			collectFunctionDrivers(visitedScopes, drivers, expandFuncDrivers, evaluator, evaluatedHidParents, decl);
			return;
		}

		if (HidUtils.isHidAccess(hidObject)) {
			drivers.addAll(expandHidAccess((HidAccess) hidObject, statementHids, true, evaluator, evaluatedHidParents));
			return;
		}

		if (HidUtils.isOperator(hidObject)) {
			collectDrivers(visitedScopes, drivers, ((HidOperator) hidObject).getLHValue(), statementHids, expandFuncDrivers, evaluator,
					evaluatedHidParents);

			ListContainer<IHidObject> rhValues = ((HidOperator) hidObject).getRHValues();
			if (rhValues != null && !rhValues.isEmpty()) {
				for (IHidObject rhVal : rhValues) {
					// In an assignment pattern an association element is replaced by its first
					// right-hand value, so the value side is walked rather than the key.
					if (((IHidOperator) hidObject).isAssignmentPattern() && HidUtils.isOperator(rhVal) && (((IHidOperator) rhVal).getOperatorType() == IHidOperatorConstants.OperatorType.ASSOCIATION.id)) {
						rhVal = ((IHidOperator) rhVal).getFirstRHValue();
					}

					collectDrivers(visitedScopes, drivers, rhVal, statementHids, expandFuncDrivers, evaluator, evaluatedHidParents);
				}
			}
			return;
		}

		drivers.add(hidObject);
	}

	private void collectFunctionDrivers(Set<IRfNamedElement> scopesVisited, Set<IHidObject> drivers, final boolean expandFuncDrivers,
			IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents, IRfNamedElement decl) {
		// Only user-defined functions are expanded; tasks and predefined functions are never
		// walked, and the shared scopesVisited set stops repeated visits.
		if (expandFuncDrivers && decl instanceof RfFunction && ! decl.isPredefined() && ! ((RfFunction) decl).isTask()) {
			Set<IHidObject> funcDrivers = new LinkedHashSet<>();
			((RfFunction)decl).xCollectDrivers(scopesVisited, funcDrivers, null, expandFuncDrivers, null, evaluator, evaluatedHidParents);
			drivers.addAll(funcDrivers);
		}
	}

	/**
	 * Returns nothing for hids local to the statements, one hid when there is no parent access, or
	 * one shallow copy per concrete parent access otherwise.
	 */
	private List<Hid> expandHid(Hid hid, Set<IHid> statementHids, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		if (hid == null) {
			return Collections.emptyList();
		}
		if (referencesHid(hid, statementHids, false)) {
			return Collections.emptyList();
		}
		HidAccess parentAccessTwo = hid.getParentAccess();
		if (parentAccessTwo == null) {
			// no reason to expand below
			return Collections.singletonList(hid);
		}
		List<HidAccess> specificAccesses = expandHidAccess(parentAccessTwo, statementHids, false, evaluator, evaluatedHidParents);
		// If the parent access expands to nothing, the hid is dropped as well instead of being
		// kept unexpanded.
		if (specificAccesses == null || specificAccesses.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<Hid> nhids = new ArrayList<>();
			for (HidAccess ha : specificAccesses) {
				Hid copy = hid.shallowCopy(true);
				copy.addParentAccess(ha);
				nhids.add(copy);
			}
			return nhids;
		}
	}

	private List<HidAccess> expandHidAccess(HidAccess access, Set<IHid> statementHids, boolean advanced, IHidEvaluator evaluator,
			IHidEvaluationGuardian evaluatedHidParents) {
		if (access == null) {
			return Collections.emptyList();
		}

		Hid parentHid = access.getParentHid();
		if (referencesHid(parentHid, statementHids, false)) {
			return Collections.emptyList();
		}
		List<Hid> specificHids = expandHid(parentHid, statementHids, evaluator, evaluatedHidParents);

		List<HidAccess> nhidas = new ArrayList<>();
		for (Hid handle : specificHids) {
			RfHidAccess nhida = new RfHidAccess(access.getAccessKind(), (ListContainer<IHidObject>) null, access.getDataType());
			nhida.setParentHid(handle);

			ListContainer<IHidObject> selects = access.getSelectsContainer();
			if (selects == null || selects.isEmpty()) {
				nhidas.add(nhida);
			} else {
				expandSelects(nhidas, nhida, selects, 0, new ArrayList<>(), statementHids, advanced, evaluator, evaluatedHidParents);
			}
		}
		return nhidas;
	}

	/**
	 * Recursively expands each select that references a statement-local hid into one concrete
	 * index per element or range position, producing the cross product of indices; e.g. two such
	 * selects over sizes 2 and 3 yield 6 accesses, and selects that need no expansion are copied
	 * as they are.
	 */
	private void expandSelects(List<HidAccess> specificAccesses, HidAccess nhida, ListContainer<IHidObject> selects, int currentIndex,
			List<IHidObject> newSeles, Set<IHid> statementHids, boolean advanced, IHidEvaluator evaluator, IHidEvaluationGuardian evaluatedHidParents) {
		for (int i = currentIndex; i < selects.size(); i++) {
			IHidObject seleHid = selects.get(i);
			if (referencesHid(seleHid, statementHids, true)) {
				IHidObject subsoil;
				// With no selects gathered yet, the parent hid alone is evaluated to find the
				// dimension being indexed; otherwise the partial access built so far is evaluated.
				if (newSeles.isEmpty()) {
					subsoil = nhida.getParentHid();
				} else {
					subsoil = new RfHidAccess(Integer.MIN_VALUE, newSeles, nhida.getDataType());
					((RfHidAccess) subsoil).setParentHid(nhida.getParentHid());
				}
				// The guardian is copied for every evaluation so that one evaluation's bookkeeping
				// does not leak into the next.
				IELParamValue evalVal = XUtils.getSelectProxy(ELUtils.evaluateHidObject(subsoil, evaluator, (BitVectorContext) null, evaluatedHidParents.copy()));
				if (evalVal instanceof XArrayValueHolder) {
					int indexSelectCount = ((XArrayValueHolder) evalVal).getSize();
					IELParamValue remoteRHS = ((XArrayValueHolder) evalVal).getElementValue();
					// In advanced mode, expansion stops for arrays whose root value is not a named
					// value holder or that have more than 100000 elements; the loop then ends and
					// one access is still built from the selects gathered so far.
					if (advanced && (!(remoteRHS instanceof XValueHolder) || indexSelectCount > 100000)) {
						break;
					}
					final int index = i;
					((XArrayValueHolder) evalVal).forEachItem((j, vh) -> {
						List<IHidObject> newSelectsNew = new ArrayList<>(newSeles);
						newSelectsNew.add(RfHidImplicit.makeImplicit(j.getNumber().formatBase(10, false, false), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
						expandSelects(specificAccesses, nhida, selects, (index + 1), newSelectsNew, statementHids, advanced, evaluator, evaluatedHidParents);
						return true;
					});
					// The recursive calls have already handled every later select and added their
					// own accesses, so returning here keeps the access built below from being
					// added a second time.
					return;
				} else if (evalVal.getNumber() instanceof IDVTRangeSelectable) {
					int indexSelectCount = ((IDVTRangeSelectable) evalVal.getNumber()).getRangeLength();

					for (int j = 0; j < indexSelectCount; j++) {
						List<IHidObject> newSelectsNew = new ArrayList<>(newSeles);
						newSelectsNew.add(RfHidImplicit.makeImplicit(Integer.toString(j), IHidImplicitConstants.ImplicitType.QUA_NUMBER.id));
						expandSelects(specificAccesses, nhida, selects, (i + 1), newSelectsNew, statementHids, advanced, evaluator, evaluatedHidParents);
					}
					return;
				}
			} else {
				newSeles.add(seleHid);
			}
		}
		RfHidAccess specificAccess = new RfHidAccess(nhida.getAccessKind(), newSeles, nhida.getDataType());
		specificAccess.setParentHid(nhida.getParentHid());
		specificAccesses.add(specificAccess);
	}

	@Override
	public IndexInfo getIndexInfo() {
		return new IndexInfo(getDeclarationIndex(), getInvocNumber(), getOffset());
	}

	/**
	 * Reports whether an expression refers to a statement-local hid or to a top-level declaration
	 * made inside a function or action block; these values are not driven from outside and are not
	 * expanded as design drivers.
	 */
	private boolean referencesHid(IHidObject hidObject, Set<IHid> statementHids, boolean expandAccesses) {
		if (HidUtils.isHidImplicit(hidObject)) {
			return false;
		}
		
		if (HidUtils.isHid(hidObject)) {
			Hid previous = (Hid) hidObject;
			IRfNamedElement decl = previous.getElement();
			// A hid with no declaration is never treated as local.
			if (decl == null) {
				return false;
			}
			if (statementHids.contains(previous)) {
				return true;
			}
			if (previous.getParentHid() == null && decl.getEnclosingScope() instanceof RfFunction) {
				return true;
			}
			if (previous.getParentHid() == null && decl.getEnclosingScope() instanceof RfActionBlock) {
				return true;
			}
			// Without expandAccesses only the hid itself is checked, not the access chain above
			// it.
			if (!expandAccesses) {
				return false;
			}
			HidAccess access = previous.getParentAccess();
			if (access == null) {
				return false;
			}
			return referencesHid(access, statementHids, expandAccesses);
		}

		if (HidUtils.isHidAccessArgs(hidObject)) {
			List<? extends IHidObject> args = ((IHidAccessArgs) hidObject).getArgumentValues();
			if (args == null || args.isEmpty()) {
				return false;
			}
			for (IHidObject arg : args) {
				if (referencesHid(arg, statementHids, expandAccesses)) {
					return true;
				}
			}
			return false;
		}
		
		if (HidUtils.isHidAccess(hidObject)) {
			HidAccess access = (HidAccess) hidObject;
			Hid parentHid = access.getParentHid();
			if (referencesHid(parentHid, statementHids, expandAccesses)) {
				return true;
			}
			ListContainer<IHidObject> selects = access.getSelectsContainer();
			if (selects == null || selects.isEmpty()) {
				return false;
			}
			for (IHidObject select : selects) {
				if (referencesHid(select, statementHids, expandAccesses)) {
					return true;
				}
			}
			
			if (! expandAccesses) {
				return false;
			}
			// parentHid is not null-checked here; a null parent returns false in the first test
			// above and then this line would be reached.
			HidAccess parentAccess = parentHid.getParentAccess();
			if (parentAccess == null) {
				return false;
			}
			return referencesHid(parentAccess, statementHids, expandAccesses);
		}
		
		if (HidUtils.isOperator(hidObject)) {
			HidOperator operator = (HidOperator) hidObject;
			if (referencesHid(operator.getLHValue(), statementHids, expandAccesses)) {
				return true;
			}
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return false;
			}
			for (IHidObject rhVal : rhValues) {
				if (referencesHid(rhVal, statementHids, expandAccesses)) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}

	public RfFunction getLocalFunctionWithCIdentifier(String cIdentifier) {
		List<RfFunction> localMatchingFuncs = getLocalMembers(RfFunction.class);
		if (localMatchingFuncs == null || localMatchingFuncs.isEmpty()) {
			return null;
		}

		for (RfFunction fn : localMatchingFuncs) {
			if (cIdentifier.equals(fn.getCIdentifier())) {
				return fn;
			}
		}
		return null;
	}

	@Override
	public boolean isPrecompiledDB() {
		// Bit value 2 of the qualifiers marks the element as coming from a precompiled database.
		if ((getQualifiers() & 2) == 2) {
			return true;
		}
		return false;
	}

	@Override
	public void resolveHidsAndOperators(ELManager elManager) {
		byte evalInfo = elManager.getHidEvalLevel();
		IRfSingleLangProject project = elManager.getVlogProject();
		ConfigInfo ci = new ConfigInfo(false, project, this.getEnclosingLibrary(), false, project.getToolCompat());
		// The width-check context uses this element's own parameter values from the elaboration
		// manager.
		ci.setWidthCheckContext(ELWidthCheckContext.ofCommon(ELUtils.normalizeValues(elManager.getParamValues(this)), Collections.emptyList(), elManager));
		ci.setUnusedTracking(elManager.isHidEvaluationEnabled());
		ci.setForceRebuild(elManager.isOperatorEvaluationEnabled());
		
		// Hids are resolved before operators, because operator resolution works on the hids
		// already resolved.
		resolveHids(ci, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS, evalInfo, true, true, false);
		resolveHidOperators(ci, true, evalInfo, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
	}

	/**
	 * Appends every enum element declared in the struct, through type aliases, nested structs and
	 * duplicate groups, to the accumulator in declaration order; it returns whether the values
	 * stay in order, and a null member map counts as in order.
	 */
	static final boolean cacheEnumElements(ArrayList<RfField> valsAccumulator, RfStruct x) {
		DVTLinkedHashMap<String, RfNamedElement> localMembers = x.getLocalMembers(true);
		if (localMembers == null)
			return true;

		boolean valOrderCorrect = true;
		for (RfNamedElement mnee : localMembers) {
			RfNamedElement subForMnee = mnee;
			if (subForMnee instanceof RfTypeAlias) {
				subForMnee = ((RfTypeAlias) subForMnee).getAssociatedTypeNoParams2();
			}

			if (subForMnee instanceof RfStruct) {
				// The result of a nested struct overwrites the flag, so a disorder found earlier
				// can be reset to true by a later nested struct.
				valOrderCorrect = cacheEnumElements(valsAccumulator, (RfStruct) subForMnee);
				continue;
			}

			Collection<RfNamedElement> simulElements;
			if (subForMnee instanceof RfDuplicate) {
				simulElements = ((RfDuplicate)subForMnee).getMembers();
			} else {
				simulElements = List.of(subForMnee);
			}
			
			for (RfNamedElement subForMnee2 : simulElements) {
				if (!(subForMnee2 instanceof RfField))
					continue;
				RfField rfSubForMnee = (RfField) subForMnee2;
				if (!rfSubForMnee.isEnumElement())
					continue;
				// Each value is checked only against the one added just before it, and checking
				// stops once a value is found out of order.
				if (valOrderCorrect && !valsAccumulator.isEmpty()) {
					valOrderCorrect = RfUtils.isDeclaredBefore(valsAccumulator.get(valsAccumulator.size() - 1), rfSubForMnee);
				}
				valsAccumulator.add(rfSubForMnee);
			}
		}
		return valOrderCorrect;
	}
}
