package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;

public class RfCovercross extends RfCoverpoint
{
    private static final long serialVersionUID = 1L;

    public RfCovercross(String name, boolean forceAnonymous)
    {
        super(name, forceAnonymous, RfProject.getSimpleDataType("covercross"));
    }

    @Override
    protected void init()
    {
        DataType voidType = RfProject.getSimpleDataType("void");
        DataType realType = RfProject.getSimpleDataType("real");
        DataType stringType = RfProject.getSimpleDataType("string");
        DataType intType = RfProject.getSimpleDataType("int");
        RfPredefinedStruct struct;
        List<ArgInfo> params;
        RfFunction function;
     
        // struct type_option
        struct = new RfPredefinedStruct(this, "struct/covergroup/type_option", "");
        struct.setAliasName("type_option");
        addMember(struct);
        // The alias type name "struct/covergroup/type_option" matches the struct's own path, so
        // the alias resolves to the struct added just above.
        addMember(new RfPredefinedTypeAlias("type_option", new DataType("struct/covergroup/type_option"), struct, 
        		"Options of covergroup type as a whole specified at covercross level"));

        // weight = 1;
        struct.addMember(new RfPredefinedField("weight", intType, 1, 1, "1", 
        		"Specifies the weight of the covercross for computing the cumulative (or type) coverage of the saved database"));
        // goal = 100;
        struct.addMember(new RfPredefinedField("goal", intType, 1, 1, "100", 
        		"Specifies the target goal for a covercross of a covergroup type"));
        // comment = "";
        struct.addMember(new RfPredefinedField("comment", stringType, 1, 1, "\"\"", 
        		"A comment that appears with the coverpoint of the covergroup type. The comment is saved in the coverage database and included in the coverage report"));

        // struct option
        struct = new RfPredefinedStruct(this, "struct/covergroup/option", "");
        struct.setAliasName("option");
        addMember(struct);
        addMember(new RfPredefinedTypeAlias("option", new DataType("struct/covergroup/option"), struct, 
        		"Options of a covergroup instance specified at coverpoint level"));

        // weight = 1;
        struct.addMember(new RfPredefinedField("weight", intType, 1, 1, "1", 
        		"Specifies the weight of the covercross for computing the instance coverage of the enclosing covergroup"));
        // goal = 90;
        struct.addMember(new RfPredefinedField("goal", intType, 1, 1, "90", 
        		"Specifies the target goal for a covercross of an instance"));
        // comment = "";
        struct.addMember(new RfPredefinedField("comment", stringType, 1, 1, "\"\"", 
        		"A comment that appears with a covercross of a covergroup instance. The comment is saved in the coverage database and included in the coverage report"));
        // at_least = 1;
        struct.addMember(new RfPredefinedField("at_least", intType, 1, 1, "1", 
        		"Minimum number of hits for each bin. A bin with a hit count that is less than the number is not considered covered"));
        // cross_num_print_missing = 64;
        struct.addMember(new RfPredefinedField("cross_num_print_missing", intType, 1, 1, "64", 
        		"Number of missing (not covered) cross product bins that must be saved to the coverage database and printed in the coverage report"));
        // cross_auto_bin_max = 0;
        struct.addMember(new RfNonStandardField("cross_auto_bin_max", intType, 1, 1, "0", "NA"));
        
        // typedef struct { ... } CrossValType; // Struct that contains a member for each of the coverpoints in the cross.
        RfPredefinedStruct vtStruct = new RfPredefinedStruct(this, "struct/covergroup/cross_val_type", "");
        vtStruct.setAliasName("CrossValType");
        addMember(vtStruct);
        // Here the alias type name "struct/CrossValType" differs from the struct path
        // "struct/covergroup/cross_val_type"; the alias is tied to the struct by the vtStruct
        // reference passed with it.
        addMember(new RfPredefinedTypeAlias("CrossValType", new DataType("struct/CrossValType"), vtStruct, 
        		"CrossValType is a SystemVerilog struct consisting of one member for each coverpoint in the cross"));
        
        // THIS TYPE MUST BE CREATED AFTER THE STRUCT AS IT IS USING IT
        // typedef CrossValType CrossQueueType[$];
        DataType vtpt = new DataType("CrossValType");
        // The element type gets a "$" unpacked dimension, which is what makes CrossQueueType a
        // queue of CrossValType rather than a single value.
        vtpt.appendUnpackedDimension(RfProject.getSimpleDataType("$"));
        // Built only after vtStruct exists and is added, because the queue type takes vtStruct as
        // its element type.
        QueueType type = new QueueType(vtpt, vtStruct, this);
		addMember(type);
        addMember(new RfPredefinedTypeAlias("CrossQueueType", new DataType("CrossQueueType"), type, 
        		"CrossQueueType is an unbounded queue of CrossValType elements"));
		

		// function real get_coverage(optional int real_hits_weighted=0, limit=0);
        params = new ArrayList<ArgInfo>();
        DataType inArgType = new DataType("int");
        // Both get_coverage arguments share this one DataType object, so a change to it affects
        // both parameters.
        inArgType.setDirection(4);
        params.add(new ArgInfo("arg0", inArgType, null));
        params.add(new ArgInfo("arg1", inArgType, null));
        // get_inst_coverage reuses this same params list, so adding or removing entries changes
        // both signatures.
        function = new RfPredefinedFunction("get_coverage", realType, params, 0, "Calculates type coverage number (0..100)");
        addMember(function);
        
        // function real get_inst_coverage(optional int real_hits_weighted=0, limit=0);
        function = new RfPredefinedFunction("get_inst_coverage", realType, params, 0, "Calculates the coverage number (0..100)");
        addMember(function);
        
        // function void start();
        function = new RfPredefinedFunction("start", voidType, null, 0, "Starts collecting coverage information");
        addMember(function);

        // function void stop();
        function = new RfPredefinedFunction("stop", voidType, null, 0, "Stops collecting coverage information");
        addMember(function);
        
        // A name with '@' after its first character marks a generated name, so such a cross is
        // flagged anonymous; a name starting with '@' is not, since indexOf must be greater than
        // zero.
        setAnonymous(getName().indexOf('@')>0);
    }
    
