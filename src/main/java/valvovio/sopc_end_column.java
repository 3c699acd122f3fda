/*
 * Supplies the end-address column of the module table. A cell shows a slave's end address, or "IRQ
 * n" for a master with an interrupt; empty cells are drawn with the hatch icon. Sorting reorders
 * the system's modules by the end address of each module's first slave, then redraws the parent
 * table.
 */
package valvovio;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui_table_column;

	class sopc_end_column extends sopc_ui_table_column
	{
		public sopc_module_table m_sopc_table;  // parent table
		public sopc_end_column(String name, sopc_module_table sopc_table)
		{
			super(name);
			m_sopc_table = sopc_table;
		}

		public sopc_system get_system_ptf()
		{
			return m_sopc_table.m_wizard.m_ptf_system;
		}

		public Object get_cell_data(Object row_ptf)
		{
			if(row_ptf instanceof sopc_module)
			{
				sopc_module module = (sopc_module)row_ptf;
				// A module row shows an address only when it is collapsed onto exactly one slave;
				// otherwise the slave rows carry the addresses.
				if(module.get_slave_count() == 1 && module.is_collapsed())
				{
					sopc_slave slave = module.get_slave_by_index(0);
					if(slave.has_base_address())
					{
						return slave.get_end_address();
					}
				}
			}
			else if(row_ptf instanceof sopc_slave)
			{
				sopc_slave slave = (sopc_slave)row_ptf;
				if(slave.has_base_address())
				{
					return slave.get_end_address();
				}
			}
			else if (row_ptf instanceof sopc_master)
			{
				sopc_master master = (sopc_master)row_ptf;
				
				if (master.has_irq())
				{
					return "IRQ " + master.get_last_valid_irq();
					
				}
			}
			return null;
		}

		public boolean use_hatch_icon(Object value, Object row_ptf)
		{
			// Both null and "" count as empty.
			if (value == null)
				return true;
			if (value.equals(""))
				return true;
			return false;
		}

		public void sort_rows(sopc_system sopc, boolean sort_forward)
		{
			long addr1, addr2;
			int j = sopc.get_module_count();
			
			while (--j >= 0)
			{
				for (int i = 0; i < j; i++) 
				{
					sopc_module module1 = sopc.get_module_by_index(i);
					sopc_module module2 = sopc.get_module_by_index(i+1);
					boolean swap = false;
					// -1 marks a module with no slave.
					addr1 = -1;
					addr2 = -1;
					
					if(module1.get_slave_count() > 0)
					{
						sopc_slave slave1 = module1.get_slave_by_index(0);
						addr1 = slave1.compute_end_address();
					}
					if(module2.get_slave_count() > 0)
					{
						sopc_slave slave2 = module2.get_slave_by_index(0);
						addr2 = slave2.compute_end_address();
					}
					
					if(sort_forward)
					{
						// Sorting forward, -1 becomes 2^32 = 4294967296, above any 32-bit address,
						// so modules without a slave end up last. Sorting backwards, -1 stays
						// below every address, so they also end up last.
						if(addr1 == -1)
							addr1 = (long)Math.pow(2,32);
						if(addr2 == -1)
							addr2 = (long)Math.pow(2,32);
						
						if(addr1 > addr2)
						{
							swap = true;
						}
					}
					else
					{
						swap = (addr2 > addr1);					
					}

					// The index is read before removal, so reinserting at it puts module1 right
					// after module2, swapping the adjacent pair.
					int interate_index = sopc.indexOf(module2);
					// now shift module1 into module2
					if(swap)
					{
						sopc.removeElement(module1);
						sopc.insertElementAt(module1, interate_index);
						sopc.invalidate_cache();
					}
				}
			}
			m_sopc_table.update_table();
		}
	}
