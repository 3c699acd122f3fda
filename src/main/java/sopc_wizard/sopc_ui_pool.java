/*
 * Shows components as a tree whose nodes carry text, an optional icon and an optional component
 * class. CreateTreeControl must run before the selection methods, because it creates the tree with
 * its custom icon renderer, drag-out of class nodes, double-click and context-menu handling. A
 * double click posts "new_module" to the frame; a popup trigger selects the node under the pointer
 * and shows the element's context menu.
 */
package sopc_wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sopc_library.sopc_class;

/** A tree of components: nodes with text, an optional icon and an optional class. */
public class sopc_ui_pool extends sopc_ui implements TreeSelectionListener
{
	public sopc_tree	m_tree;
	public boolean		m_add_enabled = true;

	public class sopc_tree extends JTree
	{
		sopc_tree(DefaultTreeModel model)	{ super(model); }

		public SPPTreeNode getSelectedNode()
		{
			TreePath path = getSelectionPath();
			// Assumes every node in the model is an SPPTreeNode; any other node type would fail
			// the cast.
			return ( path == null ) ? null : (SPPTreeNode)path.getLastPathComponent();
		}
	}

	public static class SPPTreeNode extends DefaultMutableTreeNode
	{
		protected sopc_ui		m_ui;
		protected ImageIcon		m_icon;
		/**
		 * Null for grouping nodes; only nodes with a class can be dragged or reported as the
		 * selected class.
		 */
		protected sopc_class	m_class = null;

		public SPPTreeNode(sopc_ui ui, String text)					{ this(ui, text, null); }

		public SPPTreeNode(sopc_ui ui, String text, ImageIcon icon)
		{
			// The text is the node's user object, so toString gives it back for display and
			// dragging.
			super(text);
			m_ui = ui;
			m_icon = icon;
		}

		public void set_class(sopc_class c)		{ m_class = c; }
		public sopc_class get_class()			{ return m_class; }
		public void set_icon(ImageIcon icon)	{ m_icon = icon; }
		public ImageIcon get_icon()				{ return m_icon; }
	}

	public void CreateTreeControl(SPPTreeNode root)
	{
		m_tree = new sopc_tree(new DefaultTreeModel(root));
		m_tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean focus)
			{
				// The default rendering runs first and sets the usual folder and leaf icons; the
				// node's own icon replaces them only when one is set.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
				Icon icon = ( (SPPTreeNode)value ).get_icon();
				if ( icon != null ) setIcon(icon);
				return this;
			}
		});
		m_tree.addTreeSelectionListener(this);
		// Dragging a class node hands its text to the drop target.
		m_tree.setDragEnabled(true);
		m_tree.setTransferHandler(new TransferHandler()
		{
			public int getSourceActions(JComponent c)	{ return COPY; }

			protected Transferable createTransferable(JComponent c)
			{
				SPPTreeNode node = m_tree.getSelectedNode();
				// Returning null cancels the drag, so only nodes with a class can be dragged; the
				// text handed over is the node's label.
				return ( node == null || node.get_class() == null ) ? null : new StringSelection(node.toString());
			}
		});
		m_tree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// A double click that is not a popup trigger adds a module, and only while the
				// element is enabled.
				if ( e.getClickCount() == 2 && !e.isPopupTrigger() && get_enabled() )
					post_event("new_module");
				popup(e);
			}

			// Popup triggers fire on press on some platforms and on release on others, so both are
			// checked.
			public void mouseReleased(MouseEvent e)		{ popup(e); }
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(m_tree), BorderLayout.CENTER);
	}

	private void popup(MouseEvent e)
	{
		if ( !e.isPopupTrigger() || !get_enabled() ) return;
		TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
		// Selects the node under the pointer first, so the menu acts on that node and not on an
		// earlier selection.
		if ( path != null ) m_tree.setSelectionPath(path);
		JPopupMenu menu = get_context_menu();
		// The base element returns no menu, and an empty menu is not shown.
		if ( menu != null && menu.getComponentCount() > 0 )
			menu.show(m_tree, e.getX(), e.getY());
	}

	public sopc_class get_selected_class()
	{
		SPPTreeNode node = m_tree.getSelectedNode();
		return ( node == null ) ? null : node.get_class();
	}

	public boolean enable_add()		{ return m_add_enabled; }
	/**
	 * Copies the element's enabled state into the add flag; later changes to the enabled state are
	 * not seen until this runs again.
	 */
	public void enable_ui()			{ m_add_enabled = get_enabled(); }

	public void valueChanged(TreeSelectionEvent e)	{ }
}
