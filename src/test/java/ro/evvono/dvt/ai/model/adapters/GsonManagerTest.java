package ro.evvono.dvt.ai.model.adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;
import ro.evvono.dvt.ai.model.params.GetLanguageInfoParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;

class GsonManagerTest {

	private final Gson gson = gson();

	/**
	 * The enum adapters come only from configureGson; the enums map to and from their lower-case
	 * wire text through it.
	 */
	private static Gson gson() {
		GsonBuilder builder = new GsonBuilder();
		GsonManager.INSTANCE.configureGson(builder);
		return builder.create();
	}

	@Test
	void coreParamsReadEnumsFromTheirWireText() {
		SSProblemsFromSelectedParams params = gson.fromJson(
				"{\"selectionType\":\"container\",\"includeErrors\":true,\"maxNumberOfProblems\":5}",
				SSProblemsFromSelectedParams.class);
		assertEquals(ProblemsFromSelectedType.CONTAINER, params.selectionType);
		assertEquals(5, params.maxNumberOfProblems);

		assertEquals(LangId.VHDL, gson.fromJson("{\"langId\":\"vhdl\"}", GetLanguageInfoParams.class).langId);
		// A wire text with no matching constant reads as null instead of failing the whole parse.
		assertNull(gson.fromJson("{\"langId\":\"cobol\"}", GetLanguageInfoParams.class).langId);
	}

	@Test
	void enumsAreWrittenAsTheirWireText() {
		// A constant name and its wire text can differ: VLOG is written as "systemverilog".
		assertEquals("{\"langId\":\"systemverilog\"}", gson.toJson(new GetLanguageInfoParams(LangId.VLOG)));
	}
}
