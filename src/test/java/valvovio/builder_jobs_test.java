/*
 * Drives the started builder through the fixture and checks what users would see. The tests cover
 * start-up, the component pool, adding, deleting, renaming and moving modules, addresses, clocks,
 * connections, interrupts, the software edit dialog, the component editor, saving and loading, and
 * message focus. Each test starts a fresh builder on builder_fixture.SYSTEM and closes it
 * afterwards. Changes go in through posted actions, cell edits and clicks, and results are read
 * back from the model objects or the tables.
 */
package valvovio;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sopc_ptf.sopc_clock;
import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_message;
import sopc_wizard.sopc_wizard_2;

/** What users do with the builder, each driven through the started builder as a user would. */
public class builder_jobs_test
{
	/**
	 * Replaced before each test, so no test sees another test's edits.
	 */
	builder_fixture	f;

	@Before public void start() throws Exception	{ f = new builder_fixture(builder_fixture.SYSTEM); }
	@After public void stop() throws Exception		{ f.close(); }

	@Test public void start_reads_the_system_or_makes_a_new_one() throws Exception
	{
		assertTrue(f.m_frame.m_window.isVisible());
		assertNotNull(f.pool_node("Avalon Components"));
		assertEquals("clk", f.m_frame.m_clock_table.get_cell_data(f.m_frame.m_clock_table.get_row(0), "Clock"));
		// flash, which only the bridge masters, still gets a row in the module table.
		assertTrue(f.m_modules.get_row_index(f.module("flash")) >= 0);

		// main's steps leave the event thread free: the splash shows the step that waits on a pipe
		Field hidden = valvovio_splash.class.getDeclaredField("m_hidden");
		hidden.setAccessible(true);
		hidden.set(null, false);
		File pipe = new File(f.m_lib, "zz_pipe/class.ptf");
		pipe.getParentFile().mkdirs();
		// Reading a FIFO blocks until something opens it for writing, so discovery stalls on this
		// class.ptf and the splash keeps showing that step.
		new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
		// main runs on its own thread, because it blocks until the pipe is written; its exceptions
		// are ignored, and the assertions below decide the result.
		Thread main = new Thread(() -> { try { valvovio_2.main(new String[] { "--sopc_lib_path=" + f.m_lib, f.m_system_file.getPath() }); } catch ( Exception e ) { } });
		main.start();
		String shown = "";
		// Polls about every 100 ms for up to 50 rounds, stopping as soon as the discovery text is
		// seen.
		for ( int i = 0; i < 50 && !shown.equals("Discovering components..."); i++ )
		{
			Thread.sleep(100);
			shown = splash_text();
		}
		// Writing no bytes opens the FIFO and closes it, and the waiting reader then gets end of
		// file, so discovery and main can finish.
		Files.write(pipe.toPath(), new byte[0]);
		main.join();
		assertEquals("Discovering components...", shown);
		// main opened its own builder window; every frame except the fixture's is disposed so
		// later tests start clean.
		for ( Frame w : Frame.getFrames() ) if ( w != f.m_frame.m_window ) f.edt(() -> w.dispose());

		// an unreadable file: the reason is listed
		builder_fixture broken = new builder_fixture("SYSTEM broken { MODULE a { class = \"x; } }");
		// The file cannot be parsed, so the test expects an empty system together with the
		// parser's reason in the messages.
		assertEquals(0, broken.m_frame.m_ptf_system.get_module_count());
		assertTrue(broken.messages(), broken.messages().contains("unterminated string"));
		broken.close();

		builder_fixture fresh = new builder_fixture(null);
		sopc_system sys = fresh.m_frame.m_ptf_system;
		assertEquals(0, sys.get_module_count());
		// With no system file the builder creates a system with one clock, clk, at 50 MHz.
		assertEquals("clk", sys.get_clocks()[0].get_user_name());
		assertEquals("50", sys.get_clocks()[0].get_freq("MHz"));
		fresh.close();
	}

