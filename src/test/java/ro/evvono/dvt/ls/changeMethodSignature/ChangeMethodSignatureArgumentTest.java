package ro.evvono.dvt.ls.changeMethodSignature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyParams;

/**
 * The language server's check of an argument typed in the change method signature dialog, its
 * request and answer read and written as JSON: a name that is no identifier is a warning, an empty
 * one an error.
 */
class ChangeMethodSignatureArgumentTest {

	private final Gson gson = new Gson();

	/**
	 * This goes through Gson both ways, so the field names and message type spelling the client
	 * sees are what get checked.
	 */
	private String validate(String request) {
		return gson.toJson(ChangeMethodSignatureManager.INSTANCE.validateNewArgumentProperty(() -> false,
				gson.fromJson(request, ValidateNewArgumentPropertyParams.class)));
	}

	@Test
	void argumentNamesThatAreNoIdentifiersAreRefused() {
		String invalid = validate("{\"key\":\"name\",\"value\":\"1bad\"}");
		System.out.println(invalid);
		// The doubled backslash in the JSON stands for one backslash in the message.
		assertEquals("{\"isValid\":false,\"messageType\":\"Warning\",\"message\":"
				+ "\"New name 1bad is not a valid identifier, prefix with \\\\ to escape it.\"}", invalid);

		// An empty name is an error, not a warning.
		assertEquals("{\"isValid\":false,\"messageType\":\"Error\",\"message\":\"Argument name cannot be empty!\"}",
				validate("{\"key\":\"name\",\"value\":\"\"}"));
	}
}
