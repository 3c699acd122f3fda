/*
 * Supplies the name column of the module table: module and port rows show their data string,
 * modules in bold with a plus or minus icon by collapsed state, and master and slave ports with an
 * icon that changes when they have no connections. Only the module the owning table has marked for
 * renaming is editable, and the edited text goes back to that table to finish the rename. Sorting
 * reorders the system's modules by name in place, then asks the table to refresh.
 */
package valvovio;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_port;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_table_column;
import sopc_wizard.sopc_wizard_2;

class sopc_name_column
	extends sopc_ui_table_column
{
	public sopc_module_table m_sopc_table;

	public  sopc_name_column
	(
		String I_name,
		sopc_module_table I_sopc_table
	)
	{
		super(I_name);
		m_sopc_table = I_sopc_table;
	}


	public Object get_cell_data(Object I_row_object)
	{
		if (I_row_object instanceof sopc_module)
			return ((sopc_module)I_row_object).get_data();
		if (I_row_object instanceof sopc_port)
			return ((sopc_port)I_row_object).get_data();
		return null;
	}


	public void set_cell_data
	(
		Object I_value,
		Object I_row_object
	)
	{
		// Port rows are ignored; for a module the new text is handed to the table, which completes
		// the rename.
		if (I_row_object instanceof sopc_module)
		{
			sopc_module module = (sopc_module)I_row_object;
			String name = (String)I_value;
			m_sopc_table.finish_rename_operation(module,name);
		}
	}


	public boolean is_cell_editable(Object I_row_object)
	{
		// Editable only while this module equals the table's m_rename_module; ports and all other
		// modules stay read-only.
		if
		(
			I_row_object instanceof sopc_module &&
			m_sopc_table.m_rename_module != null &&
			m_sopc_table.m_rename_module.equals(I_row_object)
		)
			return true;
		return false;
	}


	public Font getFont
	(
		JTable    I_table,
		Object    I_value,
		boolean   I_is_selected,
		boolean   I_has_focus,
		Object    I_row_object
	)
	{
		if (I_row_object instanceof sopc_module)
			return sopc_ui.m_font_prop_bold;
		return I_table.getFont();
	}


	public ImageIcon getIcon
	(
		Object    I_value,
		Object    I_row_object
	)
	{
		if (I_row_object instanceof sopc_module)
		{
			if (((sopc_module)I_row_object).is_collapsed() == true)
				return sopc_wizard_2.get_icon("plus.gif");
			return sopc_wizard_2.get_icon("minus.gif");
		}

		if (I_row_object instanceof sopc_master)
		{
			// While connections are being edited the plain icon is used; otherwise a master with
			// no slaves gets the X icon.
			if
			(
				m_sopc_table.is_editing_connections() == true ||
				((sopc_master)I_row_object).get_slaves().size() > 0
			)
				return sopc_wizard_2.get_icon("master_name.gif");
			return sopc_wizard_2.get_icon("master_nameX.gif");
		}

		if (I_row_object instanceof sopc_slave)
		{
			if
			(
				m_sopc_table.is_editing_connections() == true ||
				((sopc_slave)I_row_object).get_masters().size() > 0
			)
				return sopc_wizard_2.get_icon("slave_name.gif");
			return sopc_wizard_2.get_icon("slave_nameX.gif");
		}
		return null;
	}


	public void sort_rows
	(
		sopc_system I_system,
		boolean     I_is_ascending
	)
	{
		// Bubble sort over the modules: each outer pass shrinks the unsorted range by one and the
		// inner pass swaps adjacent out-of-order pairs; equal names never swap, so their order is
		// kept. For example, ascending with names b, a: "b".compareTo("a") > 0, so b moves after
		// a.
		for
		(
			int index = I_system.get_module_count();
			--index >= 0;
		)
		{
			for
			(
				int subindex = 0;
				subindex < index;
				++subindex
			)
			{
				sopc_module module1 = I_system.get_module_by_index(subindex+0);
				sopc_module module2 = I_system.get_module_by_index(subindex+1);
				String name1 = module1.get_data();
				String name2 = module2.get_data();
				// Removing module1 shifts module2 down one slot, so reinserting module1 at
				// module2's earlier position i puts it just after module2, swapping the pair.
				int i = I_system.indexOf(module2);
				if (I_is_ascending == true)
				{
					if (name1.compareTo(name2) > 0)
					{
						I_system.removeElement(module1);
						I_system.insertElementAt(module1,i);
						I_system.invalidate_cache();
					}
				}
				else
				{
					if (name2.compareTo(name1) > 0)
					{
						I_system.removeElement(module1);
						I_system.insertElementAt(module1,i);
						I_system.invalidate_cache();
					}
				}
			}
		}
		m_sopc_table.update_table();
	}


	public String get_tooltip(Object I_object)
	{
		return m_sopc_table.get_row_summary_string(I_object);
	}
}
