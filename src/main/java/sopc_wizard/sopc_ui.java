package sopc_wizard;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import jptf.jptf_2;

/** A UI element: a panel in a tree of elements under a sopc_ui_frame. */
public class sopc_ui extends JPanel
{
	public static boolean	gui_enabled = true;
	public static Font		m_font_prop_plain = new Font("SansSerif", Font.PLAIN, 12);
	public static Font		m_font_prop_bold = new Font("SansSerif", Font.BOLD, 12);
	public static Font		m_font_small_plain = new Font("SansSerif", Font.PLAIN, 10);

	protected sopc_ui		m_parent = null;
	protected Vector		m_children = new Vector();
	protected jptf_2		m_def = null;		// the element's own definition
	protected sopc_context	m_context = null;
	protected boolean		m_enabled = true;
	protected boolean		m_initialized = false;

	public void add_ui(sopc_ui child)
	{
		child.m_parent = this;
		m_children.add(child);
	}

	public void set_definition(jptf_2 def)		{ m_def = def; }
	public void set_context(sopc_context c)		{ m_context = c; }

	// Runs once the element is in the tree.
	public void initialize()					{ m_initialized = true; }
	public boolean is_initialized()				{ return m_initialized; }

	public void process_event(sopc_event e)		{ pass_event(e); }

	public void pass_event(sopc_event e)
	{
		for ( int i = 0; i < m_children.size(); i++ )
			( (sopc_ui)m_children.get(i) ).process_event(e);
	}

	public void post_event(String e)			{ post_event(new sopc_event(e)); }

	public void post_event(sopc_event e)
	{
		sopc_ui_frame frame = get_frame();
		if ( frame != null ) frame.queue_event(e);
	}

	public sopc_ui_frame get_frame()
	{
		sopc_ui ui = this;
		while ( ui != null && !( ui instanceof sopc_ui_frame ) )
			ui = ui.m_parent;
		return (sopc_ui_frame)ui;
	}

	// The nearest context up the tree.
	public sopc_context get_context()
	{
		sopc_ui ui = this;
		while ( ui != null && ui.m_context == null )
			ui = ui.m_parent;
		return ( ui == null ) ? null : ui.m_context;
	}

	public String get_data_by_path(String path)
	{
		return ( m_def == null ) ? "" : m_def.get_data_by_path(path);
	}

	public String get_var_string(String var)			{ return get_context().get_var_string(var); }
	public void set_var_string(String var, String value){ get_context().set_var_string(var, value); }
	public String get_root_arg(String name)				{ return get_frame().get_root_arg(name); }
	public void set_root_arg(String name, String value)	{ get_frame().set_root_arg(name, value); }

	public void add_message(sopc_message msg)
	{
		sopc_ui_frame frame = get_frame();
		if ( frame != null ) frame.add_message(msg);
	}

	public String wrap_html(String text)				{ return wrap_html(this, text); }

	// "" for no text; text without markup, or already html, stays as it is.
	public static String wrap_html(sopc_ui ui, String text)
	{
		if ( text == null || text.equals("") ) return "";
		if ( text.indexOf('<') < 0 || text.startsWith("<html>") ) return text;
		return "<html>" + text + "</html>";
	}

	public JPopupMenu get_context_menu()				{ return null; }

	public void set_focus(boolean has_focus, Object loc)
	{
		if ( has_focus ) requestFocusInWindow();
	}

	public void enable_ui(sopc_ui ui, boolean enable)
	{
		ui.m_enabled = enable;
		for ( int i = 0; i < ui.m_children.size(); i++ )
			enable_ui((sopc_ui)ui.m_children.get(i), enable);
	}

	public boolean get_enabled()						{ return m_enabled; }

	// After the events: the system's state to the UI (such as the selection
	// that the root args name), then the UI's own refresh; both go to the children.
	public void update_to_ui()
	{
		for ( int i = 0; i < m_children.size(); i++ )
			( (sopc_ui)m_children.get(i) ).update_to_ui();
	}

	public void update_ui()
	{
		for ( int i = 0; i < m_children.size(); i++ )
			( (sopc_ui)m_children.get(i) ).update_ui();
	}

	public boolean need_glue()							{ return true; }
}
