/*
 * Holds one message for the frame's message list, tying its text to the UI element it came from
 * and an optional location within it. A double-click in the list hands both back to that element's
 * set_focus.
 */
package sopc_wizard;

/** A message of a UI element: its type ("error", "warning", ...), text and location. */
public class sopc_message
{
	protected sopc_ui	m_ui;
	protected Object	m_loc_info;
	protected String	m_type;
	protected String	m_text;

	public sopc_message(sopc_ui ui, String type, String text)
	{
		// Messages without a place carry a null location.
		this(ui, null, type, text);
	}

	public sopc_message(sopc_ui ui, Object loc_info, String type, String text)
	{
		m_ui = ui;
		m_loc_info = loc_info;
		m_type = type;
		m_text = text;
	}

	public sopc_ui get_ui()					{ return m_ui; }
	public Object get_loc_info()			{ return m_loc_info; }
	public String get_type_string()			{ return m_type; }
	public String get_text()				{ return m_text; }

	public String toString()
	{
		// The bold tag makes wrap_html add html tags. For example, type "error" and text "x"
		// become "<html><b>error</b>: x</html>".
		return sopc_ui.wrap_html(null, "<b>" + m_type + "</b>: " + m_text);
	}
}
