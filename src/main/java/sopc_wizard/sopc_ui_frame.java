/*
 * Acts as the root of the UI tree. Events posted anywhere below it come here and go through a
 * single queue. Each event clears the message list, runs through process_event down the tree, and
 * shows the messages it produced. After the queue drains, update_to_ui and update_ui run once.
 * Menu actions are created lazily by name and post their own name as an event, so menus and the
 * queue share one path.
 */
package sopc_wizard;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JList;
import javax.swing.JMenuItem;

/**
 * The root UI element: named actions for the menus, root arguments, the
 * message list, and the event queue (one event at a time, no re-entry).
 */
public class sopc_ui_frame extends sopc_ui
{
	protected Hashtable		m_actions = new Hashtable();
	protected Hashtable		m_root_args = new Hashtable();
	protected Vector		m_messages = new Vector();
	protected Vector		m_queue = new Vector();
	protected boolean		m_dispatching = false;
	public JList			m_message_list = new JList();

	public sopc_ui_frame()
	{
		m_message_list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Single clicks only select; only a double click on a message entry focuses its
				// element.
				if ( e.getClickCount() < 2 ) return;
				Object msg = m_message_list.getSelectedValue();
				if ( msg instanceof sopc_message ) focus_message((sopc_message)msg);
			}
		});
	}

	// A double-click on a message focuses the element and place it is about.
	public void focus_message(sopc_message msg)
	{
		if ( msg.get_ui() != null ) msg.get_ui().set_focus(true, msg.get_loc_info());
	}

	/*************************************************************************
	 * Events                                                                *
	 *************************************************************************/

	public void queue_event(sopc_event e)
	{
		m_queue.add(e);
		// An event posted while another is being handled is only queued; the running loop below
		// picks it up, so handlers never nest.
		if ( m_dispatching ) return;
		m_dispatching = true;
		try
		{
			while ( m_queue.size() > 0 )
			{
				sopc_event next = (sopc_event)m_queue.remove(0);
				// Messages are cleared per event, so the list shows only what the last event
				// reported.
				m_messages.clear();
				process_event(next);
				show_messages();
			}
			// The UI updates run once after all queued events are handled, not after each event.
			update_to_ui();
			update_ui();
		}
		finally
		{
			m_dispatching = false;
			// Runs even if a handler throws, leaving the frame able to dispatch again; any events
			// still queued are then dropped.
			m_queue.clear();
		}
	}

	public void add_message(sopc_message msg)	{ m_messages.add(msg); }
	public Vector get_messages()				{ return m_messages; }

	public void show_messages()
	{
		m_message_list.setListData(m_messages.toArray());
	}

	/*************************************************************************
	 * Root arguments and actions                                            *
	 *************************************************************************/

	public String get_root_arg(String name)
	{
		// An unset argument reads as "".
		Object value = m_root_args.get(name);
		return ( value == null ) ? "" : (String)value;
	}

	public void set_root_arg(String name, String value)	{ m_root_args.put(name, value); }

	public Action get_action(final String name)
	{
		// There is one action per name, so every menu item built from a name shares its enabled
		// and selected state.
		Action action = (Action)m_actions.get(name);
		if ( action == null )
		{
			action = new AbstractAction(name)
			{
				public void actionPerformed(ActionEvent e)
				{
					post_event(name);
				}
			};
			m_actions.put(name, action);
		}
		return action;
	}

	public void set_action_enable(String name, boolean enable)
	{
		get_action(name).setEnabled(enable);
	}

	// For check items: set_action_assignment(name, "value", checked).
	public void set_action_assignment(String name, String key, boolean value)
	{
		// Only the "value" key is handled; other keys are ignored.
		if ( key.equals("value") ) get_action(name).putValue(Action.SELECTED_KEY, Boolean.valueOf(value));
	}

	public JMenuItem new_action_menu_item(String label, String action)
	{
		JMenuItem item = new JMenuItem(get_action(action));
		item.setText(label);
		return item;
	}

	public JMenuItem new_action_check_item(String label, String action)
	{
		// Resets the shared selected state to unchecked each time a check item is built for this
		// action.
		get_action(action).putValue(Action.SELECTED_KEY, Boolean.FALSE);
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(get_action(action));
		item.setText(label);
		return item;
	}

	public JMenuItem add_action_menu(Container menu, String label, String action)
	{
		JMenuItem item = new_action_menu_item(label, action);
		menu.add(item);
		return item;
	}
}