	// The splash's step text, as the event thread reads it within 100 ms.
	static String splash_text() throws Exception
	{
		// Both splash fields are static, so they are read with a null target.
		Field label = valvovio_splash.class.getDeclaredField("m_splash_msg");
		label.setAccessible(true);
		// The label is read on the event thread, and a missing label reads as an empty string.
		FutureTask<String> read = new FutureTask<>(() -> label.get(null) == null ? "" : ( (JLabel)label.get(null) ).getText());
		SwingUtilities.invokeLater(read);
		// If the event thread cannot run the read within 100 ms, the result is an empty string, so
		// a stalled event thread during main shows up as a failed assertion.
		try { return read.get(100, TimeUnit.MILLISECONDS); } catch ( TimeoutException e ) { return ""; }
	}

	@Test public void pool_filters_rescan_and_settings() throws Exception
	{
		assertNotNull(f.pool_node("On-Chip Memory"));
		assertNull(f.pool_node("Test Development Board"));
		// The target filter shows the board class and hides On-Chip Memory; the updates and
		// catalog filters each show a placeholder node when nothing matches.
		f.post("pool_filter_target");
		assertNotNull(f.pool_node("Test Development Board"));
		assertNull(f.pool_node("On-Chip Memory"));
		f.post("pool_filter_updates");
		assertNotNull(f.pool_node("No updates available."));
		f.post("pool_filter_catalog");
		assertNotNull(f.pool_node("No web-available components"));
		f.post("pool_filter_all");

		builder_fixture.write(new File(f.m_lib, "sysid/class.ptf"), "CLASS sysid { USER_INTERFACE { USER_LABELS { name = \"System ID\"; technology = \"Avalon Components/Other\"; } }"
			+ " MODULE_DEFAULTS { SYSTEM_BUILDER_INFO { Fixed_Module_Name = \"sysid\"; } SLAVE control_slave { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; } } } }");
		// update_pool rescans the library folder, so a class written after start appears in the
		// tree.
		f.post("update_pool");
		assertNotNull(f.pool_node("System ID"));

		f.post("save");
		// save also writes the pool filter and the open tree branches to .sopc_builder under
		// user.home, which the fixture set to m_dir.
		String cfg = new String(Files.readAllBytes(new File(f.m_dir, ".sopc_builder").toPath()));
		assertTrue(cfg.contains("sopc_pool_filter = \"all\""));
		assertTrue(cfg.contains("sopc_pool_open = \"Avalon Components"));
	}

	@Test public void add_a_module_from_the_pool() throws Exception
	{
		// the new name is free in any case; the new module is the selected row
		f.edt(() -> f.m_frame.m_ptf_system.rename_module(f.module("ram"), "Onchip_memory_0", true));
		f.select(f.port("uart", "s1"));
		f.post("new_module class=onchip_memory");
		// The expected name is onchip_memory_1, so onchip_memory_0 counts as taken by the renamed
		// ram even though the case differs.
		sopc_module mod = f.module("onchip_memory_1");
		assertEquals("clk", mod.get_clock_source());
		assertEquals("0x00001000", ( (sopc_slave)mod.get_port_by_name("s1") ).get_base_address());
		// The selection moves from uart's s1 to the new module's row.
		assertEquals(f.m_modules.get_row_index(mod), f.m_modules.m_table.getSelectedRow());

		f.select_pool_node("UART");
		// Without a class= argument, new_module uses the class of the selected pool node.
		f.post("new_module");
		assertNotNull(f.module("test_uart_0"));
	}

	@Test public void delete_the_selected_modules() throws Exception
	{
		sopc_slave s1 = (sopc_slave)f.port("ram", "s1");
		f.select(f.module("ram"));
		f.post("delete_module");
		assertNull(f.module("ram"));
		// Deleting a module also removes its ports' rows from the table.
		assertEquals(-1, f.m_modules.get_row_index(s1));
	}

	@Test public void use_check_box_and_custom_instructions() throws Exception
	{
		f.set_cell(f.m_modules, f.module("cpu"), "Use", Boolean.FALSE);
		assertFalse(f.module("cpu").is_enabled());
		// ci is mastered only by cpu's custom-instruction master, so it is disabled along with
		// cpu; ram, which is also only on cpu's master, stays enabled.
		assertFalse(f.module("ci").is_enabled());
		assertTrue(f.module("ram").is_enabled());
		f.set_cell(f.m_modules, f.module("cpu"), "Use", Boolean.TRUE);
		// Turning cpu back on turns ci back on.
		assertTrue(f.module("ci").is_enabled());

		// the box clicked is on the row that then stays selected
		f.select(f.module("cpu"));
		f.click(f.m_modules, f.module("uart"), "Use", MouseEvent.BUTTON1);
		assertFalse(f.module("uart").is_enabled());
		assertEquals(f.m_modules.get_row_index(f.module("uart")), f.m_modules.m_table.getSelectedRow());
	}

