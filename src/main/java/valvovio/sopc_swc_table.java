/*
 * Lists the software components declared for one module and lets the user switch each on or off
 * and launch its editing program. Rows are built once in initialize from the SOFTWARE_COMPONENT
 * sections of the FILE context. Cell reads and writes go to the current module's
 * "SOFTWARE_COMPONENT <name>/SYSTEM_BUILDER_INFO/Is_Enabled" entry. Double-clicking a row outside
 * the Use column saves, runs the component's Edit_Program, then reloads.
 */
package valvovio;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import jptf.jptf_2;

import sopc_library.sopc_class;

import sopc_ptf.sopc_module;

import sopc_wizard.sopc_event;
import sopc_wizard.sopc_process;
import sopc_wizard.sopc_ui_table;
import sopc_wizard.sopc_wizard_2;

public class sopc_swc_table
	extends sopc_ui_table
{
	protected static final String USE_COLUMN = "Use";
	protected static final String NAME_COLUMN = "Name";
	protected static final String DESC_COLUMN = "Description";

	public
	void
	initialize()
	{
		super.initialize();
		add_column(USE_COLUMN);
		add_column(NAME_COLUMN);
		add_column(DESC_COLUMN);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// If the FILE context or the module at module_path is missing, the method returns before
		// the Use column sizing, the mouse listener and the viewport height are set.
		String module_path = get_data_by_path("module_path");
		jptf_2 file_root = get_context().get_context("FILE");
		if (file_root == null)
			return;
		jptf_2 file_module = file_root.get_child_by_path(module_path);
		if (file_module == null)
			return;

		for (int i = 0; i < file_module.get_child_count(); ++i)
		{
			jptf_2 child = file_module.get_child(i);
			if
			(
				child.is_section() == true &&
				child.get_name().equals("SOFTWARE_COMPONENT")
			)
			{
				// A section's data names its class; unknown or unlicensed classes get no row.
				sopc_class swc_class = sopc_class.get_class_by_name(child.get_data());
				if (swc_class != null && swc_class.is_licensed())
					add_row(swc_class);
			}
		}

		TableColumn use_column = m_table.getColumn(USE_COLUMN);
		use_column.setMaxWidth(42);
		use_column.setMinWidth(42);
		m_table.addMouseListener(new sopc_swc_table_mouse_listener());

		Dimension dimension = m_table.getPreferredScrollableViewportSize();
		// The viewport is sized to show every row exactly, e.g. 3 rows of height 16 give 48
		// pixels.
		dimension.height = m_table.getRowCount() * m_table.getRowHeight();
		m_table.setPreferredScrollableViewportSize(dimension);
	}


	public
	void
	process_event(sopc_event I_event)
	{
	}


	public
	Object
	get_cell_data
	(
		Object I_row_object,
		Object I_column_id
	)
	{
		if (I_row_object instanceof sopc_class)
		{
			sopc_class swc = (sopc_class)I_row_object;
			// Column ids are compared by reference, so they must be the same constants passed to
			// add_column.
			if (I_column_id == USE_COLUMN)
			{
				jptf_2 context = get_context().get_context("");
				if (context instanceof sopc_module == false)
					return null;
				sopc_module module = (sopc_module)context;
				// A missing flag is created as "0" before it is read, so a new component shows
				// unchecked, and only "1" reads as true.
				String path = "SOFTWARE_COMPONENT " + swc.get_name() + "/SYSTEM_BUILDER_INFO/Is_Enabled";
				if (module.get_child_by_path(path) == null)
					module.add_child_data(path,"0");
				return new Boolean(module.get_data_by_path(path).equals("1"));
			}

			if (I_column_id == NAME_COLUMN)
				return swc.get_desc();

			if (I_column_id == DESC_COLUMN)
				return swc.get_info();
		}

		return null;
	}


	public
	boolean
	is_cell_editable
	(
		Object I_row_object,
		Object I_column_id
	)
	{
		return I_column_id == USE_COLUMN;
	}


	public
	void
	set_cell_data
	(
		Object I_value,
		Object I_row_object,
		Object I_column_id
	)
	{
		if (I_row_object instanceof sopc_class == false)
			return;
		sopc_class swc = (sopc_class)I_row_object;
		if (I_column_id == USE_COLUMN)
		{
			jptf_2 context = get_context().get_context("");
			if (context instanceof sopc_module == false)
				return;
			sopc_module module = (sopc_module)context;
			String path = "SOFTWARE_COMPONENT " + swc.get_name();
			// Non-Boolean values are ignored; true is stored as "1" and false as "0".
			if (I_value instanceof Boolean)
			{
				String enabled = ((Boolean)I_value).booleanValue() ? "1" : "0";
				module.add_child_data
				(
					path + "/SYSTEM_BUILDER_INFO/Is_Enabled",
					enabled
				);
			}
		}
	}


	public void edit_selected_swc()
	{
		sopc_class swc = get_selected_swc();
		if (swc == null)
			return;
		jptf_2 context = get_context().get_context("");
		if (context instanceof sopc_module == false)
			return;
		sopc_module module = (sopc_module)context;
		sopc_process process = new sopc_process();
		jptf_2 swc_file = swc.get_ptf();
		// The class entry is written and a save is posted before the external program starts, and
		// load is posted after it exits, so data changed by the run is read back.
		module.add_child_data
		(
			"SOFTWARE_COMPONENT " + swc.get_name() + "/class",
			swc.get_name()
		);
		post_event("save");
		boolean setup_succeeded = process.setup_class_cmdline(swc,module.get_data(),"Edit_Program");
		if (setup_succeeded)
		{
			process.append_cmdline("--class_directory=" + swc.get_path());
			process.append_cmdline("--target_edit_data=SOFTWARE_COMPONENT " + swc.get_name());
			process.set_run_banner(this,"Altera SOPC Builder","Now running wizard for SWC " + swc_file.get_data());
			StringBuffer stdout = new StringBuffer();
			process.set_stdio(stdout,null);
			int return_value = process.run(true);

			// Always print program output.
			if (stdout.length() > 0)
				sopc_wizard_2.debug_message("Output from SWC Edit_Program",stdout);
			// A result of 2 means the run was canceled; skip reloading then.
			if (return_value != 2)
				post_event("load");
		}
	}


	public sopc_class get_selected_swc()
	{
		int index = m_table.getSelectedRow();
		// The selected view row is used directly as an index into get_rows; -1 means nothing is
		// selected.
		if (index != -1)
		{
			Object row_object = get_rows().get(index);
			if (row_object instanceof sopc_class)
				return (sopc_class)row_object;
		}
		return null;
	}


	public void update_ui()
	{
	}


	class sopc_swc_table_mouse_listener
		extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			// A disabled table ignores clicks.
			if (get_enabled() == false)
				return;
			if (e.getClickCount() >= 2)
			{
				Point location = e.getPoint();
				int column_index = m_table.columnAtPoint(location);
				Object column_id = get_column(column_index);
				// Double-clicks in the Use column do not open the edit program.
				if (column_id != USE_COLUMN)
					edit_selected_swc();
			}
		}
	}
}
