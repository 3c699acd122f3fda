/*
 * Builds and runs the main editing window for a system file. The static start path reads the user
 * settings, discovers components, then builds and opens the frame on the Swing event thread before
 * posting "load" and "show". Every posted event goes through process_event: it runs this frame's
 * own handling for actions that change the system, hands the event to the panels through the
 * superclass, then refreshes the View menu checks and the status line. Edits record their change
 * and post "update_system" instead of refreshing panels directly. Messages added by
 * add_lasting_message are re-added on each event until a queued removal runs.
 */
package valvovio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jptf.jptf_2;

import sopc_library.sopc_class;
import sopc_library.sopc_component_listener;
import sopc_library.sopc_library_2;

import sopc_ptf.sopc_clock;
import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_port;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_context;
import sopc_wizard.sopc_event;
import sopc_wizard.sopc_message;
import sopc_wizard.sopc_process;
import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_frame;
import sopc_wizard.sopc_wizard_2;
import sopc_wizard.sopc_wizard_standalone;

/**
 * The SOPC Builder main window: the component pool, the clock table, the
 * module table and the message list, and the events that change the system.
 */
public class valvovio_2 extends sopc_ui_frame implements sopc_component_listener
{
	/**
	 * The tree being edited; load replaces it, and the main context's "" entry must then be
	 * pointed at the new tree so panels see it.
	 */
	public sopc_system				m_ptf_system;
	/**
	 * Absolute path copied from the controller; used for reading, saving, reloading and the
	 * component editor's command line.
	 */
	public String					m_system_file;
	/**
	 * Command for the external component editor; "" makes run_component_builder refuse with a
	 * message.
	 */
	public String					m_component_editor;
	public sopc_wizard_standalone	m_controller;
	public sopc_module_pool			m_pool;
	public sopc_clock_table			m_clock_table;
	public sopc_module_table		m_module_table;
	public JFrame					m_window;
	/**
	 * At most one module dialog is tracked; edit_module disposes the previous one, and its window
	 * listener clears m_edit_table on close.
	 */
	public JDialog					m_edit_dialog = null;
	public sopc_swc_table			m_edit_table = null;
	/**
	 * Holds the system under "" and the user settings under "CFG"; the frame and its panels read
	 * both through this context.
	 */
	protected sopc_context			m_main_context = new sopc_context();
	protected JLabel				m_status = new JLabel(" ");
	/**
	 * Last text received from the component library listener, appended to the status line.
	 */
	protected String				m_library_message = "";
	/**
	 * Counts increment_error_count calls during one event; process_event resets it to zero before
	 * handling each event.
	 */
	protected int					m_error_count = 0;
	/**
	 * Messages that process_event re-adds at the start of every event until add_lasting_message's
	 * queued removal takes them out.
	 */
	protected Vector				m_lasting_messages = new Vector();

	/*************************************************************************
	 * Start                                                                 *
	 *************************************************************************/

