package valvovio;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jptf.jptf_2;

import sopc_library.sopc_class;
import sopc_library.sopc_component_listener;
import sopc_library.sopc_library_2;

import sopc_wizard.sopc_event;
import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_pool;
import sopc_wizard.sopc_wizard_2;
import sopc_wizard.sopc_wizard_standalone;

public
class
sopc_module_pool
extends
sopc_ui_pool
implements
sopc_component_listener
{

	public final	String			AVALON_BUS_TYPE = "avalon";
	public final	String			AHB_BUS_TYPE = "ahb";
	public final	String			AVALON_TRISTATE = "avalon_tristate";
	/**
	 * get_tree_node compares captions against these same literals when ordering, so renaming one
	 * here changes where its node sorts.
	 */
	public final	String			AHB_COMPONENTS_CATEGORY_NAME = "AHB Components";
	public final	String			ATLANTIC_COMPONENTS_CATEGORY_NAME = "Atlantic Components";
	public final	String			AVALON_COMPONENTS_CATEGORY_NAME = "Avalon Components";
	public final	String			SOFTWARE_COMPONENTS_CATEGORY_NAME = "Software Components";

	/*************************************************************************
	 *                                                                       *
	 * Refreshing and Refilling                                              *
	 *                                                                       *
	 *************************************************************************/

	protected	String			m_filter = new String();
	protected	String			m_pool_state = "";
				SPPTreeNode		m_root_node = null;
				SPPTreeNode		m_cb_node = null;

  	public				void	initialize()
	{
		// Initialize the pool data.
		m_filter = "all";
		super.initialize();
		// Create root tree node
		sopc_class root_class = sopc_class.get_class_by_name( "altera_valvovio" );
		String base_caption = "Altera SOPC Builder";
		ImageIcon base_icon = sopc_wizard_2.get_icon( "sopc16.gif" );
		if ( root_class != null )
		{
			// Overriding the common icon and caption
			base_caption = root_class.get_desc();
			base_icon = sopc_wizard_2.get_icon( root_class.get_class_icon_name() );
		}
		m_root_node = new SPPTreeNode( this, base_caption, base_icon );
		// And assign it to the tree control.
		m_root_node.set_class( root_class );
		CreateTreeControl( m_root_node );
		m_tree.setRootVisible( true );
		// The saved state must be read before add_everything, because get_tree_node consults it to
		// decide which nodes to expand.
		m_pool_state = get_var_string( "CFG/sopc_pool_open" );
		// Fill the tree.
		add_everything( m_root_node );
		// this is a little hacky, but this ensures that the state of the "new_module"
		// button is correct on startup.
		get_frame().set_action_enable( "new_module", false );
		get_frame().set_action_enable( "module_import", m_add_enabled );
		// Get notified whenever a class is added to the system.
		sopc_library_2.add_listener( this );
		// Make sure we have a default filter set...
		String rfilter = get_var_string( "CFG/sopc_pool_filter" );
		// Only an empty setting is replaced. m_filter stays "all" here whatever is stored.
		if ( rfilter.equals( "" ) )
		{
			set_var_string( "CFG/sopc_pool_filter", "all" );
		}
	}

	public				JPopupMenu	get_context_menu()
	{
		JPopupMenu				menu;
		sopc_class				selected_class;
		boolean					has_builder;

		has_builder = false;
		menu = super.get_context_menu();
		selected_class = get_selected_class();
		boolean need_separator = true;
		
		valvovio_2				frame = (valvovio_2)get_frame();
		if ( menu == null )
		{
			menu = new JPopupMenu();			
		}
		
		// Offer the class-specific options only if a class is selected.
		if ( selected_class != null )
		{
			if ( selected_class.get_ptf().get_child_by_path( "COMPONENT_BUILDER" ) != null )
			{
				has_builder = true;
			}
			
			// If this component is an installed component, we want to give the user the 
			// option of adding it to his project.
			if ( selected_class.is_licensed() && selected_class.is_module() )
			{
				frame.add_action_menu( menu, "Add New " + selected_class.get_desc() + "...", "new_module" ).setEnabled( enable_add() );
			}
			// If this component is only an "available" component at this point,
			// we want to let the user know it's available.
			else if ( ! selected_class.is_licensed() && selected_class.is_module() )
			{
				// Licensed and unlicensed modules share the "new_module" action and differ only in
				// caption.
				frame.add_action_menu( menu, "Information About " + selected_class.get_desc() + "...", "new_module" ).setEnabled( enable_add() );
			}
			if ( has_builder )
			{
				frame.add_action_menu( menu, "Edit Component...", "edit_component" );
			}
			if ( selected_class.is_licensed() && ! selected_class.is_valvovio_class() )
			{
				JMenuItem				cd_mi, blurb_mi;
				JMenu					cd_menu = new JMenu( "Component Details" );
				blurb_mi = new JMenuItem( wrap_html( selected_class.get_blurb( 1 ) ) );
				blurb_mi.setEnabled( false );
				cd_menu.add( blurb_mi );	
				cd_menu.addSeparator();
				cd_mi = frame.new_action_menu_item( "Open Component Directory...", "sopc_component_browse" );
				cd_mi.setIcon( sopc_wizard_2.get_icon( "folder.gif" ) );
				cd_menu.add( cd_mi );
				menu.add( cd_menu );

			}
				
			// Now offer any additional links to the component from the .ptf file.
			frame.get_links_menu ( menu, selected_class, true );
			
			// If this particular component has updates available, offer the option of ignoring it.
			if ( selected_class.is_update_available() )
			{
				menu.addSeparator();
				// A separator is already in place.
				need_separator = false;
				frame.add_action_menu( menu, "Ignore Selected Update", "library_ignore" );
			}
		}
		
		// Offer the component builder when the create-component node is selected.
		if ( m_tree.getSelectedNode() == m_cb_node )
		{
			frame.add_action_menu( menu, "New Component...", "component_builder" );
		}

		// A separator is added before the global update actions only if the menu already has items
		// and none was just appended.
		if ( ( need_separator == true ) && menu.getComponentCount() > 0 )
		{
			menu.addSeparator();
		}
		frame.add_action_menu( menu, "Ignore All Updates", "library_ignore_all" );
		frame.add_action_menu( menu, "Show All Updates", "library_show_all" );

		return ( menu );
	}

	public		void		update_pool()
	{
		if ( m_root_node == null ) return;
		if ( ! sopc_ui.gui_enabled ) return;
		// Refresh the tree from the global cache.
		DefaultTreeModel	model = (DefaultTreeModel)m_tree.getModel();
		// Clear the tree control.
		while ( m_root_node.getChildCount() > 0 )
		{
			// We have to do this manually.
			model.removeNodeFromParent( (SPPTreeNode)m_root_node.getChildAt( 0 ) );
		}
		// ... And fill it.
		add_everything( m_root_node );
		// See if we added anything to the display.
		if ( m_root_node.getChildCount() == 0 )
		{
			// Nothing added. Tell the user why.
			if ( m_filter.equals( "all" ) )
			{
				add_root_msg( "No installed or available components." );
			}
			else if ( m_filter.equals( "install" ) )
			{
				add_root_msg( "No installed components." );
			}
			else if ( m_filter.equals( "updates" ) )
			{
				// Do we have any updates at all? If so, we have some suggestions for the user.
				if ( sopc_library_2.get_catalog().any_ignored() )
				{
					// This return also skips the width refresh and the clearing of the message
					// area below.
					add_root_msg( "Some available updates hidden." );
					add_root_msg( "(Right-click, then choose Show All Updates)" );
					// Return here to suppress the default "no updates available" message.
					return;
				}
				else
				{
					add_root_msg( "No updates available." );
				}
			}
			else if ( m_filter.equals( "catalog" ) )
			{
				add_root_msg( "No web-available components" );
			}
			// .. and a helpful suggestion.
			add_root_msg( "Try web-check button." );
		}
		// Now make sure we reshuffle the tree widths to accommodate.
		refresh_tree_widths();
		// Set the "message area" to empty.
		post_event ( "" );
	}

	private		void		refresh_tree_widths()
	{
		// Toggling root visibility leaves the root shown, as initialize sets it, but makes the
		// tree lay out its rows again.
		m_tree.setRootVisible( false );
		m_tree.setRootVisible( true );
		m_tree.invalidate();
	}

	private		void		add_root_msg( String msg )
	{
		// An empty message adds no node.
		if ( msg.length() > 0 )
		{
			msg = "<i>" + msg + "</i>";
			msg = sopc_ui.wrap_html( this, msg );
			SPPTreeNode	no_comp_node = new SPPTreeNode( this, msg );
			m_root_node.add( no_comp_node );
			DefaultTreeModel	model = (DefaultTreeModel)m_tree.getModel();
			model.nodeStructureChanged( m_root_node );
		}
	}
	
	// This is a method specified by the component_listener interface that
	// we implement. This method will be invoked whenever a class is added to
	// the system after it's already been initialized.
	public		void			sopc_component_update( Object o )
	{
		// May as well exit early and avoid all the heavy lifting if we're not
		// going to refresh anyway.
		if ( ! ( o instanceof sopc_class ) ) return;
		if ( m_root_node == null ) return;
		if ( ! sopc_ui.gui_enabled ) return;

		sopc_class cls = (sopc_class)o;
		// Prefer the registered class of the same name, if there is one.
		sopc_class registered = sopc_class.get_class_by_name( cls.get_name() );
		if ( registered != null )
		{
			cls = registered;
		}
		add_class( cls, m_root_node );
	}


	/*************************************************************************
	 *                                                                       *
	 * Actions                                                               *
	 *                                                                       *
	 *************************************************************************/

	public				void	process_event( sopc_event e )
	{
		String		action = e.get_action();
		if ( action.startsWith( "pool_filter_" ) )
		{
			// Any of the items from our local menu told us to update the
			// filter used to draw the list.
			change_filter( action.substring( 12 ) );
		}
		else if ( action.equals( "update_pool" ) )
		{
			// Rescan the installed components, then rebuild the tree.
			sopc_library_2.get_install().invalidate_package();
			// Unlike "refresh_pool", this path rescans installed components before rebuilding.
			sopc_class.discover_sopc_components();
			update_pool();
		}
		else if ( action.equals( "refresh_pool" ) )
		{
			update_pool();
		}
		else if ( action.equals( "sopc_library_update" ) )
		{
			valvovio_2 frame = (valvovio_2)get_frame();
			((sopc_wizard_standalone)sopc_wizard_2.get_controller()).setup_proxy();
			sopc_library_2.do_update ( 2 , frame );
		}
		else if ( action.startsWith( "library_" ) )
		{
			// The "all" variants are tested first because they need no selection. Per-class
			// actions do nothing when nothing is selected.
			if ( action.endsWith( "_ignore_all" ) )
			{
				sopc_class.ignore_updates( null, true );
				refresh_after_catalog_change();				  
			}
			else if ( action.endsWith( "_show_all" ) )
			{
				sopc_class.ignore_updates( null, false );
				refresh_after_catalog_change();				
			}
			else
			{
				sopc_class sclass = get_selected_class();
				if ( sclass == null ) return;
				if ( action.endsWith( "_ignore" ) )
				{
					sopc_class.ignore_updates( sclass, true );
					refresh_after_catalog_change();					
				}
				if ( action.endsWith( "_show" ) )
				{
					sopc_class.ignore_updates( sclass, false );
					refresh_after_catalog_change();
				}
			}
		}
		else if ( action.equals ( "save" ) )
		{
			store_ui_state();
		}
		// Reveal this component's files.
		else if ( action.equals( "sopc_component_browse" ) )
		{
			sopc_class sclass = get_selected_class();
			if ( sclass != null )
			{
				String		path = sclass.get_path();
				sopc_wizard_2.get_controller().show_url( "file://" + path );
			}
		}
		else if ( action.equals( "edit_component" ) )
		{
			edit_component( e );
		}
		else if ( action.equals( "show" ) )
		{
			refresh_tree_widths();
		}
	}

	private			void		edit_component( sopc_event e )
	{
		sopc_class 	component = get_selected_class();
		String 		filename  = component.get_path();
		valvovio_2 frame = (valvovio_2)get_frame();
		frame.run_component_builder( filename );
	}


	private			void		refresh_after_catalog_change()
	{
		// Force the UI to update from the catalog...
		SwingUtilities.invokeLater( 
			new Runnable () 
			{
				public void run() 
				{
					post_event("update");
					update_pool();
				}
			}
		);	
	
	}

	/*************************************************************************
	 *                                                                       *
	 * State Management                                                      *
	 *                                                                       *
	 *************************************************************************/

	public				void	store_ui_state()
	{
		// The expansion state is only saved for the "all" and "install" filters.
		if ( m_filter.equals( "all" ) || m_filter.equals( "install" ) )
		{
			String path = "";
			for ( int i = 0; i < m_tree.getRowCount(); i++ )
			{
				if ( m_tree.isExpanded( i ) == true )
				{
					TreePath tree_path = m_tree.getPathForRow( i ) ;
					String t_path = tree_path_to_string( tree_path );
					if ( path.length() > 0 ) path += ",";
					// The state is a comma-joined list of expanded paths. For example: "Avalon
					// Components,Avalon Components/Bridges".
					path += t_path;
				}
			}
			m_pool_state = path;
			set_var_string( "CFG/sopc_pool_open", path );
		}
	}

	public				String	tree_path_to_string ( TreePath path )
	{
		String	r_path = "";

		int		count = path.getPathCount();
		// Index 0, the root, is skipped, so a root-only path gives "" and a deeper path joins
		// captions with "/".
		for ( int i = 1; i < count; i++ )
		{
			SPPTreeNode t_node = (SPPTreeNode)path.getPathComponent( i );
			r_path += t_node.toString();
			if ( i < count - 1 )
			{
				r_path += "/";
			}
		}
		return ( r_path );
	}

	public				void	change_filter( String filter )
	{
		// The state is saved under the old filter before the switch, because update_pool rebuilds
		// the tree and so discards its expansion.
		store_ui_state();
		m_filter = filter;
		set_var_string( "CFG/sopc_pool_filter", filter );
		update_pool();
		sopc_library_2.set_message( "" );
	}

	// Find the child of parent matching obj, or create one at its sorted position.
  	public		SPPTreeNode		get_tree_node( SPPTreeNode parent, Object obj )
	{
		SPPTreeNode		node = null;
		boolean			obj_is_class = ( obj instanceof sopc_class );
		int				pos;
		String			obj_name = obj.toString();
		String			cur_name;
		sopc_class		n_class;

		// Search this parent node to see if we have an object of this
		// type as one of its children already, or where a new one belongs.
		for ( pos = 0; pos < parent.getChildCount(); pos++ )
		{
			TreeNode child = parent.getChildAt( pos );
			if ( child instanceof SPPTreeNode )
			{
  				SPPTreeNode new_node = (SPPTreeNode)child;
				n_class = new_node.get_class();
				boolean n_has_class = false;
				if ( n_class != null )
				{
					n_has_class = true;
				}
				if ( obj_is_class && n_has_class == true )
				{
					// Class nodes match by class equality, not by caption, so an existing node is
					// reused and only repainted.
					if ( obj.equals( n_class ) == true )
					{
						// We don't have a new node, but we do have a repaint to perform.
						DefaultTreeModel model = (DefaultTreeModel)m_tree.getModel();
						model.nodeChanged( new_node );
						return( new_node );
					}
				}
				cur_name = new_node.toString();
				if ( cur_name.startsWith( "<html>" ) )
				{
					// Remove messages
					DefaultTreeModel	model = (DefaultTreeModel)m_tree.getModel();
					// Captions starting with "<html>" are transient messages, such as those added
					// by add_root_msg, so any message under this parent disappears once real
					// content arrives. The pos-- step keeps the loop on the child that moved into
					// the freed slot.
					model.removeNodeFromParent( new_node );
					pos--;
				}
				else if ( cur_name.startsWith( "Create New Component" ) )
				{
					// Never match the create component button
				}
				else if ( obj_name.equals( cur_name ) && ! obj_is_class )
				{
					// We already know this object. We're OK.
					return( new_node );
				}
				else if ( obj_is_class && n_has_class == false )
				{
					// Class nodes go in front of nodes without a class.
					// Give up looking.
					break;
				}
				else if (
							( obj_is_class || n_has_class == false )
						&&	(
									! obj_is_class
								||	n_has_class == false
								||	! n_class.is_licensed()
								||	(
											! ( (sopc_class)obj ).is_eval()
										&&	( (sopc_class)obj ).is_licensed()
									)
							)
						&&	(
								(
										( obj_name.compareTo( cur_name ) <= 0 )
									&&	! 
										( 
												( obj_name.equals( "AHB Components" ) )
											&&	(
														( cur_name.equals( "Avalon Components" ) )
													||	( cur_name.equals( "Atlantic Components" ) )
												)
										)
								)
								||	(
											( obj_name.equals( "Avalon Components" ) ) 
										&&	( cur_name.equals( "AHB Components" ) )
									)
							)
						)
				{
					// Licensed, non-evaluation classes go before licensed ones,
					// and the rest is sorted alphabetically.
					// Give up looking.
					break;
				}
			}
  		}
		
		// We have to create a new node.
		node = new SPPTreeNode( this, obj_name );

		DefaultTreeModel	model = (DefaultTreeModel)m_tree.getModel();
		model.insertNodeInto( node, parent, pos );

		// If we're in the default state, showing nothing but 
		// what the user has explicitly configured himself,
		// expand this node.
		TreePath t_path = new TreePath( parent.getPath() );
      	String profile = tree_path_to_string ( t_path );
	    // A new node's parent is expanded if there is no saved state and the parent sits directly
	    // under the root, or if the parent's path text occurs anywhere in the saved state. It is
	    // also expanded when the filter is updates, target or catalog. This is a substring test,
	    // so a saved "Avalon Components/Bridges" also matches the profile "Avalon Components".
	    if
	    (
				( ( m_pool_state.length()  == 0 ) && ( parent.getParent() == m_root_node ) )
			|| 	
			(
				m_pool_state.indexOf( profile ) >= 0
			)
		||		m_filter.equals( "updates" )
	    ||		m_filter.equals( "target" )
	    ||		m_filter.equals( "catalog" )		
		)
		{
			m_tree.expandPath( t_path );
			model.nodeChanged( node );
		}

		return( node );

  	}

	// Add every class to the UI.
	public		void				add_everything( SPPTreeNode base_node )
	{
		if ( ! sopc_ui.gui_enabled ) return;

		for ( int i = 0; i < sopc_class.get_class_count(); i++ )
		{
			sopc_class sclass = sopc_class.get_class( i );
			add_class( sclass, base_node );
		}

	  	// Append a static group node (provide to add new components that are not yet
		// part of our repository)
		if ( !m_filter.equals("updates") && ! m_filter.equals("catalog") )
		{
			// The create-component node is built once and reused across refills. It is always
			// inserted at index 0 and is omitted under the updates and catalog filters.
			if ( m_cb_node == null )
			{
				m_cb_node = new SPPTreeNode( this, sopc_ui.wrap_html( this, "Create New Component..." ) );	
			}
			m_cb_node.set_icon ( sopc_wizard_2.get_icon ( "ce_icon_16x16.gif" ) );
			int[]		pos = new int[1];
			pos[0] = 0;
			base_node.insert( m_cb_node, pos[0] );
			DefaultTreeModel	model = (DefaultTreeModel)m_tree.getModel();
			// The insertion is reported against m_root_node, so the event matches only when
			// base_node is the root.
			model.nodesWereInserted( m_root_node, pos );
		}

		sopc_library_2.refresh_classes ( 2 );
	}

	// Add a single class to the tree. Returns the nodes created for the class.
	private		SPPTreeNode[]		add_class
									( 
										sopc_class sclass, 
										SPPTreeNode base_node  
									)
	{
		SPPTreeNode[]	node_list;
		SPPTreeNode		new_node;
		boolean			is_module = sclass.is_module();
		boolean			is_software = sclass.is_software();
		boolean			is_valvovio = sclass.get_name().equals( "altera_valvovio" );
		boolean			is_board = sclass.is_board();
		String			bus_name;
		String			bus_type;
		jptf_2			ptf;
		String			category;
		SPPTreeNode		current_category_node;
		Vector			n_list;				// Nodes created for this one component.
		
		new_node = null;
		n_list = new Vector();
		node_list = new SPPTreeNode[0];

		// Skip everything that isn't a module, software component, or board
		if (		( is_module == false )
			&&		( is_software == false )
			&		( is_valvovio == false )
			&		( is_board == false )
		)
		{
			return( node_list );
		}
		
		// Boards are shown only with the target filter, and only boards are shown there.
		if ( is_board && ! m_filter.equals( "target" ) )
		{
			return( node_list );
		}
		if ( ! is_board && m_filter.equals( "target" ) )
		{
			return( node_list );
		}

		// If the component is software, and we aren't looking at the catalog or update in 
		// composite mode, skip this one.
		if ( is_software && ( m_filter.equals( "updates" ) == false ) && ( m_filter.equals( "catalog" ) == false ))
		{
			return( node_list );
		}
		
		// Only visible classes are shown.
		boolean is_viz_class = sclass.is_visible();

		// If the top-level filter for this pool says we're only showing classes which have
		// updates available, then suppress the display of anything that's not updatable.
		// ...and if we're showing the catalog...
		if ( m_filter.equals( "install" ) )
		{
			is_viz_class = sclass.is_licensed() && sclass.is_visible();
		}
		else if( m_filter.equals( "updates" ) )
		{
			is_viz_class = sclass.is_update_available() && ! sopc_library_2.get_catalog().is_ignored( sclass.get_name() ) && sclass.is_licensed() && sclass.is_visible();
		}
		else if ( m_filter.equals( "catalog" ) )
		{
			is_viz_class = !sclass.is_licensed() && sclass.is_visible();
		}


		if ( is_viz_class )
		{
			SPPTreeNode parent_node = null;
			if ( base_node == null )
			{
				parent_node = m_root_node;
			}
			else
			{
				parent_node = base_node;
			}
			bus_name = "";
			ptf = sclass.get_ptf();
			String technology = ptf.get_data_by_path( "USER_INTERFACE/USER_LABELS/technology" ).trim();
			// The user-defined interface marked as special goes under the legacy components.
			if ( 
					( sclass.get_name().equals( "altera_avalon_user_defined_interface" ) == true )
				&&
					( technology.equalsIgnoreCase( "special" ) == true )
			)
			{
				technology = "Legacy Components";
			}
			// The SOPC Builder class itself is attached to the root node.
			if ( is_valvovio == true )
			{
				new_node = m_root_node;
				new_node.set_class( sclass );
			}
			else if ( technology.equalsIgnoreCase( "Special" ) )
			{
				if ( parent_node != null )
				{
					new_node = add_class_node( sclass, parent_node );
				}
			}
			else if ( is_module )
			{
				if ( technology.equals( "" ) )
				{
					// If it's a module and the technology isn't set, we have
					// to rely on bus_name and categories.
					technology = get_module_busname( ptf );
					category = get_module_category( ptf, technology );
					if ( category.length() > 0 )
					{
						technology += "/" + category;
					}
				}
				// Determine if we have components at the calculated location.
				String [] categories = technology.split( "," );
				// .. can't find any categories. But that doesn't prohibit us
				// from trying to add this class to the pool. It simply means
				// that a technology/category hasn't been set. So we want to give
				// the other rule a shot.
				if ( categories.length <= 0 )
				{
					categories = new String[1];
					categories[0] = get_module_category( ptf, technology );
				}
				// We want to add the class to every category listed above.
				for ( int i = 0; i < categories.length; i++ )
				{
					bus_type = categories[i];
					bus_name = "";
					category = "";

					boolean absolute_path = false;
					// A leading '/' marks the path as absolute, so the bus name is used exactly as
					// written. For example, "/MyBus/Stuff" gives bus "MyBus" and category "Stuff".
					if 
					(
						( bus_type.charAt( 0 ) == '/' )
					)
					{
						absolute_path = true;
						bus_type = bus_type.substring( 1 );
					}
					if 
					(
							( bus_type.indexOf( '/' ) >= 0 )
					)
					{
						String[] segments = bus_type.split( "/" );
						if ( segments.length > 0 ) 
						{
							bus_name = segments[0];
						}
						if ( segments.length > 1 ) 
						{
							category = segments[1];
						}
						// Unless the path is absolute, bus names starting with
						// avalon, ahb or software are mapped onto the matching
						// components category.
						String doa = ""; // Determine override
						// Relative bus names are folded into the standard groups by prefix,
						// ignoring case. For example, "avalon/Bridges" becomes "Avalon Components"
						// with category "Bridges".
						if ( ! absolute_path )
						{
							if ( bus_name.toLowerCase().startsWith( "avalon" ) == true )
							{
								doa = AVALON_COMPONENTS_CATEGORY_NAME;
							}
							else if ( bus_name.toLowerCase().startsWith( "ahb" ) == true )
							{
								doa = AHB_COMPONENTS_CATEGORY_NAME;
							}
							else if ( bus_name.toLowerCase().startsWith( "software" ) == true )
							{
								doa = SOFTWARE_COMPONENTS_CATEGORY_NAME;
							}
						}
						// Apply the override, if appropriate 
						if ( doa.length() > 0 )
						{
							bus_name = doa;
							if ( category.length() <= 0 )
							{
								category = get_module_category( ptf, "" );
							}
						}
					}
					// Condition: no / available in the technology specified
					// for this object, which we take to mean that it's just
					// a category, and that we have to fill in the BusName
					// from the model definition (.PTF file)
					else
					{
						// A bare entry is only a category, so the bus comes from the PTF bus type.
						// An empty bus name means no bus-based placement exists, and this entry is
						// skipped.
						category = get_module_category( ptf, bus_type );
						bus_name = get_module_busname( ptf );
						// We don't have a bus name that will work here...
						if ( bus_name.length() <= 0 ) continue;
					}
					// Generally speaking, this is where we do the work anyway.
					SPPTreeNode bus_node = add_container_node( bus_name, parent_node );
					// Add to the specified category if we're using a category. If not,
					// add directly to the bus node.
					if ( ( category.length() > 0 ) && ( category.equalsIgnoreCase( "CPU" ) == false ) )
					{
						current_category_node = add_container_node( category, bus_node );
						new_node = add_class_node( sclass, current_category_node );
					}
					else
					{
						new_node = add_class_node( sclass, bus_node );
					}
					// Record the node added for this category.
					add_node_sub( new_node, n_list );
					new_node = null;
					bus_name = "";
				}
			}
			else if ( is_software )
			{
				current_category_node = add_container_node( SOFTWARE_COMPONENTS_CATEGORY_NAME, parent_node );
				new_node = add_class_node( sclass, current_category_node );
			}
			// Target boards
			else if ( is_board )
			{
				current_category_node = add_container_node( "Target Boards", parent_node );
				new_node = add_class_node( sclass, current_category_node );
			}
			// Record the single node created, if any.
			add_node_sub( new_node, n_list );
		}

		// A zero-length array is passed so toArray returns a correctly typed array with one entry
		// per node created.
		return( (SPPTreeNode[])n_list.toArray( node_list ) );
	}

	// Find the default bus name for the specified class and return as a string.
	// This is the bus name used when PTF data does not exist for a module or
	// interface.
	private			String		get_module_busname( jptf_2 ptf )
	{
		String		bus_type;
		String		bus_name = AVALON_COMPONENTS_CATEGORY_NAME;
		// Module with no specific category
		// Calculate the "bus name" for this 
		// class.
		bus_type = ptf.get_data_by_path( "MODULE_DEFAULTS/SLAVE/SYSTEM_BUILDER_INFO/Bus_Type" );
		// Condition: no slave interface, try master
		if ( bus_type.equals( "" ) )
		{
			bus_type = ptf.get_data_by_path( "MODULE_DEFAULTS/MASTER/SYSTEM_BUILDER_INFO/Bus_Type" );
		}
		// Condition: normal Altera bus type.
		// If we can tell which component type this
		// fits within by its bus type, then attempt
		// to do so.
		if ( bus_type.toLowerCase().startsWith( "avalon" ) == true )
		{
			bus_name = AVALON_COMPONENTS_CATEGORY_NAME;
		}
		else if ( bus_type.toLowerCase().startsWith( "ahb" ) == true )
		{
			bus_name = AHB_COMPONENTS_CATEGORY_NAME;
		}
		else if ( bus_type.toLowerCase().startsWith( "atlantic" ) == true )
		{
			bus_name = ATLANTIC_COMPONENTS_CATEGORY_NAME;
		}
		// Condition: no bus really. These components are
		// not meant to be displayed in this view.
		else if ( bus_type.equals( "nios_custom_instruction" ) )
		{
			bus_name = "";
		}
		// Condition: other.
		else if (  bus_type.equals( "other" ) )
		{
			bus_name = "Miscellaneous";
		}
		return ( bus_name );
	}

	// Find the default category for the specified class and return as a string.
	// This is the default category used when PTF data does not exist for a 
	// module or interface.
	private			String		get_module_category( jptf_2 ptf, String technology  )
	{
		String		category = "";
		// Condition: CPU, either flagged in the PTF data
		// or named in the technology string.
		String is_cpu = 	ptf.get_data_by_path( "MODULE_DEFAULTS/SYSTEM_BUILDER_INFO/Is_CPU" );
		// The "CPU" and "Bridge" tests on the technology text are case-sensitive substring tests.
		// For example, "Nios CPU" gives "CPU".
		if ( is_cpu.equals( "1" ) || ( technology.indexOf( "CPU" ) >= 0 ) )
		{
			category = "CPU";
		}
		else if 
		(
				( ptf.get_data_by_path( "MODULE_DEFAULTS/SYSTEM_BUILDER_INFO/Is_Bridge" ).equals( "1" ) )
			||	( technology.indexOf( "Bridge" ) >= 0 )
		)
		{
			category = "Bridges";
		}
		else
		{
			// Use the technology string as the category, if there is one.
			if ( technology.length() > 0 ) category = technology;
			// This is the default category for anything left over.
			else category = "Other";
		}
		return ( category );
	}


	private			void		add_node_sub( SPPTreeNode node,  Vector node_list )
	{
		Rectangle lbRect;

		// A null node is ignored, so callers may pass an unfilled result. Only the node's own row
		// is repainted.
		if ( node == null ) return;
		if ( m_tree != null )
		{
			lbRect = m_tree.getPathBounds( new TreePath( node.getPath() ) );
			if (lbRect != null) m_tree.repaint( lbRect );
		}
		// Record the node.
		node_list.add( node );
	}

	protected SPPTreeNode		add_container_node
								(
									String cat_name,
									SPPTreeNode bus_node
								)
	{
		return ( get_tree_node( bus_node, cat_name ) );
	}
	
	protected SPPTreeNode		add_class_node
								(
									sopc_class sclass,
									SPPTreeNode bus_node
								)
	{
		SPPTreeNode				new_node;
	
		new_node =  get_tree_node( bus_node, sclass );
		if (new_node != null )
		{
			new_node.set_class( sclass );
		}
		// A board whose PTF flags device_is_engineering_sample as "1" gets an extra italic child
		// node.
		if (
					(sclass.is_board() == true)
				&&
					(
							(sclass.get_ptf().get_data_by_path( "BOARD_DEFAULTS/device_is_engineering_sample" ).equals( "1" ) )
					)
			)
		{
			new_node.add( new SPPTreeNode( this, sopc_ui.wrap_html( this, "<i>Engineering Sample Device</i>" ) ));
		}
		return ( new_node );	
	}


	public void add_selected_component ()
	{
		sopc_class sclass = get_selected_class();
				
		// A class selection posts new_module with the class name. The create-component node posts
		// component_builder, and anything else posts nothing.
		if ( sclass != null )
		{
			post_event("new_module class=" + sclass.get_name());
		}
		else
		{	
			if ( m_tree.getSelectedNode() == m_cb_node )
			{
				post_event("component_builder");
			}
		}
	
	}
	
	public void valueChanged ( TreeSelectionEvent e )
	{
		SPPTreeNode				lcNode;		
		String 					classname;
		// use_add starts from enable_add() and is forced on whenever a module class is selected.
		boolean 				use_add = enable_add();
		
		classname = "";
		
		TreePath		tp = e.getNewLeadSelectionPath(); 
		if (tp != null )
		{
			lcNode = (SPPTreeNode)tp.getLastPathComponent();
			sopc_class		sclass = lcNode.get_class();
			if ( ( sclass == null )	|| ( !sclass.is_module() ) )
			{
				// Have direct feedback for new component builder
				// and for errors
				Object obj = lcNode.getUserObject();
				// For a node without a module class, a String user object is published as its
				// text, for example the create-component caption. Otherwise "" is published.
				if ( obj instanceof String )
				{
					classname = (String)obj;
				}
			}
			else
			{
				use_add = true;
				classname = sclass.get_name();
			}
		}			
	    set_root_arg ( "selected_component_class", classname );
		get_frame().set_action_enable( "new_module", use_add );
		enable_ui();
	}
}
