package ro.evvono.dvt.ls.callHierarchy;

import com.google.gson.JsonPrimitive;

import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Class who helps to understand which view should be returned to the Vscode client.
 */
public enum CallHierarchyViewUtils {
	INSTANCE;

	
	/**
	 * Based on the data field from requests, the method will decide which view the request belongs to.
	 * @param pParams		
	 * @return		CallHierarchyViewsEnum that is suitable to be shown in the Vscode, null if data field is not a valid one.
	 */
	public CallHierarchyViewsEnum getViewKindFromRequestParameters(Either<CallHierarchyIncomingCallsParams, CallHierarchyOutgoingCallsParams> pParams) {
		// Any failure, such as a missing item, gives null; the callers then switch on null and
		// throw NullPointerException.
		try {
			Object data = null;
			if(pParams.isLeft()) {
				data = pParams.getLeft().getItem().getData();
			} else {
				data = pParams.getRight().getItem().getData();
			}
			
			// call hierarchy items carry their Integer index as data, which arrives as a JSON primitive
			if(data instanceof JsonPrimitive) {
				return CallHierarchyViewsEnum.CALL_HIERARCHY;
			}
			return CallHierarchyViewsEnum.UVM_SEQUENCE_TREE;
		} catch(Exception pExc) {
			return null;
		}
	}
}
