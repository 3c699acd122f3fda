/*
 * Tests how users work with the web catalog and component details, driving a builder fixture by
 * posted commands and checking status text, pool nodes, menus and opened URLs. Each test gets a
 * fresh fixture in start and closes it in stop. The anonymous standalone wizard overrides show_url
 * so each requested URL lands in m_urls in call order.
 */
package valvovio;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sopc_wizard.sopc_wizard_standalone;

/** What users do with the web catalog (stubs/catalog.ptf) and the component details. */
public class web_update_test
{
	builder_fixture	f;
	/**
	 * Filled only by the show_url override; component_details_and_links reads entries 0 to 2 by
	 * position, so the order of its clicks fixes which URL sits at each index.
	 */
	Vector			m_urls = new Vector();

	@Before public void start() throws Exception
	{
		f = new builder_fixture(builder_fixture.SYSTEM);
		// the desktop: record what it is asked to open
		new sopc_wizard_standalone()
		{
			public void show_url(String url)	{ m_urls.add(url); }
		};
	}

	@After public void stop() throws Exception		{ f.close(); }

	@Test public void web_update_check_and_ignoring_updates() throws Exception
	{
		sopc_desc_column desc = (sopc_desc_column)f.m_modules.get_column(f.m_modules.get_col_index("Description"));
		f.post("sopc_library_update");
		// The actual status text is the assertion message, so a failure shows what the web check
		// reported.
		assertTrue(f.m_frame.m_status.getText(), f.m_frame.m_status.getText().contains("Web check: 1 update(s), 1 component(s)"));
		assertNotNull(desc.getIcon("", f.module("uart")));

		f.post("pool_filter_updates");
		assertNotNull(f.pool_node("UART"));
		f.post("pool_filter_catalog");
		assertNotNull(f.pool_node("DMA Controller"));
		assertNull(f.pool_node("UART"));

		f.post("pool_filter_updates");
		f.select_pool_node("UART");
		f.post("library_ignore");
		assertNull(f.pool_node("UART"));
		// Ignoring UART removes its node but leaves a notice that some updates are hidden, until
		// library_show_all brings it back.
		assertNotNull(f.pool_node("Some available updates hidden."));
		f.post("library_show_all");
		assertNotNull(f.pool_node("UART"));
		f.post("library_ignore_all");
		assertNull(f.pool_node("UART"));
		assertNull(desc.getIcon("", f.module("uart")));
	}

	@Test public void a_catalog_only_component_tells_where_to_get_it() throws Exception
	{
		f.post("sopc_library_update");
		f.select_pool_node("DMA Controller");
		assertTrue(builder_jobs_test.menu_text(f.m_frame.m_pool.get_context_menu()).contains("Information About DMA Controller..."));
		f.post("new_module");
		assertEquals(6, f.m_frame.m_ptf_system.get_module_count());
		assertTrue(f.messages(), f.messages().contains("available from http://www.altera.com/ip/web_only_dma"));
	}

	@Test public void component_details_and_links() throws Exception
	{
		f.select_pool_node("UART");
		JPopupMenu menu = f.m_frame.m_pool.get_context_menu();
		// Expects the Component Details submenu at index 1 of the pool's context menu.
		JMenu details = (JMenu)menu.getComponent(1);
		assertEquals("Component Details", details.getText());
		assertTrue(details.getItem(0).getText().contains("version 1.0"));
		f.post("sopc_component_browse");
		assertEquals("file://" + new File(f.m_lib, "test_uart").getAbsolutePath(), m_urls.get(0));
		click(menu, "Data Sheet");
		assertEquals("http://www.altera.com/literature/test_uart.pdf", m_urls.get(1));

		// the menu is about the row under the pointer
		f.select(f.module("ram"));
		// Right-clicks the uart row while ram stays selected, so the Example Design URL checks
		// that the menu follows the pointer row.
		f.click(f.m_modules, f.module("uart"), "Module Name", MouseEvent.BUTTON3);
		click(f.m_modules.get_context_menu(), "Example Design");
		assertEquals("http://www.altera.com/support/examples/test_uart.html", m_urls.get(2));
	}

	static void click(JPopupMenu menu, String text) throws Exception
	{
		// Clicks every item whose text matches, through builder_fixture.edt; with no match nothing
		// is clicked and only the later URL assertion fails.
		for ( java.awt.Component c : menu.getComponents() )
			if ( c instanceof JMenuItem && ( (JMenuItem)c ).getText().equals(text) )
				builder_fixture.edt(() -> ( (JMenuItem)c ).doClick());
	}
}