	@Test public void rename_a_module() throws Exception
	{
		sopc_module cpu = f.module("cpu");
		f.select(cpu);
		f.post("rename_module");
		// rename_module only marks the selected module for editing; the new name arrives through
		// the Module Name cell.
		assertSame(cpu, f.m_modules.m_rename_module);
		f.set_cell(f.m_modules, cpu, "Module Name", "core");
		assertEquals("core", cpu.get_data());
		// Connections that named the old module follow the rename.
		assertTrue(( (sopc_slave)f.port("ram", "s1") ).is_mastered_by("core", "data_master"));

		f.set_cell(f.m_modules, cpu, "Module Name", "2core");
		// A name that starts with a digit is refused and the old name stays.
		assertEquals("core", cpu.get_data());
		assertTrue(f.messages(), f.messages().contains("not a valid name"));
		f.set_cell(f.m_modules, cpu, "Module Name", "ram");
		// A name that another module already has is refused as well.
		assertTrue(f.messages(), f.messages().contains("already used"));

		builder_fixture.write(new File(f.m_lib, "sysid/class.ptf"), "CLASS sysid { MODULE_DEFAULTS { SYSTEM_BUILDER_INFO { Fixed_Module_Name = \"sysid\"; } } }");
		f.post("update_pool");
		// This class sets Fixed_Module_Name, so the new module is named sysid.
		f.post("new_module class=sysid");
		f.select(f.module("sysid"));
		// A fixed name disables the rename action; posting it anyway only adds a message and
		// leaves nothing marked for renaming.
		assertFalse(f.m_frame.get_action("rename_module").isEnabled());
		f.post("rename_module");
		assertTrue(f.messages(), f.messages().contains("fixes this module's name"));
		assertNull(f.m_modules.m_rename_module);
	}

	@Test public void base_address_end_and_lock() throws Exception
	{
		sopc_slave s1 = (sopc_slave)f.port("ram", "s1");
		f.set_cell(f.m_modules, s1, "Base", "0x3000");
		// 10 address bits of 32-bit words span 1024 × 4 = 0x1000 bytes, so a base of 0x3000 ends
		// at 0x3000 + 0xfff = 0x3fff.
		assertEquals("0x00003fff", f.cell(f.m_modules, s1, "End"));

		f.set_cell(f.m_modules, s1, "Base", "0x2000");
		assertTrue(f.messages(), f.messages().contains("overlaps"));
		f.set_cell(f.m_modules, s1, "Base", "0xzz");
		// Text that does not parse is refused, leaving 0x00002000.
		assertTrue(f.messages(), f.messages().contains("not a valid base address"));
		assertEquals("0x00002000", s1.get_base_address());

		f.select(s1);
		f.post("lock_base_address");
		assertTrue(s1.is_base_locked());
		assertEquals(Boolean.TRUE, f.m_frame.get_action("lock_base_address").getValue(javax.swing.Action.SELECTED_KEY));
		// A locked base shows as a selected action, and the Base cell is no longer editable.
		assertFalse(f.m_modules.m_table.isCellEditable(f.m_modules.get_row_index(s1), f.m_modules.get_col_index("Base")));
	}

	@Test public void input_clock_and_its_tooltip() throws Exception
	{
		// The added clock is expected to be named clk_1, which the cell edit below picks.
		f.edt(() -> f.m_frame.m_ptf_system.add_clock().set_freq("75", "MHz"));
		f.set_cell(f.m_modules, f.module("ram"), "Input Clock", "clk_1");
		assertEquals("clk_1", f.module("ram").get_clock_source());
		sopc_clock_column col = (sopc_clock_column)f.m_modules.get_column(f.m_modules.get_col_index("Input Clock"));
		// The tooltip shows the chosen clock's frequency in MHz.
		assertEquals("75 MHz", col.get_tooltip(f.module("ram")));

		// a clock that runs on ram's output clock is not offered to ram
		f.edt(() -> {
			sopc_clock out = f.m_frame.m_ptf_system.add_clock();
			out.add_child_data("Is_Clock_Source", "1");
			out.set_clock_source("ram");
			// out is driven by ram and then becomes clk_1's source, so clk_1 depends on ram.
			f.m_frame.m_ptf_system.change_clock_source(f.m_frame.m_ptf_system.get_clock("clk_1"), out.get_user_name());
		});
		assertEquals("[clk]", clock_choices(f.module("ram")));
		// cpu does not drive out, so both clocks are offered to cpu.
		assertEquals("[clk, clk_1]", clock_choices(f.module("cpu")));
	}

