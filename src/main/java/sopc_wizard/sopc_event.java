package sopc_wizard;

import java.util.Hashtable;

/** An event: its first word is the action, "key=value" words are its arguments. */
public class sopc_event
{
	protected String	m_action = "";
	protected Hashtable	m_args = new Hashtable();

	public sopc_event(String text)
	{
		String[] words = text.trim().split("\\s+");
		m_action = words[0];
		for ( int i = 1; i < words.length; i++ )
		{
			int eq = words[i].indexOf('=');
			if ( eq > 0 ) m_args.put(words[i].substring(0, eq), words[i].substring(eq + 1));
		}
	}

	public String get_action()				{ return m_action; }

	// "" when the argument is not given.
	public String get_arg(String name)
	{
		Object value = m_args.get(name);
		return ( value == null ) ? "" : (String)value;
	}
}
