/*
 * Reads the shared fixture system from a temporary file and checks model rules directly, without
 * the builder window. One test follows masters through the tristate bridge, including a cycle that
 * must still end. The other covers clock renaming, clock sources, frequency parsing and how module
 * and clock references follow a rename.
 */
package sopc_ptf;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import valvovio.builder_fixture;

/** The model's rules as the columns and the clock table use them. */
public class sopc_system_test
{
	/**
	 * Each test gets its own freshly parsed system, so edits made by one test never reach another.
	 */
	static sopc_system read() throws Exception
	{
		File file = File.createTempFile("system", ".ptf");
		Files.write(file.toPath(), builder_fixture.SYSTEM.getBytes());
		return sopc_system.read_system(file.getPath());
	}

	@Test public void bridges_and_their_cycles() throws Exception
	{
		sopc_system sys = read();
		sopc_slave bridge_s1 = (sopc_slave)sys.get_module_by_name("bridge").get_port_by_name("s1");
		// The bridge slave has no Base_Address or Address_Width in the fixture, and the expected
		// end address for that case is -1.
		assertEquals(-1, bridge_s1.compute_end_address());

		sopc_master dm = sys.get_master_by_name("cpu/data_master");
		sopc_slave flash = (sopc_slave)sys.get_module_by_name("flash").get_port_by_name("s1");
		// flash is mastered only by bridge/tristate_master, so the test expects true when the
		// second argument lets the search pass through the bridge, and false when it does not.
		assertTrue(flash.is_ultimately_mastered_by(dm, true));
		assertFalse(flash.is_ultimately_mastered_by(dm, false));
		// a bridge cycle ends
		bridge_s1.set_mastered_by(sys.get_master_by_name("bridge/tristate_master"), true);
		// instruction_master reaches neither the bridge nor flash, so the search must end and
		// return false even though the bridge now masters its own slave.
		assertFalse(flash.is_ultimately_mastered_by(sys.get_master_by_name("cpu/instruction_master"), true));
	}

	@Test public void clock_rules() throws Exception
	{
		sopc_system sys = read();
		sopc_clock clk = sys.get_clock("clk");
		sopc_clock other = sys.add_clock();
		// An empty user name is refused.
		assertFalse(sys.rename_clock(other.get_user_name(), ""));
		assertTrue(sys.rename_clock("clk", "sys_clk"));
		assertEquals("sys_clk", sys.get_module_by_name("ram").get_clock_source());
		assertEquals("50", sys.get_module_by_name("ram").resolve_clock_freq());

		// A clock may not name itself as its source.
		assertFalse(sys.change_clock_source(clk, "sys_clk"));
		other.add_child_data("Is_Clock_Source", "1");
		other.set_freq("100", "MHz");
		// Once other is marked as a clock source, clk may follow it, and clk then takes other's
		// 100 MHz, stored in Hz as 100000000.
		assertTrue(sys.change_clock_source(clk, other.getDisplayName()));
		assertEquals(other.get_user_name(), clk.get_clock_source());
		assertEquals("100000000", clk.get_freq());

		// who names a clock by its display name follows a rename
		other.add_child_data("display_name", "pll_out");
		sys.get_module_by_name("uart").set_clock_source("pll_out");
		clk.set_clock_source("pll_out");
		assertTrue(sys.rename_clock(other.get_user_name(), "pll_c0"));
		assertEquals("pll_c0", sys.get_module_by_name("uart").get_clock_source());
		assertEquals("pll_c0", clk.get_clock_source());

		// Text that is not a number is refused and leaves the stored frequency unchanged.
		assertFalse(clk.set_freq("abc", "MHz"));
		assertEquals("100000000", clk.get_freq());
		assertTrue(clk.set_freq("12.5", "MHz"));
		// Reading back in MHz gives "12.5", so the fraction survives the conversion to Hz and
		// back.
		assertEquals("12.5", clk.get_freq("MHz"));
	}
}