	// The start steps run on this thread, so that the splash shows each step's message.
	public static void main(String[] args) throws Exception
	{
		// An argument of the form --name=value becomes an option; any other argument, including
		// "--x" without '=', is the system file, and a later one replaces an earlier one. Example:
		// "--sopc_lib_path=/lib board.ptf" gives option sopc_lib_path "/lib" and file "board.ptf".
		Hashtable options = new Hashtable();
		String system_file = "system_0.ptf";
		for ( int i = 0; i < args.length; i++ )
		{
			// The first '=' splits name from value, so a value may itself contain '='.
			int eq = args[i].indexOf('=');
			if ( args[i].startsWith("--") && eq > 0 )
				options.put(args[i].substring(2, eq), args[i].substring(eq + 1));
			else
				system_file = args[i];
		}
		// Options that were not given reach start as "", through option.
		valvovio_2 frame = start(system_file, option(options, "sopc_lib_path"),
			option(options, "sopc_catalog_url"), option(options, "component_editor"));
		// Only a run from main ends the JVM when the window closes; open_window itself sets
		// DISPOSE_ON_CLOSE.
		frame.m_window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Runs r on the Swing event thread and waits for it; when already on that thread it calls r
	 * directly, since invokeAndWait cannot be called from there. Any checked exception, including
	 * one thrown by r and wrapped by invokeAndWait, reaches the caller as a RuntimeException.
	 */
	private static void on_event_thread(Runnable r)
	{
		try
		{
			if ( SwingUtilities.isEventDispatchThread() ) r.run();
			else SwingUtilities.invokeAndWait(r);
		}
		catch ( Exception e )
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gives "" for an absent option, so callers can test with equals("").
	 */
	private static String option(Hashtable options, String name)
	{
		Object value = options.get(name);
		return ( value == null ) ? "" : (String)value;
	}

	// Splash, components, system file, main window; then "load" and "show".
	// The main window is built and opened on the event thread.
	public static valvovio_2 start(String system_file, String lib_path, String catalog_url, final String component_editor)
	{
		valvovio_splash.show_splash("Reading the user settings...");
		final sopc_wizard_standalone controller = new sopc_wizard_standalone();
		// Settings are read first because the constructor puts controller.m_settings into the
		// "CFG" context.
		controller.load_settings();
		controller.m_system_file = new File(system_file).getAbsolutePath();
		valvovio_splash.show_splash("Discovering components...");
		// Search path and catalog are set before discovery, and discovery finishes on this thread
		// before the frame and its panels are built.
		sopc_library_2.get_install().set_search_path(lib_path);
		sopc_library_2.set_catalog_url(catalog_url);
		sopc_class.discover_sopc_components();
		valvovio_splash.show_splash("Reading " + system_file + "...");
		// A one-element array lets the anonymous Runnable hand the new frame back, since locals
		// used by inner classes must be final.
		final valvovio_2[] frame = new valvovio_2[1];
		on_event_thread(new Runnable()
		{
			public void run()
			{
				// The constructor reads the system file and builds the panels, so this step
				// belongs to the "Reading ..." splash message.
				frame[0] = new valvovio_2(controller, component_editor);
			}
		});
		valvovio_splash.show_splash("Opening the main window...");
		on_event_thread(new Runnable()
		{
			public void run()
			{
				frame[0].open_window();
				valvovio_splash.hide_splash();
				// "load" reads the file again and posts "update_system", after "show" is queued
				// behind it.
				frame[0].post_event("load");
				frame[0].post_event("show");
			}
		});
		// Set by the first Runnable; if construction threw, on_event_thread has already thrown
		// instead of returning here.
		return frame[0];
	}

	public valvovio_2(sopc_wizard_standalone controller, String component_editor)
	{
		m_controller = controller;
		m_system_file = controller.m_system_file;
		m_component_editor = component_editor;
		// The system and settings go into the context before set_context and before any panel is
		// added or initialized.
		m_ptf_system = read_system();
		m_main_context.set_context("", m_ptf_system);
		m_main_context.set_context("CFG", controller.m_settings);
		set_context(m_main_context);
		// Registers for sopc_component_update, which feeds library messages into the status line.
		sopc_library_2.add_listener(this);

		m_pool = new sopc_module_pool();
		m_clock_table = new sopc_clock_table();
		m_module_table = new sopc_module_table();
		add_ui(m_pool);
		add_ui(m_clock_table);
		add_ui(m_module_table);
		m_pool.initialize();
		m_clock_table.initialize();
		m_module_table.initialize();
	}

	// The system file, or a new system when it does not exist yet.
	protected sopc_system read_system()
	{
		// A file that exists but fails to read is only logged, and a new system is made as if the
		// file were absent. Example: "/work/system_0.ptf" gives the name "system_0"; "board.PTF"
		// keeps ".PTF" because the pattern is case sensitive.
		File file = new File(m_system_file);
		if ( file.exists() )
		{
			try
			{
				return sopc_system.read_system(m_system_file);
			}
			catch ( Exception e )
			{
				sopc_wizard_2.debug_message("Cannot read " + m_system_file + ": " + e.getMessage());
			}
		}
		String name = file.getName().replaceFirst("\\.ptf$", "");
		return sopc_system.new_system(name);
	}

	protected void open_window()
	{
		// The pool sits left of a vertical split of clock table over module table; the message
		// list and status line go below.
		m_pool.setPreferredSize(new Dimension(280, 500));
		JSplitPane tables = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_clock_table, m_module_table);
		m_clock_table.setPreferredSize(new Dimension(600, 110));
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_pool, tables);
		JScrollPane messages = new JScrollPane(m_message_list);
		messages.setPreferredSize(new Dimension(900, 110));
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(messages, BorderLayout.CENTER);
		bottom.add(m_status, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);

		m_window = new JFrame("Altera SOPC Builder - " + m_system_file);
		m_window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		m_window.setJMenuBar(create_menus());
		m_window.getContentPane().add(this);
		m_window.setSize(1200, 820);
		m_window.setVisible(true);
	}

