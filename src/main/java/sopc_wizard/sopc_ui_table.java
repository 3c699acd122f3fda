/*
 * Hosts a table whose row and column objects the element keeps itself; subclasses supply cell
 * values, edits and editability through three hooks. initialize must run before rows or columns
 * are added, since it builds the model and the JTable. Columns exist only through add_column,
 * because automatic column creation is turned off. A selection change triggers update_ui, and
 * popup triggers select the row under the pointer before showing the context menu. The table is
 * registered as a drop listener, but by default it rejects every drop.
 */
package sopc_wizard;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * A table element: rows and column objects of its own; the cells go through
 * get_cell_data, set_cell_data and is_cell_editable.
 */
public class sopc_ui_table extends sopc_ui implements DropTargetListener
{
	public JTable				m_table;
	protected Vector			m_rows = new Vector();
	protected Vector			m_columns = new Vector();
	protected AbstractTableModel m_model;

	public void initialize()
	{
		super.initialize();
		m_model = new AbstractTableModel()
		{
			public int getRowCount()		{ return m_rows.size(); }
			public int getColumnCount()		{ return m_columns.size(); }
			// Uses the column object's toString, which is the same text add_column gives as
			// header.
			public String getColumnName(int c) { return m_columns.get(c).toString(); }

			public Object getValueAt(int r, int c)
			{
				return get_cell_data(m_rows.get(r), m_columns.get(c));
			}

			public void setValueAt(Object value, int r, int c)
			{
				// Ignores edits for cells that no longer exist, such as after the table was
				// emptied while an editor was open.
				if ( r < m_rows.size() && c < m_columns.size() )
					set_cell_data(value, m_rows.get(r), m_columns.get(c));
			}

			public boolean isCellEditable(int r, int c)
			{
				// A disabled element makes every cell read-only, whatever the hook says.
				return get_enabled() && is_cell_editable(m_rows.get(r), m_columns.get(c));
			}

			// A column's class is the class of its first value.
			public Class getColumnClass(int c)
			{
				// With no rows, or a null first value, the column falls back to Object and gets
				// the default renderer.
				Object value = ( m_rows.size() > 0 ) ? getValueAt(0, c) : null;
				return ( value == null ) ? Object.class : value.getClass();
			}
		};
		m_table = new JTable(m_model);
		// Without this, the JTable would rebuild its columns on every structure change and discard
		// those added by add_column.
		m_table.setAutoCreateColumnsFromModel(false);
		m_table.getTableHeader().setReorderingAllowed(false);
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Any change of row selection refreshes this element's UI so that
				// selection-dependent state follows.
				update_ui();
			}
		});
		m_table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)	{ popup(e); }
			public void mouseReleased(MouseEvent e)	{ popup(e); }
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	private void popup(final MouseEvent e)
	{
		if ( !e.isPopupTrigger() || !get_enabled() ) return;
		int row = m_table.rowAtPoint(e.getPoint());
		// A row that is already selected keeps the current multi-row selection; any other row
		// becomes the only selection.
		if ( row >= 0 && !m_table.isRowSelected(row) ) m_table.setRowSelectionInterval(row, row);
		// The menu is built and shown after the current event finishes, once the new selection has
		// taken effect.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JPopupMenu menu = get_context_menu();
				if ( menu != null && menu.getComponentCount() > 0 )
					menu.show(m_table, e.getX(), e.getY());
			}
		});
	}

	// The column's identifier and header are its toString().
	public void add_column(Object column)
	{
		m_columns.add(column);
		// The model index is the column's position in m_columns, which is what getValueAt and
		// setValueAt use.
		TableColumn tc = new TableColumn(m_columns.size() - 1);
		tc.setIdentifier(column.toString());
		tc.setHeaderValue(column.toString());
		m_table.addColumn(tc);
	}

	public void add_row(Object row)
	{
		m_rows.add(row);
		// Only the one new row is announced; for example, the third row added fires an insert of
		// index 2 to 2.
		m_model.fireTableRowsInserted(m_rows.size() - 1, m_rows.size() - 1);
	}

	public void empty_table()
	{
		// A pending edit is cancelled first, so its value is not written into a row that is about
		// to be removed.
		if ( m_table.isEditing() ) m_table.getCellEditor().cancelCellEditing();
		while ( m_table.getColumnCount() > 0 )
			m_table.removeColumn(m_table.getColumnModel().getColumn(0));
		m_columns.clear();
		m_rows.clear();
		m_model.fireTableDataChanged();
	}

	public Object get_column(int i)		{ return ( i < 0 || i >= m_columns.size() ) ? null : m_columns.get(i); }
	public Object get_row(int i)		{ return ( i < 0 || i >= m_rows.size() ) ? null : m_rows.get(i); }
	public Vector get_rows()			{ return m_rows; }
	public int get_row_index(Object row) { return m_rows.indexOf(row); }

	public int get_col_index(Object column)
	{
		// Matches by toString, so a different object with the same text finds the column; a null
		// column gives -1.
		for ( int i = 0; column != null && i < m_columns.size(); i++ )
			if ( m_columns.get(i).toString().equals(column.toString()) )
				return i;
		return -1;
	}

	/**
	 * The base table has no cells: null values, edits ignored, nothing editable.
	 */
	public Object get_cell_data(Object row, Object column)					{ return null; }
	public void set_cell_data(Object value, Object row, Object column)		{ }
	public boolean is_cell_editable(Object row, Object column)				{ return false; }

	/*************************************************************************
	 * Drop target                                                           *
	 *************************************************************************/

	public DataFlavor chooseDropFlavor(DropTargetDropEvent e)
	{
		// Only plain text drops are accepted as a flavor; anything else yields null.
		return e.isDataFlavorSupported(DataFlavor.stringFlavor) ? DataFlavor.stringFlavor : null;
	}

	public void dragEnter(DropTargetDragEvent e)			{ }
	public void dragOver(DropTargetDragEvent e)				{ }
	public void dropActionChanged(DropTargetDragEvent e)	{ }
	public void dragExit(DropTargetEvent e)					{ }
	/**
	 * The base table takes no drops; a subclass must override this to accept one.
	 */
	public void drop(DropTargetDropEvent e)					{ e.rejectDrop(); }
}