	String clock_choices(Object row)
	{
		// The editor combo is built for a given row, so its items are the choices for that row
		// only.
		int r = f.m_modules.get_row_index(row), c = f.m_modules.get_col_index("Input Clock");
		// The combo comes from the column's own cell editor, so it lists the same choices a user
		// would see in that row.
		JComboBox combo = (JComboBox)f.m_modules.m_table.getColumn("Input Clock").getCellEditor()
			.getTableCellEditorComponent(f.m_modules.m_table, null, false, r, c);
		Vector items = new Vector();
		for ( int i = 0; i < combo.getItemCount(); i++ ) items.add(combo.getItemAt(i));
		return items.toString();
	}

	@Test public void connections_and_arbitration() throws Exception
	{
		sopc_slave ram = (sopc_slave)f.port("ram", "s1");
		sopc_master im = (sopc_master)f.port("cpu", "instruction_master");
		// a click connects and selects the cell; Space then toggles that cell
		f.click(f.m_modules, f.port("uart", "s1"), "Module Name", MouseEvent.BUTTON1);
		f.click(f.m_modules, ram, "cpu/instruction_master", MouseEvent.BUTTON1);
		assertTrue(ram.is_mastered_by("cpu", "instruction_master"));
		// A single click adds exactly one slave to the instruction master.
		assertEquals(1, im.get_slaves().size());
		assertEquals(f.m_modules.get_row_index(ram), f.m_modules.m_table.getSelectedRow());
		// The toggle works on the selected cell, which the click left on ram's row.
		f.post("toggle_connection");
		assertFalse(ram.is_mastered_by("cpu", "instruction_master"));

		// the flash sits behind the bridge
		sopc_slave flash = (sopc_slave)f.port("flash", "s1");
		// The bridge's own column shows the flash connection with a cell value that begins with
		// "MS".
		assertTrue(f.cell(f.m_modules, flash, "bridge/tristate_master").toString().startsWith("MS"));
		assertTrue(flash.is_ultimately_mastered_by((sopc_master)f.port("cpu", "data_master"), true));
		// on one bus type through the bridge: connected, through the bridge, and a crossing that
		// cannot connect each look different
		f.edt(() -> { flash.set_sbi_assignment("Bus_Type", "avalon"); f.port("bridge", "tristate_master").set_sbi_assignment("Bus_Type", "avalon"); });
		f.post("update");
		// The test expects three different glyphs: ram directly connected, flash reached through
		// the bridge, and uart's slave crossed by the custom-instruction master on a bus type it
		// cannot join.
		assertEquals("\u25CF", f.shown(f.m_modules, ram, "cpu/data_master"));
		assertEquals("\u25D0", f.shown(f.m_modules, flash, "cpu/data_master"));
		assertEquals("\u253C", f.shown(f.m_modules, f.port("uart", "s1"), "cpu/custom_instruction_master"));

		f.post("view_arbitration");
		// With arbitration shown, a connection cell holds its priority, "1" from the fixture.
		assertEquals("1", f.cell(f.m_modules, ram, "cpu/data_master"));
		f.set_cell(f.m_modules, ram, "cpu/data_master", "3");
		// Editing the cell writes the priority into the slave's MASTERED_BY section for that
		// master.
		assertEquals("3", ram.get_master_section("MASTERED_BY", "cpu/data_master").get_data_by_path("priority"));
	}

