package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;

public enum THViewUtil {
	INSTANCE;

	/**
	 * Filter elements that are declared in the parent of a "like" struct hierarchy; these elements must not be shown in the current page 
	 * but in the parent page.
	 * @param lElements elements to be filtered
	 * @param lcurrentStruct current struct, whose elements are filtered
	 * @return the methods and events of the list that are not declared in a "like" parent
	 */
	public static <T extends RfStructMember> List<T> filterElementsDeclaredInLikeParent(List<T> lElements, RfStruct lcurrentStruct){
		List<T> netElements = new ArrayList<>();

		RfStruct struct, evaluatedStruct;
		for (T me : lElements) {
			if (me instanceof RfMethod){
				struct = ((RfMethod)me).getParentStruct();
				evaluatedStruct = ((RfMethod)me).getMethodInLikeParent(true);

				// Predefined methods are also kept when they have no parent struct or their parent
				// equals the current struct, even if a like parent also declares them.
				if (evaluatedStruct == null || evaluatedStruct == struct || (me.isPredefined() && (struct == null || struct.equals(lcurrentStruct)))) {
					netElements.add(me);
				}
			} else if (me instanceof RfEvent) {
				evaluatedStruct = ((RfEvent)me).getEventInLikeParent(RfEventLayer.class, true);
				struct = me.getParentStruct();

				if (evaluatedStruct == null || evaluatedStruct == struct) {
					netElements.add(me);
				}
			}
		}
		return netElements;
	}
}
