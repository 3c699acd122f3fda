/*
 * Shows the modules of the system as table rows, each followed by its visible ports, with one
 * connection column per visible master, fixed columns for name, description, clock, bus type, base
 * and end, and one IRQ column per interrupt-capable master. update_table rebuilds the columns and
 * rows from the system. update_columns then sizes the columns, restores widths stored as workspace
 * assignments, and fills two grids of short code strings that the cell renderers read to draw
 * connection and interrupt lines. Mouse clicks, keys, header clicks and drops mostly become posted
 * events, which process_event dispatches to reorder, toggle views, expand, collapse or rebuild.
 * The selection is mirrored into the root args selected_module, selected_interface and
 * selected_master, which other methods read back instead of the live table.
 */
package valvovio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import jptf.jptf_2;

import sopc_library.sopc_class;

import sopc_ptf.sopc_clock;
import sopc_ptf.sopc_element;
import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_port;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_event;
import sopc_wizard.sopc_message;
import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_frame;
import sopc_wizard.sopc_ui_table;
import sopc_wizard.sopc_ui_table_column;
import sopc_wizard.sopc_wizard_2;

public class sopc_module_table extends sopc_ui_table {
	/**
	 * These titles are passed both to the column constructors and to JTable.getColumn, so each
	 * string must stay identical in both places or the sizing and width-saving code will not find
	 * its column.
	 */
	final String	USE_COLUMN_STRING		= "Use";
	final String	NAME_COLUMN_STRING		= "Module Name";
	final String	DESC_COLUMN_STRING		= "Description";
	final String	CLOCK_COLUMN_STRING		= "Input Clock";
	final String	MASTER_COLUMN_STRING	= "Masters";
	final String	BASE_COLUMN_STRING		= "Base";
	final String	END_COLUMN_STRING		= "End";
	final String	IRQ_COLUMN_STRING		= "IRQ";
	final String	BUSTYPE_COLUMN_STRING	= "Bus Type";
	
	protected int	saved_name_width		= -1;
	protected int	saved_desc_width		= -1;
	protected int	saved_bus_width			= -1;
	protected int	saved_base_width		= -1;
	protected int	saved_end_width			= -1;
	
	/**
	 * Filled by add_table_message and the add_non_table_message overloads; process_event forwards
	 * every entry to the frame after handling each event.
	 */
	protected Vector	m_msg_list;
	/**
	 * True only while update_table rebuilds; update_ui and the column selection listener return at
	 * once while it is set, and a nested update_table call returns without rebuilding.
	 */
	protected boolean	m_in_update				= false;
	/**
	 * Raised together with m_in_update so the focus listener does not write an open editor's value
	 * back into a table that is being emptied and refilled.
	 */
	protected boolean	b_dont_set				= false;
	/**
	 * When true, master columns and the connection grid are built; mirrored in the workspace
	 * boolean view_master_columns.
	 */
	public boolean		m_view_connections;
	/**
	 * When true, master cells use the shared text editor and clicks on them no longer toggle the
	 * arbitration setting.
	 */
	public boolean		m_view_arbitration;
	
	// last sorted-on column
	public sopc_ui_table_column	m_sort_column	= null;
	// sorted direction.  (or at least the default direction)
	public boolean				m_sort_ascending	= true;
	
	/**
	 * Set in initialize; get_sopc_system reads the system through it, so nothing that touches the
	 * system can run before initialize.
	 */
	public valvovio_2	m_wizard;
	private DropTarget		m_header_target;
	private DropTarget		m_table_target;
	/**
	 * Non-null while a rename is pending: the renderer then opens the name cell's editor with this
	 * module's name selected. update_table and set_cell_data clear it.
	 */
	public sopc_module		m_rename_module;
	/**
	 * Rebuilt by every update_columns call; holds one code string per master column and table row.
	 */
	private sopc_connection_grid	m_grid;
	private sopc_interrupt_grid		m_irqs;
	/**
	 * Masters in the same order as their columns, which start right after the Use column, so table
	 * column c maps to entry c-1.
	 */
	private Vector			m_master_cols;
	/**
	 * IRQ masters in column order; a master's index here is its x index into m_irqs.
	 */
	private Vector			m_irq_masters;
	private Hashtable		m_irq_cols;
	private static Color	m_sel_color	= new Color(0xC8DBF2);
	/**
	 * True while the pointer is over a master cell or a master column is selected; the connection
	 * grid is then filled with every possible junction rather than only existing connections.
	 */
	private boolean			m_show_potential;

	/**
	 * Only allocates the message list; the table, the frame link and the view flags are set up in
	 * initialize.
	 */
	public sopc_module_table() {
		m_msg_list = new Vector();
		m_view_connections = false;
	}
	
	private sopc_system get_sopc_system() {
		return m_wizard.m_ptf_system;
	}
	
