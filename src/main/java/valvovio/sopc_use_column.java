/*
 * Supplies the Use column of the module table: each module row shows a checkbox for its enabled
 * state, while port rows are blank and read-only. Toggling a CPU also sets the enabled state of
 * every custom instruction slave that CPU masters. The system cache is then invalidated and the
 * wizard is notified of the change. Sorting reorders modules by enabled state in place.
 */
package valvovio;

import sopc_ptf.sopc_module;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui_table_column;

class sopc_use_column
	extends sopc_ui_table_column
{
	public sopc_module_table m_sopc_table;

	public  sopc_use_column
	(
		String I_name,
		sopc_module_table I_sopc_table
	)
	{
		super(I_name);
		m_sopc_table = I_sopc_table;
	}


	sopc_system get_system_ptf()
	{
		return m_sopc_table.m_wizard.m_ptf_system;
	}


	public Object get_cell_data(Object I_row_object)
	{
		if (I_row_object instanceof sopc_module)
		{
			sopc_module module = (sopc_module)I_row_object;
			return new Boolean(module.is_enabled());
		}
		return null;
	}


	public void set_cell_data
	(
		Object I_value,
		Object I_row_object
	)
	{
		if (I_row_object instanceof sopc_module)
		{
			sopc_module module = (sopc_module)I_row_object;
			if (I_value instanceof Boolean)
			{
				// The module's new state is set before update_enable_for_ci_slaves, which reads it
				// back from the module to copy it to the slaves.
				module.set_enabled((Boolean)I_value);
				update_enable_for_ci_slaves(module);
				get_system_ptf().invalidate_cache();
				m_sopc_table.m_wizard.system_change_notification();
			}
		}
	}


	public void update_enable_for_ci_slaves(sopc_module I_module)
	{
		if (I_module.is_cpu() == false)
			return;
		// If a custom instruction slave is mastered by the CPU
		// modified here, then its enable state should change
		// as well.
		sopc_system system = get_system_ptf();
		String cpu_name = I_module.get_data();
		boolean is_enabled = I_module.is_enabled();
		// Every slave in the system is checked, not only this module's; the bus type match ignores
		// case.
		for (int j = 0; j < system.get_slave_count(); ++j)
		{
			sopc_slave slave = system.get_slave_by_index(j);
			if
			(
				// Check if slave is a custom instruction slave
				slave.get_bus_type().equalsIgnoreCase("nios_custom_instruction") &&
				// Check if slave is mastered by CPU
				slave.is_mastered_by(cpu_name,null)
			)
			{
				// Update the slave's enabled state to match that of
				// the cpu
				slave.get_parent_module().set_enabled(is_enabled);
			}
		}
	}


	public boolean is_cell_editable
	(
		Object I_row_object
	)
	{
		if (I_row_object instanceof sopc_module)
			return true;
		return false;
	}


	public boolean use_hatch_icon
	(
		Object    I_value,
		Object    I_row_object
	)
	{
		return false;
	}


	public void sort_rows
	(
		sopc_system I_system,
		boolean     I_is_ascending
	)
	{
		// Same bubble sort as the name column, with enabled counted as 1 and disabled as 0:
		// ascending moves disabled modules first, descending moves enabled ones first, and equal
		// pairs keep their order.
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
				int value1 = module1.is_enabled() ? 1 : 0;
				int value2 = module2.is_enabled() ? 1 : 0;
				int i = I_system.indexOf(module2);
				if (I_is_ascending == true)
				{
					if (value1 > value2)
					{
						I_system.removeElement(module1);
						I_system.insertElementAt(module1,i);
						I_system.invalidate_cache();
					}
				}
				else
				{
					if (value2 > value1)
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
}
