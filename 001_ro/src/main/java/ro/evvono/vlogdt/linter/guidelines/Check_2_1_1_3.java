/*
 * Reports `..._field_ macro calls whose kind does not fit the declared type of the field they
 * name. runCheck visits each project class that is not pre-waived and gathers the macro references
 * of its file that start strictly inside the class. For each reference whose name contains
 * "_field_" and that has arguments, it parses the expected kind from the macro name, finds the
 * field, and resolves the field's type to a registered class name (plus an index type for
 * associative arrays). matchesFieldType then chooses a matcher from the field's list or scalar
 * type, and a false result adds a hit on the macro's line.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * <p>
 * <P>Use field macros that match the type of the field using APIs like xvm_field_int, xvm_field_enum, etc.</p>
 * This is determined by analyzing the associated type of the field.
 * If the field has an enum as associated type, 'xvm_field_enum(PropertyEnum) macro must be used.
 * If field is an associative array of ints indexed by strings, xvm_field_aa_int_string macro must be used.
 * If field is 'queue of ints', xvm_field_queue_int must be used.
 * </p>
 */

@CheckVersion("16.1.17")
@CheckID( "XVM.2.1.1.3" )
@CheckName( "XVM.2.1.1.3" )
@CheckLabel( labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.FIELD,
		RuleLabel.VERIFICATION } )
@CheckTitle( "Field macros must match field type" )
@CheckDescription( "Utility field macros `xvm_field_* must match the type of the fields they handle.\n" + "\n"
		+ "Check supports pre-waiving." )
public class Check_2_1_1_3 extends AbstractNamePatternParametersCheck {

	// When false, a field whose type is a type parameter is expected to use the object macro,
	// because registeredClass is forced to "uvm_object". When true, the parameter's default type
	// is resolved and the field is matched against that type.
	@CheckParameter( name = "useTypeParameterDefaultValue", description = "When true, fields with parametrizable types must be registered with the macros corresponding to the default type of the parameter, otherwise `xvm_field_object is expected.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false" )
	protected boolean useTypeParameterDefault;

	public Check_2_1_1_3( OVMProject project, OVMComplianceCategory category ) {
		super( project, category );
	}

	// Splitting a full macro name on "_field_" leaves the kind in the second piece:
	// "`uvm_field_queue_int" gives "queue_int".
	static final Pattern fieldMacroPattern = Pattern.compile( "_field_" );
	// Splits a kind such as "aa_int_string" into its words: "aa", element type "int", index type
	// "string".
	static final Pattern underscorePattern = Pattern.compile( "_" );