	/**
	 * m_wizard is assigned first because get_sopc_system and update_view_mode both dereference it.
	 */
	public void initialize() {
		m_wizard = (valvovio_2)get_frame();
		super.initialize();
		
		m_table.setShowGrid(false);
		m_table.setShowHorizontalLines(false);
		m_table.setShowVerticalLines(false);
		// Grid lines and cell gaps are removed because the renderers draw their own borders and
		// connection lines.
		m_table.setIntercellSpacing(new Dimension(0, 0));
		Color bg = m_table.getBackground();
		// Darkens each colour channel by 25 percent through scaleValue, e.g. a channel of 240
		// becomes 240 * 75 / 100 = 180.
		m_table.setBackground(adjustColor(bg, -25));
		
		m_table.setFont(m_font_prop_plain);
		JTableHeader header = m_table.getTableHeader();
		header.setFont(m_font_prop_plain);
		header.addMouseListener(new header_listener(header));
		m_table.setDefaultRenderer(Object.class, new module_table_renderer());
		
		m_table.addMouseListener(new sopc_mouse_listener());
		m_table.addMouseMotionListener(new sopc_mouse_motion_listener());
		m_table.getColumnModel().addColumnModelListener(new col_change_listener());
		// The view flags must be read before any table build, since update_table decides on master
		// columns from m_view_connections.
		update_view_mode();
		
		// Both the table body and the header accept drops, with this object as listener; drop
		// handles both.
		m_table_target = new DropTarget(m_table, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
		m_header_target = new DropTarget(header, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
		
		// Each binding posts its action name as an event; process_event handles toggle_connection
		// itself and passes every event on.
		new module_table_key_action(this, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggle_connection");
		new module_table_key_action(this, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_module");
		new module_table_key_action(this, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "rename_module");
		
	}
	
	/**
	 * Each flag is read with a default (connections on, arbitration off) and written straight
	 * back, so the workspace holds an explicit value after the first call.
	 */
	public void update_view_mode() {
		m_view_connections = get_sopc_system().get_wsa_boolean("view_master_columns", true);
		get_sopc_system().set_wsa_boolean("view_master_columns", m_view_connections);
		m_view_arbitration = get_sopc_system().get_wsa_boolean("view_master_priorities", false);
		get_sopc_system().set_wsa_boolean("view_master_priorities", m_view_arbitration);
		
	}
	/**
	 * Adds the link entries for the selected module's class; with no selected module or no class
	 * the base menu is returned unchanged.
	 */
	public JPopupMenu get_context_menu() {
		JPopupMenu menu = super.get_context_menu();
		sopc_module module = get_selected_peripheral(false);
		if ( module == null ) return menu;
		
		sopc_class module_class = module.get_sopc_class();
		if ( module_class == null ) return menu;
		return ((valvovio_2)get_frame()).get_links_menu(menu, module_class, false);
	}
	
	public void update_table() {
		if ( m_in_update ) {
			System.out.println("sopc_module_table.update_table: already in update");
		}
		if ( !is_initialized() || m_in_update ) {
			return;
		}
		sopc_system sys = get_sopc_system();
		
		// The row is restored by index after the rebuild, while the column is kept as an object so
		// its new index can be looked up once the columns have been recreated.
		int sel_row = m_table.getSelectedRow();
		int sel_col = m_table.getSelectedColumn();
		
		Object sel_col_obj = null;
		if ( sel_col != -1 ) {
			sel_col_obj = get_column(sel_col);
		}
		m_in_update = true;
		b_dont_set = true;
		m_rename_module = null;
		
		// save column sizes before emptying the table.
		save_column_widths();
		
		// Widths are saved before empty_table because save_column_widths reads them from the
		// existing columns and returns early when there are none.
		empty_table();
		// The Use column always comes first, so master columns start at index 1; update_to_ui and
		// update_ui_selection rely on this one-column offset.
		sopc_use_column use_col = new sopc_use_column(USE_COLUMN_STRING, this);
		add_column(use_col);
		
		// master columns
		m_master_cols = new Vector();
		// One column per visible master of each enabled, visible, non-adapter module, in module
		// order; m_master_cols records the masters in the same order.
		if ( m_view_connections ) {
			Collection mod_list = sys.get_modules();
			for ( Iterator i = mod_list.iterator(); i.hasNext(); ) {
				sopc_module mod = (sopc_module)i.next();
				if ( mod == null || !mod.is_enabled() || !mod.is_visible() ) continue;
				if ( mod.is_adapter() ) continue;
				
				for ( Iterator j = mod.get_masters().iterator(); j.hasNext(); ) {
					sopc_master master = (sopc_master)j.next();
					if ( master == null || !master.is_visible() ) continue;
					String name = master.get_full_name();
					sopc_master_column col = new sopc_master_column(name, this);
					add_column(col);
					m_master_cols.add(master);
				}
			}
		}
		
		// fill the table rows first, so that the cells can query their
		// row counterparts when needed.
		for ( int i = 0; i < sys.get_module_count(); i++ ) {
			sopc_module mod = sys.get_module_by_index(i);
			if ( mod.is_visible() == false ) {
				continue;
			}
			if ( mod.is_adapter() ) continue;
			
			// Each visible non-adapter module gets one row, followed by one row per visible port
			// unless the module is collapsed.
			add_row(mod);
			if ( mod.is_collapsed() == false ) {
				for ( int p = 0; p < mod.get_port_count(); p++ ) {
					sopc_port port = mod.get_port_by_index(p);
					if ( !port.is_visible() ) continue;
					add_row(port);
				}
			}
		}
		
		// The fixed columns come after the master columns and before the IRQ columns.
		sopc_name_column name_col = new sopc_name_column(NAME_COLUMN_STRING, this);
		add_column(name_col);
		
		sopc_desc_column desc_col = new sopc_desc_column(DESC_COLUMN_STRING, this);
		add_column(desc_col);
		
		sopc_clock_column clock_col = new sopc_clock_column(CLOCK_COLUMN_STRING, this);
		add_column(clock_col);
		
		sopc_bustype_column bus_col = new sopc_bustype_column(BUSTYPE_COLUMN_STRING, this);
		add_column(bus_col);
		
		sopc_base_column base_col = new sopc_base_column(BASE_COLUMN_STRING, this);
		add_column(base_col);
		
		sopc_end_column end_col = new sopc_end_column(END_COLUMN_STRING, this);
		add_column(end_col);
		
		// IRQ columns
		int num_masters = sys.get_master_count();
		// One IRQ column per visible master that has an IRQ and a visible parent; the identifier
		// is prefixed with IRQ: so it cannot clash with that master's connection column, which
		// uses the bare full name.
		m_irq_masters = new Vector();
		m_irq_cols = new Hashtable();
		for ( int i = 0; i < num_masters; i++ ) {
			sopc_master m = sys.get_master_by_index(i);
			if ( m == null || !m.has_irq() || !m.is_visible() ) continue;
			sopc_module parent = m.get_parent_module();
			if ( parent == null || !parent.is_visible() ) continue;
			
			String m_name = m.get_full_name();
			sopc_irq_column col = new sopc_irq_column("IRQ:" + m_name, this, m_name);
			m_irq_masters.add(m);
			m_irq_cols.put(m, col);
			add_column(col);
		}
		
		// update_columns looks up columns by title with getColumn, so it has to run after all
		// columns have been added.
		update_columns();
		// The old row index is clamped into the new row range: with row 7 selected and 5 rows
		// left, row 4 is selected; with no selection (-1), row 0 is selected.
		m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		if ( m_table.getRowCount() > 0 ) {
			ListSelectionModel sel_model = m_table.getSelectionModel();
			if ( sel_row >= m_table.getRowCount() ) {
				sel_row = m_table.getRowCount() - 1;
			}
			if ( sel_row < 0 ) {
				sel_row = 0;
			}
			sel_model.setSelectionInterval(sel_row, sel_row);
		}
		// A column that cannot be found again yields -1 and is clamped to 0, the Use column, as is
		// a table that had no column selected.
		if ( sel_col_obj != null ) {
			sel_col = get_col_index(sel_col_obj);
		}
		if ( sel_col >= m_table.getColumnCount() ) {
			sel_col = m_table.getColumnCount() - 1;
		}
		if ( sel_col < 0 ) {
			sel_col = 0;
		}
		m_table.setColumnSelectionInterval(sel_col, sel_col);
		
		// Both flags are cleared before update_ui, which would otherwise return at once.
		m_in_update = false;
		b_dont_set = false;
		if ( m_wizard.gui_enabled() ) {
			update_ui();
		}
	}
	
	/** save the current column sizes in the system. */
	public void save_column_widths() {
		// Widths are stored as decimal strings under the *_column_width workspace keys, which
		// update_columns parses back; master and IRQ columns are not saved because update_columns
		// always gives them fixed widths.
		if ( m_table == null ) return;
		if ( m_table.getColumnCount() <= 0 ) return;
		sopc_system sys = get_sopc_system();
		sys.set_wsa_assignment("name_column_width",
							Integer.toString(m_table.getColumn(NAME_COLUMN_STRING).getWidth()) );
		sys.set_wsa_assignment("desc_column_width",
							Integer.toString(m_table.getColumn(DESC_COLUMN_STRING).getWidth()) );
		sys.set_wsa_assignment("bustype_column_width",
							Integer.toString(m_table.getColumn(BUSTYPE_COLUMN_STRING).getWidth()) );
		sys.set_wsa_assignment("base_column_width",
							Integer.toString(m_table.getColumn(BASE_COLUMN_STRING).getWidth()) );
		sys.set_wsa_assignment("clock_column_width",
							Integer.toString(m_table.getColumn(CLOCK_COLUMN_STRING).getWidth()) );
		sys.set_wsa_assignment("end_column_width",
							Integer.toString(m_table.getColumn(END_COLUMN_STRING).getWidth()) );
	}
	
	public void update_columns() {
		sopc_system sys = get_sopc_system();
		TableColumn use_col = m_table.getColumn(USE_COLUMN_STRING);
		// The Use column is pinned to 38 pixels and shows a centred check box.
		use_col.setMinWidth(38);
		use_col.setMaxWidth(38);
		use_col.setPreferredWidth(38);
		use_col.setCellRenderer(new check_box_renderer());
		use_col.setCellEditor(new check_box_editor(new JCheckBox()));
		
		// One text editor instance is shared by the name, base, IRQ and, in arbitration view,
		// master columns.
		text_cell_editor text_editor = new text_cell_editor(new JTextField());
		
		// size of the name column...
		TableColumn name_col = m_table.getColumn(NAME_COLUMN_STRING);
		name_col.setMinWidth(60);
		// get cached value.
		String def_name_width = sys.get_wsa_assignment("name_column_width", "");
		// A missing or non-numeric stored width leaves -1 here, which selects the default of 150.
		int name_width = -1;
		try {
			name_width = Integer.parseInt(def_name_width);
		} catch ( NumberFormatException e ) { }
		if ( name_width != -1 ) {
			name_col.setPreferredWidth(name_width);
		} else {
			name_col.setPreferredWidth(150);
		}
		name_col.setCellEditor(text_editor);
		
		// description column...
		TableColumn desc_col = m_table.getColumn(DESC_COLUMN_STRING);
		desc_col.setMinWidth(60);
		// name_width is reused for every column, so each catch resets it to the column's own
		// fallback value.
		def_name_width = sys.get_wsa_assignment("desc_column_width", "");
		try {
			name_width = Integer.parseInt(def_name_width);
		} catch ( NumberFormatException e ) { name_width = -1; }
		if ( name_width != -1 ) {
			desc_col.setPreferredWidth(name_width);
		} else {
			desc_col.setPreferredWidth(150);
		}
		
		// clock column; width saved across sessions.
		TableColumn clock_col = m_table.getColumn(CLOCK_COLUMN_STRING);
		def_name_width = sys.get_wsa_assignment("clock_column_width", "");
		try {
			name_width = Integer.parseInt(def_name_width);
		} catch ( NumberFormatException e ) {
			name_width = -1;
		}
		// A missing clock width falls back to 80, while a stored 0 from toggle_clock_source keeps
		// the column hidden, because set_col_width turns a non-positive width into min, max and
		// preferred width 0.
		if ( name_width == -1 ) {
			name_width = 80;
		}
		set_col_width(clock_col, name_width, 60, 120);
		clock_col.setCellEditor(new sopc_clock_cell_editor(this));
		
		// bus type column...
		def_name_width = sys.get_wsa_assignment("bustype_column_width", "");
		// An unparsable bus type width becomes 0 rather than a default, so the bus type column
		// starts hidden until toggle_bus_type opens it.
		try {
			name_width = Integer.parseInt(def_name_width);
		} catch ( NumberFormatException e ) { name_width = 0; }
		TableColumn bustype_col = m_table.getColumn(BUSTYPE_COLUMN_STRING);
		set_col_width(bustype_col, name_width, 60, 200);
		
		Vector rows = get_rows();
		
		// Only masters that have a table column are collected, so this vector lines up with the
		// master columns and its index is the grid's x index.
		Vector connections = new Vector();
		if ( m_view_connections ) {
			DefaultCellEditor master_editor = null;
			// In arbitration view master cells are edited as text; otherwise master_cell_editor
			// supplies no component and the mouse listener toggles the setting instead.
			if ( m_view_arbitration ) {
				master_editor = text_editor;
			} else {
				master_editor = new master_cell_editor();
			}
			
			Collection mod_list = sys.get_modules();
			for ( Iterator i = mod_list.iterator(); i.hasNext(); ) {
				sopc_module mod = (sopc_module)i.next();
				if ( mod == null || !mod.is_enabled() || !mod.is_visible() ) continue;
				if ( mod.is_adapter() ) continue;
				
				for ( Iterator j = mod.get_masters().iterator(); j.hasNext(); ) {
					sopc_master m = (sopc_master)j.next();
					
					// get the actual table column, so that we can manipulate it.
					TableColumn master_col = get_master_table_column(m.get_full_name());
					if ( master_col == null ) {
						continue;
					}
					connections.add(m);
					
					// Columns of a collapsed module's masters shrink to 0 pixels;
					// toggle_master_columns expands such modules when the connection view is
					// turned on.
					int size = 17;
					if ( mod.is_collapsed() ) {
						size = 0;
					}
					master_col.setMinWidth(size);
					master_col.setMaxWidth(size);
					master_col.setPreferredWidth(size);
					master_col.setHeaderRenderer(new master_column_header_renderer());
					master_col.setCellEditor( master_editor );
				}
			}
		}
		// When connections are hidden the grid gets no rows, so it holds nothing and every lookup
		// returns an empty string.
		m_grid = new sopc_connection_grid(sys, connections, (m_view_connections ? rows : new Vector(0)));
		// Without a GUI the grids stay unfilled; get_cell reads every unset entry as an empty
		// string.
		if ( sopc_ui.gui_enabled ) {
			m_grid.fill_grid(m_show_potential);
		}
		
		// Base and End columns may be sized between 64 and 85 pixels, defaulting to 85.
		TableColumn base_col = m_table.getColumn(BASE_COLUMN_STRING);
		base_col.setMinWidth(64);
		base_col.setMaxWidth(85);
		String base_width_string = sys.get_wsa_assignment("base_column_width", "");
		try {
			name_width = Integer.parseInt(base_width_string);
		} catch ( NumberFormatException e ) { name_width = -1; }
		if ( name_width != -1 ) {
			base_col.setPreferredWidth(name_width);
		} else {
			base_col.setPreferredWidth(85);
		}
		base_col.setCellEditor(text_editor);
		
		TableColumn end_col = m_table.getColumn(END_COLUMN_STRING);
		end_col.setMinWidth(64);
		end_col.setMaxWidth(85);
		base_width_string = sys.get_wsa_assignment("end_column_width", "");
		try {
			name_width = Integer.parseInt(base_width_string);
		} catch ( NumberFormatException e ) { name_width = -1; }
		if ( name_width != -1 ) {
			end_col.setPreferredWidth(name_width);
		} else {
			end_col.setPreferredWidth(85);
		}
		
		
		// The same masters as the IRQ columns of update_table, further limited to enabled ones;
		// each IRQ column is fixed at 25 pixels.
		for ( int i = 0; i < sys.get_master_count(); i++ ) {
			sopc_master m = sys.get_master_by_index(i);
			if ( m == null || !m.has_irq() || !m.is_visible() || !m.is_enabled() ) continue;
			sopc_module mod = (sopc_module)m.get_parent();
			if ( mod == null || !mod.is_visible() ) continue;
			
			String m_name = m.get_full_name();
			TableColumn irq_col = m_table.getColumn("IRQ:" + m_name);
			int size = 25;
			irq_col.setMinWidth(size);
			irq_col.setMaxWidth(size);
			irq_col.setPreferredWidth(size);
			irq_col.setCellEditor( text_editor );
			
			irq_col.setHeaderRenderer(new irq_column_header_renderer());
		}
		
		// m_irq_masters gives the grid its x order, matching the IRQ columns.
		m_irqs = new sopc_interrupt_grid(m_irq_masters, rows);
		if ( sopc_ui.gui_enabled ) {
			m_irqs.fill_grid(sys);
		}
		
	}
	
	/**
	 * Returns null instead of throwing when no column carries this identifier, e.g. for a master
	 * that was skipped because it is not visible.
	 */
	private TableColumn get_master_table_column(String name) {
		TableColumn col = null;
		try {
			// getColumn throws if no column has this identifier.
			col = m_table.getColumn(name);
		} catch ( IllegalArgumentException e ) {
			col = null;
		}
		return col;
	}
	
	/**
	 * A non-positive preferred width hides the column by forcing all three limits to 0:
	 * set_col_width(col, 0, 60, 200) gives 0, 0, 0, while (col, 80, 60, 120) gives min 60, max
	 * 120, width 80. setWidth changes the current width at once, which the toggle methods read
	 * back with getWidth.
	 */
	public void set_col_width(TableColumn col, int pref_width, int min_width, int max_width) {
		if ( pref_width <= 0 ) {
			pref_width = 0;
			min_width = 0;
			max_width = 0;
		}
		col.setMinWidth(min_width);
		col.setMaxWidth(max_width);
		col.setPreferredWidth(pref_width);
		col.setWidth(pref_width);
	}
	
	/**
	 * Applies the root args to the table: a named port selects its row, or its module's row when
	 * the port has no row of its own; a port name that matches no port selects nothing. The master
	 * column index is the master's position in m_master_cols plus one.
	 */
	public void update_to_ui() {
		String mod_name = get_root_arg("selected_module");
		String int_name = get_root_arg("selected_interface");
		String master_name = get_root_arg("selected_master");
		sopc_module mod = get_sopc_system().get_module_by_name(mod_name);
		if ( mod != null ) {
			int row = -1;
			if ( !int_name.equals("") ) {
				sopc_port port = mod.get_port_by_name(int_name);
				if ( port != null ) {
					row = get_row_index(port);
					if ( row == -1 ) {
						row = get_row_index(mod);
					}
				}
			} else {
				row = get_row_index(mod);
			}
			if ( row != -1 ) {
				m_table.getSelectionModel().setSelectionInterval(row, row);
			}
		}
		
		sopc_master master = get_sopc_system().get_master_by_name(master_name);
		if ( master != null ) {
			int col = m_master_cols.indexOf(master);
			if ( col >= 0 ) {
				col += 1; // take into account the "use" column
				m_table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
			}
		}
	}
	
	/**
	 * Rename is allowed only for a module whose class has no fixed module name; every module
	 * action is disabled when validate_name reports an error for the module's current name.
	 */
	public void update_ui() {
		if ( m_in_update ) return;
		sopc_ui_frame frame = get_frame();
		
		boolean allow_module = false;
		boolean allow_rename = false;
		jptf_2 row_obj = update_ui_selection();
		sopc_module mod = get_row_module(row_obj);
		if ( mod != null ) {
			allow_module = true;
			sopc_class sc = mod.get_sopc_class();
			if ( sc != null && sc.get_fixed_module_name().equals("") ) {
				allow_rename = true;
			}
			
			if ( m_wizard != null ) {
				if ( m_wizard.validate_name(mod, mod.get_data()).length() > 0 ) {
					allow_module = false;
				}
			}
		}
		update_lock_menu(row_obj);
		
		frame.set_action_enable("edit_module", allow_module);
		frame.set_action_enable("rename_module", allow_rename);
		frame.set_action_enable("delete_module", allow_module);
		frame.set_action_enable("module_top", allow_module);
		frame.set_action_enable("module_up", allow_module);
		frame.set_action_enable("module_down", allow_module);
		frame.set_action_enable("module_bottom", allow_module);
		
		frame.enable_ui(frame, true);
	}
	
	/** updates the root table args, and returns the selected component */
	public jptf_2 update_ui_selection() {
		// A port row reports its parent's name as the module and its own name as the interface; a
		// master name is set only when the selected column is a master column.
		jptf_2 row_obj = null;
		String master_name = "";
		String mod_name = "";
		String port_name = "";
		
		int row = m_table.getSelectedRow();
		int col = m_table.getSelectedColumn();
		
		if ( row != -1 ) {
			Vector rows = get_rows();
			
			Object obj = rows.get(row);
			if ( obj instanceof sopc_module ) {
				sopc_module mod = (sopc_module)obj;
				mod_name = mod.get_data();
				port_name = "";
				row_obj = mod;
			} else if ( obj instanceof sopc_port ) {
				sopc_port port = (sopc_port)obj;
				mod_name = port.get_parent().get_data();
				port_name = port.get_data();
				row_obj = port;
			}
		}
		
		if ( col != -1 ) {
			// Removes the Use column offset, so a selected Use column gives -1 and matches no
			// master.
			col -= 1; // take into account the "use" column
			if ( col >= 0 && col < m_master_cols.size() ) {
				Object obj = m_master_cols.get(col);
				if ( obj instanceof sopc_master ) {
					sopc_master master = (sopc_master)obj;
					master_name = master.get_full_name();
				}
			}
			// Called on every column selection, so selecting a master column refills the grid with
			// potential junctions.
			set_in_master_column(master_name.length() > 0);
		}
		
		set_root_arg("selected_module", mod_name);
		set_root_arg("selected_interface", port_name);
		set_root_arg("selected_master", master_name);
		return row_obj;
	}
	
	/**
	 * The lock item is enabled only when the row stands for a slave whose base is editable; its
	 * check state shows whether that base is locked.
	 */
	public void update_lock_menu(jptf_2 row_obj) {
		sopc_ui_frame frame = get_frame();
		
		boolean base_editable = false;
		boolean base_locked = false;
		
		sopc_slave slave = get_row_slave(row_obj);
		if ( slave != null && slave.is_base_editable() ) {
			base_editable = true;
			base_locked = slave.is_base_locked();
		}
		
		frame.set_action_assignment("lock_base_address", "value", base_locked);
		frame.set_action_enable("lock_base_address", base_editable);
	}
	
	/**
	 * The new state is read from the stored flag rather than the field. Turning the view off also
	 * turns arbitration off, and turning it on expands every module with masters, since a
	 * collapsed module's master columns get zero width.
	 */
	private void toggle_master_columns() {
		sopc_system sys = get_sopc_system();
		m_view_connections = !sys.get_wsa_boolean("view_master_columns", false);
		if ( m_view_connections == false ) {
			// turn off arbitration view if it's on...
			m_view_arbitration = false;
			sys.set_wsa_boolean("view_master_priorities", m_view_arbitration);
		}
		sys.set_wsa_boolean("view_master_columns", m_view_connections);
		
		if ( m_view_connections ) {
			// uncollapse any modules that have masters...
			for ( int i = 0; i < sys.get_module_count(); i++ ) {
				sopc_module mod = sys.get_module_by_index(i);
				if ( mod.get_master_count() > 0 &&
						mod.is_collapsed() ) {
					mod.toggle_collapsed();
				}
			}
		}
		
		// rebuild the whole table....
		update_table();
	}
	
	/**
	 * With connections hidden, toggle_master_columns turns them on and rebuilds; that path only
	 * resets arbitration when connections are turned off, so the new arbitration value survives.
	 */
	private void toggle_master_priorities() {
		sopc_system sys = get_sopc_system();
		m_view_arbitration = !sys.get_wsa_boolean("view_master_priorities", false);
		sys.set_wsa_boolean("view_master_priorities", m_view_arbitration);
		if ( m_view_connections ) {
			update_table();
		} else {
			toggle_master_columns();
		}
	}
	
	private void view_expand_all() {
		sopc_system sys = get_sopc_system();
		// uncollapse all modules...
		for ( int i = 0; i < sys.get_module_count(); i++ ) {
			// Only toggle_collapsed is available, so each module is toggled only when its state
			// differs from the wanted one.
			sopc_module mod = sys.get_module_by_index(i);
			if ( mod.is_collapsed() ) {
				mod.toggle_collapsed();
			}
		}
		// rebuild the whole table....
		update_table();
	}
	
	private void view_collapse_all() {
		sopc_system sys = get_sopc_system();
		// collapse all modules...
		for ( int i = 0; i < sys.get_module_count(); i++ ) {
			// Same pattern as view_expand_all, toggling only modules that are still expanded.
			sopc_module mod = sys.get_module_by_index(i);
			if ( !mod.is_collapsed() ) {
				mod.toggle_collapsed();
			}
		}
		// rebuild the whole table....
		update_table();
	}
	
	/**
	 * A hidden column opens at 80 pixels and an open one closes to 0. set_col_width runs before
	 * update_table because update_table first saves the live widths and would otherwise store the
	 * old width again.
	 */
	void toggle_clock_source() {
		TableColumn clock_col = m_table.getColumn(CLOCK_COLUMN_STRING);
		if ( clock_col == null ) {
			return;
		}
		int pref_width = 80; // always open to this width.
		if ( clock_col.getWidth() <= 0 ) {
			pref_width = 80;
		} else {
			pref_width = 0;
		}
		set_col_width(clock_col, pref_width, 60, 200);
		get_sopc_system().set_wsa_assignment("clock_column_width", Integer.toString(pref_width));
		update_table();
	}
	
	/**
	 * Same toggle as toggle_clock_source, opening to 60 pixels, the bus type minimum.
	 */
	public void toggle_bus_type() {
		// toggle the bus type
		TableColumn bus_col = m_table.getColumn(BUSTYPE_COLUMN_STRING);
		if ( bus_col == null ) {
			return;
		}
		int pref_width = 60; // set to the default width.
		if ( bus_col.getWidth() <= 0 ) {
			pref_width = 60; // default
		} else {
			pref_width = 0;
		}
		set_col_width(bus_col, pref_width, 60, 200);
		get_sopc_system().set_wsa_assignment("bustype_column_width", Integer.toString(pref_width));
		update_table();
	}
	
	/**
	 * After the dispatch, every event also forwards the collected messages to the frame, bumps the
	 * error count when no module is enabled, and is passed on unchanged.
	 */
	public void process_event(sopc_event event) {
		String event_action = event.get_action();
		
		if ( event_action.equals("load") || event_action.equals("update") || event_action.equals("update_system") ) {
			do_update();
		} else if ( event_action.equals("module_up") ||
					event_action.equals("module_down") ||
					event_action.equals("move_up") ||
					event_action.equals("move_down") ||
					event_action.equals("module_top") ||
					event_action.equals("module_bottom") ) {
			reorder_modules(event_action);
		} else if ( event_action.equals("view_connections") ) {
			toggle_master_columns();
		} else if ( event_action.equals("view_arbitration") ) {
			toggle_master_priorities();
		} else if ( event_action.equals("view_bus_type") ) {
			toggle_bus_type();
		} else if ( event_action.equals("view_clock_source") ) {
			toggle_clock_source();
		} else if ( event_action.equals("expand_all") ) {
			view_expand_all();
		} else if ( event_action.equals("collapse_all") ) {
			view_collapse_all();
		} else if ( event_action.equals("toggle_connection") ) {
			// Uses the first selected row and column; nothing happens in arbitration view or when
			// the cell is not editable, and only that cell's rectangle is repainted before the
			// update is posted.
			int[] rows = m_table.getSelectedRows();
			int[] cols = m_table.getSelectedColumns();
			if ( rows.length > 0 && cols.length > 0 ) {
				Object col = get_column(cols[0]);
				Object row = get_row(rows[0]);
				if ( col instanceof sopc_master_column && is_cell_editable(row, col) ) {
					if ( !m_view_arbitration ) {
						sopc_master_column master_col = (sopc_master_column)col;
						Object obj = master_col.get_cell_data(row);
						master_col.toggle_arbitration_setting(obj, row);
						Rectangle rect = m_table.getCellRect(rows[0], cols[0], true);
						m_table.repaint(rect.x, rect.y, rect.width, rect.height);
						post_event("update");
					}
				}
			}
		}
		
		sopc_ui_frame frame = get_frame();
		for ( int i = 0; i < m_msg_list.size(); i++ ) {
			frame.add_message((sopc_message)m_msg_list.get(i));
		}
		if ( is_system_empty() ) {
			m_wizard.increment_error_count();
		}
		
		// pass all events through, unmodified.
		pass_event(event);
	}
	
	/**
	 * Also true when the system has no modules at all.
	 */
	public boolean is_system_empty() {
		sopc_system sys = get_sopc_system();
		for ( int i = 0; i < sys.get_module_count(); i++ ) {
			sopc_module mod = sys.get_module_by_index(i);
			if ( mod.is_enabled() ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The flags are re-read first so the rebuild reflects the stored view settings, and validation
	 * runs on the finished table.
	 */
	public void do_update() {
		update_view_mode();
		update_table();
		m_wizard.validate_system();
	}
	
	/**
	 * Each selected row contributes its module, so a module row selected together with its port
	 * rows yields that module once per selected row.
	 */
	public sopc_module []  get_selected_peripherals() {
		int[] rows = m_table.getSelectedRows();
		Vector mod_list = new Vector();
		for ( int i = 0; i < rows.length; i++ ) {
			sopc_module mod = get_row_module(get_rows().get(rows[i]));
			if ( mod != null ) {
				mod_list.add(mod);
			}
		}
		return (sopc_module [])mod_list.toArray(new sopc_module[0]);
	}
	
	/**
	 * With interface_only true and an interface selected, null is returned even though a module is
	 * named in the root args.
	 */
	public sopc_module get_selected_peripheral(boolean interface_only) {
		sopc_module mod = null;
		if ( interface_only == true &&
			!get_root_arg("selected_interface").equals("") ) {
			// an interface is selected, so no module is returned.
		} else {
			// get_root_arg is the most recently updated and is the method
			// to trust.
			String mod_name = get_root_arg("selected_module");
			mod = get_sopc_system().get_module_by_name(mod_name);
		}
		return mod;
	}
	
	/**
	 * The selection is read fresh first. Selecting column 0 before the name column guarantees a
	 * selection change even when the name column was already selected, so the table repaints and
	 * the renderer can open the editor.
	 */
	public void rename_selected_peripheral() {
		int col = get_col_index(NAME_COLUMN_STRING);
		if ( col < 0 ) return;
		
		update_ui_selection();
		sopc_module mod = get_selected_peripheral(true);
		if ( mod != null ) {
			m_rename_module = mod;
			// start at a useless cell
			m_table.setColumnSelectionInterval(0, 0);
			// ...and move over to the name cell
			m_table.setColumnSelectionInterval(col, col);
		}
	}
	
	/**
	 * The rename is recorded and applied only when validate_name returns an empty string, so the
	 * last argument of rename_module is always true; the change notification is sent in either
	 * case.
	 */
	public void finish_rename_operation(sopc_module mod, String new_name) {
		String error = m_wizard.validate_name(mod, new_name);
		if ( error.equals("") ) {
			m_wizard.record_builder_event("rename_module",
				mod.get_data(),
				"",
				new_name);
			get_sopc_system().rename_module(mod, new_name, error.equals(""));
		}
		m_wizard.system_change_notification();
	}
	
	/**
	 * The action suffix picks the target: up and down move one place, top and bottom go to the
	 * ends; the other overload clamps the result.
	 */
	public void reorder_modules(String action) {
		sopc_module mod = get_selected_peripheral(false);
		if ( mod == null ) return;
		
		sopc_system sys = get_sopc_system();
		int old_index = sys.get_module_index(mod);
		int new_index = old_index;
		
		int count = sys.get_module_count();
		if ( action.endsWith("up") ) {
			new_index = old_index - 1;
		} else if ( action.endsWith("down") ) {
			new_index = old_index + 1;
		} else if ( action.endsWith("top") ) {
			new_index = 0;
		} else if ( action.endsWith("bottom") ) {
			new_index = count - 1;
		}
		reorder_modules(old_index, new_index);
	}
	
	/**
	 * The target is clamped into the module range and then moved past hidden modules in the
	 * direction of travel. With modules A, B, C (hidden), D, moving D up targets C, steps on to B,
	 * and gives A, D, B, C.
	 */
	public void reorder_modules(int src_index, int dst_index) {
		sopc_system sys = get_sopc_system();
		sopc_module mod = sys.get_module_by_index(src_index);
		if ( mod == null ) return;
		
		int count = sys.get_module_count();
		
		// keep the new index within bounds.
		if ( dst_index < 0 ) {
			dst_index = 0;
		}
		if ( dst_index >= count ) {
			dst_index = count - 1;
		}
		if ( dst_index == src_index ) {
			return;
		}
		int update = 1;
		if ( dst_index < src_index ) {
			update = -1;
		}
		sopc_module dst_mod = sys.get_module_by_index(dst_index);
		
		// ...and now go looking for the next visible module in that direction
		while ( dst_mod.is_visible() == false ) {
			dst_index += update;
			if ( dst_index <= 0 ) {
				dst_index = 0;
				break;
			}
			if ( dst_index >= count ) {
				dst_index = count - 1;
				break;
			}
			dst_mod = sys.get_module_by_index(dst_index);
		}
		
		// now move the selected module to the location of that module.
		dst_index = sys.indexOf(dst_mod);
		sys.delete_ptf(mod);
		sys.insert_child(mod, dst_index);
		sys.invalidate_cache();
		update_table();
		
		// ...and reselect the selected module.
		int new_table_index = get_row_index(mod);
		if ( new_table_index >= 0 ) {
			m_table.getSelectionModel().setSelectionInterval(new_table_index, new_table_index);
		}
	}
	
	/**
	 * Clicking the current sort column again flips the direction; any other column sorts
	 * ascending. The selection is kept by object: for a master column it becomes that master's
	 * row, or its parent module's row when the master has none.
	 */
	void sort_on_column(int col) {
		if ( m_table.getRowCount() == 0 ) {
			return;
		}
		Object col_obj = get_column(col);
		if ( col_obj instanceof sopc_ui_table_column ) {
			Object sel_obj = null;
			sopc_ui_table_column ui_col = (sopc_ui_table_column)col_obj;
			sopc_system sys = get_sopc_system();
			
			if ( ui_col instanceof sopc_master_column ) {
				// select the master of this column after sorting
				sopc_master master = sys.get_master_by_name(ui_col.toString());
				if ( master != null ) {
					int row_index = get_row_index(master);
					if ( row_index == -1 ) {
						// if the master has no row, use its parent module instead.
						sopc_module parent_mod = (sopc_module)master.get_parent();
						row_index = get_row_index(parent_mod);
						if ( row_index != -1 ) {
							sel_obj = parent_mod;
						}
					} else {
						sel_obj = master;
					}
				}
			} else {
				int row = m_table.getSelectedRow();
				if ( row != -1 ) {
					sel_obj = get_rows().get(row);
				}
			}
			if ( m_sort_column != null &&
					ui_col.toString().equals(m_sort_column.toString()) ) {
				// alternate sort directions
				m_sort_ascending = !m_sort_ascending;
			} else {
				m_sort_ascending = true;
				m_sort_column = ui_col;
			}
			ui_col.sort_rows(sys, m_sort_ascending);
			
			if ( sel_obj != null ) {
				set_selection(sel_obj);
			}
		}
	}
	
	/**
	 * Does nothing when the object has no row.
	 */
	public void set_selection(Object obj) {
		int index = get_row_index(obj);
		if ( index >= 0 ) {
			m_table.getSelectionModel().setSelectionInterval(index, index);
		}
	}
	
	public Object get_cell_data(Object row_obj, Object col_obj) {
		if ( col_obj instanceof sopc_ui_table_column ) {
			return ((sopc_ui_table_column)col_obj).get_cell_data(row_obj);
		} else {
			return null;
		}
	}
	
	/**
	 * Clears any pending rename, skips unchanged values and posts an update after a change.
	 */
	public void set_cell_data(Object value, Object row_obj, Object col_obj) {
		m_rename_module = null;
		if ( get_cell_data(row_obj, col_obj).equals(value) ) {
			return;
		}
		if ( col_obj instanceof sopc_ui_table_column ) {
			((sopc_ui_table_column)col_obj).set_cell_data(value, row_obj);
			post_event("update");
		}
	}
	
	public boolean is_cell_editable(Object row_obj, Object col_obj) {
		if ( col_obj instanceof sopc_ui_table_column ) {
			return ((sopc_ui_table_column)col_obj).is_cell_editable(row_obj);
		} else {
			return false;
		}
	}
	
	/**
	 * Scales one colour channel by (100 + amount) percent and clamps to 0..255 with integer
	 * division: 200 with -25 gives 150, 250 with +10 gives 275 and is clamped to 255.
	 */
	private int scaleValue(int value, int amount) {
		value *= 100+amount;
		value /= 100;
		if ( value > 255 ) value = 255;
		else if ( value < 0 ) value = 0;
		return value;
	}
	
	private Color adjustColor(Color c, int amount) {
		return new Color(scaleValue(c.getRed(), amount),
						 scaleValue(c.getGreen(), amount),
						 scaleValue(c.getBlue(), amount));
	}
	
	/**
	 * Shading follows the visible module index, so a module's port rows share its shade: odd
	 * modules are darkened by 7 percent, white 255 becoming 255 * 93 / 100 = 237.
	 */
	public Color getRowBackground(JTable table, Object row_obj, boolean isSelected) {
		Color c = isSelected ? m_sel_color : get_empty_background_color();
		sopc_module module = get_row_module(row_obj);
		if ( module != null ) {
			int index = get_sopc_system().get_visible_module_index(module);
			// darken every other row...
			if ( (index & 1) != 0 ) {
				c = adjustColor(c, -7);
			}
		}
		return c;
	}
	
	protected Color get_empty_background_color() {
		return Color.white;
	}
	
	/**
	 * Returns early when the state is unchanged, so moving within or outside master columns does
	 * not refill the grid each time. The repaint spans from cell (0, 0) to the last row and column
	 * 1 plus the visible master count.
	 */
	private void set_in_master_column(boolean is_potential) {
		if ( is_potential == m_show_potential ) {
			return;
		}
		m_show_potential = is_potential;
		if ( m_grid != null ) {
			m_grid.fill_grid(m_show_potential);
		}
		// repaint the area from the first cell to the last master column
		Rectangle top_rect = m_table.getCellRect(0, 0, true);
		int x = top_rect.x;
		int y = top_rect.y;
		Rectangle bot_rect = m_table.getCellRect(m_table.getRowCount()-1, 1+m_wizard.m_ptf_system.get_visible_master_count(), true);
		int w = bot_rect.x+bot_rect.width-x;
		int h = bot_rect.y+bot_rect.height-y;
		m_table.repaint(x, y, w, h);
	}
	
	public boolean is_editing_connections() {
		return m_show_potential;
	}
	
	/**
	 * Each message is re-wrapped with its own location as the row and the given column.
	 */
	public void process_msg_list(Vector msg_list, String column) {
		for ( int i = 0; i < msg_list.size(); i++ ) {
			sopc_message msg = (sopc_message)msg_list.get(i);
			Object loc_info = msg.get_loc_info();
			add_table_message(msg.get_type_string(), msg.get_text(), loc_info, column);
		}
	}
	
	public void add_table_message(String type, String text, Object row, Object col) {
		// Stored as a two-element {row, column} array, the form set_focus reads back with
		// Array.get.
		Object loc_info[] = new Object[2];
		loc_info[0] = row;
		loc_info[1] = col;
		sopc_message msg = new sopc_message(this, loc_info, type, text);
		m_msg_list.addElement(msg);
	}
	
	public void add_non_table_message(sopc_ui ui, String type, String text) {
		sopc_message message = new sopc_message(ui, type, text);
		m_msg_list.addElement(message);
	}
	
	public void add_non_table_message(sopc_message message) {
		m_msg_list.addElement(message);
	}
	
	public void set_focus(boolean has_focus, Object loc) {
		super.set_focus(has_focus, loc);
		
		// select the cell given by the {row, column} location.
		if ( has_focus ) {
			// An unknown column falls back to the name column, so the focused row is still shown.
			if ( loc != null ) {
				Object row_obj = Array.get(loc, 0);
				Object col_obj = Array.get(loc, 1);
				// a port without its own row falls back to its parent module.
				if ( row_obj instanceof sopc_port &&
					get_row_index(row_obj) == -1 ) {
						// This happens when the port's module is collapsed.
						row_obj = ((sopc_port)row_obj).get_parent();
					}
				int row_index = get_row_index(row_obj);
				
				int col_index = get_col_index(col_obj);
				if ( col_index == -1 ) {
					col_index = get_col_index(NAME_COLUMN_STRING);
				}
				
				m_table.getSelectionModel().setSelectionInterval(row_index, row_index);
				m_table.setColumnSelectionInterval(col_index, col_index);
			}
		}
	}
	
	public void drop(DropTargetDropEvent event) {
		// Drops are rejected without a usable flavour or without a copy or move action.
		DataFlavor flavor = chooseDropFlavor(event);
		if ( flavor == null ){
			event.rejectDrop();
			return;
		}
		if ( (event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE ) == 0 ) {
			event.rejectDrop();	// not the right type.
			return;
		}
		Object data = null;
		try {
			// The drop must be accepted before getTransferData; a null payload is turned into an
			// exception so it takes the same failure path as a read error.
			event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			Transferable t = event.getTransferable();
			data = t.getTransferData(flavor);
			if ( data == null ) throw new NullPointerException();
		} catch ( Throwable t ) {
			t.printStackTrace();
			event.dropComplete(false);
			return;
		}
		
		// Only a class description string is used; an unknown description still completes the drop
		// as successful, without posting anything.
		if ( data instanceof String ) {
			String desc = (String)data;
			sopc_class sc = sopc_class.get_class_by_desc(desc);
			// the actual work is posted through an event.
			if ( sc != null ) {
				post_event(new sopc_event("new_module class=" + sc.get_name()));
			}
			event.dropComplete(true);
			return;
		}
		event.dropComplete(false);
	}
	
	/** html summary of the row's module: its settings and its bus type. */
	public String get_row_summary_string(Object row_obj) {
		// Port rows are summarised through their parent module; the bold name prefix appears only
		// when the module reports settings, and the bus type goes on its own line.
		sopc_module module = null;
		String summary = "";
		if ( row_obj instanceof sopc_module ) {
			module = (sopc_module)row_obj;
		} else if ( row_obj instanceof sopc_port ) {
			module = (sopc_module)((sopc_port)row_obj).get_parent();
		}
		if ( module != null ) {
			String settings = module.get_settings_summary();
			if ( !settings.equals("") ) {
				summary = "<b>" + module.get_data() + "</b>: " + settings;
			}
			// now add a verbose summary of the bustype.
			Object obj = get_column(get_col_index(BUSTYPE_COLUMN_STRING));
			if ( obj instanceof sopc_bustype_column ) {
				sopc_bustype_column col = (sopc_bustype_column)obj;
				String btype = col.get_bustype_string(module, true);
				if ( btype != null ) {
					if ( summary.length() > 0 ) {
						summary += "<br>";
					}
					summary += "<small>&nbsp;(" + btype.toString() + ")</small>";
				}
			}
		}
		return summary;
	}
	
	/**
	 * x is the master column position in the grid and row the table row; positions outside the
	 * grid give an empty string.
	 */
	public String get_connection_type(int col, int row) {
		String desc = "";
		if ( m_grid != null ) {
			desc = m_grid.get_cell(col, row);
		}
		return desc;
	}
	
	/**
	 * A master without an IRQ column gives index -1, which get_cell turns into an empty string.
	 */
	public String get_interrupt_type(sopc_master master, Object table_obj) {
		String desc = "";
		if ( m_irqs != null ) {
			int col = m_irq_masters.indexOf(master);
			int row = get_row_index(table_obj);
			desc = m_irqs.get_cell(col, row);
		}
		return desc;
	}
	
	/**
	 * A collapsed module with exactly one slave is treated as that slave, so its row carries the
	 * slave's base and connection cells; any other module gives null.
	 */
	public sopc_slave get_row_slave(Object table_obj) {
		sopc_slave slave = null;
		if ( table_obj instanceof sopc_slave ) {
			slave = (sopc_slave)table_obj;
		} else if ( table_obj instanceof sopc_module ) {
			sopc_module mod = (sopc_module)table_obj;
			if ( mod.get_slave_count() == 1 && mod.is_collapsed() ) {
				return mod.get_slave_by_index(0);
			}
		}
		return slave;
	}
	
	public sopc_master get_row_irq_master(Object table_obj) {
		sopc_master irq_m = null;
		if ( table_obj instanceof sopc_master ) {
			irq_m = (sopc_master)table_obj;
			if ( !irq_m.has_irq() ) {
				irq_m = null;	// not an interrupt-driven master.
			}
		} else if ( table_obj instanceof sopc_module ) {
			// A collapsed module stands for its first master that has an IRQ.
			sopc_module mod = (sopc_module)table_obj;
			// an expanded module shows its masters in their own rows.
			if ( !mod.is_collapsed() ) {
				return null;
			}
			
			for ( int i = 0; i < mod.get_master_count(); i++ ) {
				sopc_master m = mod.get_master_by_index(i);
				if ( m.has_irq() ) {
					return m;
				}
			}
		}
		return irq_m;
	}
	
	public sopc_module get_row_module(Object row_obj) {
		sopc_module mod = null;
		if ( row_obj instanceof sopc_port ) {
			mod = ((sopc_port)row_obj).get_parent_module();
		} else if ( row_obj instanceof sopc_module ) {
			mod = (sopc_module)row_obj;
		}
		return mod;
	}
	
	/**
	 * Non-Boolean values take the normal renderer path; Boolean cells reuse one check box, shaded
	 * like the row, with a 1-pixel right line in the grid colour as column separator.
	 */
	class check_box_renderer extends module_table_renderer {
		JCheckBox m_check;
		
		check_box_renderer() {
			m_check = new JCheckBox();
			m_check.setHorizontalAlignment(SwingConstants.CENTER);
			m_check.setBorderPainted(true);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			if ( !( value instanceof Boolean) ) {
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			Object col_obj = get_column(column);
			Object row_obj = get_row(row);
			
			if ( col_obj instanceof sopc_ui_table_column ) {
				sopc_ui_table_column t_col = (sopc_ui_table_column)col_obj;
				
				m_check.setForeground(t_col.getForeground( table, value, isSelected, hasFocus, row_obj ));
				m_check.setBackground(getRowBackground(table, row_obj, isSelected));
				Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1), BorderFactory.createMatteBorder(0, 0, 0, 1, m_table.getGridColor()));
				if ( border == null ) {
					border = noFocusBorder;
				}
				m_check.setBorder(border);
			}
			m_check.setSelected(((Boolean)value).booleanValue() );
			return m_check;
		}
	}
	
	/**
	 * Installed on master columns outside arbitration view; with no editor component, the toggle
	 * is done by sopc_mouse_listener.
	 */
	class master_cell_editor extends DefaultCellEditor {
		public master_cell_editor() {
			super(new JCheckBox());
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
													 boolean isSelected, int row, int column) {
			// master cells are toggled by clicks, not edited.
			return null;
		}
	}
	
	/**
	 * Inside this class the field m_table names the outer table object, hiding the outer class's
	 * JTable field of the same name.
	 */
	class sopc_clock_cell_editor extends DefaultCellEditor {
		sopc_module_table	m_table;
		
		public sopc_clock_cell_editor(sopc_module_table table) {
			super(new JComboBox());
			m_table = table;
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
													 boolean isSelected, int row, int column) {
			JComboBox combo = (JComboBox)editorComponent;
			// The choices are rebuilt on every edit: clock sources and clocks for which
			// useModuleSource is true for this row are skipped, and the element's current clock
			// source is preselected.
			combo.removeAllItems();
			
			Object ptf_obj = get_row(row);
			if ( ptf_obj instanceof sopc_element ) {
				sopc_element ptf_element = (sopc_element)ptf_obj;
				sopc_system sys = get_sopc_system();
				sopc_clock[] clocks = sys.get_clocks();
				for ( int i = 0; i < clocks.length; i++ ) {
					sopc_clock clk = clocks[i];
					if ( clk.isClockSource() ) {
						continue;
					}
					if ( clk.useModuleSource(ptf_element) ) {
						continue;
					}
					combo.addItem(clk.getDisplayName());
				}
				combo.setSelectedItem(ptf_element.get_clock_source());
			}
			return combo;
		}
	}
	
	/**
	 * A single click starts editing, and the focus listener commits the value when the text field
	 * loses focus.
	 */
	class text_cell_editor extends DefaultCellEditor {
		public text_cell_editor(JTextField field) {
			super(field);
			field.addFocusListener(new module_cell_focus_listener());
			setClickCountToStart(1);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
													 boolean isSelected, int row, int column) {
			JTextField text = (JTextField)getComponent();
			Object col_obj = get_column(column);
			Object row_obj = get_row(row);
			
			// only left-align the columns that are edited as text.
			if ( col_obj instanceof sopc_name_column ||
				col_obj instanceof sopc_desc_column ) {
				text.setHorizontalAlignment(SwingConstants.LEFT);
			} else if ( col_obj instanceof sopc_base_column ||
						col_obj instanceof sopc_end_column ) {
				text.setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				text.setHorizontalAlignment(SwingConstants.CENTER);
			}
			if ( col_obj instanceof sopc_ui_table_column ) {
				sopc_ui_table_column t_col = (sopc_ui_table_column)col_obj;
				
				// Colours, font, border and text come from the column, so the editor looks like
				// the rendered cell.
				text.setForeground(t_col.getForeground( table, value, isSelected, true, row_obj ));
				// always keep the empty background color, so that it overrides the
				// "selected" background colors of the editor.
				text.setBackground(get_empty_background_color());
				text.setFont(t_col.getFont( table, value, isSelected, true, row_obj ));
				
				Border border = t_col.getBorder( table, value, isSelected, true, row_obj );
				if ( border != null ) {
					text.setBorder(border);
				}
				text.setText((String)t_col.getValue(value, row_obj));
			}
			return text;
		}
	}
	
	/**
	 * Besides painting, this renderer starts editing of focused editable cells and of a pending
	 * rename, so those edits begin as soon as the cell is painted.
	 */
	class module_table_renderer extends DefaultTableCellRenderer {
		private int		colWidth;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			Object col_obj = get_column(column);
			Object row_obj = get_row(row);
			// only left-align the columns that are edited as text.
			if ( col_obj instanceof sopc_name_column ||
				 col_obj instanceof sopc_desc_column ||
				 col_obj instanceof sopc_clock_column ) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if ( col_obj instanceof sopc_base_column ||
						col_obj instanceof sopc_end_column ) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			if ( col_obj instanceof sopc_ui_table_column ) {
				sopc_ui_table_column t_col = (sopc_ui_table_column)col_obj;
				
				boolean is_editable = t_col.is_cell_editable(row_obj);
				setForeground(t_col.getForeground( table, value, isSelected, hasFocus, row_obj ));
				setBackground(getRowBackground(table, row_obj, isSelected));
				setFont(t_col.getFont( table, value, isSelected, hasFocus, row_obj ));
				
				Border border = null;
				// Master cells in arbitration view take the column's border; otherwise only a
				// focused cell gets a 2-pixel frame, darkened by 75 percent when editable and 25
				// percent when not.
				if ( col_obj instanceof sopc_master_column ) {
					if ( m_view_arbitration ) {
						border = t_col.getBorder( table, value, isSelected, hasFocus, row_obj );
					} else {
						// frame focused cells, darker when the cell is editable.
						Color border_color = m_table.getSelectionForeground();
						int darker = is_editable ? -75 : -25;
						border_color = adjustColor(border_color, darker);
						if ( hasFocus ) {
							border = BorderFactory.createMatteBorder(2, 2, 2, 2, border_color);
						}
					}
				} else if ( col_obj instanceof sopc_irq_column ) {
					border = t_col.getBorder( table, value, isSelected, hasFocus, row_obj );
				} else {
					// Focused plain cells get a 2-pixel frame; all others get the 1-pixel right
					// separator line.
					if ( hasFocus && !(col_obj instanceof sopc_master_column) ) {
						border = BorderFactory.createMatteBorder(2, 2, 2, 2, m_table.getForeground());
					} else {
						border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1), BorderFactory.createMatteBorder(0, 0, 0, 1, m_table.getGridColor()));
					}
				}
				if ( border == null ) {
					border = noFocusBorder;
				}
				setBorder(border);
				
				// start editing a focused editable cell; in rename mode, put the
				// name cell into editing with the module's name selected.
				boolean rename_mode = ( col_obj instanceof sopc_name_column &&
										m_rename_module != null );
				// The isEditing check keeps each repaint from restarting an edit that is already
				// open; in rename mode the whole name is selected from 0 to its length.
				if ( ( (hasFocus && is_editable) || rename_mode ) &&
					  table.isEditing() == false ) {
					table.editCellAt(row, column);
					if ( rename_mode ) {
						DefaultCellEditor editor = (DefaultCellEditor)m_table.getCellEditor();
						if ( editor != null ) {
							JTextField text = (JTextField)editor.getComponent();
							text.setText(m_rename_module.get_data());
							text.setCaretPosition(0);
							text.moveCaretPosition(m_rename_module.get_data().length());
							text.requestFocus();
						}
					}
				}
				setIcon( t_col.getIcon( value, row_obj ) );
				
				// Columns may hide values for some rows, in which case the cell shows only its
				// icon.
				if ( t_col.show_values(value, row_obj) ) {
					Object col_value = t_col.getValue(value, row_obj);
					setValue(col_value);
				} else {
					setValue("");
				}
				String tooltip = t_col.get_tooltip( row_obj );
				tooltip = sopc_ui.wrap_html(null, tooltip);
				// Without a column tooltip a String value becomes the tooltip; other values give
				// none.
				if ( tooltip.equals("") ) {
					// fall back to the value, but only if it is a string.
					if ( !( value instanceof String ) ) {
						tooltip = "";
					} else {
						tooltip = ((String)value);
					}
				}
				setToolTipText( tooltip );
			}
			return this;
		}
	}
	
	/**
	 * Single click starts editing; for a column that is not a table column no component is
	 * returned.
	 */
	class check_box_editor extends DefaultCellEditor {
		public check_box_editor(JCheckBox cb) {
			super(cb);
			setClickCountToStart(1);
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			cb.setBorderPainted(true);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
													 boolean isSelected, int row, int column) {
			JCheckBox check_box = (JCheckBox)getComponent();
			Object col_obj = get_column(column);
			Object row_obj = get_row(row);
			if ( col_obj instanceof sopc_ui_table_column ) {
				sopc_ui_table_column t_col = (sopc_ui_table_column)col_obj;
				
				check_box.setForeground(t_col.getForeground( table, value, isSelected, true, row_obj ));
				check_box.setBackground(get_empty_background_color());
				Border border = t_col.getBorder( table, value, isSelected, true, row_obj );
				if ( border != null ) {
					check_box.setBorder(border);
				}
				check_box.setSelected(((Boolean)value).booleanValue());
				return check_box;
			}
			return null;
		}
	}
	
	class module_cell_focus_listener extends FocusAdapter {
		public void focusLost(FocusEvent e) {
			if ( m_table.isEditing() ) {
				CellEditor editor = m_table.getCellEditor();
				if ( editor != null ) {
					// commit the edited value when the editor loses focus.
					if ( b_dont_set == false ) {
						Object value = editor.getCellEditorValue();
						m_table.setValueAt(value, m_table.getEditingRow(), m_table.getEditingColumn());
					}
				}
			}
		}
		
		/**
		 * Selects all text of a text editor when it gains focus, so typing replaces the old value.
		 */
		public void focusGained(FocusEvent e) {
			if ( m_table.getCellEditor() instanceof text_cell_editor ) {
				text_cell_editor editor = (text_cell_editor)m_table.getCellEditor();
				if ( editor != null ) {
					// select all of the text in the editing cell
					JTextField text = (JTextField)editor.getComponent();
					text.setCaretPosition(0);
					text.moveCaretPosition(text.getText().length());
				}
			}
		}
	}
	
	class header_listener extends MouseAdapter {
		JTableHeader header_obj;
		
		header_listener(JTableHeader header) {
			header_obj = header;
		}
		
		public void mousePressed(MouseEvent e) {
			if ( !get_enabled() ) return;
			Point p = e.getPoint();
			
			int column = header_obj.columnAtPoint(p);
			
			// An open edit is stopped first so its value is committed before rows are reordered.
			if ( m_table.isEditing() ) {
				CellEditor editor = m_table.getCellEditor();
				if ( editor != null ) {
					editor.stopCellEditing();
				}
			}
			
			// sort only when clicking away from the column edges.
			Rectangle rect = header_obj.getHeaderRect(column);
			// Clicks within 3 pixels of a column edge are left to column resizing: for a header at
			// x 100 with width 80, only x from 104 to 176 sorts.
			if ( p.x-3 > rect.x &&
				 p.x+3 < rect.x + rect.width ) {
				sort_on_column(column);
			}
			
		}
	}
	
	/**
	 * The master header paints nothing; the master's full name is still set as its tooltip.
	 */
	public class master_column_header_renderer extends DefaultTableCellRenderer {
		public master_column_header_renderer() {
			setBorder(UIManager.getBorder("TableHeader.cellBorder") );
			setFont(sopc_ui.m_font_prop_plain);
		}
		
		// don't paint anything here... we don't want a text hint
		public void paint(Graphics g) {
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			Object col_obj = get_column(column);
			
			if ( value instanceof String ) {
				setToolTipText((String)value);
			}
			if ( col_obj instanceof sopc_master_column ) {
				value = "";
			}
			setValue(value);
			return this;
		}
	}
	
	/**
	 * Every IRQ header reads IRQ, with the master's user name as tooltip, or an empty tooltip when
	 * the column has no master.
	 */
	public class irq_column_header_renderer extends DefaultTableCellRenderer {
		public irq_column_header_renderer() {
			setBorder(UIManager.getBorder("TableHeader.cellBorder") );
			setFont(sopc_ui.m_font_prop_plain);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			Object col_obj = get_column(column);
			
			if ( !( col_obj instanceof sopc_irq_column ) ) {
				return this;
			}
			sopc_irq_column irq_col = (sopc_irq_column)col_obj;
			sopc_master master = irq_col.get_master();
			value = master == null ? "" : master.get_user_name();
			
			if ( value instanceof String ) {
				setToolTipText((String)value);
			}
			setValue("IRQ");
			setHorizontalAlignment(SwingConstants.CENTER);
			return this;
		}
	}
	
	/**
	 * Binds the keystroke to the action name in the table's focused input map; the action posts
	 * that name as an event.
	 */
	class module_table_key_action {
		private sopc_module_table myTable;
		private String myAction;
		
		public module_table_key_action(sopc_module_table table, KeyStroke stroke, String action) {
			myTable = table;
			myAction = action;
			InputMap input = m_table.getInputMap();
			input.put(stroke, myAction);
			ActionMap actions = m_table.getActionMap();
			actions.put(myAction, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					myTable.post_event(myAction);
				}
				
			} );
		}
	}
	
	class sopc_mouse_listener extends MouseAdapter {
		
		/**
		 * Leaving the table drops the potential-junction view.
		 */
		public void mouseExited(MouseEvent e) {
			if ( get_enabled() && sopc_ui.gui_enabled ) {
				set_in_master_column(false);
			}
		}
		
		public void mousePressed(MouseEvent e) {
			if ( !get_enabled() ) {
				return;
			}
			Point p = e.getPoint();
			int table_col = m_table.columnAtPoint(p);
			int row = m_table.rowAtPoint(p);
			Object col_obj = get_column(table_col);
			Object row_obj = get_row(row);
			
			if ( col_obj == null || row_obj == null ) return;
			boolean command_handled = false;
			// a click in a master column toggles the arbitration setting.
			if ( col_obj instanceof sopc_master_column &&
				 m_view_arbitration == false ) {
				sopc_master_column col = (sopc_master_column)col_obj;
				Object value = col.get_cell_data(row_obj);
				col.toggle_arbitration_setting(value, row_obj);
				post_event("update");
				post_event("update_system");
			}
			
			// only collapse the module if we're actually clicking the icon.  clicking the
			// name shouldn't do that.
			if ( col_obj instanceof sopc_name_column &&
				 row_obj instanceof sopc_module ) {
				
				String name = ((sopc_module)row_obj).get_data();
				Icon i = ((sopc_name_column)col_obj).getIcon(name, row_obj);
				// Only a press inside the icon area, measured from the cell's top-left corner with
				// 2 pixels added to each icon dimension, collapses or expands the module.
				Rectangle rect = m_table.getCellRect(get_row_index(row_obj), get_col_index(col_obj.toString()), true);
				
				int icon_w = 0;
				int icon_h = 0;
				if ( i != null ) {
					icon_w = i.getIconWidth() + 2;
					icon_h = i.getIconHeight() + 2;
				}
				if ( p.x < rect.x+icon_w &&
					 p.y < rect.y+icon_h ) {
						 ((sopc_module)row_obj).toggle_collapsed();
						 update_columns();
						 update_table();
						 command_handled = true;
					 }
			}
			// A double click that did not toggle collapse opens the edit dialog, but only on cells
			// that cannot be edited in place.
			if ( e.getClickCount() >= 2 &&
				 command_handled == false ) {
				if ( is_cell_editable(row_obj, col_obj) == false ) {
					// do the default action, which is to show the
					// edit dialog for this module
					m_wizard.post_event("edit_module");
				}
			}
		}
		
		public void mouseReleased(MouseEvent e) {
			if ( !get_enabled() ) return;
			// On Unix the right button also counts as a popup trigger. A row outside the current
			// selection becomes the only selected row, so a multi-row selection survives a right
			// click inside it.
			if ( e.isPopupTrigger() || (sopc_wizard_2.on_unix() && (e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) ) {
				if ( m_table.isEditing() ) {
					CellEditor editor = m_table.getCellEditor();
					if ( editor != null ) {
						editor.stopCellEditing();
					}
				}
				Point p = e.getPoint();
				int row = m_table.rowAtPoint(p);
				if ( row >= 0 ) {
					if ( m_table.isRowSelected(row) == false ) {
						m_table.getSelectionModel().setAnchorSelectionIndex(row);
						m_table.getSelectionModel().setSelectionInterval(row, row);
					}
				}
			}
		}
	}
	
	class sopc_mouse_motion_listener extends MouseMotionAdapter {
		
		public void mouseMoved(MouseEvent e) {
			if ( !get_enabled() ) {
				return;
			}
			Point p = e.getPoint();
			int table_col = m_table.columnAtPoint(p);
			int row = m_table.rowAtPoint(p);
			Object col_obj = get_column(table_col);
			Object row_obj = get_row(row);
			
			// Hovering a master cell turns on the potential-junction view; editable master cells
			// show a crosshair cursor.
			boolean mouse_over_master_col = col_obj instanceof sopc_master_column && row_obj != null;
			set_in_master_column(mouse_over_master_col);
			
			if ( mouse_over_master_col ) {
				boolean is_editable = is_cell_editable(row_obj, col_obj);
				if ( is_editable ) {
					m_table.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				} else {
					m_table.setCursor(Cursor.getDefaultCursor());
				}
			} else {
				m_table.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	class col_change_listener implements TableColumnModelListener {
		
		public void columnAdded(TableColumnModelEvent e) {
			// nothing to do here
		}
		
		public void columnRemoved(TableColumnModelEvent e) {
			// nothing to do here
		}
		
		public void columnMoved(TableColumnModelEvent e) {
			// nothing to do here
		}
		
		public void columnMarginChanged(ChangeEvent e) {
			// nothing to do here
		}
		
		/**
		 * Column selection changes refresh the actions, except during a rebuild.
		 */
		public void columnSelectionChanged(ListSelectionEvent e) {
			if ( m_in_update ) {
				return;
			}
			update_ui();
		}
	}

	/**
	 * Grid of codes indexed [master column][table row]. Junctions are placed first, then vertical
	 * runs, then horizontal runs, and finally suffixes T, B and L mark line ends for the renderer.
	 */
	class sopc_connection_grid {
		Vector				myCols;
		Vector				myRows;
		int					myWidth;
		int					myHeight;
		String	[][]		myGrid;
		boolean				showAllJunctions;
		sopc_system			mySystem;
		
		public sopc_connection_grid(sopc_system sys, Vector cols, Vector rows) {
			mySystem = sys;
			myCols = cols;
			myRows = rows;
			myWidth = cols.size();
			myHeight = rows.size();
			// The grid array is indexed x first, so myGrid[x] is one master column.
			myGrid = new String[myWidth][myHeight];
		}
		
		public void fill_grid(boolean show_all) {
			// always start from an empty grid
			myGrid = new String[myWidth][myHeight];
			// The steps depend on each other in this order: columns extend junction marks, rows
			// read the column marks, and edges read the finished cells.
			showAllJunctions = show_all;
			fill_junctions();
			fill_columns();
			fill_rows();
			fill_edges();
		}
		
		/**
		 * Unset cells and positions outside the grid read as an empty string, so callers never get
		 * null.
		 */
		public String get_cell(int x, int y) {
			String code = "";
			try {
				code = myGrid[x][y];
				if ( null == code ) code = "";
			} catch ( ArrayIndexOutOfBoundsException e ) {
				code = "";
			}
			
			return code;
		}
		
		/**
		 * Writes outside the grid are ignored.
		 */
		public void set_cell(int x, int y, String s) {
			try {
				myGrid[x][y] = s;
			} catch ( ArrayIndexOutOfBoundsException e ) {
			}
		}
		
		/**
		 * Only columns of masters whose module is expanded and enabled, or that have no module,
		 * get marks. A master's own row gets MM when the master is enabled and has slaves or all
		 * junctions are shown; an enabled slave row gets MS when the system allows the connection
		 * and it exists or all junctions are shown.
		 */
		public void fill_junctions() {
			for ( int x = 0; x < myCols.size(); x++ ) {
				sopc_master master = (sopc_master)myCols.get(x);
				sopc_module mod = master.get_parent_module();
				if ( mod == null || (!mod.is_collapsed() && mod.is_enabled()) ) {
					for ( int y = 0; y < myRows.size(); y++ ) {
						Object row_obj = get_row(y);
						sopc_slave slave = get_row_slave( row_obj );
						if ( slave == null || slave.get_parent_module().is_enabled() == false ) {
							if ( row_obj instanceof sopc_master &&
								row_obj == master ) {
									// mark the master's own row
									if ( master.is_enabled() &&
										( master.get_slaves().size() > 0 ||
										showAllJunctions ) ) {
											set_cell(x, y, "MM");
										}
								}
						} else {
							if ( mySystem.can_connect(master, slave) &&
								( showAllJunctions ||
								slave.is_ultimately_mastered_by(master, true) ) ) {
									set_cell(x, y, "MS");
								}
						}
						if ( get_cell(x, y) == null ) {
							set_cell(x, y, "  ");
						}
					}
				}
			}
		}
		
		/**
		 * Each column is scanned up from below the grid to its last M cell, then blank cells
		 * between the first M cell and that row become M. For codes blank, MM, blank, MS the
		 * result is blank, MM, M, MS.
		 */
		public void fill_columns() {
			for ( int x = 0; x < myWidth; x++ ) {
				int end_y = -1;
				int row_y = myHeight;
				
				// find the last row that holds a master mark.
				while ( row_y >= 0 &&
					 get_cell(x, row_y).startsWith("M") == false ) {
					row_y--;
				}
				
				// below the first mark, fill the empty cells up to that row.
				for ( int y = 0; y < row_y; y++ ) {
					String code = get_cell(x, y);
					if ( end_y < 0 ) {
						if ( code.startsWith("M") ) {
							end_y = y;
						}
					} else if ( code.trim().equals("") ) {
						set_cell(x, y, "M ");
					}
				}
			}
		}
		
		public void fill_rows() {
			for ( int y = 0; y < myHeight; y++ ) {
				Object row_obj = myRows.get(y);
				// The column of this row's own master mark, used to draw the master's line only to
				// its right.
				int mm_col = get_mm_x(y);
				int sel_start = -1;
				String code = "";
				
				// get to the leftmost junction first...
				int x;
				// The first loop stops at the leftmost cell starting with M, noting whether a
				// slave mark came before it.
				for ( x = 0; x < myWidth; x++ ) {
					code = get_cell(x, y);
					if ( code.endsWith("S") && sel_start < 0 ) {
						sel_start = x;
					}
					if ( code.startsWith("M") ) {
						break;
					}
				}
				
				// ...then mark the rest of the row from there.
				for ( ; x < myWidth; x++ ) {
					code = get_cell(x, y);
					if ( code.endsWith("S") && sel_start < 0 ) {
						sel_start = x;
					}
					
					// On an enabled slave row, once a slave mark is seen, a crossing line that is
					// not a junction becomes MX and a blank becomes a horizontal slave line. For
					// slave codes M, MS, blank the row becomes M, MS, S.
					sopc_slave slave = get_row_slave( row_obj );
					if ( slave != null && slave.get_parent_module().is_enabled() ) {
						if ( sel_start >= 0 && !code.startsWith("MS") ) {
							if ( code.startsWith("M") ) {
								// this is a junction that isn't connected.
								set_cell(x, y, "MX");
							} else {
								set_cell(x, y, " S");
							}
						}
					} else if ( row_obj instanceof sopc_master ) {
						// On an active master row, cells right of its MM column become MH when
						// empty of M marks and XM when they hold another vertical mark.
						sopc_master master = (sopc_master)row_obj;
						if ( master.get_parent_module().is_enabled() &&
							( showAllJunctions ||
							master.get_slaves().size() > 0 ) ) {
								if ( code.startsWith("M") == false &&
									 mm_col < x ) {
										set_cell(x, y, "MH");
									} else if ( code.startsWith("MM") == false &&
												mm_col < x ) {
											set_cell(x, y, "XM");
										}
							}
					}
				}
			}
		}
		
		/**
		 * next_code is trimmed so a vertical M with its trailing space matches the plain M that
		 * is_m_neighbor accepts. An MM or MS cell gets T with no M neighbour above and B with none
		 * below; when both hold, B is the suffix added.
		 */
		public void fill_edges() {
			for ( int x = 0; x < myWidth; x++ ) {
				String code = "";
				String old_code = "";
				String next_code = get_cell(x, 0);
				for ( int y = 0; y <= myHeight; y++ ) {
					old_code = code;
					code = next_code;
					next_code = get_cell(x, y+1);
					next_code = next_code.trim();
					if ( code.startsWith("MM") ||
						 code.startsWith("MS") ) {
						String tb = "";
						if ( !is_m_neighbor(old_code) ) {
							tb = "T";
						}
						if ( !is_m_neighbor(next_code) ) {
							tb = "B";
						}
						if ( tb.length() > 0 ) {
							code = code + tb;
							set_cell(x, y, code);
						}
					}
				}
			}
			// The first MS cell of each row gets an L suffix.
			for ( int y = 0; y < myHeight; y++ ) {
				for ( int x = 0; x < myWidth; x++ ) {
					String code = get_cell(x, y);
					if ( code.startsWith("MS") ) {
						code = code + "L";
						set_cell(x, y, code);
						break;
					}
				}
			}
		}
		
		/**
		 * Dumps the grid row by row with its size, one code per cell.
		 */
		public String toString() {
			String s = "[w=" + myWidth + "; h=" + myHeight + "]\n";
			
			for ( int y = 0; y < myHeight; y++ ) {
				for ( int x = 0; x < myWidth; x++ ) {
					String code = get_cell(x, y);
					s += code + " - ";
				}
				s += "\n";
			}
			
			return s;
		}
		
		/**
		 * Returns -1 when the row has no MM cell.
		 */
		private int get_mm_x(int y) {
			for ( int x = 0; x < myWidth; x++ ) {
				if ( get_cell(x, y).equals("MM") ) {
					return x;
				}
			}
			return -1;
		}
		
		/**
		 * Codes that continue a vertical line, with M compared after the trim done in fill_edges.
		 */
		private boolean is_m_neighbor(String code) {
			return (code.startsWith("MX") ||
					code.startsWith("MS") ||
					code.startsWith("MM") ||
					code.startsWith("XM") ||
					code.equals("M"));
		}
	}

	// interrupt layout: one column per IRQ master, one row per table row.
	class sopc_interrupt_grid {
		/**
		 * Built fresh by every update_columns call, so fill_grid does not clear earlier contents.
		 */
		Vector				myCols;
		Vector				myRows;
		int					myWidth;
		int					myHeight;
		String	[][]		myGrid;
		
		public sopc_interrupt_grid(Vector cols, Vector rows) {
			myCols = cols;
			myRows = rows;
			myWidth = cols.size();
			myHeight = rows.size();
			myGrid = new String[myWidth][myHeight];
		}
		
		public void fill_grid(sopc_system sys) {
			fill_junctions(sys);
			fill_em();
		}
		
		public String get_cell(int x, int y) {
			String code = "";
			try {
				code = myGrid[x][y];
				if ( null == code ) code = "";
			} catch ( ArrayIndexOutOfBoundsException e ) {
				code = "";
			}
			
			return code;
		}
		
		public String toString() {
			String s = "[w=" + myWidth + "; h=" + myHeight + "]\n";
			
			for ( int y = 0; y < myHeight; y++ ) {
				for ( int x = 0; x < myWidth; x++ ) {
					String code = get_cell(x, y);
					s += code + " - ";
				}
				s += "\n";
			}
			
			return s;
		}
		
		public void set_cell(int x, int y, String s) {
			try {
				myGrid[x][y] = s;
			} catch ( ArrayIndexOutOfBoundsException e ) {
			}
		}
		
		/**
		 * A row with no IRQ master gets MS where its slave has interrupts and is mastered by this
		 * column's master; the row of this column's own master gets MM; rows of other IRQ masters
		 * stay empty.
		 */
		public void fill_junctions(sopc_system sys) {
			for ( int x = 0; x < myWidth; x++ ) {
				sopc_master master = (sopc_master)myCols.get(x);
				for ( int y = 0; y < myHeight; y++ ) {
					Object row_obj = get_row(y);
					sopc_master mod_irq_master = get_row_irq_master(row_obj);
					if ( mod_irq_master == null ) {
						sopc_slave slave = get_row_slave( row_obj );
						if ( slave != null &&
							slave.has_interrupts() &&
							slave.is_ultimately_mastered_by(master, true)) {
								set_cell(x, y, "MS");
							}
					} else if ( mod_irq_master == master ) {
						set_cell(x, y, "MM");
					}
					
					if ( get_cell(x, y) == null ) {
						set_cell(x, y, "  ");
					}
				}
			}
			
		}
		
		public void fill_em() {
			for ( int x = 0; x < myWidth; x++ ) {
				int row_y = myHeight;
				// find the last row that holds a master mark.
				while ( row_y >= 0 &&
					 get_cell(x, row_y).startsWith("M") == false ) {
					// row_y starts one row below the grid, which reads as empty, and stops at the
					// last M cell; a column with none leaves -1 and the loop below does not run.
					row_y--;
				}
				int end_y = -1;
				boolean found_m = false;
				boolean found_j = false;
				
				for ( int y = 0; y <= row_y; y++ ) {
					String code = get_cell(x, y);
					
					if ( !found_m ) {
						found_m = code.startsWith("M");
					}
					if ( !found_j ) {
						found_j = code.startsWith("MS");
					}
					
					// The first MM in the column is the top mark: it gets T when no MS came before
					// it, otherwise R in the rightmost of several columns. An MM on the last M row
					// gets B; either suffix gets R unless the column is leftmost.
					if ( code.equals("MM") ) {
						boolean mark_top = (end_y < 0);
						boolean mark_bot = (y == row_y);
						boolean is_left = (x == 0);
						boolean is_right = (x == myWidth-1);
						
						if ( mark_bot ) {
							if ( is_left ) {
								code = "MMB";
							} else {
								code = "MMBR";
							}
						} else if ( mark_top ) {
							if ( found_j == false ) {
								if ( is_left ) {
									code = "MMT";
								} else {
									code = "MMTR";
								}
							} else {
								if ( is_right && myWidth > 1 ) {
									code = "MMR";
								} else {
									code = "MM";
								}
							}
						}
						set_cell(x, y, code);
						// mark the cells of the columns to the left in this row.
						for ( int left_x = x-1; left_x >= 0; left_x-- ) {
							// Columns are processed left to right, so the cells rewritten here
							// already carry their final vertical marks: a vertical M becomes XM,
							// or MX in column 0, and a blank becomes MH, or MMX in column 0.
							boolean final_x = (left_x <= 0);
							String left_code = get_cell(left_x, y);
							if ( left_code.equals("M") ) {
								set_cell(left_x, y, final_x ? "MX" : "XM");
							} else if ( left_code.trim().equals("") ) {
								set_cell(left_x, y, final_x ? "MMX" : "MH");
							}
						}
						end_y = y;
					}
					// Below the first M mark, blank cells down to the last M row become vertical M
					// marks.
					if ( code.trim().equals("") && found_m ) {
						set_cell(x, y, "M");
					}
				}
			}
			
		}
	}

}
