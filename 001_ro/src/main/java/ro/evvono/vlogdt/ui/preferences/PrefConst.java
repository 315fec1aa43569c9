/*
 * Defines the preference keys and default values for a Verilog/SystemVerilog editor: highlight
 * styles, content assist, auto-typing, views, folding, refactoring and field-macro options. It
 * also provides an enum of preprocessor directives with their help text, and the built-in keyword
 * lists stored as separator-joined strings. The static getters and setters hold no state of their
 * own. Most of them fetch the store from VlogPlugin.getInstance().getLspStore() on each call, and
 * some work on a store the caller passes in. Keyword arrays make a round trip: setters join them
 * with joinWithSeparator, and getters split the stored string back on the same separator, so both
 * sides must agree on it.
 */
package ro.evvono.vlogdt.ui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;

/**
 * Holds only static members and has no instance state; every value that can change lives in the
 * preference store. A value written by one caller is seen by another only through that store,
 * never through a field of this class.
 */
public class PrefConst {

	/**
	 * Every keyword join and split below, and the hyperlink exclusion list, uses this single
	 * character. A keyword that itself contained ";" would come back as two entries after a store
	 * round trip.
	 */
	public static final String separator = ";";
	public static final String lineCommentPrefix = "//"; // default line comment prefix

	/*
	 * Property constants
	 */

	/* Semantic coloring related constants */
	public static final String highlightSemantic = "highlight.semantic";
	/**
	 * Like the other key/default pairs, this default is not read by any method in this class; the
	 * getters read the store. Each default matters only where a store registers it.
	 */
	public static final boolean highlightSemanticDefault = true;

	public static final String highlightXTemplateId = "highlight.x_template_id";
	public static final boolean highlightXTemplateIdDefault = false;

	/**
	 * Holds the same key string as highlightTemplateIdLegacy, so both constants address one store
	 * entry, and a write through either name is seen through the other.
	 */
	public static final String highlightTemplateId = "highlight.template_id";
	public static final boolean highlightTemplateIdDefault = true;

	/**
	 * This key has no boolean default. Its style defaults live in highlightDefaultColor,
	 * highlightDefaultBold and highlightDefaultItalic, and every highlight key from here down
	 * pairs with Color, Bold and Italic constants built by adding those suffixes. Example:
	 * highlightKeyword maps to highlightKeywordColor (139, 0, 0), highlightKeywordBold true and
	 * highlightKeywordItalic false.
	 */
	public static final String highlightDefault = "highlight.default";

	public static final String highlightComment = "highlight.comment";
	public static final String highlightCommentTask = "highlight.comment_task";
	public static final String highlightCommentPragma = "highlight.comment_pragma";
	public static final String highlightJavadocTags = "highlight.javadoc_tags";

	public static final String highlightKeyword = "highlight.keyword";
	/**
	 * Its style constants below use the Legacy stem: red (255, 0, 0), not bold, italic.
	 */
	public static final String highlightTemplateIdLegacy = "highlight.template_id";
	public static final String highlightPreproc = "highlight.preproc";
	public static final String highlightOvmMacro = "highlight.ovm_macro";
	public static final String highlightMacro = "highlight.macro";
	public static final String highlightNumber = "highlight.number";
	public static final String highlightString = "highlight.string";
	public static final String highlightEscapedId = "highlight.escaped_id";
	public static final String highlightSystemTask = "highlight.system_task";
	public static final String highlightMethod = "highlight.method";
	public static final String highlightParameterizedElem = "highlight.parameterized_elem";
	public static final String highlightCommentHyperlink = "highlight.comment_hyperlink";
	public static final String highlightLabel = "highlight.label";
	public static final String highlightEndLabel = "highlight.end_label";

	/**
	 * The semantic group lists each category in a plain form, an object form and, for several, a
	 * Uvm form. The style constants keep that order, so a key added here needs Color, Bold and
	 * Italic entries at the matching place in each group.
	 */
	public static final String highlightSemanticConstant = "highlight.semantic_constant";
	public static final String highlightSemanticVariable = "highlight.semantic_variable";
	public static final String highlightSemanticObjectVariable = "highlight.semantic_object_variable";
	public static final String highlightSemanticUvmObjectVariable = "highlight.semantic_uvm_object_variable";
	public static final String highlightSemanticPort = "highlight.semantic_port";
	public static final String highlightSemanticOutPort = "highlight.semantic_out_port";
	public static final String highlightSemanticTypes = "highlight.semantic_types";
	public static final String highlightSemanticField = "highlight.semantic_field";
	public static final String highlightSemanticObjectField = "highlight.semantic_object_field";
	public static final String highlightSemanticUvmObjectField = "highlight.semantic_uvm_object_field";
	public static final String highlightSemanticStaticMember = "highlight.semantic_static_member";
	public static final String highlightSemanticStaticObjectMember = "highlight.semantic_static_object_member";
	public static final String highlightSemanticUvmStaticObjectMember = "highlight.semantic_uvm_static_object_member";
	public static final String highlightSemanticStaticMethod = "highlight.semantic_static_method";
	public static final String highlightSemanticArgument = "highlight.semantic_argument";
	public static final String highlightSemanticObjectArgument = "highlight.semantic_object_argument";
	public static final String highlightSemanticUvmObjectArgument = "highlight.semantic_uvm_object_argument";
	public static final String highlightSemanticEvent = "highlight.semantic_event";
	public static final String highlightSemanticConstraint = "highlight.semantic_constraint";