	@Override
	public void runCheck() {
		for ( RfNamedElement elem : project.getAllClasses() ) {
			// Called before each class, so the timeout is checked between classes and not inside
			// one class's macro loop.
			checkTimeout();

			// Only RfClass elements are checked; waived elements and elements without a file path
			// are skipped as a whole.
			if ( elem instanceof RfClass && ! isPreWaived( elem ) ) {
				RfClass declElement = (RfClass) elem;
				
				// Macro references are kept per file, keyed by parser path; a null list means the
				// class's file has no macro references, so nothing is checked.
				List<RfMacroRefInfo> macroReferences = project.getRfProject().getPreprocessingTable()
						.getMacroRefsMapByFile().get( declElement.getDeclaration().getParserPath() );

				if ( macroReferences == null ) {
					continue;
				}
				List<RfMacroRefInfo> actualMacrosInClass = new ArrayList<>();
				for ( RfMacroRefInfo macroRefInfo : macroReferences ) {
					// Both bounds are strict, so only macros that start inside the class body are
					// kept; a macro that starts exactly at the class's start offset is not
					// included.
					if ( macroRefInfo.getStartOffset() > declElement.getStartOffset()
							&& macroRefInfo.getStartOffset() < declElement.getEndOffset() ) {
						actualMacrosInClass.add( macroRefInfo );
					}
				}

				for ( RfMacroRefInfo refInfo : actualMacrosInClass ) {
					String macroId = null;
					String macroFullName = refInfo.getFullMacroName();
					String associativeArrayElementType = null;
					StringBuilder associativeArrayIndexType = null;
					String macroType = null;
					String registeredClass = null;
					String indexType = null;
					// seeking for _field_ macros
					if ( macroFullName.contains( "_field_" ) && refInfo.getParams().length != 0 ) {
						// Only the text after the first "_field_" matters;
						// "`uvm_field_aa_object_int" yields macroId "aa_object_int".
						String[] flags = fieldMacroPattern.split( macroFullName );
						macroId = flags[ 1 ];
						
						String objectName = null;
						// Enum field macros take the enum type as their first argument, so the
						// field name comes from the second argument; all other macros name the
						// field first.
						if ( macroFullName.contains( "enum" ) || macroFullName.contains( "enumkey" ) ) {
							objectName = refInfo.getParams()[ 1 ];
						}
						else {
							objectName = refInfo.getParams()[ 0 ];
						}
						
						
						// The associative-array test must come before the other tests, because
						// "aa_string_int" also contains "string" and "int". Index words are
						// rejoined with spaces: "aa_object_int_unsigned" gives element
						// "uvm_object" and index "int unsigned".
						if ( macroId.contains( "aa" ) ) {
							String[] macroTypes = underscorePattern.split( macroId );
							associativeArrayElementType = macroTypes[ 1 ];
							if ( "object".equals( associativeArrayElementType ) ) {
								associativeArrayElementType = "uvm_" + associativeArrayElementType;
							}
							associativeArrayIndexType = new StringBuilder();
							for ( int i = 2; i < macroTypes.length; i++ ) {
								associativeArrayIndexType.append( macroTypes[ i ] );
								if ( i != macroTypes.length - 1 )
									associativeArrayIndexType.append( ' ' );
							}
						}
						else if ( macroId.contains( "array" ) || macroId.contains( "queue" ) ) {
							// "array_int", "queue_object" and "sarray_int" all land here; the word
							// after the first underscore is the element type, and "object" is
							// widened to "uvm_object" so that it can be compared with class names.
							macroType = underscorePattern.split( macroId )[ 1 ];
							if ( "object".equals( macroType ) ) {
								macroType = "uvm_" + macroType;
							}
						}
						else if ( macroId.contains( "event" ) || macroId.contains( "enum" ) || macroId.contains( "int" ) 
								|| macroId.contains( "string" ) || macroId.contains( "real" ) ) {
							// Scalar kinds keep the whole id as macroType, so for example "enum"
							// is later compared with the "enum" registered class.
							macroType = macroId;
						}
						// object name might follow a uvm_ prefix
						else if ( macroId.contains( "object" ) ) {
							// A kind that is none of the above but contains "object" becomes
							// "uvm_object"; any other kind leaves macroType null, and every
							// matcher then returns false.
							macroType = "uvm_" + macroId;
						}

						IRfNamedElement associatedType = null;
						DataType fieldModel = null;
						// Event members are looked up separately from fields. A name that resolves
						// to neither, or a field with no associated type or data type, skips the
						// macro without a hit.
						RfField field = declElement.getFieldWithPrefix( objectName, 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE );
						if ( field == null ) {
							field = declElement.getEventWithPrefix( objectName, 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE );
						}

						if ( field == null ) {
							continue;
						}

						associatedType = field.getAssociatedType();
						if ( associatedType == null )
							continue;

						fieldModel = field.getDataType();
						if ( fieldModel == null ) {
							continue;
						}

						IRfNamedElement associatedTypeNoLastTP = field.getAssociatedTypeNoLastLevelParams();

						// For a list-typed field, one extra level is unwrapped so that the element
						// type is examined rather than the container.
						if ( associatedTypeNoLastTP instanceof RfListType ) {
							associatedTypeNoLastTP = ( (RfListType) associatedTypeNoLastTP )
									.getAssociatedTypeNoLastLevelParams();
						}

						IRfNamedElement resolvedTypeNoLastElement = null;

						// With the default setting off, a type-parameter element is registered as
						// "uvm_object" and is never resolved further.
						if ( !useTypeParameterDefault 
								&& associatedTypeNoLastTP instanceof RfField && ( (RfField) associatedTypeNoLastTP).isTypeParameter() ) {
							registeredClass = "uvm_object";
						}
						else {
							if ( associatedTypeNoLastTP instanceof RfField && ( (RfField) associatedTypeNoLastTP).isTypeParameter() ) {
								// The parameter's default type is used; if it is itself a list or
								// an alias, fullTypeData replaces both the element and the data
								// type with the fully resolved ones.
								resolvedTypeNoLastElement = ( (RfField) associatedTypeNoLastTP).getAssociatedTypeNoLastLevelParams();

								if ( resolvedTypeNoLastElement instanceof RfListType ||
										resolvedTypeNoLastElement instanceof RfTypeAlias ) {
									final LintUtils.FullTypeData typeData = LintUtils.fullTypeData(
											(RfAssociatedType) resolvedTypeNoLastElement );
									resolvedTypeNoLastElement = typeData.getElement();
									fieldModel = typeData.getType();
								}

								registeredClass = resolvedTypeNoLastElement.getName();
							}
							else {
								// The data type's name is the fallback registeredClass; it is
								// replaced when the associated element can be resolved, for
								// example when an alias is resolved to its target.
								registeredClass = fieldModel.getType();

								resolvedTypeNoLastElement = LintUtils.resolveAssociatedElement(
										(IRfAssociatedTypeElement) new RfAssociatedTypeWrapper( fieldModel, (RfNamedElement) associatedType ) );
								associatedType = LintUtils.resolveTypeAlias( associatedType );

								if ( resolvedTypeNoLastElement != null ) {
									registeredClass = resolvedTypeNoLastElement.getName();
								}
							}
							// Classes are reduced to "uvm_object" or to their root class name,
							// enum structs to "enum", and packed structs to "int", so that these
							// names line up with the values of macroType.
							if ( !"uvm_object".equals( registeredClass ) ) {
								if ( resolvedTypeNoLastElement instanceof RfClass ) {
									registeredClass = getUvmBaseName( (RfClass) resolvedTypeNoLastElement );
								}
								else if ( resolvedTypeNoLastElement instanceof RfStruct ) {
									if ( ( (RfStruct) resolvedTypeNoLastElement ).isEnum() )
										registeredClass = "enum";
									else if ( ( (RfStruct) resolvedTypeNoLastElement ).isPacked() ) {
										registeredClass = "int";
									}
								}
								else if ( associatedType instanceof RfTypeAlias ) {

									// For an alias that is not a class or struct, the resolved
									// element stands in for associatedType, so the type checks in
									// matchesFieldType see the underlying type.
									associatedType = resolvedTypeNoLastElement;
								}
							}
						}

						//this is an associative array
						if ( associatedType instanceof RfListType
								&& ( (RfListType) associatedType ).isAssociativeArray() ) {
							// The index type comes from the raw index type of the associative
							// array. A string index gives "string", which must equal the index
							// words that were parsed from the macro name.
							RfListType rfListType = (RfListType) associatedType;
							RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper( rfListType.getIndexTypeRaw(),
									rfListType );
							final LintUtils.FullTypeData typeData = LintUtils.fullTypeData( wrapper );
							IRfNamedElement indexAssociatedType = wrapper.getAssociatedTypeNoLastLevelParams();
							
							// A type-parameter index becomes "uvm_object" when the default setting
							// is off; otherwise it takes the type name of the parameter's default,
							// or "enumkey" when that default resolves to a struct.
							if ( indexAssociatedType instanceof RfField && ( (RfField) indexAssociatedType ).isTypeParameter() ) {
								if ( !useTypeParameterDefault ) {
									indexType = "uvm_object";
								}
								else {
									resolvedTypeNoLastElement = ( (RfField) indexAssociatedType)
									.getAssociatedTypeNoLastLevelParams();

									final LintUtils.FullTypeData typeDataTypeParam = LintUtils.fullTypeData(
											(RfAssociatedType) indexAssociatedType );
									if ( typeDataTypeParam.getType() != null ) {
										indexType = typeDataTypeParam.getType().getTypeName( null, null );
									}
									if ( typeDataTypeParam.getElement() instanceof RfStruct ) {
										indexType = "enumkey";
										if ( typeDataTypeParam.getType() == null || typeDataTypeParam.getElement() == null )
											indexType = resolvedTypeNoLastElement.getName();
									}
								}
							}
							else {
								if ( typeData.getType() != null ) {
									indexType = typeData.getType().getTypeName( null, null );
								}
								// Any struct index is reported as "enumkey", to match macros such
								// as "aa_int_enumkey".
								if ( typeData.getElement() instanceof RfStruct ) {
									indexType = "enumkey";
								}
							}
						}

						if ( !matchesFieldType( macroId, associativeArrayElementType, associativeArrayIndexType,
								macroType, registeredClass, indexType, associatedType, fieldModel,
								resolvedTypeNoLastElement ) ) {
							addHit( refInfo.getParserPath(), refInfo.getLine(),
									"Macro '" + refInfo.getFullMacroName() + "' doesn't match the type of the field '" + field.getFullName() + "'!",
									null );
						}
					}
				}
			}
		}
	}

