/*
 * Turns the image descriptors of the DVT image set into the two kinds a Language Server Protocol
 * client expects: a SymbolKind for outline and symbol results and a CompletionItemKind for
 * completion proposals. The enum's single constant has one method. It walks a fixed chain of
 * equality tests against DVTImages constants and returns a new LSImageKind for the first match.
 * That LSImageKind carries the chosen pair of kinds plus the descriptor's own name and prefix. A
 * null descriptor yields null, and any descriptor not named in the chain falls through to a
 * default Null/Text pair, so callers only meet null when they pass null.
 */
package ro.evvono.dvt.ls.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.SymbolKind;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Has no fields, so each result depends only on the argument and on the DVTImages constants it is
 * compared with. The enum form gives one shared instance and no way to build another.
 */
public enum ImageKindMapper {

	/**
	 * The only instance; all callers reach the mapping through INSTANCE.getImageKind.
	 */
	INSTANCE;
	
	/**
	 * Builds a fresh LSImageKind on every non-null call, with nothing cached. Two calls with the
	 * same descriptor therefore give objects with equal content that are distinct instances. Each
	 * branch picks its two kinds on its own. The LSP CompletionItemKind enum has no Namespace,
	 * Package, Array, Object, String, Number or Null values, so branches that use those
	 * SymbolKinds choose a nearby completion kind instead, most often Module. For example,
	 * OUTLINE_COVERGROUP yields SymbolKind.Array with CompletionItemKind.Module.
	 */
	public LSImageKind getImageKind(ImageDescriptor descriptor) {
		// Returns before the descriptor is touched, because the getName and getPrefix calls below
		// would dereference it. Callers get null here rather than the Null/Text fallback object,
		// so code that uses the result must handle both a null return and the fallback.
		if (descriptor == null)
			return null;
		// Name and prefix are read once, before any test, and are passed unchanged into whichever
		// LSImageKind is built, the fallback included. The choice of kinds never looks at them;
		// only the equality tests below decide.
		String name = descriptor.getName();
		String prefix = descriptor.getPrefix();
		
		// Each test calls equals on the DVTImages constant, not on the argument, so matching
		// follows whatever equality those constant descriptor objects define. The chain runs top
		// to bottom and the first constant that matches decides; later branches are never reached
		// for that descriptor. NONE maps to the same Null/Text pair as the fallback at the end, so
		// moving or removing this branch would not change its result.
		if (DVTImages.NONE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Null, CompletionItemKind.Text, name, prefix);
		} else if (DVTImages.OUTLINE_ALWAYS.equals(descriptor)) {
			// Event is the kinds pair used for behavioural and timing entries throughout the
			// chain: always blocks, clocking, conditions, fork/join, processes, procedures,
			// signals, on-event, randomize-with, multi-direction trace ports, info tips and
			// assignment patterns all report Event in both lists.
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		} else if (DVTImages.OUTLINE_ANY_DESIGN_INSTANCE.equals(descriptor)) {
			// The design, module, entity and component instance entries keep a structural
			// SymbolKind but report CompletionItemKind.Snippet, so a completion list tells an
			// instance apart from its declaration. The warning variant just below reports Module
			// in both lists instead.
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Snippet, name, prefix);
		} else if (DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Module, name, prefix);
		} else if (DVTImages.OUTLINE_ARCHITECTURE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		} else if (DVTImages.OUTLINE_ARCHITECTURE_GRAY.equals(descriptor)) {
			// Gray variants map exactly like their base icon, here Class/Class. The same holds for
			// every other _GRAY pair in the chain, and for the _HALF pairs too, so the icon's
			// shading never reaches the client.
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		} else if (DVTImages.OUTLINE_ARGUMENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		} else if (DVTImages.OUTLINE_ASSERT_CONCURRENT.equals(descriptor)) {
			// Assertion, assumption, assign and cover entries, whether concurrent, immediate or
			// deferred, all map to Property in both lists. The timing flavour that tells the icons
			// apart is therefore not visible through the protocol.
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSERT_IMMEDIATE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSIGN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSUME_CONCURRENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSUME_IMMEDIATE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		} else if (DVTImages.OUTLINE_ATTRIBUTE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_BLOCK.equals(descriptor)) {
			// Shows the most common substitution: the symbol side uses Namespace, which has no
			// completion counterpart, so the completion side reports Module.
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_BUFFER_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_CHECKER.equals(descriptor)) {
			// Checkers and checker instances use SymbolKind.Object. Object also has no completion
			// counterpart, so Module stands in on that side.
			return new LSImageKind(SymbolKind.Object, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_CHECKER_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Object, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_CLASS.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_CLASS_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_CLASS_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_CLASS.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_CLOCKING.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_COMPONENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_COMPONENT_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_COMPONENT_INSTANCE.equals(descriptor)) {
			// Unlike the plain component just above, the instance keeps Class for symbols but
			// switches completion to Snippet.
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.OUTLINE_CONDITION.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_CONDITION_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_CONDITIONAL.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_CONFIGURATION.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_CONFIGURATION_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_CONFIGURATION_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_CONSTANT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Constant, CompletionItemKind.Constant, name, prefix);
		}else if (DVTImages.OUTLINE_CONSTRAINT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_CONSTRUCTOR.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Constructor, CompletionItemKind.Constructor, name, prefix);
		}else if (DVTImages.OUTLINE_COVER_CONCURRENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_COVER_IMMEDIATE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_COVER_IMMEDIATE_DEFERRED.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.COVER_ITEM.equals(descriptor)) {
			// Cover items, crosses and bins are reported as Variable. The covergroup further down
			// is reported as an Array instead.
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.COVER_CROSS.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.COVER_BIN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_COVERGROUP.equals(descriptor)) {
			// Covergroup, list and sequence entries use SymbolKind.Array, and their completion
			// side falls back to Module. Any new container-like entry would follow the same pair
			// if it is to look alike in both lists.
			return new LSImageKind(SymbolKind.Array, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_ENTITY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_ENTITY_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_ENTITY_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.OUTLINE_EVENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_FIELD.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.OUTLINE_FILE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.OUTLINE_FORK_JOIN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_FORK_JOIN_PROCESS.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_FUNCTION.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_GENERIC.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_INOUT_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_INPUT_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE.equals(descriptor)) {
			// Interfaces, interface instances and their gray variants all report Interface in both
			// lists. The interface class entries above report Class instead, and modports and
			// interface ports report Variable.
			return new LSImageKind(SymbolKind.Interface, CompletionItemKind.Interface, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Interface, CompletionItemKind.Interface, name, prefix);
		}else if (DVTImages.OUTLINE_MODPORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Interface, CompletionItemKind.Interface, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_INSTANCE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Interface, CompletionItemKind.Interface, name, prefix);
		}else if (DVTImages.OUTLINE_INTERFACE_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_LET.equals(descriptor)) {
			// A let construct is grouped with methods, tasks and functions, reporting Function in
			// both lists.
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_LIBRARY.equals(descriptor)) {
			// Libraries, packages and PACKAGE_BLUE report SymbolKind.Package. Package has no
			// completion counterpart, so they report Module there.
			return new LSImageKind(SymbolKind.Package, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_LINKAGE_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_LIST.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Array, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_METHOD.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_MODULE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_MODULE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_MODULE_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.OUTLINE_DUMMY_MODULE_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.OUTLINE_MODULE_INSTANCE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Module, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.OUTLINE_NODIR_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_ON_EVENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_OUTPUT_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_PACKAGE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Package, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_PACTION.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_PACTION_HALF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_PCONSTRUCTOR.equals(descriptor)) {
			// The P-prefixed entries mirror their unprefixed forms: constructor to Constructor,
			// component to Class, field to Field, method and task to Function, event to Event,
			// struct to Struct. The exceptions are token and unit, which are handled below.
			return new LSImageKind(SymbolKind.Constructor, CompletionItemKind.Constructor, name, prefix);
		}else if (DVTImages.OUTLINE_PCOMPONENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_PCOMPONENT_HALF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}else if (DVTImages.OUTLINE_PEVENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_PFIELD.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.OUTLINE_PMETHOD.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_PTASK.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_PRIMITIVE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.OUTLINE_PRIMITIVE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.OUTLINE_PRIMITIVE_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.OUTLINE_PROCEDURE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_PROCESS.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_PROGRAM.equals(descriptor)) {
			// The program entries are the only ones that produce Operator, and they produce it in
			// both lists.
			return new LSImageKind(SymbolKind.Operator, CompletionItemKind.Operator, name, prefix);
		}else if (DVTImages.OUTLINE_PROGRAM_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Operator, CompletionItemKind.Operator, name, prefix);
		}else if (DVTImages.OUTLINE_PROGRAM_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Operator, CompletionItemKind.Operator, name, prefix);
		}else if (DVTImages.OUTLINE_BBOX_INSTANCE.equals(descriptor)) {
			// BBOX instances, like PUNIT entries and blocks, report Namespace for symbols and
			// Module for completion.
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_BBOX_INSTANCE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_PROPERTY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_PSTRUCT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_PSTRUCT_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_PSTRUCT_HALF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_PTOKEN.equals(descriptor)) {
			// The two token entries are the only branches that produce SymbolKind.String. The
			// completion side has no String value, so they report Struct there.
			return new LSImageKind(SymbolKind.String, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_PTOKEN_HALF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.String, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_PUNIT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_PUNIT_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_PUNIT_HALF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_PUNIT_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_REF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_RESTRICT.equals(descriptor)) {
			// The symbol side here matches the fallback (Null), but the completion side reports
			// Module rather than Text. A client can therefore still tell this entry apart from an
			// unmatched descriptor in a completion list.
			return new LSImageKind(SymbolKind.Null, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_SEQUENCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Array, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.OUTLINE_SEQUENCE_ITEM.equals(descriptor)) {
			// A sequence item reports Property, while the sequence itself, above, reports Array.
			return new LSImageKind(SymbolKind.Property, CompletionItemKind.Property, name, prefix);
		}else if (DVTImages.OUTLINE_SIGNAL.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT_EXTEND.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT_EXTEND_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT_WHEN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_STRUCT_WHEN_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Struct, CompletionItemKind.Struct, name, prefix);
		}else if (DVTImages.OUTLINE_TASK.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Function, CompletionItemKind.Function, name, prefix);
		}else if (DVTImages.OUTLINE_RANDMOMIZE_WITH.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_TRACE_MULTIDIR_PORT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.OUTLINE_TYPE.equals(descriptor)) {
			// Types, type parameters, local parameters, plain parameters and type extensions all
			// report TypeParameter in both lists.
			return new LSImageKind(SymbolKind.TypeParameter, CompletionItemKind.TypeParameter, name, prefix);
		}else if (DVTImages.OUTLINE_TYPE_PARAM.equals(descriptor)) {
			return new LSImageKind(SymbolKind.TypeParameter, CompletionItemKind.TypeParameter, name, prefix);
		}else if (DVTImages.OUTLINE_LOCAL_PARAM.equals(descriptor)) {
			return new LSImageKind(SymbolKind.TypeParameter, CompletionItemKind.TypeParameter, name, prefix);
		}else if (DVTImages.OUTLINE_PARAM.equals(descriptor)) {
			return new LSImageKind(SymbolKind.TypeParameter, CompletionItemKind.TypeParameter, name, prefix);
		}else if (DVTImages.OUTLINE_ENUM_ITEM.equals(descriptor)) {
			// The only branch that produces EnumMember.
			return new LSImageKind(SymbolKind.EnumMember, CompletionItemKind.EnumMember, name, prefix);
		}else if (DVTImages.OUTLINE_TYPE_EXTEND.equals(descriptor)) {
			return new LSImageKind(SymbolKind.TypeParameter, CompletionItemKind.TypeParameter, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT.equals(descriptor)) {
			// Unit, VUNIT and their extend, when, gray and instance variants pair Namespace with
			// CompletionItemKind.Unit. The PUNIT entries above pair Namespace with Module instead,
			// so the two families differ only in completion results.
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_EXTEND.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_EXTEND_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_WHEN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_UNIT_WHEN_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_VARIABLE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Variable, CompletionItemKind.Variable, name, prefix);
		}else if (DVTImages.OUTLINE_VUNIT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Unit, name, prefix);
		}else if (DVTImages.OUTLINE_WIRE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Field, CompletionItemKind.Field, name, prefix);
		}else if (DVTImages.PREPROC_DEFINE.equals(descriptor)) {
			// Every preprocessor entry reports SymbolKind.Number with CompletionItemKind.Text.
			// Text is also the fallback completion kind, so in a completion list these look the
			// same as descriptors that match no branch.
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.PREPROC_DIRECTVIE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.PREPROC_IFDEF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.PREPROC_IFNDEF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.PREPROC_IFNDEF_UNDEF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.PREPROC_UNDEF.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Number, CompletionItemKind.Text, name, prefix);
		}else if (DVTImages.DESC_VLOG_MODULE.equals(descriptor)) {
			// The Verilog and VHDL module descriptors, in all their shaded, transparent and linked
			// variants, report File in both lists, the same as OUTLINE_FILE.
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VLOG_MODULE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VLOG_MODULE_BLACK_TRANSPARENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VHDL_MODULE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VHDL_MODULE_GRAY.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VHDL_MODULE_BLACK_TRANSPARENT.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.DESC_VHDL_MODULE_LINKED.equals(descriptor)) {
			return new LSImageKind(SymbolKind.File, CompletionItemKind.File, name, prefix);
		}else if (DVTImages.PACKAGE_BLUE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Package, CompletionItemKind.Module, name, prefix);
		}else if (DVTImages.KEYWORD_OBJ.equals(descriptor)) {
			// The keyword and format-specifier entries are the only branches that produce
			// CompletionItemKind.Keyword. Their symbol side uses Constant.
			return new LSImageKind(SymbolKind.Constant, CompletionItemKind.Keyword, name, prefix);
		}else if (DVTImages.FORMAT_SPECIFIER.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Constant, CompletionItemKind.Keyword, name, prefix);
		}else if (DVTImages.DESC_INFO_TIP.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.TEMPLATE_OBJ.equals(descriptor)) {
			// The template entry pairs Object with Snippet, so completion proposals built from it
			// sit with the instance entries that also use Snippet.
			return new LSImageKind(SymbolKind.Object, CompletionItemKind.Snippet, name, prefix);
		}else if (DVTImages.DESC_FOLDER.equals(descriptor)) {
			// The only branch that produces CompletionItemKind.Folder. The symbol side uses
			// Namespace because SymbolKind has no folder value.
			return new LSImageKind(SymbolKind.Namespace, CompletionItemKind.Folder, name, prefix);
		}else if (DVTImages.ASSIGNMENT_PATTERN.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Event, CompletionItemKind.Event, name, prefix);
		}else if (DVTImages.CLASS_INSTANCE.equals(descriptor)) {
			return new LSImageKind(SymbolKind.Class, CompletionItemKind.Class, name, prefix);
		}
		// Reached by any non-null descriptor that equals none of the constants above. It gives the
		// same Null/Text pair as NONE, so an unknown icon still yields a usable object rather than
		// null. Adding a new icon needs a new branch placed before this line; otherwise the icon
		// silently maps here.
		return new LSImageKind(SymbolKind.Null, CompletionItemKind.Text, name, prefix);
	}
}