	/**
	 * Each constant carries the directive text as written in source, a help description, and a
	 * class or null in scopeClazz. Java identifiers cannot start with a backtick, so the enum
	 * constant name differs from the name field, for example __FILE__ versus "`__FILE__".
	 */
	public static enum PreprocDirective {
		/**
		 * Leading and trailing underscores are legal in Java identifiers, so the two predefined
		 * macros keep their spelling apart from the backtick, which only the name field holds.
		 */
		__FILE__("`__FILE__", "Expands to the name of the current input file, in the form of a string literal. This is the path by which a tool opened the file, not the short name specifiend in `include or as a tool's input file name argument. Thie format of this path name may be implementation dependent.", null),
		__LINE__("`__LINE__", "Expands to the currentPrefConst.PreprocDirective input line number, in the form of a simple decimal number.", null), 
		/**
		 * Of the 24 constants, six pass RfLibrary.class as scopeClazz: begin_keywords,
		 * default_nettype, end_keywords, nounconnected_drive, resetall and unconnected_drive. All
		 * the others pass null, so any reader of scopeClazz must handle null.
		 */
		begin_keywords("`begin_keywords", "Together with &lt;b&gt;`end_keywords&lt;/b&gt;, can be used to specify what identifiers are reserved as keywords within a block of source code, based on a specific version of IEEE Std 1364 or IEEE Std 1800. The &lt;b&gt;`begin_keywords&lt;/b&gt;...&lt;b&gt;`end_keywords&lt;/b&gt; directive pair can be nested.", RfLibrary.class), 
		celldefine("`celldefine", "Together with &lt;b&gt;`endcelldefine&lt;/b&gt;, tags modules as cell modules. Cells are used by certain PLI routines and may be useful for application such as delay calculations.", null), 
		default_nettype("`default_nettype", "Controls the net type created for implicit net declarations. It can be used only outside design elements. When no &lt;b&gt;`default_nettype&lt;/b&gt; directive is present or if the &lt;b&gt;`resetall&lt;/b&gt; directive is specified, implicit nets are of type &lt;b&gt;wire&lt;/b&gt;. When the &lt;b&gt;`default_nettype&lt;/b&gt; is set to &lt;b&gt;none&lt;/b&gt;, all nets shall be explicitly declared. If a net is not explicitly declared, an error is generated.", RfLibrary.class), 
		define("`define", "Creates a macro for text substitution. This directive can be used both inside and outside design elements. It is illegal to redefine a compiler directive as a macro name.", null), 
		/**
		 * Java reserves else as a keyword, so this constant cannot be named else; its name field
		 * still holds "`else", and names() returns that string.
		 */
		elze("`else", "The &lt;b&gt;`else&lt;/b&gt; compiler directive is optional and can appear after an &lt;b&gt;`ifdef&lt;/b&gt; or &lt;b&gt;`ifndef&lt;/b&gt; compiler directive. If there is an &lt;b&gt;`else&lt;/b&gt; compiler directive, the &lt;b&gt;`else&lt;/b&gt; group of lines is compiled as part of the description.", null), 
		elsif("`elsif", "The &lt;b&gt;`elseif&lt;/b&gt; compiler directive is optional and can appear after an &lt;b&gt;`ifdef&lt;/b&gt; of &lt;b&gt;`ifndef&lt;/b&gt; compiler directive. If there is an &lt;b&gt;`elseif&lt;/b&gt; compiler directive, the &lt;b&gt;`elseif&lt;/b&gt; compiler directive is treated like &lt;b&gt;`ifdef&lt;/b&gt; and &lt;b&gt;`ifndef&lt;/b&gt; compiler directives.", null), 
		end_keywords("`end_keywords", "Together with &lt;b&gt;`begin_keywords&lt;/b&gt;, can be used to specify what identifiers are reserved as keywords within a block of source code, based on a specific version of IEEE Std 1364 or IEEE Std 1800. The &lt;b&gt;`begin_keywords&lt;/b&gt;...&lt;b&gt;`end_keywords&lt;/b&gt; directive pair can be nested.", RfLibrary.class), 
		endcelldefine("`endcelldefine", "Together with &lt;b&gt;`celldefine&lt;/b&gt;, tags modules as cell modules. Cells are used by certain PLI routines and may be useful for application such as delay calculations.", null), 
		endif("`endif", "The &lt;b&gt;`endif&lt;/b&gt; compiler directive marks the end of a &lt;b&gt;`ifdef&lt;/b&gt; or &lt;b&gt;`ifndef&lt;/b&gt; group of lines.", null), 
		ifdef("`ifdef", "When an &lt;b&gt;`ifdef&lt;/b&gt; is encountered, the &lt;b&gt;`ifdef&lt;/b&gt; &lt;i&gt;text_macro_identifier &lt;/i&gt; is tested to see whether it is defined as a text macro name using &lt;b&gt;`define&lt;/b&gt; within the SystemVerilog source description. If it is defined, the &lt;b&gt;`ifdef&lt;/b&gt; group of lines is compiled as part of the description; otherwise, they are ignored.", null), 
		ifndef("`ifndef", "When an &lt;b&gt;`ifdef&lt;/b&gt; is encountered, the &lt;b&gt;`ifdef&lt;/b&gt; &lt;i&gt;text_macro_identifier &lt;/i&gt; is tested to see whether it is defined as a text macro name using &lt;b&gt;`define&lt;/b&gt; within the SystemVerilog source description. If it is not defined, the &lt;b&gt;`ifdef&lt;/b&gt; group of lines is compiled as part of the description; otherwise, they are ignored.", null), 
		include("`include", "The &lt;b&gt;`include&lt;/b&gt; compiler directive is used to insert the entire contents of a source file in another file during compilation. The result is as though the contents of the included source file appear in place of the &lt;b&gt;`include&lt;/b&gt; compiler directive.", null), 
		line("`line", "The &lt;b&gt;`line&lt;/b&gt; compiler directive can be used to specify the original source code line number and file name.", null), 
		nounconnected_drive("`nounconnected_drive", "All unconnected input ports of a module, program or interface appearing between the directives &lt;b&gt;`unconnected_drive&lt;/b&gt; and &lt;b&gt;nounconnected_drive&lt;/b&gt; are pulled up or pulled down instead of the normal default.", RfLibrary.class), 
		pragma("`pragma", "The &lt;b&gt;`pragma&lt;/b&gt; directive is a structured specification that alters interpretation of the SystemVerilog source. The standard pragmas are &lt;b&gt;reset&lt;/b&gt; and &lt;b&gt;resetall&lt;/b&gt; and they shall restore the default values and state of &lt;i&gt;pragma_keywords&lt;/i&gt; associated with the affected pragmas.", null), 
		resetall("`resetall", "When &lt;b&gt;`resetall&lt;/b&gt; is encountered during compilation, all compiler directives are set to thedefault values.", RfLibrary.class), 
		timescale("`timescale", "This directive specifies the time unit and time precision of the design elements that follow it. This time unit is the unit of measurement for time values such as the simulation time and delay values.", null), 
		unconnected_drive("`unconnected_drive", "All unconnected input ports of a module, program or interface appearing between the directives &lt;b&gt;`unconnected_drive&lt;/b&gt; and &lt;b&gt;nounconnected_drive&lt;/b&gt; are pulled up or pulled down instead of the normal default.", RfLibrary.class), 
		undef("`undef", "The directive &lt;b&gt;`undef&lt;/b&gt; shall undefine the specified taxt macro if previously defined by a &lt;b&gt;`define&lt;/b&gt; compiler directive within the compilation unit. An undefined text macro had no value, just as if had never been defined.", null), 
		undefineall("`undefineall", "The &lt;b&gt;`undefineall&lt;/b&gt; directive shall undefine all text macros previously define by &lt;b&gt;`define&lt;/b&gt; compiler within the compilation unit. This directive takes no argument and may appear anywhere in the source description.", null),
		/**
		 * The last two entries describe behavior of a specific simulator tool rather than of the
		 * language, yet names() returns them with all the rest.
		 */
		portcoerce("`portcoerce", "Forces VCS MX to coerce ports to inout ports", null),
		noportcoerce("`noportcoerce", "Prevents VCS MX from coercing ports to inout ports, which is the default condition", null);
		
		/**
		 * Includes the leading backtick, so callers matching source text compare against
		 * "`define", not "define".
		 */
		public final String name;
		/**
		 * The markup inside these strings is written as escaped entities, &lt; and &gt;, not as
		 * raw angle brackets; any consumer that renders the text sees it in that form.
		 */
		public final String description;
		/**
		 * Null for most directives; see the six constants that set it.
		 */
		public final Class<?> scopeClazz;

		/**
		 * Enum constructors are implicitly private, so the explicit modifier changes nothing; only
		 * the 24 constant declarations above can supply these three values.
		 */
		private PreprocDirective(String name, String desc, Class<?> scopeClazz) {
			this.name = name;
			this.description = desc;
			this.scopeClazz = scopeClazz;
		}
		
		/**
		 * Builds a new mutable list on every call, so a caller may add to or remove from the
		 * result without affecting later calls or the enum itself.
		 */
		public static List<String> names() {
			 ArrayList<String> ret = new ArrayList<String>();
			 // values() returns constants in declaration order, so the list runs from "`__FILE__"
			 // through "`noportcoerce", 24 entries with backticks included.
			 Arrays.asList(PreprocDirective.values()).stream().forEach(d -> ret.add(d.name));
			 return ret;
		}
	};