	// A file or path that is missing counts as waived, so such elements are skipped rather than
	// reported. Otherwise the project waivers decide by file path for this check.
	public boolean isPreWaived( RfNamedElement namedElement ) {
		if ( namedElement.getFile() == null || namedElement.getFile().getParserPath() == null ) {
			return true;
		}
		else {
			return project.getProjectWaivers().isPathWaived( namedElement.getFile().getParserPath(),
					this );
		}
	}
	
	private boolean matchesFieldType( String macroId, String associativeArrayElementType,
			StringBuilder associativeArrayIndexType, String macroType, String registeredClass, String indexType, IRfNamedElement associatedType, DataType fieldModel, IRfNamedElement resolvedTypeNoLastElement ) {

		// A list type without unpacked dimensions is not treated as an array: matching falls back
		// to the resolved element type.
		boolean hasDimension = true;

		if ( associatedType instanceof RfListType ) {
			RfListType rfListType = (RfListType) associatedType;
			hasDimension = !rfListType.getUnpackedDimension().isEmpty();
			if ( !hasDimension ) {
				associatedType = resolvedTypeNoLastElement;
			}
		}

		// here are the rules to check
		if ( associatedType instanceof RfListType && hasDimension ) {
			RfListType rfListType = (RfListType) associatedType;
			
			// Arrays are dispatched in order: associative, queue, dynamic, and then fixed-size.
			if ( rfListType.isAssociativeArray() ) {

				return matchesAssociativeArray( macroId, associativeArrayElementType, associativeArrayIndexType,
						registeredClass, indexType );

			}
			if ( rfListType.isQueue() ) {
				return matchesQueue( macroId, macroType, registeredClass );
			}
			if ( rfListType.isDynamicArray() ) {

				return matchesDynamicArray( macroId, macroType, registeredClass );
			}
			else {
				// A vector with only packed dimensions may use either an sarray macro or an int
				// macro. When one of them matches, control falls through to the final return true.
				if ( fieldModel.hasPackedDimension() && ! fieldModel.hasUnpackedDimension() ) {
					if ( !matchesSarray( macroId, macroType, registeredClass ) ) {
						if ( !matchesInt( macroId, macroType ) )
							return false;
					}
				}
				else {
					return matchesSarray( macroId, macroType, registeredClass );
				}
			}
		}
		else {
			// An enum type accepts an int macro or the exact "enum" macro.
			if ( registeredClass.contains( "enum" ) ) {

				if ( ! matchesInt( macroId, macroType ) ) {
					if ( ! matchesEnum( macroId, macroType, registeredClass, associatedType ) ) {
						return false;
					}
				}
			}
			else if ( associatedType instanceof RfPredefinedEventType ) {

				return matchesEvent( macroId, macroType, registeredClass );
			}
			else if ( associatedType instanceof RfStringType ) {

				return matchesString( macroId, macroType, registeredClass );
			}
			else if ( associatedType instanceof RfRealScalarType ) {

				return matchesReal( macroId, macroType, registeredClass );
			}
			else {
				// Packed structs and bit vectors are integral, so only an int macro fits.
				// Everything else is treated as an object, and macroType must equal
				// registeredClass: "uvm_object" matches "uvm_object".
				if ( resolvedTypeNoLastElement instanceof RfStruct && ( (RfStruct) resolvedTypeNoLastElement ).isPacked()
						|| resolvedTypeNoLastElement instanceof RfBitVectorScalarType ) {

					return matchesInt( macroId, macroType );
				}
				else {
					return matchesObject( macroId, macroType, registeredClass );

				}
			}
		}
		// Reached only by the enum branch and the packed-only fixed-array branch after they pass.
		return true;
	}