	/**
	 * Of these action names, process_event itself handles save, load, new_module, edit_module,
	 * rename_module, delete_module, lock_base_address and component_builder; the rest are left to
	 * super.process_event.
	 */
	private JMenuBar create_menus()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		add_action_menu(file, "Save", "save");
		add_action_menu(file, "Reload", "load");
		bar.add(file);

		JMenu module = new JMenu("Module");
		add_action_menu(module, "Add", "new_module");
		add_action_menu(module, "Edit...", "edit_module");
		add_action_menu(module, "Rename", "rename_module");
		add_action_menu(module, "Delete", "delete_module");
		module.addSeparator();
		add_action_menu(module, "Move Up", "module_up");
		add_action_menu(module, "Move Down", "module_down");
		add_action_menu(module, "Move to Top", "module_top");
		add_action_menu(module, "Move to Bottom", "module_bottom");
		module.addSeparator();
		module.add(new_action_check_item("Lock Base Address", "lock_base_address"));
		bar.add(module);

		JMenu view = new JMenu("View");
		view.add(new_action_check_item("Connections", "view_connections"));
		view.add(new_action_check_item("Arbitration Priorities", "view_arbitration"));
		view.add(new_action_check_item("Bus Type", "view_bus_type"));
		view.add(new_action_check_item("Input Clock", "view_clock_source"));
		view.addSeparator();
		add_action_menu(view, "Expand All", "expand_all");
		add_action_menu(view, "Collapse All", "collapse_all");
		bar.add(view);

		JMenu clocks = new JMenu("Clocks");
		add_action_menu(clocks, "Add Clock", "clock_add");
		bar.add(clocks);

