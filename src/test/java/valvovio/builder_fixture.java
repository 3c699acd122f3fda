/*
 * Starts the builder window on a temporary copy of the stub components and a system file, and
 * gives tests helpers that act on the event thread the way a user would. The helpers edit a cell,
 * click a cell, select rows, post actions, select pool nodes and read messages. Every helper that
 * changes the UI goes through edt, so each returns only after the event thread has run the change
 * and whatever that change queued. The helpers that only read (cell, shown, pool_node, messages)
 * read directly on the calling thread.
 */
package valvovio;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import sopc_ptf.sopc_module;
import sopc_ptf.sopc_port;

import sopc_wizard.sopc_message;
import sopc_wizard.sopc_ui_pool;
import sopc_wizard.sopc_ui_table;
import sopc_wizard.sopc_ui_table_column;

/** Starts the builder on a system file and a copy of stubs/components in a temporary folder. */
public class builder_fixture
{
	/**
	 * One CPU with data, instruction and custom-instruction masters drives ram, uart (IRQ 1) and
	 * the bridge slave directly. flash sits only behind the bridge's tristate master, and ci sits
	 * only behind the custom-instruction master. All six modules run on the single 50 MHz clock
	 * clk.
	 */
	public static final String SYSTEM =
		"SYSTEM test_system {\n"
		+ " WIZARD_SCRIPT_ARGUMENTS { CLOCKS { CLOCK clk { frequency = \"50000000\"; source = \"External\"; display_name = \"clk\"; pipeline = \"0\"; Is_Clock_Source = \"0\"; } } }\n"
		+ " MODULE cpu { class = \"test_cpu\"; SYSTEM_BUILDER_INFO { Is_CPU = \"1\"; Clock_Source = \"clk\"; }\n"
		+ "  MASTER data_master { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; Has_IRQ = \"1\"; Interrupt_Range = \"0-31\"; } }\n"
		+ "  MASTER instruction_master { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; } }\n"
		+ "  MASTER custom_instruction_master { SYSTEM_BUILDER_INFO { Bus_Type = \"nios_custom_instruction\"; } }\n"
		+ "  SOFTWARE_COMPONENT test_rtos { class = \"test_rtos\"; SYSTEM_BUILDER_INFO { Is_Enabled = \"0\"; } } }\n"
		+ " MODULE ram { class = \"onchip_memory\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; }\n"
		+ "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; Base_Address = \"0x00001000\"; Address_Width = \"10\"; Data_Width = \"32\";\n"
		+ "   MASTERED_BY cpu/data_master { priority = \"1\"; } } } }\n"
		+ " MODULE uart { class = \"test_uart\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; }\n"
		+ "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; Base_Address = \"0x00002000\"; Address_Width = \"3\"; Data_Width = \"16\"; Has_IRQ = \"1\";\n"
		+ "   MASTERED_BY cpu/data_master { priority = \"1\"; } IRQ_MASTER cpu/data_master { IRQ_Number = \"1\"; } } } }\n"
		+ " MODULE bridge { class = \"tristate_bridge\"; SYSTEM_BUILDER_INFO { Is_Bridge = \"1\"; Clock_Source = \"clk\"; }\n"
		+ "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; Bridges_To = \"tristate_master\"; MASTERED_BY cpu/data_master { priority = \"1\"; } } }\n"
		+ "  MASTER tristate_master { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon_tristate\"; } } }\n"
		+ " MODULE flash { class = \"ext_flash\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; }\n"
		+ "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon_tristate\"; Base_Address = \"0x00100000\"; Address_Width = \"20\"; Data_Width = \"8\";\n"
		+ "   MASTERED_BY bridge/tristate_master { priority = \"1\"; } } } }\n"
		+ " MODULE ci { class = \"custom_instruction_min\"; SYSTEM_BUILDER_INFO { Clock_Source = \"clk\"; }\n"
		+ "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"nios_custom_instruction\"; MASTERED_BY cpu/custom_instruction_master { priority = \"1\"; } } } }\n"
		+ "}\n";

	/**
	 * Unlike Runnable, a job may throw checked exceptions, which edt passes on to the test thread.
	 */
	public interface job { void run() throws Exception; }

	/**
	 * Temporary root, which is also user.home, so the builder's settings file is written here.
	 */
	public File			m_dir;
	/**
	 * The copy of stubs/components the builder discovers classes from; tests add class folders to
	 * it.
	 */
	public File			m_lib;
	public File			m_system_file;
	/**
	 * The running builder, set on the event thread by the constructor.
	 */
	public valvovio_2	m_frame;
	/**
	 * The frame's module table, cached after start for the row and column helpers.
	 */
	public sopc_module_table m_modules;