    /**
     * Returns the prefix matches for arguments from the enclosing scope.
     * In this scope there are no local arguments so just propagate the call.
     * @param prefix the prefix to match the argument
     * @return the matches or null if there is no enclosing scope
     */
    @Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int exactMatch) {
      // A cross declares no arguments of its own, so lookups are delegated to the enclosing scope,
      // and null is returned when there is none.
      RfNamedElement ns = getEnclosingScope();
      if(ns == null) {
        return null;
      }
      return ns.getArgumentsWithPrefix(prefix, exactMatch);
    }
	/**
	 * returns the first prefix match argument from the enclosing scope
	 * @param prefix the prefix that we want to match
	 * @return the matching argument or null
	 */
    @Override
	public RfField getArgumentWithPrefix(String prefix, int exactMatch) {
      // Same delegation as the list variant; null means no enclosing scope or no match there.
      RfNamedElement ns = getEnclosingScope();
      if(ns == null) {
        return null;
      }
      return ns.getArgumentWithPrefix(prefix, exactMatch);
    }
    /**
     * Returns the message format of semantic errors for duplicates of this entity
     */
    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // Message pattern for duplicate crosses: {0} is the name, {1} the line formatted as a
        // plain number without grouping, {2} the location; doubled quotes give literal quotes in
        // the output.
        return "DUPLICATE_COVER_CROSS: Duplicate cover cross ''{0}'', already declared\n    at line {1,number,#######} in {2}";
    }
    /**
     * Returns the default severity for duplication semantic errors
     */
    @Override
    public int getSemanticErrorSeverityForDuplicate() {
        // Kept as the inherited severity; only the message pattern differs from the parent.
        return super.getSemanticErrorSeverityForDuplicate();
    }
    /**
     * returns true if this element is named, i.e. its name contains no '@'
     */
    @Override
    public boolean isNamed() {
      // Unlike the anonymous flag set in init, this tests '@' anywhere, including the first
      // character.
      return !getName().contains("@");
    }
    
    @Override
    public Image getImage() {
      return DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
    }
    /**
     * The associated type name, always "covercross"
     */
    @Override
    public String getAssociatedTypeName(IRfScopeElement scope, RfTypesResolver resolver, int stageIndex, boolean printAddresses, 
    		boolean extendedSubindexing, boolean forRelator) {
        // The result is the same for every scope, resolver and flag combination.
        return "covercross";
    }
    /**
     * Return true if the element is a cross
     */
    @Override
    public boolean isCross() {
        return true;
    }

	public static class QueueType extends RfComputedListType {
		private static final long serialVersionUID = 2L;

		public QueueType(DataType type, RfPredefinedStruct element, RfCovercross covercross) {
          // A single queue dimension with both trailing bounds zero, making the list unbounded as
          // the comment text states.
          super(type, covercross, element, new RfComputedListType.Dimension[] {RfComputedListType.QUEUE_DIMENSION}, 0, 0);
		}
		/**
		 * Returns the comment associated to this object
		 */
		@Override
		public String getComment() {
			return "PREDEFINED: CrossQueueType is an unbounded queue of CrossValType elements";
		}
		/**
		 * Return true if the element is a predefined elements, so it was not declared in the text
		 */
		@Override
		public boolean isPredefined() {
			return true;
		}
	    /**
	     * Flag to determine if this element resulted from some text that was
	     * maybe modified
	     * @return always false
	     */
	    @Override
	    public boolean isDirtyElement() {
	        return false;
	    }
	    /**
	     * The key of the named element. 
	     * The key can be different from the name if a type with the same name can 
	     * exist in different namespaces
	     */
	    @Override
	    public String getKey() {
	        // A fixed key prefixed with "__dvt__" so this predefined type cannot clash with a user
	        // type named CrossQueueType in another namespace.
	        return "__dvt__CrossQueueType";
	    }
		/**
		 * Predefined and never dirty, so nothing is ever removed when dirty elements are cleaned
		 * up.
		 */
		@Override
		protected void removeDirtyElements(Iterator<? extends RfNamedElement> it, ParserPath path, RfProject project,
				Map<ParserPath, Collection<RfNamedElement>> removedElements) {
			// do nothing
		}
	}
}