	/* Default colors of the highlight styles above, in the same order */
	public static final RGB highlightDefaultColor = new RGB(0, 0, 0);
	public static final RGB highlightCommentColor = new RGB(128, 128, 128);
	public static final RGB highlightCommentTaskColor = new RGB(100, 100, 156);
	public static final RGB highlightCommentPragmaColor = new RGB(100, 100, 156);
	public static final RGB highlightJavadocTagsColor = new RGB(100, 100, 156);
	/**
	 * Keywords default to dark red and bold.
	 */
	public static final RGB highlightKeywordColor = new RGB(139, 0, 0);
	public static final RGB highlightTemplateIdLegacyColor = new RGB(255, 0, 0);
	public static final RGB highlightPreprocColor = new RGB(0, 0, 0);
	public static final RGB highlightOvmMacroColor = new RGB(160, 20, 240);
	public static final RGB highlightMacroColor = new RGB(0, 0, 0);
	public static final RGB highlightNumberColor = new RGB(0, 0, 255);
	public static final RGB highlightStringColor = new RGB(204, 0, 204);
	public static final RGB highlightEscapedIdColor = new RGB(0, 153, 0);
	public static final RGB highlightSystemTaskColor = new RGB(255, 102, 0);
	public static final RGB highlightMethodColor = new RGB(255, 102, 0);
	public static final RGB highlightParameterizedElemColor = new RGB(0, 53, 95);
	public static final RGB highlightCommentHyperlinkColor = new RGB(50, 50, 156);
	/**
	 * The hex and decimal components are the same number: 0x4d is 77, so the color is the grey
	 * (77, 77, 77).
	 */
	public static final RGB highlightLabelColor = new RGB(0x4d, 0x4d, 77);
	public static final RGB highlightEndLabelColor = new RGB(128, 128, 128);
	public static final RGB highlightSemanticConstantColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticVariableColor = new RGB(0, 100, 179);
	public static final RGB highlightSemanticObjectVariableColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticUvmObjectVariableColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticPortColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticOutPortColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticTypesColor = new RGB(0, 0, 0);
	public static final RGB highlightSemanticFieldColor = new RGB(0, 0, 0);
	/**
	 * Object fields share (255, 102, 0) with the system-task and method colors, so their
	 * difference by default comes from the italic flag: true here, false for those two.
	 */
	public static final RGB highlightSemanticObjectFieldColor = new RGB(255, 102, 0);
	public static final RGB highlightSemanticUvmObjectFieldColor = new RGB(0x6a, 0x3e, 0x3e);
	/**
	 * Six semantic categories from the Uvm object field through argument default to the same
	 * (0x6a, 0x3e, 0x3e); with bold and italic all false, they look the same until a user changes
	 * one of them.
	 */
	public static final RGB highlightSemanticStaticMemberColor = new RGB(0x6a, 0x3e, 0x3e);
	public static final RGB highlightSemanticStaticObjectMemberColor = new RGB(0x6a, 0x3e, 0x3e);
	public static final RGB highlightSemanticUvmStaticObjectMemberColor = new RGB(0x6a, 0x3e, 0x3e);
	public static final RGB highlightSemanticStaticMethodColor = new RGB(0x6a, 0x3e, 0x3e);
	public static final RGB highlightSemanticArgumentColor = new RGB(0x6a, 0x3e, 0x3e);
	public static final RGB highlightSemanticObjectArgumentColor = new RGB(0, 153, 153);
	/**
	 * 0x52 is 82, so this color and the event color below are the same (82, 102, 22) in hex and
	 * mixed notation; only the italic flag, true here, separates them.
	 */
	public static final RGB highlightSemanticUvmObjectArgumentColor = new RGB(0x52, 0x66, 0x16);
	public static final RGB highlightSemanticEventColor = new RGB(82, 0x66, 0x16);
	public static final RGB highlightSemanticConstraintColor = new RGB(0, 0, 0);
	public static final boolean highlightDefaultBold = false;

	public static final boolean highlightCommentBold = false;

	public static final boolean highlightCommentTaskBold = true;

	public static final boolean highlightCommentPragmaBold = true;

	public static final boolean highlightJavadocTagsBold = true;

	public static final boolean highlightKeywordBold = true;

	public static final boolean highlightTemplateIdLegacyBold = false;

	public static final boolean highlightPreprocBold = true;

	public static final boolean highlightOvmMacroBold = true;

	public static final boolean highlightMacroBold = true;

	public static final boolean highlightNumberBold = false;

	public static final boolean highlightStringBold = false;

	public static final boolean highlightEscapedIdBold = false;

	public static final boolean highlightSystemTaskBold = true;

	public static final boolean highlightMethodBold = false;

	public static final boolean highlightParameterizedElemBold = true;

	public static final boolean highlightCommentHyperlinkBold = false;

	public static final boolean highlightLabelBold = true;

	public static final boolean highlightEndLabelBold = false;

	public static final boolean highlightSemanticConstantBold = true;

	public static final boolean highlightSemanticVariableBold = true;

	public static final boolean highlightSemanticObjectVariableBold = false;

	public static final boolean highlightSemanticUvmObjectVariableBold = false;

	public static final boolean highlightSemanticPortBold = false;

	public static final boolean highlightSemanticOutPortBold = false;

	public static final boolean highlightSemanticTypesBold = false;

	public static final boolean highlightSemanticFieldBold = false;

	public static final boolean highlightSemanticObjectFieldBold = false;

	public static final boolean highlightSemanticUvmObjectFieldBold = false;

	public static final boolean highlightSemanticStaticMemberBold = false;

	public static final boolean highlightSemanticStaticObjectMemberBold = false;

	public static final boolean highlightSemanticUvmStaticObjectMemberBold = false;

	public static final boolean highlightSemanticStaticMethodBold = false;

	public static final boolean highlightSemanticArgumentBold = false;

	public static final boolean highlightSemanticObjectArgumentBold = false;

	public static final boolean highlightSemanticUvmObjectArgumentBold = false;

	public static final boolean highlightSemanticEventBold = false;

	public static final boolean highlightSemanticConstraintBold = false;

	/**
	 * Italic flags follow the same order. Comments, the legacy template id, hyperlinks, end
	 * labels, out ports, types, fields, object fields and Uvm object arguments default to italic.
	 */
	public static final boolean highlightDefaultItalic = false;

	public static final boolean highlightCommentItalic = true;

	public static final boolean highlightCommentTaskItalic = false;

	public static final boolean highlightCommentPragmaItalic = false;

	public static final boolean highlightJavadocTagsItalic = false;

	public static final boolean highlightKeywordItalic = false;

	public static final boolean highlightTemplateIdLegacyItalic = true;

	public static final boolean highlightPreprocItalic = false;

	public static final boolean highlightOvmMacroItalic = false;

	public static final boolean highlightMacroItalic = false;

	public static final boolean highlightNumberItalic = false;

	public static final boolean highlightStringItalic = false;

	public static final boolean highlightEscapedIdItalic = false;

	public static final boolean highlightSystemTaskItalic = false;

	public static final boolean highlightMethodItalic = false;

	public static final boolean highlightParameterizedElemItalic = false;

	public static final boolean highlightCommentHyperlinkItalic = true;

	public static final boolean highlightLabelItalic = false;

	public static final boolean highlightEndLabelItalic = true;

	public static final boolean highlightSemanticConstantItalic = false;

	public static final boolean highlightSemanticVariableItalic = false;

	public static final boolean highlightSemanticObjectVariableItalic = false;

	public static final boolean highlightSemanticUvmObjectVariableItalic = false;

	public static final boolean highlightSemanticPortItalic = false;

	public static final boolean highlightSemanticOutPortItalic = true;

	public static final boolean highlightSemanticTypesItalic = true;

	public static final boolean highlightSemanticFieldItalic = true;

	public static final boolean highlightSemanticObjectFieldItalic = true;

	public static final boolean highlightSemanticUvmObjectFieldItalic = false;

	public static final boolean highlightSemanticStaticMemberItalic = false;

	public static final boolean highlightSemanticStaticObjectMemberItalic = false;

	public static final boolean highlightSemanticUvmStaticObjectMemberItalic = false;

	public static final boolean highlightSemanticStaticMethodItalic = false;

	public static final boolean highlightSemanticArgumentItalic = false;

	public static final boolean highlightSemanticObjectArgumentItalic = false;

	public static final boolean highlightSemanticUvmObjectArgumentItalic = true;

	public static final boolean highlightSemanticEventItalic = false;

	public static final boolean highlightSemanticConstraintItalic = false;

	// built in keywords
	public static final String systemKeywordsKey = "verilog_system_31.language.keywords";
	/**
	 * Every section ends with the separator, so the concatenations never fuse the last word of one
	 * section with the first of the next. This string is a compile-time constant, and
	 * getSystemKeywords builds on that by appending appendedSystemKeywords and analogKeywords
	 * right after a stored value.
	 */
	public static final String systemKeywordList =
			"nettype;" + "interconnect;" + "implements;" + "soft;" + "checker;" + "endchecker;" + "let;" + "untyped;"
					+ "weak;" + "strong;" + "sync_reject_on;" + "sync_accept_on;" + "reject_on;" + "accept_on;"
					+ "implies;" + "s_until_with;" + "until_with;" + "s_until;" + "until;" + "eventually;"
					+ "s_eventually;" + "s_always;" + "s_nexttime;" + "nexttime;" +