	private boolean matchesAssociativeArray( String macroId, String associativeArrayElementType,
			StringBuilder associativeArrayIndexType, String registeredClass, String indexType ) {
		if ( associativeArrayElementType != null && associativeArrayIndexType != null ) {
			// Both the element and the index must agree. Macro "aa_int_string" on int values
			// indexed by string passes; on int values indexed by int, "string" differs from "int"
			// and the check fails.
			if ( macroId.startsWith( "aa" ) && matchesTypeName( associativeArrayElementType, registeredClass ) && associativeArrayIndexType.toString().equals(indexType) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesReal( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			// Only the macro prefix and the field's type are compared: the type must be one of
			// LintUtils.REAL_TYPES, and macroType is only checked for null.
			if ( macroId.startsWith( "real" ) && ( LintUtils.REAL_TYPES.contains( type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesString( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "string" ) && ( macroType.equals( type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesObject( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "object" ) && ( macroType.equals( type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesInt( String macroId, String macroType ) {
		if ( macroType != null ) {
			// Any id that starts with "int" is accepted, whatever the field's width.
			if ( macroId.startsWith( "int" ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesEnum( String macroId, String macroType, String type, IRfNamedElement associatedType ) {
		if ( macroType != null ) {
			// Because macroType equals macroId for enum macros, the id must be exactly "enum" and
			// the resolved type must be an alias or a struct.
			if ( macroId.startsWith( "enum" ) && ( associatedType instanceof RfTypeAlias || associatedType instanceof RfStruct )
					&& ( macroType.equals( type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesEvent( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "event" ) && ( macroType.equals( type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesSarray( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "sarray" ) && ( matchesTypeName( macroType, type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesQueue( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "queue" ) && ( matchesTypeName( macroType, type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesDynamicArray( String macroId, String macroType, String type ) {
		if ( macroType != null ) {
			if ( macroId.startsWith( "array" ) && ( matchesTypeName( macroType, type ) ) ) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesTypeName( String macroType, String usedType ) {
		// Non-int kinds use substring containment: "uvm_object" contains "uvm_object". The int
		// kinds accept any name in LintUtils.INTEGRAL_TYPES.
		if ( !"int".equals( macroType ) && !"[int]".equals( macroType ) ) {
			return macroType.contains( usedType );
		}
		else if ( LintUtils.INTEGRAL_TYPES.contains( usedType ) ) {
			return true;
		}
		return false;
	}
	
	// Walks parents upward. It returns "uvm_object" as soon as an ancestor has that name,
	// otherwise the name of the topmost class; a class with no parent returns its own name. For a
	// chain my_seq, my_base, uvm_object the result is "uvm_object".
	private static String getUvmBaseName( RfClass rfClass ) {
		String base = null;
		while ( true ) {
			if ( rfClass.getParent() == null ) {
				return rfClass.getName();
			}
			else {
				rfClass = rfClass.getParent();
				if ( "uvm_object".equals( rfClass.getName() ) ) {
					return rfClass.getName();
				}
			}
		}
	}

}
