package valvovio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_wizard_2;

/**
 * Static, single-instance splash window. Once hidden it is never shown again for the rest of the
 * run.
 */
class valvovio_splash
{
  public static void show_splash()
  {
    show_splash(null);
  }
  public static void show_splash(String msg)
  {
    // After hide_splash, messages go only to the debug output.
    if( m_hidden )
    {
      sopc_wizard_2.debug_message(msg);
    }
    else
    {
      // Show the splash screen (if not aready visible)
      if( m_splash == null )
        m_splash = new valvovio_splash();

      // If there is a string, should we show it as a message or to
      // sysout? If the dialog does not yet exist, or is no longer
      // available, show the message on the stdout stream
      if( (m_splash != null) && (msg != null) )
      {
        if( m_splash_msg != null )
          m_splash_msg.setText(msg);
        else
          sopc_wizard_2.debug_message(msg);
      }
    }
  }

  /**
   * Clearing the label keeps later messages away from the disposed window. The m_hidden flag stops
   * the splash from being recreated.
   */
  public static void hide_splash()
  {
    if( m_splash != null )
    {
      m_window.dispose();
      m_splash_msg = null;
      m_splash = null;
    }
    m_hidden = true;
  }

  static private valvovio_splash m_splash = null;
  static private splash_screen_window m_window = null;
  static private JLabel m_splash_msg = null;
  static private boolean m_hidden = false;

  valvovio_splash()
  {
    m_window = new splash_screen_window();
  }

  /**
   * Inner class, so it can only be built from a valvovio_splash instance, as the constructor does.
   */
  class splash_screen_window extends JWindow
  {
    splash_screen_window()
    {
      // Get an image for the splash screen, build icon
      URL imgURL = ClassLoader.getSystemResource("splash.jpg");
      ImageIcon splash_icon = null;
      // A missing image just leaves the image panel out.
      if( imgURL != null )
        splash_icon = new ImageIcon(imgURL, "Splash Screen");

      // Cretae splash panel
      JPanel splash_panel = new JPanel();
      splash_panel.setLayout( new BoxLayout(splash_panel, BoxLayout.Y_AXIS) );

      // Add the icon if it exists
      if( splash_icon != null )
      {
        JLabel splash_lbl = new JLabel(splash_icon);
        JPanel temp = new JPanel();

        // Border the image
        splash_lbl.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createLineBorder(Color.black), splash_lbl.getBorder()) );
        temp.add(splash_lbl);
        splash_panel.add(temp);
      }

      // Append the information from the HTML file if possible
      // or add fallback text if necessary
      String html = "";
      // A missing resource gives a null URL, and calling openStream on it throws. The catch below
      // absorbs that, leaving html empty.
      try ( BufferedReader fd = new BufferedReader(
          new InputStreamReader(ClassLoader.getSystemResource("splash.html").openStream()) ) )
      {
        String line;
        if( fd != null )
        {
          while( (line = fd.readLine()) != null )
            html += line;
        }
      }
      catch(Exception ex)
      {
        // File probably doesn't exist
      }
      // An empty file also gets the fallback text. JLabel renders text that starts with "<html>"
      // as HTML.
      if( html.equals("") )
        html = "<html><b>Altera SOPC Builder<b> (unable to locate fancy splash-screen)<br></html>";
      JPanel temp = new JPanel();
      temp.add(Box.createGlue());
      temp.add(new JLabel(html));
      temp.add(Box.createGlue());
      splash_panel.add(temp);

      // Add loading bar
      JPanel progress_panel = new JPanel();
      JLabel msg = new JLabel("Loading...");
      msg.setFont(sopc_ui.m_font_small_plain);
      progress_panel.add(Box.createGlue());
      // Kept so show_splash can replace "Loading..." with progress messages.
      m_splash_msg = msg;
      progress_panel.add(msg);
        progress_panel.add(Box.createGlue());
      splash_panel.add(progress_panel);

      // Add the splash panel to the dialog
      splash_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
        splash_panel.getBorder() ) );
      getContentPane().add(splash_panel);
      pack();
      validate();

      // Center the window and show it
      Dimension _size = this.getPreferredSize();
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension ss = tk.getScreenSize();
      this.setSize(_size);
      // Centers on the screen. For example, a 600x400 window on a 1920x1080 screen lands at (660,
      // 340).
      this.setLocation( (ss.width-_size.width)/2, (ss.height-_size.height)/2 );
      this.setVisible(true);
    }
  }
}