	@Test public void interrupt_numbers() throws Exception
	{
		sopc_slave uart = (sopc_slave)f.port("uart", "s1");
		// The cell holds uart's IRQ_Number for cpu/data_master from the fixture.
		assertEquals("1", f.cell(f.m_modules, uart, "IRQ:cpu/data_master"));
		// the interrupt grid: the master's row, its line down to the junction
		assertEquals("\u25C6", f.shown(f.m_modules, f.port("cpu", "data_master"), "IRQ:cpu/data_master"));
		assertEquals("\u2502", f.shown(f.m_modules, f.port("ram", "s1"), "IRQ:cpu/data_master"));
		f.set_cell(f.m_modules, uart, "IRQ:cpu/data_master", "40");
		assertEquals("1", uart.get_irq_number((sopc_master)f.port("cpu", "data_master")));
		// 40 is outside the master's Interrupt_Range of 0-31, so the number stays 1 and a refusal
		// is listed.
		assertTrue(f.messages(), f.messages().contains("refused"));

		f.post("new_module class=test_pio");
		sopc_slave pio = (sopc_slave)f.port("test_pio_0", "s1");
		f.edt(() -> pio.set_mastered_by((sopc_master)f.port("cpu", "data_master"), true));
		// update rebuilds the table, so the new pio row gets an interrupt cell for the connection
		// made directly in the model.
		f.post("update");
		f.set_cell(f.m_modules, pio, "IRQ:cpu/data_master", "1");
		// Two slaves of one master with the same number are reported together.
		assertTrue(f.messages(), f.messages().contains("IRQ 1 is used by both"));
	}

	@Test public void sort_and_move() throws Exception
	{
		sopc_system sys = f.m_frame.m_ptf_system;
		f.edt(() -> f.m_modules.sort_on_column(f.m_modules.get_col_index("Module Name")));
		// Sorting reorders the system's module list itself; ascending by name gives bridge, ci,
		// cpu, flash, ram, uart, so uart is index 5.
		assertEquals("bridge", sys.get_module_by_index(0).get_data());
		assertEquals("uart", sys.get_module_by_index(5).get_data());
		// Sorting the same column again reverses the order.
		f.edt(() -> f.m_modules.sort_on_column(f.m_modules.get_col_index("Module Name")));
		assertEquals("uart", sys.get_module_by_index(0).get_data());

		f.select(f.module("flash"));
		f.post("module_up");
		// Descending, flash is at index 2 (uart, ram, flash, ...), so one step up puts it at 1.
		assertEquals(1, sys.get_module_index(f.module("flash")));
		f.post("module_bottom");
		// With six modules, the bottom is index 5.
		assertEquals(5, sys.get_module_index(f.module("flash")));

		// a module with no ports sorts by bus type too
		f.edt(() -> { sys.add_child("MODULE", "no_ports", true); sys.invalidate_cache(); });
		f.post("update");
		f.edt(() -> f.m_modules.sort_on_column(f.m_modules.get_col_index("Bus Type")));
		// A module with no ports, and so no bus type, is expected first in the ascending bus-type
		// order.
		assertEquals("no_ports", sys.get_module_by_index(0).get_data());
	}

	@Test public void view_columns_and_collapse() throws Exception
	{
		f.post("view_bus_type");
		assertTrue(f.m_modules.m_table.getColumn("Bus Type").getWidth() > 0);
		f.post("view_clock_source");
		// A hidden column stays in the table with zero width.
		assertEquals(0, f.m_modules.m_table.getColumn("Input Clock").getWidth());
		f.post("collapse_all");
		// Collapsed, each of the six modules is one row, and its name cell shows the plus icon.
		assertEquals(6, f.m_modules.get_rows().size());
		sopc_name_column name = (sopc_name_column)f.m_modules.get_column(f.m_modules.get_col_index("Module Name"));
		assertSame(sopc_wizard_2.get_icon("plus.gif"), name.getIcon("ram", f.module("ram")));
		f.post("expand_all");
		assertTrue(f.m_modules.get_rows().size() > 6);
		// Expanding brings back the port rows and the minus icon.
		assertSame(sopc_wizard_2.get_icon("minus.gif"), name.getIcon("ram", f.module("ram")));
	}

