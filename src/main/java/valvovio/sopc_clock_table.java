/*
 * Shows the system's clocks as an editable Swing table and checks them after each event.
 * initialize gets the owning frame and calls build_table, which fills the columns and rows from
 * the frame's system. The table framework then calls get_cell_data, is_cell_editable and
 * set_cell_data for each cell, passing the row object and one of the column constants. A
 * successful edit changes the system and posts "update_system"; process_event handles that event
 * by rebuilding the table. Rows hold only clocks that are not clock sources, followed by a
 * placeholder String row; editing that row creates a new clock.
 */
package valvovio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import sopc_ptf.sopc_clock;
import sopc_ptf.sopc_element;
import sopc_ptf.sopc_system;

import sopc_wizard.sopc_event;
import sopc_wizard.sopc_message;
import sopc_wizard.sopc_ui_table;

public class sopc_clock_table extends sopc_ui_table
{
	/**
	 * The cell methods compare column ids with ==, so a column id only matches when it is one of
	 * these same constants.
	 */
	static final String NAME_COLUMN = "Clock";
	static final String SOURCE_COLUMN = "Source";
	static final String FREQ_COLUMN = "MHz";
	/**
	 * build_table never adds this column, but get_cell_data still answers "MHz" for it.
	 */
	static final String UNITS_COLUMN = "Units";
	static final String PIPELINE_COLUMN = "Pipeline";
	
	/**
	 * Owning frame, set in initialize; its system is read on every rebuild, edit and check, so
	 * none of those work before initialize has run.
	 */
	valvovio_2 builderUI;
	
	public sopc_clock_table()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#initialize()
	 */
	public void initialize()
	{
		super.initialize();
		// get_frame must return a valvovio_2, or this cast throws.
		builderUI = (valvovio_2)get_frame();
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		build_table();

		Dimension d = m_table.getPreferredScrollableViewportSize();		
		// The preferred height fits every current row, e.g. 3 clocks plus the add row at 16 pixels
		// each gives 64; the width is fixed at 300.
		d.height = m_table.getRowCount()*m_table.getRowHeight();
		d.width = 300;
		m_table.setPreferredScrollableViewportSize(d);		

		// compute MinimumSize which is 3 rows
		d.height = 3*m_table.getRowHeight();
		m_table.setMinimumSize(d);
		// When the table loses focus, its row highlight is cleared so no stale selection remains
		// while another control has focus.
		m_table.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
				m_table.clearSelection();
			}