					/* sv keywords */
					"alias;always_comb;always_ff;" + "always_latch;assert;assume;before;bind;bins;binsof;bit;break;"
					+ "byte;chandle;class;clocking;const;constraint;context;continue;cover;covergroup;coverpoint;cross;"
					+ "dist;do;endclass;endclocking;endgroup;endinterface;endpackage;endprogram;endproperty;endsequence;"
					+ "enum;expect;export;extends;extern;final;first_match;foreach;forkjoin;iff;ignore_bins;"
					+ "illegal_bins;import;inside;int;interface;intersect;join_any;join_none;local;logic;longint;"
					+ "matches;modport;new;null;package;packed;priority;program;property;protected;pure;rand;randc;"
					+ "randcase;randsequence;ref;restrict;return;sequence;shortint;shortreal;solve;static;string;struct;"
					+ "super;tagged;this;throughout;timeprecision;timeunit;type;typedef;union;unique;unique0;var;virtual;"
					+ "void;wait_order;wildcard;with;within;"
					/* verilog-2001 keywords */
					+ "always;and;assign;automatic;begin;buf;bufif0;bufif1;case;casex;casez;cell;cmos;config;deassign;"
					+ "default;defparam;design;disable;edge;else;end;endcase;endconfig;endfunction;endgenerate;endmodule;"
					+ "endprimitive;endspecify;endtable;endtask;event;for;force;forever;fork;function;generate;genvar;"
					+ "global;highz0;highz1;if;ifnone;incdir;include;initial;inout;input;instance;integer;integer;join;"
					+ "large;liblist;library;localparam;macromodule;mailbox;medium;module;nand;negedge;nmos;nor;"
					+ "noshowcancelled;not;notif0;notif1;or;output;parameter;pmos;posedge;primitive;process;pull0;"
					+ "pull1;pulldown;pullup;pulsestyle_onevent;pulsestyle_ondetect;rcmos;real;realtime;reg;"
					+ "release;repeat;rnmos;rpmos;rtran;rtranif0;rtranif1;scalared;semaphore;showcancelled;signed;small;"
					+ "specify;specparam;strong0;strong1;supply0;supply1;table;task;time;tran;tranif0;tranif1;tri;tri0;"
					+ "tri1;triand;trior;trireg;unsigned;use;uwire;vectored;wait;wand;weak0;weak1;while;wire;wor;xnor;xor;"
					/* verification unit keywords */
					+ "vunit;vprop;vmode;vpkg;";
	// appended keywords
	public static final String appendedSystemKeywords = "after;around;dominates;endextends;hide;rules;virtuals;";
	/* Verilog A (Analog/Mixed signal) keywords */
	public static final String analogKeywords = "above;abs;absdelay;absdelta;abstol;access;acos;acosh;"
			+ "ac_stim;aliasparam;analog;analysis;asin;asinh;atan;atan2;atanh;branch;ceil;connect;"
			+ "connectmodule;connectrules;continuous;cos;cosh;ddt;ddt_nature;ddx;discipline;discrete;"
			+ "domain;driver_update;endconnectrules;endconnectmodule;enddiscipline;endnature;endparamset;"
			+ "exclude;exp;final_step;flicker_noise;floor;flow;from;ground;hypot;idt;idtmod;idt_nature;"
			+ "inf;initial_step;laplace_nd;laplace_np;laplace_zd;laplace_zp;last_crossing;limexp;ln;log;"
			+ "max;merged;min;nature;net_resolution;noise_table;noise_table_log;paramset;potential;"
			+ "pow;resolveto;sin;sinh;slew;split;sqrt;tan;tanh;timer;transition;units;white_noise;wreal;"
			+ "zi_nd;zi_np;zi_zd;zi_zp;";
	// PSL keywords
	public static final String pslKeywords = "inherit;nontransitive;override;report;hdltype;boolean;bitvector;"
			+ "numeric;mutable;free;clock;assume_guarantee;restrict_guarantee;restrict!;fairness;forall;"
			+ "abort;async_abort;sync_abort;eventually!;never;before_;before!;before!_;until_;until!;"
			+ "until!_;next;next!;next_a;next_a!;next_e;next_e!;next_event;next_event!;"
			+ "next_event_a;next_event_a!;next_event_e;next_event_e!;prev;"
			+ "stable;rose;fell;ended;isunknown;countones;onehot;onehot0;nondet;nondet_vector;in;"
			+ "X;X!;F;G;U;W;A;AF;AG;AX;E;EF;EG;EX";
	// preprocessor directives
	public static final String preprocKeywordsKey = "verilog.language.preproc";
	/** Constants used to control IntelliSense/ContetAssist functionality */

	public static final String caIgnoreCase = "ca.ignore_case";
	/**
	 * Content assist keys share the "ca." prefix, and each is paired with a default constant of
	 * the same name plus Default.
	 */
	public static final boolean caIgnoreCaseDefault = true;

	public static final String caCharsTrigger = "ca.chars_trigger";
	/**
	 * Entries in this value are separated by commas, not by separator. One entry is "= " with a
	 * trailing space, so trimming entries during a parse would change it into "=".
	 */
	public static final String caCharsTriggerDefault = ".,@,%,`,$,= ,::,->,`include";

	public static final String caCamelCase = "ca.camel_case";
	public static final boolean caCamelCaseDefault = true;

	public static final String caPrefixMatch = "ca.prefix_match";
	public static final boolean caPrefixMatchDefault = true;

	public static final String caInsertOptionalArguments = "ca.insert_optional_arguments";
	public static final boolean caInsertOptionalArgumentsDefault = true;

	public static final String caInsertNamedArguments = "ca.insert_named_arguments";
	public static final boolean caInsertNamedArgumentsDefault = false;

	public static final String caMultiLineNamedArguments = "ca.multi_line_named_arguments";
	public static final boolean caMultiLineNamedArgumentsDefault = true;

	public static final String caMultiLineOrderedArguments = "ca.multi_line_ordered_arguments";
	public static final boolean caMultiLineOrderedArgumentsDefault = false;

	public static final String caMultiLineAssignmentPattern = "ca.multi_line_assignment_pattern";
	public static final boolean caMultiLineAssignmentPatternDefault = true;

	public static final String caTypeCompatibleArgument = "ca.type_compatible_argument";
	public static final boolean caTypeCompatibleArgumentDefault = true;

	public static final String caUseProposalCaching = "ca.use_proposal_caching";
	public static final boolean caUseProposalCachingDefault = true;

	public static final String caMaxCachedProposals = "ca.max_cached_proposals";
	/**
	 * The only integer default in the content assist group; reading it with getBoolean instead of
	 * getInt would not give this number.
	 */
	public static final int caMaxCachedProposalsDefault = 15;

	public static final String caContextEndBlock = "ca.context_end_block";
	public static final boolean caContextEndBlockDefault = false;

	public static final String caHidePredefinedFunctions = "ca.hide_predefined_functions";
	public static final boolean caHidePredefinedFunctionsDefault = false;

	/** Constants used to control auto-typing behavior */

	public static final String typingQuoteCase = "typing.quote_case";
	/**
	 * Typing keys come in two sets: the plain keys and the "typing.enclose." keys each cover
	 * quote, paren, bracket and curly, and the enclose set adds begin, which alone defaults to
	 * false.
	 */
	public static final boolean typingQuoteCaseDefault = true;

	public static final String typingParanCase = "typing.paran_case";
	public static final boolean typingParanCaseDefault = true;

	public static final String typingBrackCase = "typing.brack_case";
	public static final boolean typingBrackCaseDefault = true;

	public static final String typingCurlyCase = "typing.curly_case";
	public static final boolean typingCurlyCaseDefault = true;

	public static final String typingEncloseQuoteCase = "typing.enclose.quote_case";
	public static final boolean typingEncloseQuoteCaseDefault = true;

	public static final String typingEncloseParanCase = "typing.enclose.paran_case";
	public static final boolean typingEncloseParanCaseDefault = true;

	public static final String typingEncloseBrackCase = "typing.enclose.brack_case";
	public static final boolean typingEncloseBrackCaseDefault = true;

	public static final String typingEncloseCurlyCase = "typing.enclose.curly_case";
	public static final boolean typingEncloseCurlyCaseDefault = true;

	public static final String typingEncloseBeginCase = "typing.enclose.begin_case";
	public static final boolean typingEncloseBeginCaseDefault = false;

	public static final String typingCommentsCase = "typing.comments_case";
	public static final boolean typingCommentsCaseDefault = true;

	public static final String typingTransformDotDotToAssign = "typing.transform_dot_dot_to_assign";
	public static final boolean typingTransformDotDotToAssignDefault = true;

	public static final String typingTransformCommaCommaToAssign = "typing.transform_comma_comma_to_assign";
	public static final boolean typingTransformCommaCommaToAssignDefault = true;

	public static final String typingTransformSemicolonToAssign = "typing.transform_semicolon_to_assign";
	public static final boolean typingTransformSemicolonToAssignDefault = true;

	public static final String typingTransformWhitespace = "typing.transform_whitespace";
	/**
	 * The three transform keys before this one default to true; whitespace transformation alone
	 * defaults to false.
	 */
	public static final boolean typingTransformWhitespaceDefault = false;