		JMenu pool = new JMenu("Components");
		add_action_menu(pool, "Show All", "pool_filter_all");
		add_action_menu(pool, "Show Installed", "pool_filter_install");
		add_action_menu(pool, "Show Updates", "pool_filter_updates");
		add_action_menu(pool, "Show Web Catalog", "pool_filter_catalog");
		add_action_menu(pool, "Show Target Boards", "pool_filter_target");
		pool.addSeparator();
		add_action_menu(pool, "Rescan Components", "update_pool");
		add_action_menu(pool, "Refresh", "refresh_pool");
		add_action_menu(pool, "Check for Updates on the Web", "sopc_library_update");
		add_action_menu(pool, "Ignore All Updates", "library_ignore_all");
		add_action_menu(pool, "Show All Updates", "library_show_all");
		pool.addSeparator();
		add_action_menu(pool, "New Component...", "component_builder");
		bar.add(pool);
		return bar;
	}

	/*************************************************************************
	 * Events                                                                *
	 *************************************************************************/

	public void process_event(sopc_event e)
	{
		String action = e.get_action();
		// Reset here so the status line counts only this event's increment_error_count calls.
		m_error_count = 0;
		// Lasting messages are added again before any handling, so they show alongside what this
		// event produces.
		for ( int i = 0; i < m_lasting_messages.size(); i++ )
			add_message((sopc_message)m_lasting_messages.get(i));

		if ( action.equals("new_module") )
			new_module(e.get_arg("class"));
		else if ( action.equals("delete_module") )
			delete_modules();
		else if ( action.equals("edit_module") )
			edit_module();
		else if ( action.equals("rename_module") )
			rename_module();
		else if ( action.equals("set_base_address") )
			set_base_address(e.get_arg("module"), e.get_arg("slave"), e.get_arg("addr"));
		else if ( action.equals("lock_base_address") )
			lock_base_address();
		else if ( action.equals("load") )
			load();
		else if ( action.equals("component_builder") )
			run_component_builder("");
		else if ( action.equals("sopc_clock_update") )
			system_change_notification();

		// Every event goes on to the panels.
		super.process_event(e);

		// Saving runs after super.process_event, so the panels have handled "save" before the file
		// is written.
		if ( action.equals("save") )
			save();
		update_view_checks();
		update_status();
	}

	// The check items of the View menu follow the system's view settings.
	private void update_view_checks()
	{
		// Bus type shows as checked when bustype_column_width is anything but "0", an absent value
		// counting as "0"; the clock check has default "", so an absent clock_column_width shows
		// as checked.
		set_action_assignment("view_connections", "value", m_module_table.m_view_connections);
		set_action_assignment("view_arbitration", "value", m_module_table.m_view_arbitration);
		set_action_assignment("view_bus_type", "value",
			!m_ptf_system.get_wsa_assignment("bustype_column_width", "0").equals("0"));
		set_action_assignment("view_clock_source", "value",
			!m_ptf_system.get_wsa_assignment("clock_column_width", "").equals("0"));
	}

	private void update_status()
	{
		// Adds this event's counted errors to the "error" messages now listed. Example: two
		// increment_error_count calls and one error message give "3 error(s)".
		int errors = m_error_count;
		for ( int i = 0; i < get_messages().size(); i++ )
			if ( ( (sopc_message)get_messages().get(i) ).get_type_string().equals("error") )
				errors++;
		m_status.setText(errors + " error(s)    " + m_library_message);
	}

	// The library's messages reach the status line.
	public void sopc_component_update(Object o)
	{
		// Anything but a String is ignored; a String replaces the previous library text.
		if ( !( o instanceof String ) ) return;
		m_library_message = (String)o;
		update_status();
	}

	// A message that stays through the events that the current user action posts.
	public void add_lasting_message(final sopc_message msg)
	{
		// Stored, listed and shown at once; the removal is queued with invokeLater, so the message
		// is re-added by every event processed before that queued task runs.
		m_lasting_messages.add(msg);
		add_message(msg);
		show_messages();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_lasting_messages.remove(msg);
			}
		});
	}

	private void refuse(Object row, String column, String text)
	{
		// An error bound to a row and a column of the module table, kept as a lasting message.
		add_lasting_message(new sopc_message(m_module_table, new Object[] { row, column }, "error", text));
	}

	public void system_change_notification()
	{
		// Changes post "update_system" instead of refreshing the panels here.
		post_event("update_system");
	}

	public void increment_error_count()		{ m_error_count++; }
	// The panels refresh after the events, when the frame updates the UI.
	public boolean gui_enabled()			{ return sopc_ui.gui_enabled && !m_dispatching; }

	public void record_builder_event(String action, String module, String from, String to)
	{
		// Only writes a debug line.
		sopc_wizard_2.debug_message("builder event: " + action + " " + module + " " + from + " " + to);
	}

	/*************************************************************************
	 * Modules                                                               *
	 *************************************************************************/

	// Adds a module of the class; without a class, the pool's selection.
	protected void new_module(String class_name)
	{
		// With no class, the pool adds its selected component; otherwise the class must exist, be
		// a module and be licensed, and each failure ends with a lasting message.
		if ( class_name.equals("") )
		{
			m_pool.add_selected_component();
			return;
		}
		sopc_class sclass = sopc_class.get_class_by_name(class_name);
		if ( sclass == null || !sclass.is_module() )
		{
			add_lasting_message(new sopc_message(this, "error", "There is no component <b>" + class_name + "</b>."));
			return;
		}
		if ( !sclass.is_licensed() )
		{
			add_lasting_message(new sopc_message(this, "info", "<b>" + sclass.get_desc()
				+ "</b> is not installed. It is available from " + sclass.get_ptf().get_data_by_path("download_url")));
			return;
		}
		// A fixed name is used as is but refused when taken; otherwise the first free class_N is
		// chosen. Example: with cpu_0 and CPU_1 present, the case-insensitive check skips both and
		// gives cpu_2.
		String name = sclass.get_fixed_module_name();
		if ( name.equals("") )
		{
			int n = 0;
			while ( name_used(null, class_name + "_" + n) ) n++;
			name = class_name + "_" + n;
		}
		else if ( name_used(null, name) )
		{
			add_lasting_message(new sopc_message(this, "error", "There already is a module <b>" + name + "</b>."));
			return;
		}
		// The module is filled from the class's MODULE_DEFAULTS, then records its class and
		// class_version.
		sopc_module mod = (sopc_module)m_ptf_system.add_child("MODULE", name, true);
		mod.copy_children(sclass.get_ptf().get_child_by_path("MODULE_DEFAULTS"));
		mod.add_child_data("class", class_name);
		mod.add_child_data("class_version", sclass.get_version());
		// The module takes the first clock for which isClockSource() is false; with no such clock
		// the defaults' setting stays.
		sopc_clock[] clocks = m_ptf_system.get_clocks();
		for ( int i = 0; i < clocks.length; i++ )
		{
			if ( clocks[i].isClockSource() ) continue;
			mod.set_clock_source(clocks[i].get_user_name());
			break;
		}
		// The cache is invalidated after the tree changes so later lookups see the new module.
		m_ptf_system.invalidate_cache();
		record_builder_event("new_module", name, class_name, "");
		// The selection moves to the new module, with interface and master selection cleared.
		set_root_arg("selected_module", name);
		set_root_arg("selected_interface", "");
		set_root_arg("selected_master", "");
		system_change_notification();
	}

	// A module other than mod has the name, in any case.
	private boolean name_used(sopc_module mod, String name)
	{
		// mod is excluded by identity so a module's own current name does not count; null excludes
		// none. Names compare ignoring case.
		for ( int i = 0; i < m_ptf_system.get_module_count(); i++ )
		{
			sopc_module other = m_ptf_system.get_module_by_index(i);
			if ( other != mod && other.get_data().equalsIgnoreCase(name) ) return true;
		}
		return false;
	}

	protected void delete_modules()
	{
		// Each selected module is deleted, then every node that refers to its name is deleted from
		// its own parent.
		sopc_module[] mods = m_module_table.get_selected_peripherals();
		for ( int i = 0; i < mods.length; i++ )
		{
			String name = mods[i].get_data();
			m_ptf_system.delete_ptf(mods[i]);
			// Drop the connections to its masters.
			Vector refs = m_ptf_system.get_references(name);
			for ( int r = 0; r < refs.size(); r++ )
				( (jptf_2)refs.get(r) ).get_parent().delete_child((jptf_2)refs.get(r));
			record_builder_event("delete_module", name, "", "");
		}
		// "update_system" is posted only when at least one module was deleted.
		if ( mods.length > 0 ) system_change_notification();
	}

	// A dialog with the module's software components.
	protected void edit_module()
	{
		// Nothing happens without a selected module; a module whose class is not installed gets an
		// error instead of a dialog.
		sopc_module mod = m_module_table.get_selected_peripheral(false);
		if ( mod == null ) return;
		sopc_class sclass = mod.get_sopc_class();
		if ( sclass == null )
		{
			add_lasting_message(new sopc_message(this, "error", "<b>" + mod.get_data() + "</b>: its component is not installed."));
			return;
		}
		// Disposing the old dialog fires its windowClosed, which unregisters its table.
		if ( m_edit_dialog != null ) m_edit_dialog.dispose();
		final sopc_swc_table table = new sopc_swc_table();
		// The table's definition points module_path at MODULE_DEFAULTS, while its context holds
		// the module under "" and the class file under "FILE".
		jptf_2 def = new jptf_2();
		def.add_child_data("module_path", "MODULE_DEFAULTS");
		table.set_definition(def);
		sopc_context context = new sopc_context();
		context.set_context("", mod);
		context.set_context("FILE", sclass.get_ptf());
		table.set_context(context);
		// Added as a child UI so it takes part in event handling; windowClosed removes it again.
		add_ui(table);
		table.initialize();

		// This JDialog constructor makes a non-modal dialog, so setVisible returns at once.
		final JDialog dialog = new JDialog(m_window, mod.get_data() + " - " + sclass.get_desc());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(sopc_ui.wrap_html(this, sclass.get_blurb(1) + "<br><br>Software components:")), BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		panel.add(close, BorderLayout.SOUTH);
		dialog.getContentPane().add(panel);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				m_children.remove(table);
				// The check keeps a newer dialog's table when an older dialog's close arrives
				// after the newer one was set.
				if ( m_edit_table == table ) m_edit_table = null;
			}
		});
		dialog.setSize(460, 260);
		dialog.setLocationRelativeTo(m_window);
		m_edit_dialog = dialog;
		m_edit_table = table;
		dialog.setVisible(true);
	}

	protected void rename_module()
	{
		sopc_module mod = m_module_table.get_selected_peripheral(false);
		if ( mod == null ) return;
		sopc_class sclass = mod.get_sopc_class();
		// A class with a fixed module name refuses renaming; a module without an installed class
		// may still be renamed.
		if ( sclass != null && !sclass.get_fixed_module_name().equals("") )
		{
			refuse(mod, m_module_table.NAME_COLUMN_STRING, "<b>" + mod.get_data() + "</b>: the component fixes this module's name.");
			return;
		}
		m_module_table.rename_selected_peripheral();
	}

	// "" when name suits the module, else the reason.
	public String validate_name(sopc_module mod, String name)
	{
		// Checks in order: empty, pattern, then duplicate; only the first failure is reported.
		// Example: "2cpu" fails the pattern. A refusal is posted only when name differs from the
		// current name, so validate_system's checks of current names return the reason without
		// posting messages.
		String error = "";
		if ( name.equals("") )
			error = "a module name cannot be empty";
		else if ( !name.matches("^[A-Za-z][A-Za-z0-9_]*$") )
			error = "<b>" + name + "</b> is not a valid name (a letter, then letters, digits or underscores)";
		else if ( name_used(mod, name) )
			error = "the name <b>" + name + "</b> is already used by another module";
		if ( !error.equals("") && !name.equals(mod.get_data()) )
			refuse(mod, m_module_table.NAME_COLUMN_STRING, "<b>" + mod.get_data() + "</b>: cannot rename: " + error);
		return error;
	}

	protected void set_base_address(String module_name, String slave_name, String addr)
	{
		// Only a slave port can take a base address; other or missing ports are ignored silently.
		sopc_module mod = m_ptf_system.get_module_by_name(module_name);
		sopc_port port = ( mod == null ) ? null : mod.get_port_by_name(slave_name);
		if ( !( port instanceof sopc_slave ) ) return;
		sopc_slave slave = (sopc_slave)port;
		// The message goes on the slave's row when the table lists it, else on its module's row.
		Object row = ( m_module_table.get_row_index(slave) < 0 ) ? mod : slave;
		// parse_address returns a negative value for text it cannot read.
		long value = sopc_slave.parse_address(addr);
		if ( value < 0 )
			refuse(row, m_module_table.BASE_COLUMN_STRING, "<b>" + module_name + "/" + slave_name + "</b>: " + addr + " is not a valid base address.");
		else if ( slave.is_base_locked() )
			refuse(row, m_module_table.BASE_COLUMN_STRING, "<b>" + module_name + "/" + slave_name + "</b>: the base address is locked.");
		else
		{
			slave.set_base_address(value);
			system_change_notification();
		}
	}

	protected void lock_base_address()
	{
		// Toggles the lock of the selected row's slave, only when its base address is editable.
		sopc_slave slave = m_module_table.get_row_slave(m_module_table.update_ui_selection());
		if ( slave == null || !slave.is_base_editable() ) return;
		slave.set_base_locked(!slave.is_base_locked());
		system_change_notification();
	}

	// Bad names, overlapping address ranges on one master, an IRQ number used twice.
	public void validate_system()
	{
		// The table's messages are rebuilt from scratch: name errors first, then per enabled
		// master overlaps and IRQ clashes among the enabled slaves it ultimately masters.
		sopc_module_table table = m_module_table;
		table.m_msg_list.clear();
		for ( int i = 0; i < m_ptf_system.get_module_count(); i++ )
		{
			sopc_module mod = m_ptf_system.get_module_by_index(i);
			String error = validate_name(mod, mod.get_data());
			if ( !error.equals("") )
				table.add_table_message("error", "<b>" + mod.get_data() + "</b>: " + error, mod, table.NAME_COLUMN_STRING);
		}
		for ( int m = 0; m < m_ptf_system.get_master_count(); m++ )
		{
			sopc_master master = m_ptf_system.get_master_by_index(m);
			if ( !master.get_parent_module().is_enabled() ) continue;
			Vector slaves = new Vector();
			for ( int s = 0; s < m_ptf_system.get_slave_count(); s++ )
			{
				sopc_slave slave = m_ptf_system.get_slave_by_index(s);
				if ( slave.get_parent_module().is_enabled() && slave.is_ultimately_mastered_by(master, true) )
					slaves.add(slave);
			}
			Hashtable irqs = new Hashtable();
			for ( int a = 0; a < slaves.size(); a++ )
			{
				sopc_slave sa = (sopc_slave)slaves.get(a);
				// Each pair is compared once (b before a). Two closed ranges overlap when each
				// starts at or before the other's end. Example: A 0x0-0xFF and B 0x80-0x17F: 0x0
				// <= 0x17F and 0x80 <= 0xFF, so the error goes on the later slave's base column.
				for ( int b = 0; b < a; b++ )
				{
					sopc_slave sb = (sopc_slave)slaves.get(b);
					if ( sa.has_base_address() && sb.has_base_address()
						&& sa.get_base_address_value() <= sb.compute_end_address()
						&& sb.get_base_address_value() <= sa.compute_end_address() )
						table.add_table_message("error", "<b>" + master.get_full_name() + "</b>: the address range of <b>"
							+ name_of(sa) + "</b> (" + sa.get_base_address() + "-" + sa.get_end_address() + ") overlaps <b>"
							+ name_of(sb) + "</b> (" + sb.get_base_address() + "-" + sb.get_end_address() + ")",
							sa, table.BASE_COLUMN_STRING);
				}
				// Only a master with IRQs and a slave with interrupts give a number; "" and "NC"
				// are skipped.
				String irq = master.has_irq() && sa.has_interrupts() ? sa.get_irq_number(master) : "";
				if ( irq.equals("") || irq.equals("NC") ) continue;
				if ( irqs.containsKey(irq) )
					table.add_table_message("error", "<b>" + master.get_full_name() + "</b>: IRQ " + irq + " is used by both <b>"
						+ name_of((sopc_slave)irqs.get(irq)) + "</b> and <b>" + name_of(sa) + "</b>",
						sa, "IRQ:" + master.get_full_name());
				// The map keeps the latest slave per number, so with X, Y and Z all on IRQ 3, Y is
				// reported against X and then Z against Y.
				irqs.put(irq, sa);
			}
		}
	}

	private static String name_of(sopc_slave slave)
	{
		// "module/slave", from the slave's parent's data and its own.
		return slave.get_parent().get_data() + "/" + slave.get_data();
	}

	/*************************************************************************
	 * Files, links and the component editor                                 *
	 *************************************************************************/

	protected void save()
	{
		try
		{
			// Settings are written only when the system write succeeds; either failure becomes a
			// plain message, not a lasting one.
			m_ptf_system.write_system(m_system_file);
			m_controller.save_settings();
		}
		catch ( Exception e )
		{
			add_message(new sopc_message(this, "error", "Cannot save " + m_system_file + ": " + e.getMessage()));
		}
	}

	protected void load()
	{
		// A missing file leaves the current system as it is, without a message.
		if ( !new File(m_system_file).exists() ) return;
		// A file that cannot be read leaves the current system as it is.
		try
		{
			m_ptf_system = sopc_system.read_system(m_system_file);
		}
		catch ( Exception e )
		{
			add_lasting_message(new sopc_message(this, "error", "Cannot read " + m_system_file + ": " + e.getMessage()));
			return;
		}
		m_main_context.set_context("", m_ptf_system);
		// An open module dialog edits the reloaded module, or closes when it is gone.
		if ( m_edit_table != null )
		{
			// The dialog's module is looked up again by name in the new tree.
			sopc_context context = m_edit_table.get_context();
			sopc_module mod = m_ptf_system.get_module_by_name(context.get_context("").get_data());
			context.set_context("", mod);
			m_edit_table.m_table.repaint();
			if ( mod == null )
			{
				// Disposing also fires the dialog's windowClosed, which unregisters the table.
				m_edit_dialog.dispose();
				m_edit_table = null;
			}
		}
		post_event("update_system");
	}

	// The class's LINKS as menu items that open them.
	public JPopupMenu get_links_menu(JPopupMenu menu, sopc_class sclass, boolean separator)
	{
		// Items are appended to the given menu or a new one; links with an empty url are skipped.
		// With separator true and a non-empty menu, one separator goes before the first added item
		// only.
		if ( menu == null ) menu = new JPopupMenu();
		jptf_2 links = sclass.get_ptf().get_child_by_path("USER_INTERFACE/LINKS");
		for ( int i = 0; links != null && i < links.get_child_count(); i++ )
		{
			final String url = links.get_child(i).get_data_by_path("url");
			if ( url.equals("") ) continue;
			if ( separator && menu.getComponentCount() > 0 ) menu.addSeparator();
			separator = false;
			JMenuItem item = new JMenuItem(links.get_child(i).get_data_by_path("title"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The url is opened through the controller's show_url.
					sopc_wizard_2.get_controller().show_url(url);
				}
			});
			menu.add(item);
		}
		return menu;
	}

	// Runs the component editor on a component directory, or on a new component for "".
	public void run_component_builder(String component_path)
	{
		if ( m_component_editor.equals("") )
		{
			add_lasting_message(new sopc_message(this, "error", "No component editor is set (--component_editor)."));
			return;
		}
		sopc_process process = new sopc_process();
		// The command line is the editor, --system_file and, for a non-empty path,
		// --component_directory.
		process.append_cmdline(m_component_editor);
		process.append_cmdline("--system_file=" + m_system_file);
		if ( !component_path.equals("") )
			process.append_cmdline("--component_directory=" + component_path);
		process.set_run_banner(this, "Altera SOPC Builder", "Now running the component editor");
		StringBuffer output = new StringBuffer();
		// The editor's output is collected into output, logged, and shown in the message.
		process.set_stdio(output, null);
		int result = process.run(true);
		sopc_wizard_2.debug_message("Output from the component editor", output);
		// Exit code 0 gives an info message, any other code an error.
		add_lasting_message(new sopc_message(this, result == 0 ? "info" : "error",
			"Component editor (exit code " + result + "): " + output.toString().trim()));
		// "update_pool" is posted whatever the exit code.
		post_event("update_pool");
	}
}
