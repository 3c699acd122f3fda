/*
 * Supplies the description column of the module table. For each row it gives a module's class
 * description or a master or slave port label, and it sorts the system's modules by description.
 * Sorting reorders the system's own module list in place and then asks the parent table to redraw.
 */
package valvovio;

import javax.swing.ImageIcon;

import sopc_library.sopc_class;

import sopc_ptf.sopc_master;
import sopc_ptf.sopc_module;
import sopc_ptf.sopc_slave;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_ui_table_column;
import sopc_wizard.sopc_wizard_2;

	class sopc_desc_column extends sopc_ui_table_column
	{
		public sopc_module_table m_sopc_table;  // parent table
		public sopc_desc_column(String name, sopc_module_table module_table)
		{
			super(name);
			m_sopc_table = module_table;
		}

		public Object get_cell_data(Object row_ptf)
		{
			// A module whose class is missing shows "(NOT INSTALLED)". Any row that is neither a
			// module nor a master is cast to a slave.
			if(row_ptf instanceof sopc_module)
			{
				sopc_module module = (sopc_module)row_ptf;
				sopc_class module_class = module.get_sopc_class();
				if(module_class != null)
					return module_class.get_desc();
				return "(NOT INSTALLED)";
			}
			else
			{
				if(row_ptf instanceof sopc_master)
				{
					return ((sopc_master)row_ptf).get_description("Master port");
				}
				else
				{
					sopc_slave slave = (sopc_slave)row_ptf;
					String desc_string = "";
					// Interrupt-only slaves default to "Interrupt", others to "Slave port".
					if(slave.is_irq_only())
						desc_string = "Interrupt";
					else
						desc_string = "Slave port";
					return slave.get_description(desc_string);
				}
			}
		}
		
		/**
		 * Bubble sort on class description, where a missing class sorts as "". Each pass over 0..j
		 * carries the greatest description (least when sorting backwards) up to position j.
		 */
		public void sort_rows(sopc_system sopc, boolean sort_forward)
		{
			String str1, str2;
			int j = sopc.get_module_count();
			
			while (--j >= 0)
			{
				for (int i = 0; i < j; i++) 
				{
					sopc_module module1 = sopc.get_module_by_index(i);
					sopc_module module2 = sopc.get_module_by_index(i+1);
					str1 = "";
					str2 = "";
					boolean swap = false;
					
					sopc_class sopc_class1 = module1.get_sopc_class();
					
					if (sopc_class1 != null)
						str1 = sopc_class1.get_desc();
					
					sopc_class sopc_class2 = module2.get_sopc_class();
					
					if (sopc_class2 != null)
						str2 = sopc_class2.get_desc();
					
					// The index is read before removal. Removing module1 shifts module2 down to i,
					// so reinserting at the old index puts module1 just after it; for example, [B,
					// A] becomes [A, B].
					int interate_index = sopc.indexOf(module2);
					// now shift module1 into module2
					if(sort_forward)
					{
						swap = (str1.compareTo(str2) > 0);
						if(swap)
						{
							sopc.removeElement(module1);
							sopc.insertElementAt(module1, interate_index);
							sopc.invalidate_cache();
						}
					}
					else
					{
						swap = (str2.compareTo(str1) > 0);
						if(swap)
						{
							sopc.removeElement(module1);
							sopc.insertElementAt(module1, interate_index);
							sopc.invalidate_cache();
						}					
					}
				}
			}
			m_sopc_table.update_table();
		}
		
		public String get_tooltip(Object row_ptf)
		{
			return m_sopc_table.get_row_summary_string(row_ptf);
		}
		
		public ImageIcon getIcon(Object value, Object row_ptf)
		{
			ImageIcon image_icon = null;
	
			if(row_ptf instanceof sopc_module)
			{
				sopc_module module = (sopc_module)row_ptf;
				sopc_class module_class = module.get_sopc_class();
				// Only modules whose class reports is_update_visible get an icon; port rows get
				// none.
				if(module_class != null && module_class.is_update_visible())
				{
					image_icon = sopc_wizard_2.get_icon(module_class.get_class_icon_name());
				}		
			}
			
			return image_icon; 
		}
	}