	/** Show scope breadcrumbs for unnamed action blocks */
	public static final String showScopeBreadcrumbUnnamedActionBlocks = "show.scope.breadcrumb.unnamed.action.blocks";
	/**
	 * Like the other defaults here, this value is not read in this class.
	 */
	public static final boolean showScopeBreadcrumbUnnamedActionBlocksDefault = false;

	/** Automatic indentation engine selector */
	public static final String autoIndentLabel = "Auto-indentation:";
	/**
	 * The key stores the chosen label itself, not an index, so renaming any label below would
	 * leave a previously saved value matching none of the choices.
	 */
	public static final String autoIndentKey = "autoindent";
	public static final String autoIndentDisable = "Disable";
	public static final String autoIndentOldEngine = "Old Engine";
	public static final String autoIndentAdvanced = "Advanced";
	/**
	 * The array order is the order of the choices: index 0 disables, 1 is the old engine, 2 is the
	 * advanced engine.
	 */
	public static final String autoIndentChoices[] = { autoIndentDisable, autoIndentOldEngine, autoIndentAdvanced };

	public static final String autoIndentLinesLookbackKey = "autoindent.lines.lookback";
	/**
	 * An int default; read it with getInt, since a boolean read of this key is meaningless.
	 */
	public static final int autoIndentLinesLookbackDefault = 10000;

	/**
	 * Outline view sorting methods
	 */
	public static final String outlineLexicalSort = "outline.lexical_sort";
	/**
	 * The two sort keys and the short-text key have no default constants in this class.
	 */
	public static final String outlineCategorySort = "outline.category_sort";

	public static final String outlineShortText = "outline.short_text";

	/**
	 * Supported simulators
	 */

	public static final String[] simulatorNames = { "MODELSIM", "VCS", "NCSIM" };

	/**
	 * A fixed three-name list in this order; code that stores an index into it depends on the
	 * order staying the same.
	 */
	public static final String[] problemSeverityNames = { "ERROR", "WARNING", "NOTE" };

	/** Use type layers in Type View **/
	public static final String typeViewShowAllLayersKey = "reflection.typeview.showalllayers";
	public static final String typeViewShowSubtypeLayersKey = "reflection.typeview.showsubtypelayers";
	public static final String typeViewShowTypeLayersKey = "reflection.typeview.showtypelayers";

	/**
	 * Only the all-layers option defaults to true, so a fresh store whose defaults come from these
	 * constants shows all layers while the subtype and type options are off.
	 */
	public static final boolean typeViewShowAllLayersDefault = true;

	public static final boolean typeViewShowSubtypeLayersDefault = false;

	public static final boolean typeViewShowTypeLayersDefault = false;

