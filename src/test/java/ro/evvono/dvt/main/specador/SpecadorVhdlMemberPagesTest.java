package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vhdldt.model.reflection.RfEntity;

/**
 * The VHDL entity and architecture pages list their members as SpecadorMemberPagesTest reads them,
 * each with its own comment (a port's after its ';', a subprogram's above it).
 */
class SpecadorVhdlMemberPagesTest {

	@Test
	void entityAndArchitecturePagesShowTheirMembers(@TempDir Path dir) throws Exception {
		// The port comment follows clk's ';' on the same line; the function's comment is on the
		// line above it.
		String[] args = SpecadorMemberPagesTest.project(dir, "vhdl", "top.vhd", "entity counter is\n  generic (W : integer := 4);\n"
				+ "  port (clk : in bit; -- The clock\n        q : out bit_vector(3 downto 0));\nend entity;\n"
				+ "architecture rtl of counter is\n  signal count : integer := 0;\n"
				+ "  -- Increments.\n  function inc(x : integer) return integer is\n  begin\n    return x + 1;\n  end function;\nbegin\n"
				+ "  -- Counts.\n  count_p : process (clk)\n  begin\n    count <= inc(count);\n  end process;\nend architecture;\n");
		// The VHDL library lookup takes no boolean flag. The supplier runs again after each
		// compile.
		Supplier<IRfNamedElement> counter = () -> ro.evvono.vhdldt.model.reflection.RfManager.getInstance()
				.getRfProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work").getLocalMember(RfEntity.class, "counter");
		String entity = SpecadorMemberPagesTest.page(args, counter);
		assertTrue(entity.contains("W integer = 4"), entity);
		// "Architectures" comes right after the ports, which shows q has no comment and the clock
		// comment belongs to clk.
		assertTrue(entity.contains("clk in bit The clock q out bit_vector(3 downto 0) Architectures"), entity);
		// The architecture is reached through the entity, looked up again on every call; rtl is
		// its only architecture.
		String rtl = SpecadorMemberPagesTest.page(args, () -> ((RfEntity) counter.get()).getArchitectures().get(0));
		assertTrue(rtl.contains("inc (integer x) returns integer Increments"), rtl);
		assertTrue(rtl.contains("count integer = 0"), rtl);
		// The process is listed by its label, with its sensitivity list after @.
		assertTrue(rtl.contains("count_p @ (clk)"), rtl);
	}
}