	@Test public void clocks() throws Exception
	{
		sopc_clock_table clocks = f.m_frame.m_clock_table;
		f.post("clock_add");
		sopc_clock clk_1 = f.m_frame.m_ptf_system.get_clock("clk_1");
		f.set_cell(clocks, clk_1, "Clock", "sys_clk");
		assertEquals("sys_clk", clk_1.get_user_name());
		f.set_cell(clocks, clk_1, "Clock", "clk");
		// clk is already taken, so the rename is refused.
		assertEquals("sys_clk", clk_1.get_user_name());
		f.set_cell(clocks, clk_1, "MHz", "2000");
		assertEquals("2000000000", clk_1.get_freq());
		// 2000 MHz is stored as 2000000000 Hz, and a message reports it as invalid.
		assertTrue(f.messages(), f.messages().contains("Invalid clock frequency"));
		f.set_cell(clocks, clk_1, "Pipeline", Boolean.TRUE);
		assertTrue(clk_1.is_pipelined());

		f.edt(() -> {
			sopc_clock pll = f.m_frame.m_ptf_system.add_clock();
			pll.add_child_data("Is_Clock_Source", "1");
			f.m_frame.m_ptf_system.rename_clock(pll.get_user_name(), "pll_c0");
		});
		f.set_cell(clocks, clk_1, "Source", "pll_c0");
		assertEquals("pll_c0", clk_1.get_clock_source());
		// Driven by pll_c0, clk_1 takes that clock's frequency, 50000000, and its MHz cell becomes
		// read-only.
		assertEquals("50000000", clk_1.get_freq());
		assertFalse(clocks.m_table.isCellEditable(clocks.get_row_index(clk_1), clocks.get_col_index("MHz")));
		JComboBox source = (JComboBox)clocks.m_table.getColumn("Source").getCellEditor().getTableCellEditorComponent(
			clocks.m_table, null, false, clocks.get_row_index(clk_1), clocks.get_col_index("Source"));
		// The Source editor starts on the clock object now set, not on a name string.
		assertSame(f.m_frame.m_ptf_system.get_clock("pll_c0"), source.getSelectedItem());
		sopc_clock clk = f.m_frame.m_ptf_system.get_clock("clk");
		f.set_cell(clocks, clk, "Source", "pll_c0");
		// pll_c0 already drives clk_1, so making it clk's source as well is refused.
		assertTrue(f.messages(), f.messages().contains("must only drive one clock"));
	}

	@Test public void edit_a_module_and_its_software() throws Exception
	{
		// The stub program finds its --system_file argument, renames ram in that file, and exits
		// with the code stored in the file named after it with ".code" added.
		builder_fixture.write(new File(f.m_lib, "test_rtos/edit_swc.sh"), "#!/bin/sh\n"
			+ "for a; do case $a in --system_file=*) file=${a#--system_file=};; esac; done\n"
			+ "sed -i 's/MODULE ram/MODULE edited_ram/' \"$file\"\nexit $(cat \"$file.code\")\n");
		f.select(f.module("cpu"));
		f.post("edit_module");
		sopc_swc_table swc = f.m_frame.m_edit_table;
		// The edit dialog lists cpu's software component rows, two in this stub setup.
		assertEquals(2, swc.get_rows().size());
		assertTrue(f.m_frame.m_edit_dialog.isVisible());
		f.set_cell(swc, swc.get_row(0), "Use", Boolean.TRUE);
		assertEquals("1", f.module("cpu").get_data_by_path("SOFTWARE_COMPONENT test_rtos/SYSTEM_BUILDER_INFO/Is_Enabled"));

		builder_fixture.write(new File(f.m_system_file + ".code"), "2");
		f.edt(() -> { swc.m_table.setRowSelectionInterval(0, 0); swc.edit_selected_swc(); });
		// An exit code of 2 leaves the system as it was, so ram is still there.
		assertNotNull(f.module("ram"));
		builder_fixture.write(new File(f.m_system_file + ".code"), "0");
		f.edt(() -> swc.edit_selected_swc());
		// After an exit of 0 the edited file is read back, so ram now appears as edited_ram.
		assertNull(f.module("ram"));
		assertNotNull(f.module("edited_ram"));
		// The Use change made in the dialog is still there after the reload.
		assertTrue(f.module("cpu").get_data_by_path("SOFTWARE_COMPONENT test_rtos/SYSTEM_BUILDER_INFO/Is_Enabled").equals("1"));

		// a reload repaints the dialog; it closes when its module is gone
		Rectangle[] dirty = new Rectangle[1];
		// The dirty region is read inside the same event-thread job, so the repaint that load
		// requested is still pending.
		f.edt(() -> { f.m_frame.post_event("load"); dirty[0] = RepaintManager.currentManager(swc.m_table).getDirtyRegion(swc.m_table); });
		assertFalse(dirty[0].isEmpty());
		builder_fixture.write(f.m_system_file, new String(Files.readAllBytes(f.m_system_file.toPath())).replace("MODULE cpu", "MODULE core"));
		f.post("load");
		// With cpu renamed to core in the file, the first load drops the edit table, and the next
		// load leaves the dialog hidden.
		assertNull(f.m_frame.m_edit_table);
		f.post("load");
		assertFalse(f.m_frame.m_edit_dialog.isVisible());
	}