	// system_text null: no system file yet.
	public builder_fixture(String system_text) throws Exception
	{
		m_dir = Files.createTempDirectory("valvovio").toFile();
		// Setting user.home points the builder's per-user settings at the temporary folder;
		// builder_jobs_test reads .sopc_builder from m_dir after a save.
		System.setProperty("user.home", m_dir.getPath());
		m_lib = new File(m_dir, "components");
		Path from = new File("stubs/components").toPath();
		try ( Stream<Path> files = Files.walk(from) )
		{
			// Files.walk lists each folder before its contents, so copying a folder creates it
			// empty before its files are copied into it.
			for ( Path p : (Iterable<Path>)files::iterator )
				Files.copy(p, m_lib.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
		m_system_file = new File(m_dir, "test_system.ptf");
		// With null no file is written, and the builder must start on a path that does not yet
		// exist.
		if ( system_text != null ) write(m_system_file, system_text);
		// The stub catalog and the stub editor script are passed in, so update checks and
		// component editing never leave the stub folder.
		edt(() -> m_frame = valvovio_2.start(m_system_file.getPath(), m_lib.getPath(),
			new File("stubs/catalog.ptf").toURI().toString(), new File("stubs/component_editor.sh").getAbsolutePath()));
		m_modules = m_frame.m_module_table;
	}

	public static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		// Files written here are often scripts that the builder runs, so each is made executable.
		file.setExecutable(true);
	}

	// Runs on the event thread, then lets what it queued there run too.
	public static void edt(job j) throws Exception
	{
		// The lambda cannot throw a checked exception, so the failure is caught on the event
		// thread and kept in this one-element array.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { j.run(); } catch ( Exception e ) { failure[0] = e; }
		});
		// This empty task is queued behind everything the job queued, so once it has run, those
		// events have run too; events queued during that pass are not waited for.
		SwingUtilities.invokeAndWait(() -> { });
		// The job's exception is rethrown on the test thread, so the test fails with it.
		if ( failure[0] != null ) throw failure[0];
	}

	public void post(String event) throws Exception		{ edt(() -> m_frame.post_event(event)); }
	public sopc_module module(String name)				{ return m_frame.m_ptf_system.get_module_by_name(name); }
	public sopc_port port(String module, String port)	{ return module(module).get_port_by_name(port); }

	public void set_cell(sopc_ui_table table, Object row, String column, Object value) throws Exception
	{
		// The row object and column name are turned into view indexes, and setValueAt passes the
		// value through the table as a finished cell edit would.
		edt(() -> table.m_table.setValueAt(value, table.get_row_index(row), table.get_col_index(column)));
	}

	// A press of the button on the cell, and its release unless it opens the menu, through the table's own listeners.
	public void click(sopc_ui_table table, Object row, String column, int button) throws Exception
	{
		edt(() -> {
			Rectangle r = table.m_table.getCellRect(table.get_row_index(row), table.get_col_index(column), false);
			// The point is the centre of the cell; for a cell at x 100 with width 80, x is 140.
			int x = r.x + r.width / 2, y = r.y + r.height / 2;
			// Only a right-button press is marked as the popup trigger.
			boolean menu = ( button == MouseEvent.BUTTON3 );
			table.m_table.dispatchEvent(new MouseEvent(table.m_table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.getMaskForButton(button), x, y, 1, menu, button));
			if ( !menu ) table.m_table.dispatchEvent(new MouseEvent(table.m_table, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, button));
		});
	}

	public Object cell(sopc_ui_table table, Object row, String column)
	{
		// Reads the raw model value at the row's current index.
		return table.m_table.getValueAt(table.get_row_index(row), table.get_col_index(column));
	}

	// The cell as the table shows it (a grid code as its glyph).
	public Object shown(sopc_ui_table table, Object row, String column)
	{
		// Passes the raw value through the column's own getValue, so the test sees the display
		// form and not the stored code.
		return ( (sopc_ui_table_column)table.get_column(table.get_col_index(column)) ).getValue(cell(table, row, column), row);
	}

	public void select(Object row) throws Exception
	{
		edt(() -> m_modules.set_selection(row));
	}

	// The texts of the message list.
	public String messages()
	{
		String text = "";
		// One line per message, in list order, so a test can search the text or print it when an
		// assertion fails.
		for ( Object msg : m_frame.get_messages() ) text += ( (sopc_message)msg ).get_text() + "\n";
		return text;
	}

	public sopc_ui_pool.SPPTreeNode pool_node(String text)
	{
		// depthFirstEnumeration visits children before their parent, so a deeper node whose text
		// matches is returned before a matching ancestor; null means no node matched.
		Enumeration e = m_frame.m_pool.m_root_node.depthFirstEnumeration();
		while ( e.hasMoreElements() )
		{
			sopc_ui_pool.SPPTreeNode node = (sopc_ui_pool.SPPTreeNode)e.nextElement();
			if ( node.toString().contains(text) ) return node;
		}
		return null;
	}

	public void select_pool_node(String text) throws Exception
	{
		// pool_node returns null for text that matches nothing, and getPath then fails inside the
		// job, so the test fails here.
		edt(() -> m_frame.m_pool.m_tree.setSelectionPath(new javax.swing.tree.TreePath(pool_node(text).getPath())));
	}

	public void close() throws Exception
	{
		// Each test closes its fixture, so builder windows do not pile up across tests.
		edt(() -> m_frame.m_window.dispose());
	}
}