			public void focusGained(FocusEvent e)
			{
			}
		});
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#need_glue()
	 */
	public boolean need_glue()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#process_event(sopc_wizard.sopc_event)
	 */
	public void process_event(sopc_event event)
	{		
		// The validation below runs after every event, not only after these actions, so the
		// messages are refreshed whatever action arrived.
		if(event.get_action().equals("clock_add")) // user clicked on the row displaying "click to add clock
		{	// add a clock and change the table
			// The table is not rebuilt here; instead "sopc_clock_update" is posted for listeners.
			builderUI.m_ptf_system.add_clock();
			post_event("sopc_clock_update");
		}
		else if(event.get_action().equals("update_system") ||
			event.get_action().equals("update"))
		{
			// The selection is cleared before the rows are rebuilt, since a row index may point to
			// a different clock afterwards.
			m_table.clearSelection();
			build_table();
		}
		
		// ensure clocks are valid
		
		for(sopc_clock clock : builderUI.m_ptf_system.get_clocks())
		{
			String freqString = clock.get_freq();
			// A frequency that fails to parse keeps this 0 and is therefore reported as invalid,
			// e.g. "abc".
			double freq = 0;
			try
			{
				freq = Double.parseDouble(freqString);
			}
			catch (NumberFormatException nfe)
			{
			}
			
			// Both ends are excluded: "0" and "1e9" are errors, "5e8" passes. The check uses the
			// raw value from get_freq(), while the message shows the value in MHz.
			if ((freq <= 0)||(freq >= 1e9))
			{
				add_message(new sopc_message(this,
						"error",
						"<b>"+
						clock.getDisplayName()+
						"</b>: Invalid clock frequency "+
						clock.get_freq("MHz") + 
						".  Frequency must be between 0 Hz and 1 GHz"));
			}
		}

		warn_about_duplicate_clock_sources();
	}
	
	/**
	 * Reports each pair of ordinary clocks driven by the same source. Clock sources themselves and
	 * clocks on "External" are skipped. Each pair gives its own message, so three clocks on one
	 * source give three messages: (1,2), (1,3) and (2,3).
	 */
	private void warn_about_duplicate_clock_sources()
	{
		sopc_clock clocks[] = builderUI.m_ptf_system.get_clocks();
		// The outer loop stops one short because the last clock has no later partner; the inner
		// loop starts at i+1, so each pair is checked once.
		for (int i = 0;i<clocks.length-1; i++)
		{
			sopc_clock clock1 = clocks[i];
			String clock1Source = clock1.get_clock_source();
			if (clock1.isClockSource())
				continue;
			if (clock1Source.equals("External"))
				continue;
			for (int j = i+1; j<clocks.length; j++)
			{
				sopc_clock clock2 = clocks[j];
				if (clock2.isClockSource())
					continue;
				if(clock1Source.equals(clock2.get_clock_source()))
				{
					add_message(new sopc_message(this,
							"error",
							"<b>" + clock1.getDisplayName() + "</b>" +
							" and " +
							"<b>" + clock2.getDisplayName() + "</b>" +
							": The clock source <b>" + clock1Source + "</b> must only drive one clock."));
				}
			}
			
		}
	}
	
	// rebuild the columns, rows and cell editors of the clock table
	void build_table()
	{
		// clear cached table data
		empty_table();
		
		// build table columns
		add_column(NAME_COLUMN);
		add_column(SOURCE_COLUMN);
		add_column(FREQ_COLUMN);
		add_column(PIPELINE_COLUMN);
		

		// Clock sources get no row of their own; they appear as choices in the Source editor. The
		// trailing String row is the add placeholder, which set_cell_data and the renderer
		// recognise by its type.
		sopc_clock[] clocks = builderUI.m_ptf_system.get_clocks();
		for (int i = 0; i < clocks.length; i++)
			if (!clocks[i].isClockSource())
				add_row(clocks[i]);
		add_row("click to add...");
		
		// set custom cell editors
		clock_freq_editor clock_freq_editor = new clock_freq_editor(new JTextField());
		
		// One text editor instance serves both the Clock and MHz columns; Clock is fixed at 80
		// pixels.
		TableColumn column = m_table.getColumn(NAME_COLUMN);
		column.setMaxWidth(80);
		column.setMinWidth(80);
		column.setCellEditor(clock_freq_editor);
		
		column = m_table.getColumn(SOURCE_COLUMN);
		column.setMaxWidth(80);
		column.setMinWidth(80);
		column.setCellEditor(new clockSourceEditor(this));
		
		column = m_table.getColumn(FREQ_COLUMN);
		column.setPreferredWidth(80);
		column.setMaxWidth(80);
		column.setMinWidth(30);
		column.setCellEditor(clock_freq_editor);

		// Pipeline gets no custom editor here.
		column = m_table.getColumn(PIPELINE_COLUMN);
		column.setMaxWidth(60);
		column.setMinWidth(60);
		
		m_table.setToolTipText(
						"<html>" +
						"Define clocks available to the system in this table.<br>" +
						"<table>" +
						"<tr><td><b>Clock</b>:</td><td>The name of the clock</td></tr>" +
						"<tr><td><b>Source</b>:</td><td>The source of the clock (an external signal, or a generated clock source)</b></td></tr>" +
						"<tr><td><b>MHz</b>:</td><td>The speed of the clock</td></tr>" +
						"<tr><td align='top'><b>Pipeline</b>:</td><td>Choose to add pipelining stages to the Avalon switch fabric for the clock.<br>" +
						"Adding pipelining stages creates faster (higher-fMax) interconnect logic, but adds logic<br>" +
						"and introduces additional clock-cycles of latency.  You can select pipelining on-or-off for<br>" +
						" each clock-domain individually.</td></tr>" +
						"");
		
		// set custom cell renderer for all columns of this table
		m_table.setDefaultRenderer(
			   Object.class,
			   new clock_cell_renderer() );
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#get_cell_data(java.lang.Object, java.lang.Object)
	 */
	public Object get_cell_data(Object row_ptf, Object column_id)
	{
		// Rows that are not clocks, such as the add placeholder, give null in every column, as do
		// column ids that match none of the constants.
		Object result = null;
		
		if(row_ptf instanceof sopc_clock)
		{
			sopc_clock element = (sopc_clock)row_ptf;
			if(column_id == NAME_COLUMN)
			{
				// for clock column return name
				if (!element.isClockSource())
					result = element.getDisplayName();
			}
			else if(column_id == FREQ_COLUMN)
			{
				// for frequency column, return the frequency in MHz
				result = element.get_freq("MHz");
			}
			else if (column_id == SOURCE_COLUMN)
			{
				// Null, empty and "External" pass through unchanged. Any other value is a clock
				// name and is shown as that clock's display name; a name with no matching clock
				// shows as null.
				String clock_source_value = element.get_clock_source();
				if ((clock_source_value == null)||
					(clock_source_value.equals(""))||
					("External".equals(clock_source_value)))
				{
					result = clock_source_value;
				}
				else
				{
					sopc_clock clock = builderUI.m_ptf_system.get_clock(clock_source_value);
					if (clock != null)
						result = clock.getDisplayName();
				}
			}
			else if (column_id == UNITS_COLUMN)
			{
				result = "MHz";
			}
			else if (column_id == PIPELINE_COLUMN)
			{
				boolean isPipelined = element.is_pipelined();
				
				result = new Boolean(isPipelined);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#set_cell_data(java.lang.Object, java.lang.Object, java.lang.Object)
	 */
	public void set_cell_data(Object obj, Object row_ptf, Object column_id)
	{
		// obj must not be null here. A clock picked in the Source combo arrives as the sopc_clock
		// object itself.
		String obj_string = obj.toString();
		boolean selfModifiedValueIsBad = false;
		if(obj instanceof sopc_clock)
		{
			// a clock chosen from the source list is referred to by its name
			obj_string = ((sopc_clock)obj).get_user_name();
		}
		if(row_ptf instanceof sopc_clock)
		{
			// change the existing clock referred to by row_ptf
			sopc_system sopc_system_ptf = builderUI.m_ptf_system;
			sopc_clock element = (sopc_clock)row_ptf;
			// The current name is kept because the system renames a clock by its old name.
			String oldName = element.get_user_name();
			if(column_id == NAME_COLUMN)
			{
				if (oldName.equals(obj_string))
					return; // don't bother renaming to itself.
				// A name must start with a letter, followed by letters, digits or underscores.
				// "clk_50" passes, while "50clk" and "clk-a" beep and are dropped. An empty name
				// is passed on to rename_clock.
				if (!obj_string.equals("") && !obj_string.matches("^[A-Za-z]\\w*$"))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				// the system may refuse the rename
				if (!sopc_system_ptf.rename_clock(oldName, obj_string))
				{
					return;
				}
			}
			else if(column_id == FREQ_COLUMN)
			{
				// A rejected frequency returns without posting an update.
				selfModifiedValueIsBad = !element.set_freq(obj_string, "MHz");
				if (selfModifiedValueIsBad) return;
			}
			else if (column_id == SOURCE_COLUMN)
			{
				selfModifiedValueIsBad = !sopc_system_ptf.change_clock_source(element, obj_string);
				if (selfModifiedValueIsBad) return;
			}
			else if (column_id == PIPELINE_COLUMN)
			{
				// The Pipeline value must be a Boolean, the type that get_cell_data supplies.
				element.set_is_pipelined((Boolean)obj);
			}
			else selfModifiedValueIsBad = true;
			
			// Only a successful change to a known column posts "update_system", which rebuilds the
			// table through process_event.
			if (!selfModifiedValueIsBad)
				post_event("update_system");
		}
		else if(row_ptf instanceof String)
		{
			sopc_system root_ptf = builderUI.m_ptf_system;
			// new clock requested from the "click to add" row
			if (obj_string.length() <= 0) return;

			// The name is checked before add_clock, so an invalid name creates no clock.
			if(column_id == NAME_COLUMN && !obj_string.matches("^[A-Za-z]\\w*$"))
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// create new clock object
			sopc_clock clock = builderUI.m_ptf_system.add_clock();
			if(clock != null)
			{
				if(column_id == NAME_COLUMN)
				{
					// rename
					root_ptf.rename_clock(clock.get_user_name(), obj_string);
				}
				else if(column_id == FREQ_COLUMN)
				{
					// set freq
					clock.set_freq(obj_string, "MHz");
				}
				else if(column_id == SOURCE_COLUMN)
				{
					// set source
					root_ptf.change_clock_source(clock, obj_string);
				}
				// This is posted even when the new clock refuses the rename, frequency or source,
				// so the new clock still appears.
				post_event("update_system");
			}
		}
	}

	/* (non-Javadoc)
	 * @see sopc_wizard.sopc_ui_table#is_cell_editable(java.lang.Object, java.lang.Object)
	 */
	public boolean is_cell_editable(Object row_ptf, Object column_id)
	{
		boolean result = true;
		if(row_ptf instanceof sopc_clock)
		{
			sopc_clock clock = (sopc_clock)row_ptf;
			
			// MHz is locked for any clock whose source is non-null and not "External", e.g. a
			// generated source or an empty string. A null source, and every placeholder cell,
			// stays editable.
			if(column_id == FREQ_COLUMN)
			{
				String clockSource = clock.get_clock_source();
				if (clockSource != null && !"External".equals(clock.get_clock_source()))
				{
					result = false;
				}
			}
		}
		return result;
	}

	// custom cell renderer
	class clock_cell_renderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col)
		{
			// Both stay null, so unselected cells always take the table's own colours.
			Color fore_color = null;
			Color back_color = null;
			Object column_id = get_column(col);
			Object row_obj = get_row(row);
			
			if (isSelected == true)
			{
				// Selected rows get black text on light blue.
				super.setForeground(Color.black);
				super.setBackground(new Color(0xE0E0FF));
			}
			else
			{
				super.setForeground((fore_color != null) ? fore_color : table.getForeground());
				super.setBackground((back_color != null) ? back_color : table.getBackground());
			}
			
			// A focused cell gets a 2-pixel matte border when editable and a bevel when not. Other
			// cells get an empty 2-pixel border, so the text does not shift as focus moves.
			if(hasFocus)
			{
				boolean isCellEditable = table.isCellEditable(row, col);
				
				if(isCellEditable)
				{
					setBorder(BorderFactory.createMatteBorder(2,2,2,2, table.getForeground()));
				}
				else
					setBorder(BorderFactory.createLoweredBevelBorder());
			}
			else
			{
				setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			}
			
			
			// The placeholder's Clock cell shows its text small, italic and light grey. Other
			// read-only cells, such as the MHz of a clock on a generated source, are shown in
			// darker grey.
			if (row_obj instanceof String && column_id.equals(NAME_COLUMN))
			{
				value = wrap_html("<i><small style=\"color: #A0A0A0;\">" + row_obj.toString() + "</i>");
			}
			else if(!table.isCellEditable(row, col))
			{
				if (column_id.equals(NAME_COLUMN))
				{
					value = wrap_html("<i><small style=\"color: #505050;\">" + value + "</i>");
				}
				else
					value = wrap_html("<i><small style=\"color: #505050;\">" + value + "</i>");
			}
			
			setValue(value);
			
			// The label stays transparent when its background matches an opaque table, so the
			// table paints behind it.
			setOpaque(!((getBackground() != null) &&
					getBackground().equals(table.getBackground()) && 
					table.isOpaque()));
			return this;
		}
	}
	class clockSourceEditor extends DefaultCellEditor
	{
		sopc_clock_table m_table;

		/**
		 * Shows clock items by display name and other items by their string, with blue text for
		 * the highlighted entry.
		 */
		class ComboBoxCellRenderer extends JLabel implements ListCellRenderer
		{
			public ComboBoxCellRenderer () { }
			
			public Component getListCellRendererComponent (
				JList list,              // the list
				Object value,            // value to display
				int index,               // cell index
				boolean isSelected,      // is the cell selected
				boolean cellHasFocus)    // does the cell have focus
			{
				if (value instanceof sopc_clock)
				{
					sopc_clock clock = (sopc_clock)value;
					setText(clock.getDisplayName());
				}
				else
					setText(value.toString());
				setForeground (isSelected ? Color.blue : Color.black);
				setBackground(null);
				return this;
			}
			
		}
		
		public clockSourceEditor (sopc_clock_table table)
		{
			super (new JComboBox());
			m_table = table;
		}
		
		/**
		 * The choices are rebuilt on every edit, so clocks added or renamed since the last edit
		 * are offered: "External" first, then each clock source in system order.
		 */
		public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
		{
			// offer "External" and every clock source of the system
			JComboBox editCombo = (JComboBox) editorComponent;
			editCombo.setRenderer(new ComboBoxCellRenderer());
			editCombo.removeAllItems();
			editCombo.addItem("External");
			Object elementForRow = get_row(row);
			
			for (sopc_clock clock : builderUI.m_ptf_system.get_clocks())
			{
				if (clock.isClockSource())
					editCombo.addItem(clock);
			}
			if (elementForRow instanceof sopc_element)
			{
				sopc_element elem = (sopc_element)elementForRow;
				Object source = builderUI.m_ptf_system.get_clock(elem.get_clock_source());
				// A source name that resolves to a clock selects that clock object; otherwise the
				// raw string is selected, e.g. "External". The placeholder row starts on
				// "External".
				editCombo.setSelectedItem(source != null ? source : elem.get_clock_source());
			}
			else
				editCombo.setSelectedItem("External");
			
			return editCombo;
		}
	}
	
	// text cell editor for the clock name and frequency columns
	class clock_freq_editor extends DefaultCellEditor
	{
		public clock_freq_editor (JTextField textField)
		{
			super(textField);
			textField.addFocusListener(new clock_table_cell_focus_listener());
			// Editing starts on a single click instead of the default double click.
			setClickCountToStart(1);
		}
		
		public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
		{
			//  Get a reference to the textField component so we can apply an border to it.
			JTextField component = (JTextField)this.getComponent();
			component.setHorizontalAlignment(SwingConstants.LEFT);
			component.setBorder(BorderFactory.createLineBorder(Color.black,  2));
			// value is cast to String, so the cell data of both columns must be a String or null.
			component.setText((String)value);
			return component;
		}
	}
	
	class clock_table_cell_focus_listener extends FocusAdapter
	{
		/**
		 * On entry, the caret goes to 0 and is then moved to the end, so the whole text is
		 * selected and typing replaces the old value.
		 */
		public void focusGained(FocusEvent e)
		{
			if(m_table.getCellEditor() instanceof clock_freq_editor)
			{
				JTextField component = (JTextField)e.getComponent();
				
				component.setCaretPosition(0);
				component.moveCaretPosition(component.getText().length());
			}
		}
		public void focusLost(FocusEvent e)
		{
			// commit the edited value when the editor loses focus
			if(m_table.isEditing())
			{
				// The value is written to the table's current editing row and column, so it lands
				// in the cell where it was typed.
				CellEditor editor = m_table.getCellEditor();
				if(editor != null)
				{
					Object obj = editor.getCellEditorValue();
					m_table.setValueAt(obj, 
							m_table.getEditingRow(), 
							m_table.getEditingColumn());
				}
			}
		}
	}
}