	@Test public void component_editor() throws Exception
	{
		f.select_pool_node("External Flash");
		// The pool's context menu for a component offers its editor.
		assertTrue(menu_text(f.m_frame.m_pool.get_context_menu()).contains("Edit Component..."));
		f.post("edit_component");
		// The stub editor's output lists its arguments: the system file and the component's folder
		// in the copied library.
		assertTrue(f.messages(), f.messages().contains("component_editor: --system_file=" + f.m_system_file.getAbsolutePath()
			+ " --component_directory=" + new File(f.m_lib, "ext_flash").getAbsolutePath()));

		f.select_pool_node("Create New Component");
		assertTrue(menu_text(f.m_frame.m_pool.get_context_menu()).contains("New Component..."));
		f.post("component_builder");
		// The new-component entry runs the same editor script with the system file.
		assertTrue(f.messages(), f.messages().contains("component_editor: --system_file="));
	}

	static String menu_text(javax.swing.JPopupMenu menu)
	{
		// Only menu items add text, one per line; separators and other components are skipped.
		String text = "";
		for ( java.awt.Component c : menu.getComponents() )
			if ( c instanceof javax.swing.JMenuItem ) text += ( (javax.swing.JMenuItem)c ).getText() + "\n";
		return text;
	}

	@Test public void save_and_reload() throws Exception
	{
		f.post("new_module class=test_pio");
		f.post("save");
		sopc_system before = f.m_frame.m_ptf_system;
		f.post("load");
		assertNotSame(before, f.m_frame.m_ptf_system);
		// The reload builds a new system object that holds the six fixture modules plus
		// test_pio_0.
		assertEquals(7, f.m_frame.m_ptf_system.get_module_count());
		assertTrue(f.m_modules.get_row_index(f.module("test_pio_0")) >= 0);

		// a file that cannot be read leaves the system as it is
		sopc_system loaded = f.m_frame.m_ptf_system;
		// The quote in this text is never closed, so the file cannot be parsed.
		builder_fixture.write(f.m_system_file, "SYSTEM s { baud = \"9600; }");
		f.post("load");
		// A failed load keeps the same system object and lists the reason.
		assertSame(loaded, f.m_frame.m_ptf_system);
		assertTrue(f.messages(), f.messages().contains("Cannot read"));
	}

	@Test public void messages_focus_their_cell() throws Exception
	{
		sopc_slave uart = (sopc_slave)f.port("uart", "s1");
		// 0x1000 is ram's base, so uart now overlaps ram.
		f.set_cell(f.m_modules, uart, "Base", "0x1000");
		sopc_message overlap = null;
		for ( Object m : f.m_frame.get_messages() )
			if ( ( (sopc_message)m ).get_text().contains("overlaps") ) overlap = (sopc_message)m;
		// The list on screen shows exactly the frame's messages.
		assertEquals(f.m_frame.get_messages().size(), f.m_frame.m_message_list.getModel().getSize());
		sopc_message msg = overlap;
		f.select(f.module("cpu"));
		// Focusing the overlap message moves the selection away from cpu to one of the two
		// overlapping slaves, in the Base column.
		f.edt(() -> f.m_frame.focus_message(msg));
		Object row = f.m_modules.get_row(f.m_modules.m_table.getSelectedRow());
		assertTrue(row == uart || row == f.port("ram", "s1"));
		assertEquals("Base", f.m_modules.get_column(f.m_modules.m_table.getSelectedColumn()).toString());
	}
}
