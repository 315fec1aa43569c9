/*
 * Models one call site as an anonymous members holder that keeps the argument names, whether
 * parentheses were written, a 'with' flag and a shallow-copy flag. The element being called is not
 * stored when the call is built: the first query to getWNamedElementAndScope finds the declaration
 * that encloses the call and asks LintUtils to resolve the name at the call's start offset, and
 * the result is cached in a transient field. getCalledElement, getCalledFromScope, getFunction,
 * getFunctionName and getField all read that cache, so each of them can trigger resolution.
 * Equality is by identity. Every hid-holder lookup is forwarded unchanged to the enclosing scope,
 * so the call adds no identifiers of its own.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFunctionCallElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Represents method invocations
 */
public class RfFunctionCall extends RfMembersHolder implements IRfFunctionCallElement
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * all possible fields that can be yielded using this type of element
	 */
	public static final Set<Class<? extends IRfNamedElement>> MEMBERS_FIELDS = new HashSet<Class<? extends IRfNamedElement>>();
	
	/** list of argument values */
	private List<String> fArgumentValues;

	/** is the call with parentheses? */
	private boolean fHasParentheses;

	/** the called scope and the named element */
	private transient boolean resolving;
	/**
	 * Lazily filled cache of the resolved element and its calling scope; being transient, it is
	 * null after deserialization and is recomputed on the next query. The resolving flag above it
	 * stops getWNamedElementAndScope from starting a second resolution on the same object while
	 * one is in progress.
	 */
	private transient RfWNamedElementAndScope namedElementAndScope;
	
	/** does this call contains 'with' statement */
	private boolean fWith;
	
	/** is shallow copy */
	private boolean fIsShallowCopy;
	
	/**
	 * Static block
	 */
	static 
	{
		// RfField is the only class this block registers, so the set starts with exactly one
		// entry.
		MEMBERS_FIELDS.add(RfField.class);
	}
	
	/**
	 * Builder
	 * @param name element name
	 * @param isReportingElement 
	 * @param arguments arguments list
	 * @param hasParentheses is the call with parentheses
	 */
	public RfFunctionCall(String name, boolean isReportingElement, List<ArgInfo> arguments, boolean hasParentheses)
	{
		super(name, isReportingElement);
		// Only the argument names are kept; a null argument list stays null here rather than
		// becoming an empty list.
		this.fArgumentValues = argumentNames(arguments);
		this.fHasParentheses = hasParentheses;
		// Every new call starts out marked as having no 'with' until setWith changes it.
		this.fWith = false;
		// Call elements are flagged anonymous from the moment they are created.
		this.setAnonymous(true);
	}
	
	/**
	 * Get only the names from the array
	 * @param arguments
	 * @return
	 */
	private List<String> argumentNames(List<ArgInfo> arguments)
	{
		// Null in gives null out, which is why getArgumentValue checks for null and why
		// getArguments can return null.
		if (arguments == null)
		{
			return null;
		}
		// Sized to the argument count, and each ArgInfo adds one name in the same order, so index
		// i of the result matches argument i of the call.
		List<String> result = new ArrayList<String>(arguments.size());
		for (ArgInfo info : arguments)
		{
			result.add(info.getName());
		}
		return result;
	}

	/**
	 * @return true if this function call contains 'with'
	 */
	public boolean hasWith()
	{
		return fWith;
	}

	/**
	 * Set if this function call contains 'with'
	 * @param with
	 */
	public void setWith(boolean with)
	{
		fWith = with;
	}
	
	/**
	 * @return signature of this function call
	 */
	@Override
	public String getSignature(RfTypesResolver rfTypesResolver)
	{
		// Only the name is used, so calls such as foo, foo() and foo(a, b) all give the signature
		// foo; arguments and parentheses play no part.
		return getName();
	}

	/**
	 * Resolves and caches the called element together with its scope
	 */
	public IRfNamedElementAndScope getWNamedElementAndScope()
	{
		// Resolution runs only while the cache is empty and no resolution is in progress. A failed
		// attempt leaves the cache null, so the next call tries again; a nested call made during
		// resolution returns the current null instead of recursing.
		if (namedElementAndScope == null && !resolving)
		{
			resolving = true;

			try
			{
				// Both the file and the declaration of this call are needed to locate the
				// enclosing declaration; if either is missing the cache stays null.
				RfFileDef fileDef = getFile();
				RfDefElement def = getDeclaration();
				if (fileDef != null && def != null)
				{
					RfDefElement defElement = findEnclosingDeclaration(def);
					if (defElement != null)
					{
						// The declaration's start offset is the position at which the call's name
						// is looked up inside the enclosing declaration.
						this.namedElementAndScope = LintUtils.resolveNamedElementAndScope(getRfProject(),defElement, def.getStartOffset(), getName(), true);
					}
				}
			}
			catch (Exception e)
			{
				// Any exception from resolution is logged and swallowed, leaving the cache null so
				// callers see no called element.
				DVTLogger.INSTANCE.logError(e);
			}
			// Placed after the catch block so the flag is cleared both after a normal resolution
			// and after a logged exception.
			resolving = false;
		}

		return namedElementAndScope;
	}

	/**
	 * Find enclosing declaration of this function call, border cases included
	 * @param defElement
	 * @return
	 */
	private RfDefElement findEnclosingDeclaration(RfDefElement defElement)
	{
		// The declaration must belong to a named element whose enclosing scope is known; otherwise
		// no enclosing declaration can be chosen and null is returned.
		RfNamedElement ne = defElement.getNamedElement();
		if (ne == null)
		{
			return null;
		}
		
		RfNamedElement enclosingScope =  ne.getEnclosingScope();
		if (enclosingScope == null)
		{
			return null;
		}
		
		// When the enclosing scope is a library, the file holding the declaration serves as the
		// enclosing declaration.
		if (enclosingScope instanceof RfLibrary)
		{
			return defElement.getDefFile();
		}
		
		// return the first declaration of the enclosing scope which contains the given one
		Collection<? extends RfDefElement> declarations = enclosingScope.getDeclarations();
		for (RfDefElement rfDefElement : declarations)
		{
			if (rfDefElement == null)
			{
				continue;
			}
			
			// Files are compared by reference and both offset bounds are inclusive. For example, a
			// scope declaration spanning offsets 100 to 500 in the same file contains a call
			// spanning 120 to 140, but not one spanning 90 to 130.
			if ( (rfDefElement.getDefFile() == defElement.getDefFile()) && 
				 (rfDefElement.getStartOffset() <= defElement.getStartOffset()) &&
				 (rfDefElement.getEndOffset() >= defElement.getEndOffset()))
			{
				return rfDefElement;
			}
		}
		
		// No declaration of the enclosing scope covers the call, so resolution is not attempted.
		return null;
	}

	/**
	 * Called element
	 */
	public RfNamedElement getCalledElement()
	{
		// Called only for its side effect of filling the cache before the field is read.
		getWNamedElementAndScope();
		if (namedElementAndScope != null)
		{
			return namedElementAndScope.getRfNamedElement();
		}
		
		return null;
	}
	
	/**
	 * Element from which this element is called
	 * @return
	 */
	public RfNamedElement getCalledFromScope()
	{
		// Same lazy step as getCalledElement, but this returns the element the call is made from
		// rather than the element called.
		getWNamedElementAndScope();
		if (namedElementAndScope != null)
		{
			return namedElementAndScope.getCalledFromNamedElement();
		}
		
		return null;
	}
	
	/**
	 * Get the RfFunction that is called
	 * @return
	 */
	public RfFunction getFunction()
	{
		RfNamedElement called = getCalledElement();

		// When the name resolves to a function's implicit result variable and the call has
		// parentheses, the call is taken as a call to the function that owns that variable, which
		// is its enclosing scope. Without parentheses the element goes on to the RfFunction check
		// below.
		if (called instanceof RfResultImplicitVariable && hasParentheses())
		{
			return (RfFunction) called.getEnclosingScope();
		}
		else if (called instanceof RfFunction)
		{
			return (RfFunction) called;
		}
		
		return null;
	}
	
	/**
	 * @return the function name is this is a function and not a field or other type of element called
	 */
	public String getFunctionName()
	{
		// Null when the called element is not a function, for example a field, so this name is
		// null for anything getFunction rejects.
		RfFunction function = getFunction();
		if (function != null)
		{
			return function.getName();
		}
		return null;
	}

	/**
	 * Get the RfField that is called
	 * @return
	 */
	public RfField getField()
	{
		RfNamedElement called = getCalledElement();
		// Being an RfField is not enough; isField must also return true before the element is
		// returned as a field.
		if (called instanceof RfField && ((RfField) called).isField())
		{
			return (RfField) called;
		}
		
		return null;
	}
	
	/**
     * @param argIndex
     * @return Returns an argument value at given index.
     */
	public String getArgumentValue(int argIndex)
    {
        // Out-of-range indexes give null instead of throwing. For example, with two arguments an
        // index of 1 returns the second name and an index of 2 returns null; a null argument list
        // returns null for every index.
        if (fArgumentValues != null && fArgumentValues.size() > argIndex)
        {
            return fArgumentValues.get(argIndex);
        }
        return null;
    }
    
    /**
     * @return the list of arguments
     */
    public List<String> getArguments()
    {
        // Returns the stored list itself, or null when the call was built without an argument
        // list.
        return fArgumentValues;
    }

    /**
     * @return the function where this call is placed
     */
    public RfFunction getFunctionContainer()
    {
        // Starts at the call's enclosing scope and walks outward, returning the nearest function.
        // If no enclosing scope is a function, the result is null.
        RfNamedElement parent = getEnclosingScope();
        while (parent != null)
        {
            if (parent instanceof RfFunction)
            {
                return (RfFunction) parent;
            }
            
            parent = parent.getEnclosingScope();
        }
        
        return null;
    }

    /**
     * 
     * @return true if this call is a call with parentheses
     */
	public boolean hasParentheses()
	{
		return this.fHasParentheses;
	}
	
	@Override
	public void deepClean()
	{
		// Empties the argument list, drops the reference and clears the resolution cache.
		// Afterwards getArguments returns null and the next query resolves the called element
		// again.
		super.deepClean();

		if (fArgumentValues != null)
		{
			fArgumentValues.clear();
		}
		fArgumentValues = null;
		namedElementAndScope = null;
	}

	/*==================== Object related methods ==========================*/
	
	@Override
	public boolean equals(Object other)
	{
		// Identity only: two calls with the same name and arguments in the same place are still
		// different elements.
		if (this == other)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the identity hash so that hashCode agrees with the identity-based equals.
		return System.identityHashCode(this);
	}

	/*==================== HidHolder related methods =======================*/
	
	// all hid holder methods are delegated to the enclosing scope
	
	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess hidAccess)
	{
		// This and every method below need an enclosing scope, because each one forwards its
		// arguments to that scope and returns its answer unchanged.
		return getEnclosingScope().addIdentifier(request, hidAccess);
	}

	@Override
	public void updateHolder(IHidHolder newHolder)
	{
		// A holder update is applied to the enclosing scope rather than to this call.
		getEnclosingScope().updateHolder(newHolder);
	}

	@Override
	public boolean removeIdentifier(String idAndScope)
	{
		return getEnclosingScope().removeIdentifier(idAndScope);
	}

	@Override
	public List<RfField> getVarsWithPrefix(int typeOfAccess, String prefix, int maxNoResults)
	{
		return getEnclosingScope().getVarsWithPrefix(typeOfAccess, prefix, maxNoResults);
	}

	@Override
	public RfField getVarWithPrefix(int typeOfAccess, String prefix, int maxNoResults)
	{
		return getEnclosingScope().getVarWithPrefix(typeOfAccess, prefix, maxNoResults);
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getArgumentsWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getArgumentWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getThisImplicitVariable(prefix, typeOfAccess);
	}

	@Override
	public RfSuperImplicitVariable getSuperImplicitVariable(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getSuperImplicitVariable(prefix, typeOfAccess);
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getSignalWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getInstanceWithPrefix(prefix, typeOfAccess);
	}

	/**
	 * The visibility limit is passed through as given; this element applies no filtering of its
	 * own.
	 */
	@Override
	public List<RfField> getFieldsWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getFieldsWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfField getFieldWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getFieldWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getStructsUnionsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getTypeAliasesWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfTypeAlias getTypeAliasWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getTypeAliasWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getInterfacesWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfInterface getInterfaceWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getInterfaceWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getModulesWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfModule getModuleWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getModuleWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getProgramsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfProgram getProgramWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getProgramWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfClass> getClassesWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getClassesWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfClass getClassWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getClassWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfFunction> getFunctionsWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getFunctionsWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfFunction getFunctionWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getFunctionWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public List<RfFunction> getConstructorsWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getConstructorsWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfFunction getConstructorWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getConstructorWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public List<RfFunction> getTasksWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getTasksWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfFunction getTaskWithPrefix(String prefix, int typeOfAccess, int maxNoResults,
			AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getTaskWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public List<RfCoverpoint> getCoverpointsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCoverpointsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfCoverpoint getCoverpointWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCoverpointWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfField> getEventsWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getEventsWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	@Override
	public RfField getEventWithPrefix(String prefix, int typeOfAccess, int maxNoResults, AccessModifier maxAccessByVisibility)
	{
		return getEnclosingScope().getEventWithPrefix(prefix, typeOfAccess, maxNoResults, maxAccessByVisibility);
	}

	/**
	 * The parameter limit maxParamNoExport is forwarded as it is, like the other arguments.
	 */
	@Override
	public List<RfField> getParametersWithPrefix(String prefix, int typeOfAccess, int maxNoResults, int maxParamNoExport)
	{
		return getEnclosingScope().getParametersWithPrefix(prefix, typeOfAccess, maxNoResults, maxParamNoExport);
	}

	@Override
	public RfField getParameterWithPrefix(String prefix, int typeOfAccess, int maxNoResults, int maxParamNoExport)
	{
		return getEnclosingScope().getParameterWithPrefix(prefix, typeOfAccess, maxNoResults, maxParamNoExport);
	}

	@Override
	public List<IRfNamedElement> getOtherLangMembersWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getOtherLangMembersWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public IRfNamedElement getOtherLangMemberWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getOtherLangMemberWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfStruct getStructUnionWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getStructUnionWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfStruct> getEnumTypesWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getEnumTypesWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfStruct getEnumTypeWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getEnumTypeWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfField> getEnumElementsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getEnumElementsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfField getEnumElementWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getEnumElementWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPackagesWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPackageWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public List<RfPrimitive> getPrimitivesWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPrimitivesWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfPrimitive getPrimitiveWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPrimitiveWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public List<RfChecker> getCheckersWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCheckersWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfChecker getCheckerWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCheckerWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCovergroupsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfCovergroup getCovergroupWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getCovergroupWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getInstancesWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getInstanceWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfPort> getPortsWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPortsWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public RfPort getPortWithPrefix(String prefix, int typeOfAccess)
	{
		return getEnclosingScope().getPortWithPrefix(prefix, typeOfAccess);
	}

	@Override
	public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getNamedBlocksWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfActionBlock getNamedBlockWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getNamedBlockWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfGenerateBlock> getGenerateBlocksWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getGenerateBlocksWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfGenerateBlock getGenerateBlockWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getGenerateBlockWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getAssertsExpectsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfAssertExpect getAssertExpectWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getAssertExpectWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfModport> getModportsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getModportsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfModport getModportWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getModportWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfConstraint> getConstraintsWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getConstraintsWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfConstraint getConstraintWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getConstraintWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public List<RfPropertySequence> getPropertiesSequencesWithPrefix(String prefix, int typeOfAccess, int maxNoResults, int maxParamNoExport)
	{
		return getEnclosingScope().getPropertiesSequencesWithPrefix(prefix, typeOfAccess, maxNoResults, maxParamNoExport);
	}

	@Override
	public RfPropertySequence getPropertySequenceWithPrefix(String prefix, int typeOfAccess, int maxNoResults, int maxParamNoExport)
	{
		return getEnclosingScope().getPropertySequenceWithPrefix(prefix, typeOfAccess, maxNoResults, maxParamNoExport);
	}

	@Override
	public List<RfClockingBlock> getClockingBlocksWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getClockingBlocksWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	@Override
	public RfClockingBlock getClockingBlockWithPrefix(String prefix, int typeOfAccess, int maxNoResults)
	{
		return getEnclosingScope().getClockingBlockWithPrefix(prefix, typeOfAccess, maxNoResults);
	}

	public void setShallowCopy(boolean isShallowCopy)
	{
		// Stored here and returned by isShallowCopy; no other method in this class reads it.
		this.fIsShallowCopy = isShallowCopy;
	}
	
	public boolean isShallowCopy()
	{
		return this.fIsShallowCopy;
	}
}