	/**
	 * Like every no-argument getter here, it looks the store up through VlogPlugin on each call,
	 * so it always sees the latest write. Under IPreferenceStore, a key with neither a value nor a
	 * registered default reads as false.
	 */
	public static boolean getShowAllLayers() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(typeViewShowAllLayersKey);
	}

	public static boolean getShowSubtypeLayers() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(typeViewShowSubtypeLayersKey);
	}

	public static boolean getShowTypeLayers() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(typeViewShowTypeLayersKey);
	}

	/**
	 * IPreferenceStore.setValue notifies listeners when the value changes, so views reacting to
	 * this key update without any extra call from here.
	 */
	public static void setShowAllLayers(boolean showall) {
		VlogPlugin.getInstance().getLspStore().setValue(typeViewShowAllLayersKey, showall);
	}

	public static void setShowSubtypeLayers(boolean showsub) {
		VlogPlugin.getInstance().getLspStore().setValue(typeViewShowSubtypeLayersKey, showsub);
	}

	public static void setShowTypeLayers(boolean showtype) {
		VlogPlugin.getInstance().getLspStore().setValue(typeViewShowTypeLayersKey, showtype);
	}

	/**
	 * The three override options share one key prefix per subject, methods or constraints, and
	 * each getter and setter below works only on its own key.
	 */
	public static final String overrideMethodsOnlyVirtualKey = "override.methods.onlyVirtual";
	public static final String overrideMethodsExternPrototypeKey = "override.methods.externPrototypeAndImplementation";
	public static final String overrideConstraintsExternPrototypeKey = "override.constraints.externPrototypeAndImplementation";

	public static final boolean overrideMethodsOnlyVirtualDefault = true;
	public static final boolean overrideMethodsExternPrototypeDefault = false;
	public static final boolean overrideConstraintsExternPrototypeDefault = false;

	/**
	 * Reads the current value, not the default constant above.
	 */
	public static boolean getMethodsOnlyVirtual() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(overrideMethodsOnlyVirtualKey);
	}

	public static boolean getMethodsExternPrototypeAndImplementation() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(overrideMethodsExternPrototypeKey);
	}

	public static boolean getConstraintsExternPrototypeAndImplementation() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(overrideConstraintsExternPrototypeKey);
	}

	public static void setMethodsOnlyVirtual(boolean value) {
		VlogPlugin.getInstance().getLspStore().setValue(overrideMethodsOnlyVirtualKey, value);
	}

	public static void setMethodsExternPrototypeAndImplementation(boolean value) {
		VlogPlugin.getInstance().getLspStore().setValue(overrideMethodsExternPrototypeKey, value);
	}

	public static void setConstraintsExternPrototypeAndImplementation(boolean value) {
		VlogPlugin.getInstance().getLspStore().setValue(overrideConstraintsExternPrototypeKey, value);
	}

	/**
	 * Neither the sort-by-type key nor the plain sort key has a default constant here; only the
	 * sort-by-type key has accessors, at getSortByType and setSortByType.
	 */
	public static final String typeViewSortByTypeKey = "reflection.typeview.sortbytype";
	public static final String typeViewSortKey = "reflection.typeview.sort";

	public static final String typeTreeViewLinkKey = "reflection.typetreeview.link";

	/**
	 * Unlike most keys this one starts with "editor.", but it still lives in the same store as the
	 * rest.
	 */
	public static final String jumpToDefinedFunctionTaskLayerKey = "editor.jump_to_defined_function_task_layer";
	public static final boolean jumpToDefinedFunctionTaskLayerDefault = true;

	/**
	 * Same pattern as the other getters: a direct getBoolean on the current store value.
	 */
	public static boolean getJumpToDefinedFunctionTaskLayer() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(jumpToDefinedFunctionTaskLayerKey);
	}

	/**
	 ** Preference to make hyperlinks go to the implementation rather than the declaration
	 **/
	public static final String hyperlinkPreferImplementationKey = "editor.hyperlink_prefer_implementation";

	/**
	 * No default constant is defined for this key, so it reads as false unless a default is
	 * registered somewhere else or a value has been set.
	 */
	public static boolean isPreferImplementation() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(hyperlinkPreferImplementationKey);
	}

	/**
	 ** Preference listing the words (separated by ";") that get no hyperlink
	 **/
	public static final String hyperlinkExcludedWordsKey = "editor.hyperlink_excluded_words";

	/**
	 * With defaultValue true it reads the registered default instead of the current value, so
	 * callers can get the factory list while a user edit is still in place. The words are split on
	 * separator; with a stored "a;b;" the result is {"a", "b"}, because String.split drops
	 * trailing empty strings.
	 */
	public static String[] getExcludedHyperlinkWords(boolean defaultValue) {
		IPreferenceStore store = VlogPlugin.getInstance().getLspStore();
		String words = defaultValue ? store.getDefaultString(hyperlinkExcludedWordsKey) : store.getString(hyperlinkExcludedWordsKey);
		return words.split(separator);
	}

	/**
	 ** Preference to disable macro argument from hyperlinking, auto completion proposals and occurrences
	 **/
	public static final String disableHitInsideMacroArgumentKey = "search.vlogdt.disable_hit_inside_macro_argument";
	/**
	 * The key starts with "search.vlogdt." instead of the "editor." or "ca." prefixes of nearby
	 * settings; the accessors below address it only through this constant.
	 */
	public static final boolean disableHitInsideMacroArgumentDefault = false;

	public static boolean getDisableHitInsideMacroArgument() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(disableHitInsideMacroArgumentKey);
	}

	/**
	 * Writes straight to the store, and listeners on the key are notified when the value changes.
	 */
	public static void setDisableHitInsideMacroArgument(boolean disable) {
		VlogPlugin.getInstance().getLspStore().setValue(disableHitInsideMacroArgumentKey, disable);
	}

	/** 
	 ** Preference to show Pvlog CompareViewer
	 **/
	public static final String showPvlogCompareViewerKey = "show.pvlog.compareviewer";
	/**
	 * Three Pvlog keys follow, and only the notifications key has a setter here; the other two can
	 * be changed only through the store itself.
	 */
	public static final boolean showPvlogCompareViewerDefault = false;

	public static boolean getShowPvlogCompareViewer() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(showPvlogCompareViewerKey);
	}

	/** 
	 ** Preference to show Pvlog G-file Always Active flow.
	 **/
	public static final String showPvlogGAlwaysActiveKey = "show.pvlog.g_always_active";
	/**
	 * Read only through getShowPvlogGAlwaysActive; this class offers no setter for it.
	 */
	public static final boolean showPvlogGAlwaysActiveDefault = false;

	public static boolean getShowPvlogGAlwaysActive() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(showPvlogGAlwaysActiveKey);
	}

	/**
	 ** Preference to enable notifications in compare viewer View
	 **/
	public static final String showPvlogNotificationsKey = "show.pvlog.notifications";
	public static final boolean showPvlogNotificationsDefault = true;

	/**
	 * This key has no accessor in this class, so callers read it from the store directly.
	 */
	public static final String editorDisableToolTipsKey = "editor.disable_tool_tips";
	public static final boolean editorDisableToolTipsDefault = false;

	/**
	 * Declared after the unrelated tool-tip key, but it works on showPvlogNotificationsKey only.
	 */
	public static boolean getShowPvlogNotifications() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(showPvlogNotificationsKey);
	}

	public static void setShowPvlogNotifications(boolean showPvlogNotifications) {
		VlogPlugin.getInstance().getLspStore().setValue(showPvlogNotificationsKey, showPvlogNotifications);
	}

	/**
	 * Joins three parts in order: the stored keyword string, appendedSystemKeywords, then
	 * analogKeywords if requested. The stored part must end with separator, as joinWithSeparator
	 * and systemKeywordList both do, or its last word fuses with "after". Example: stored
	 * "bit;int;" with the flag false yields {"bit", "int", "after", ..., "virtuals"}.
	 */
	public static String[] getSystemKeywords(boolean addAnalogExtensions) {
		String language_legal_keywords = VlogPlugin.getInstance().getLspStore().getString(systemKeywordsKey);

		// Appended on every call and never written back, so the stored list never holds these
		// words and saving the result of this method would add them to the stored list.
		language_legal_keywords += appendedSystemKeywords;

		if (addAnalogExtensions) {
			language_legal_keywords += analogKeywords;
		}

		// Both appended constants end with separator, so the split returns no empty trailing
		// entry.
		return language_legal_keywords.split(separator);
	}

	/**
	 * pslKeywords is a constant, so this returns the same words on every call without touching the
	 * store. It builds a new array each time, so callers may change it freely.
	 */
	public static String[] getPslKeywords() {
		String language_legal_keywords = pslKeywords;
		return language_legal_keywords.split(separator);
	}

	/**
	 * Stores the SV keyword array
	 */
	public static void setSystemKeywords(String[] arr) {
		// Replaces the whole stored list; the appended and analog words are not included unless
		// the caller passes them in.
		VlogPlugin.getInstance().getLspStore().setValue(systemKeywordsKey, joinWithSeparator(arr));
	}

	/**
	 * Returns a default SV keyword array
	 */
	public static String[] getDefaultSystemKeywords() {
		// Reads the registered default for the key, not the systemKeywordList constant directly,
		// so the two agree only if the store registered that constant as the default.
		return VlogPlugin.getInstance().getLspStore().getDefaultString(systemKeywordsKey).split(separator);
	}

	/**
	 * Returns a default System Verilog preprocessor keyword array.
	 */

	public static String[] getDefaultPreprocKeywords() {

		// Same pattern as getDefaultSystemKeywords, but on the preproc key; no extra words are
		// appended for preprocessor keywords.
		return VlogPlugin.getInstance().getLspStore().getDefaultString(preprocKeywordsKey).split(separator);
	}

	/**
	 * Returns the current System Verilog preprocessor keyword array.
	 */

	public static String[] getPreprocKeywords() {

		// Returns only what the store holds for the preproc key; unlike getSystemKeywords, nothing
		// is added.
		return VlogPlugin.getInstance().getLspStore().getString(preprocKeywordsKey).split(separator);
	}

	public static void setPreprocKeywords(String[] arr) {
		// Stored in the same separator-terminated form, so getPreprocKeywords splits it back to
		// the same entries.
		VlogPlugin.getInstance().getLspStore().setValue(preprocKeywordsKey, joinWithSeparator(arr));
	}

	/**
	 * Puts a separator after every element, including the last: {"a", "b"} becomes "a;b;". This
	 * trailing separator is what lets getSystemKeywords append more words safely, and split
	 * removes it again on reading. A null element is appended as the text "null".
	 */
	private static String joinWithSeparator(String[] arr) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < arr.length; ++i) {
			builder.append(arr[i]);
			builder.append(separator);
		}
		return builder.toString();
	}

	/**
	 * Returns the list of system verilog keywords
	 */
	public static String[] getSystemKeywordList() {
		// Returns only the stored list, with no appended or analog words: the same as
		// getSystemKeywords(false) minus appendedSystemKeywords. The StringBuilder holds one
		// string, so the result equals splitting the stored string directly.
		StringBuilder builder = new StringBuilder();
		builder.append(VlogPlugin.getInstance().getLspStore().getString(systemKeywordsKey));
		return builder.toString().split(separator);
	}

	/**
	 * The link flag uses the typetreeview key, distinct from the typeview keys above.
	 */
	public static boolean getTypeTreeViewLink() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(typeTreeViewLinkKey);
	}

	public static void setTypeTreeViewLink(boolean link) {
		VlogPlugin.getInstance().getLspStore().setValue(typeTreeViewLinkKey, link);
	}

	/**
	 * Reads the sort-by-type flag only; typeViewSortKey has no accessor here.
	 */
	public static boolean getSortByType() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(typeViewSortByTypeKey);
	}

	public static void setSortByType(boolean sortby) {
		VlogPlugin.getInstance().getLspStore().setValue(typeViewSortByTypeKey, sortby);
	}

	/** Constants to control VerIssimo colors */

	public static final String backgroundColorKey = "verissimo.background_color";
	/**
	 * Default background is white, and button background is (214, 209, 205); both are read back
	 * through getBackgroundColor and getButtonBackgroundColor.
	 */
	public static final RGB backgroundColorDefault = new RGB(255, 255, 255);
	public static final String buttonBackgroundColorKey = "verissimo.button_background_color";
	public static final RGB buttonBackgroundColorDefault = new RGB(214, 209, 205);

	/**
	 * These highlight keys have no dotted prefix, unlike most keys in the class, so searches for a
	 * prefix will not find them.
	 */
	public static final String inactiveCodeHighlightEnableKey = "inactiveCodeHighlightEnable";
	public static final boolean inactiveCodeHighlightEnableDefault = true;

	public static final String inactiveCodeHighlightColorKey = "inactiveCodeHighlightColor";

	/** Convenience methods to retrieve backgrood and button background 
	 * RGBs from the preference store */

	public static final RGB getBackgroundColor() {
		// PreferenceConverter parses the color stored under the key into an RGB, so the store must
		// hold a color written in JFace's color string format.
		return (PreferenceConverter.getColor(VlogPlugin.getInstance().getLspStore(), backgroundColorKey));
	}

	public static final RGB getButtonBackgroundColor() {
		return (PreferenceConverter.getColor(VlogPlugin.getInstance().getLspStore(), buttonBackgroundColorKey));
	}

	/**
	 * Written directly in hex; the generate-branch, bracket and Pvlog defaults below build the
	 * same (0xD2, 0xD2, 0xD2) from a packed integer.
	 */
	public static final RGB inactiveCodeHighlightColorDefault = new RGB(0xD2, 0xD2, 0xD2);
	public static final String protectedCodeHighlightEnableKey = "protectedCodeHighlightEnable";
	public static final boolean protectedCodeHighlightEnableDefault = true;

	public static final String protectedCodeHighlightColorKey = "protectedCodeHighlightColor";
	/**
	 * Packs three bytes into 0xFDF4E4, then takes them apart again. Shifting right by 16 gives
	 * 0xFD, and no mask is needed because the packed value fits in 24 bits. For green, >> binds
	 * tighter than &, so (0xFDF4E4 >> 8) & 0xFF is 0xF4, and the last & 0xFF gives 0xE4.
	 */
	public static final RGB protectedCodeHighlightColorDefault = new RGB(((0xFD << 16) | (0xF4 << 8) | 0xE4) >> 16,
			((0xFD << 16) | (0xF4 << 8) | 0xE4) >> 8 & 0xFF, ((0xFD << 16) | (0xF4 << 8) | 0xE4) & 0xFF);

	public static final String inactiveGenerateBranchHighlightEnableKey = "inactiveGenerateBranchHighlightEnable";
	public static final boolean inactiveGenerateBranchHighlightEnableDefault = true;

	public static final String inactiveGenerateBranchHighlightColorKey = "inactiveGenerateBranchHighlightColor";
	/**
	 * Same packing and unpacking as the protected-code color: 0xD2D2D2 splits into 0xD2 for each
	 * channel, equal to inactiveCodeHighlightColorDefault.
	 */
	public static final RGB inactiveGenerateBranchHighlightColorDefault = new RGB(((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 16,
			((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 8 & 0xFF, ((0xD2 << 16) | (0xD2 << 8) | 0xD2) & 0xFF);

	public static final String matchingBracketsVlogEnableKey = "matchingBracketsVlogEnable";
	public static final boolean matchingBracketsVlogEnableDefault = true;

	public static final String matchingBracketsVlogColorKey = "matchingBracketsVlogColor";
	/**
	 * Same expression and result as the line before: (0xD2, 0xD2, 0xD2).
	 */
	public static final RGB matchingBracketsVlogColorDefault = new RGB(((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 16,
			((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 8 & 0xFF, ((0xD2 << 16) | (0xD2 << 8) | 0xD2) & 0xFF);

	public static final String pvlogPreprocCodeHighlightEnableKey = "pvlogPreprocCodeHighlightEnable";
	public static final boolean pvlogPreprocCodeHighlightEnableDefault = true;

	public static final String pvlogPreprocCodeHighlightColorKey = "pvlogPreprocCodeHighlightColor";
	/**
	 * The Pvlog preprocessor-code default is again (0xD2, 0xD2, 0xD2).
	 */
	public static final RGB pvlogPreprocCodeHighlightColorDefault = new RGB(((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 16,
			((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 8 & 0xFF, ((0xD2 << 16) | (0xD2 << 8) | 0xD2) & 0xFF);

	public static final String pvlogGeneratedCodeHighlightEnableKey = "pvlogGeneratedCodeHighlightEnable";
	public static final boolean pvlogGeneratedCodeHighlightEnableDefault = true;

	public static final String pvlogGeneratedCodeHighlightColorKey = "pvlogGeneratedCodeHighlightColor";
	/**
	 * The generated-code default repeats the same gray, so by default all five gray highlights
	 * look the same.
	 */
	public static final RGB pvlogGeneratedCodeHighlightColorDefault = new RGB(((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 16,
			((0xD2 << 16) | (0xD2 << 8) | 0xD2) >> 8 & 0xFF, ((0xD2 << 16) | (0xD2 << 8) | 0xD2) & 0xFF);

	public static final String treatGEditorAsReadonlyKey = "editor.treat_g_editor_as_readonly";
	public static final boolean treatGEditorAsReadonlyDefault = true;

	/**
	 * Defaults to true, so without a stored value a store carrying these defaults treats such
	 * editors as read-only.
	 */
	public static boolean getTreatGEditorAsReadonly() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(treatGEditorAsReadonlyKey);
	}

	public static final String displayErrWhenEditReadonlyGFileKey = "pvlog.compareviewer.display_err_when_edit_readonly_g_file";
	public static final boolean displayErrWhenEditReadonlyGFileDefault = true;

	/**
	 * A separate flag from the read-only one above; each getter reads only its own key.
	 */
	public static boolean getDisplayErrWhenEditReadonlyGFile() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(displayErrWhenEditReadonlyGFileKey);
	}

	/**
	 * Preference used to enable code folding in source editors.
	 */
	public static final String codeFoldingKey = "editor.codeFolding";
	/**
	 * Folding is on by default; the manual folding option below is a separate key, also true by
	 * default.
	 */
	public static final boolean codeFoldingDefault = true;

	/**
	 * Returns {@code true} if code folding is enabled.
	 */
	public static boolean getCodeFolding() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(codeFoldingKey);
	}

	public static final String numberOfLinesKey = "editor.numberOfLines";
	/**
	 * An int default with no accessor in this class; read it with getInt.
	 */
	public static final int numberOfLinesDefault = 10000;

	public static final String manualCodeFoldingKey = "editor.manualCodeFolding";
	public static final boolean manualCodeFoldingDefault = true;

	/**
	 * Returns {@code true} if manual code folding is enabled.
	 */
	public static boolean getManualCodeFolding() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(manualCodeFoldingKey);
	}

	public static final String disableCompareViewerKey = "disable.compareviewer";
	/**
	 * The literal 100_000 is the integer 100000; underscores in numeric literals have no effect on
	 * the value.
	 */
	public static final int disableCompareViewerDefault = 100_000;

	/**
	 * Returns the limit at which the compare viewer is disabled.
	 */
	public static int getDisableCompareViewer() {
		// getInt returns 0 when the key has neither a value nor a registered default, so an unset
		// store gives a limit of 0, not this constant.
		return VlogPlugin.getInstance().getLspStore().getInt(disableCompareViewerKey);
	}

	public static final String contentAssistAutoRangeKey = "contentAssist.autoRange";
	/**
	 * Content assist port and wire options; their getters below take the store as an argument
	 * instead of looking it up.
	 */
	public static final boolean contentAssistAutoRangeDefault = false;

	public static final String contentAssistUseLogicKey = "contentAssist.useLogic";
	public static final boolean contentAssistUseLogicDefault = false;

	/**
	 * An older key with no default constant. The two getters below move its value into the
	 * preserve-comments and group-ports keys when the store contains it.
	 */
	public static final String contentAssistPreservePortOrderKey = "contentAssist.autoRange.preservePortOrderAndComments";

	public static final String contentAssistGroupPortsByDirectionKey = "contentAssist.groupPortsByDirection";
	public static final boolean contentAssistGroupPortsByDirectionDefault = false;

	public static final String contentAssistSortPortsAlphabeticallyKey = "contentAssist.sortPortsAlphabetically";
	public static final boolean contentAssistSortPortsAlphabeticallyDefault = true;

	public static final String contentAssistPreserveCommentsKey = "contentAssist.preserveComments";
	public static final boolean contentAssistPreserveCommentsDefault = true;

	public static final String contentAssistGenerateWiresKey = "contentAssist.generateWires";
	public static final boolean contentAssistGenerateWiresDefault = true;

	public static final String contentAssistDeclareParametersKey = "contentAssist.declareParameters";
	public static final boolean contentAssistDeclareParametersDefault = true;

	public static final String contentAssistInsertParameterAssignmentsKey = "contentAssist.insertParameterAssignments";
	public static final boolean contentAssistInsertParameterAssignmentsDefault = true;

	/** Prefix for automatically created module instance names */
	public static final String moduleAutoinstancePrefixKey = "contentAssist.module_autoinstance_prefix";
	/**
	 * The default is a prefix string; getModuleAutoinstancePrefix returns whatever the store
	 * holds, with no fallback to this constant.
	 */
	public static final String moduleAutoinstancePrefixDefault = "u_";

	public static final String contentAssistExpandMacrosInSignalDimensionsKey = "contentAssist.expandMacrosInSignalDimensions";
	public static final boolean contentAssistExpandMacrosInSignalDimensionsDefault = true;

	/** Convenience methods to retrieve content assist preferences from the preferencestore */

	public static boolean getContentAssistAutoRange(final IPreferenceStore store) {
		// Uses the store the caller passes, so the same code can read a working copy as well as
		// the plug-in store.
		return store.getBoolean(contentAssistAutoRangeKey);
	}

	public static boolean getContentAssistUseLogic(final IPreferenceStore store) {
		return store.getBoolean(contentAssistUseLogicKey);
	}

	/**
	 * Reading either of the two migrated keys first moves the old port-order value. The migration
	 * code is repeated in getContentAssistPreserveComments, so whichever getter runs first does
	 * the copy.
	 */
	public static boolean getContentAssistGroupPortsByDirection(final IPreferenceStore store) {
		// We have to check to see if we need to copy this preference to contentAssistPreserveComments

		if (store.contains(contentAssistPreservePortOrderKey)) {
			// Both setValue calls read the old key before setToDefault runs. Resetting first would
			// make them copy the default instead of the user's choice. Example: old value true
			// gives preserve comments true and group by direction false.
			store.setValue(contentAssistPreserveCommentsKey, store.getBoolean(contentAssistPreservePortOrderKey));
			store.setValue(contentAssistGroupPortsByDirectionKey, !store.getBoolean(contentAssistPreservePortOrderKey));
			// Removes the current value of the old key so its stored choice is not copied again
			// over later edits to the new keys.
			store.setToDefault(contentAssistPreservePortOrderKey);
		}

		// Read after any migration, so the returned value reflects the old setting when one was
		// present.
		return store.getBoolean(contentAssistGroupPortsByDirectionKey);
	}

	public static boolean getContentAssistSortPortsAlphabetically(final IPreferenceStore store) {
		return store.getBoolean(contentAssistSortPortsAlphabeticallyKey);
	}

	/**
	 * Repeats the migration of getContentAssistGroupPortsByDirection, so calling either getter
	 * first gives the same two new values.
	 */
	public static boolean getContentAssistPreserveComments(final IPreferenceStore store) {
		// We have to check to see if we need to copy this preference to contentAssistPreserveComments

		if (store.contains(contentAssistPreservePortOrderKey)) {
			store.setValue(contentAssistPreserveCommentsKey, store.getBoolean(contentAssistPreservePortOrderKey));
			store.setValue(contentAssistGroupPortsByDirectionKey, !store.getBoolean(contentAssistPreservePortOrderKey));
			store.setToDefault(contentAssistPreservePortOrderKey);
		}

		// After migration, returns the copied old value or the existing preserve-comments value.
		return store.getBoolean(contentAssistPreserveCommentsKey);
	}

	public static boolean getContentAssistGenerateWires(final IPreferenceStore store) {
		return store.getBoolean(contentAssistGenerateWiresKey);
	}

	/**
	 * Reads a "ca." key through a caller-supplied store, unlike the earlier "ca." constants, which
	 * have no getter here.
	 */
	public static boolean getCaInsertNamedArguments(final IPreferenceStore store) {
		return store.getBoolean(caInsertNamedArguments);
	}

	/**
	 * Four macro-expansion keys: all levels and one level are separate booleans, as are inline and
	 * in another file. Nothing in this class stops both keys of a pair from being true or both
	 * false.
	 */
	public final static String macroExpandAllLevelsKey = "refactor.macro_expand_all_levels";
	public static final boolean macroExpandAllLevelsDefault = true;

	public final static String macroExpandOneLevelKey = "refactor.macro_expand_one_level";
	public static final boolean macroExpandOneLevelDefault = false;

	public final static String macroExpandInlineKey = "refactor.macro_expand_inline";
	public static final boolean macroExpandInlineDefault = true;

	public final static String macroExpandInOtherFileKey = "refactor.macro_expand_in_other_file";
	public static final boolean macroExpandInOtherFileDefault = false;

	/**
	 * Default is false; read through getEnforceConditionDataTypeToBit.
	 */
	public final static String enforceConditionDataTypeToBitKey = "refactor.enforce_condition_data_type_to_bit";
	public static final boolean enforceConditionDataTypeToBitDefault = false;

	public static boolean getMacroExpandAllLevels(final IPreferenceStore store) {
		return store.getBoolean(macroExpandAllLevelsKey);
	}

	public static boolean getMacroExpandOneLevel(final IPreferenceStore store) {
		return store.getBoolean(macroExpandOneLevelKey);
	}

	public static boolean getMacroExpandInline(final IPreferenceStore store) {
		return store.getBoolean(macroExpandInlineKey);
	}

	public static boolean getMacroExpandInOtherFile(final IPreferenceStore store) {
		return store.getBoolean(macroExpandInOtherFileKey);
	}

	public static boolean getEnforceConditionDataTypeToBit(final IPreferenceStore store) {
		return store.getBoolean(enforceConditionDataTypeToBitKey);
	}

	/**
	 * Reads the caching flag only; the max cached proposals count has no getter here and must be
	 * read with getInt.
	 */
	public static boolean getCaUseProposalCaching(final IPreferenceStore store) {
		return store.getBoolean(caUseProposalCaching);
	}

	public static boolean getContentAssistDeclareParameters(final IPreferenceStore store) {
		return store.getBoolean(contentAssistDeclareParametersKey);
	}

	public static boolean getContentAssistInsertParameterAssignments(final IPreferenceStore store) {
		return store.getBoolean(contentAssistInsertParameterAssignmentsKey);
	}

	/**
	 * The prefix comes back exactly as stored, with no trimming or check.
	 */
	public static String getModuleAutoinstancePrefix(final IPreferenceStore store) {
		return store.getString(moduleAutoinstancePrefixKey);
	}

	/**
	 * Ignores the store and always returns true, whatever the store holds.
	 */
	public static boolean isAlwaysEnabled(IPreferenceStore store) {
		return true;
	}

	// ovm constant field radix and field operations string
	public static final String ovmFieldOperationsName = "ovm_field_operations";
	/**
	 * Evaluated once when the class initializes, from FEConstants for selectors 0 and 1, the same
	 * split that getFieldOperationsKey uses.
	 */
	public static final String ovmFieldOperationsDefault = FEConstants.forMethodology(0).allOnFlag;
	public static final String uvmFieldOperationsName = "uvm_field_operations";
	public static final String uvmFieldOperationsDefault = FEConstants.forMethodology(1).allOnFlag;
	public static final String ovmFieldRadixName = "ovm_field_radix";
	/**
	 * The radix defaults are constant strings and, unlike the operation defaults, do not come from
	 * FEConstants.
	 */
	public static final String ovmFieldRadixDefault = "";
	public static final String uvmFieldRadixName = "uvm_field_radix";
	public static final String uvmFieldRadixDefault = "";

	/**
	 * Picks the key through getFieldOperationsKey, so selector 0 reads the OVM key and any other
	 * value reads the UVM key.
	 */
	public static String getFieldOperations(IPreferenceStore store, int librarySelector) {
		return store.getString(getFieldOperationsKey(librarySelector));
	}

	// selector 0 is OVM, any other value is UVM
	public static String getFieldOperationsKey(int librarySelector) {
		// Only 0 is special: 1, 2 or -1 all return the UVM key, so an out-of-range selector never
		// fails and reads UVM.
		switch (librarySelector) {
		case 0:
			return ovmFieldOperationsName;
		default:
			return uvmFieldOperationsName;
		}
	}

	/**
	 * Same selector rule as getFieldOperations, applied to the radix keys.
	 */
	public static String getFieldRadix(IPreferenceStore store, int librarySelector) {
		return store.getString(getFieldRadixKey(librarySelector));
	}

	// selector 0 is OVM, any other value is UVM
	public static String getFieldRadixKey(int librarySelector) {
		// Same two-way switch: 0 gives the OVM radix key, and every other int gives the UVM one.
		switch (librarySelector) {
		case 0:
			return ovmFieldRadixName;
		default:
			return uvmFieldRadixName;
		}
	}

	/**
	 * A comma separator kept apart from separator; none of the join and split helpers in this
	 * class use it.
	 */
	public static final String listSeparatorComma = ",";

	public static final String ignoreJavadocCommentsKey = "refactor.ignore_javadoc_comments";
	/**
	 * Defaults to true; the setter and getter below go through the plug-in store like the other
	 * no-argument accessors.
	 */
	public static final boolean ignoreJavadocCommentsDefault = true;

	/**
	 * Writes to the plug-in store, so later getIgnoreJavadocComments calls return this value.
	 */
	public static void setIgnoreJavadocComments(boolean value) {
		VlogPlugin.getInstance().getLspStore().setValue(ignoreJavadocCommentsKey, value);
	}

	/**
	 * Returns the stored value, or false when the key has neither a value nor a registered
	 * default.
	 */
	public static boolean getIgnoreJavadocComments() {
		return VlogPlugin.getInstance().getLspStore().getBoolean(ignoreJavadocCommentsKey);
	}

}
