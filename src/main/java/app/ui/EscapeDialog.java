/*
 * Gives dialogs a shared Escape-key binding and static builders for their standard panels. Both
 * constructors add a window listener. registerEscapeKey walks a container tree and points the
 * Escape stroke of every JComponent at one shared action, keeping any earlier action in
 * savedActions keyed by component. The builders return GridBagLayout panels: a white header with
 * an icon and a bold message, an icon beside a content panel, and a three-row stack.
 * createButtonBar gives a list of JButtons one common size and right-aligns them under a bevel
 * line.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

// This class can be used as a base class for creating DialogBoxes. 
// It binds the ESCAPE key so that it can be used to close the Dialog. 


public class EscapeDialog extends JDialog 
{ 
  /**
   * Escape with no modifiers; the false flag makes the stroke fire when the key is pressed, not
   * when it is released.
   */
  private KeyStroke escapeKey = KeyStroke.getKeyStroke(
  KeyEvent.VK_ESCAPE, 0, false);
  /**
   * One action instance is shared by every component registered below, and it is built with this
   * dialog.
   */
  private Action escapeAction = new ActionDispatcher(this);
  boolean enabled = true;
  /**
   * Maps each JComponent to the Escape action it had before registerEscapeKey replaced it; a
   * component with no earlier action gets no entry.
   */
  HashMap savedActions = new HashMap();

	public EscapeDialog( )
	{
    installWindowListener();
	}

	public EscapeDialog(Frame frame, String title, boolean modal)
	{
		// always modal
		super(frame, title, true);
    installWindowListener();
	}

	/**
	 * Shared by both constructors, so each dialog gets exactly one listener from construction.
	 */
	private void installWindowListener()
	{
    addWindowListener(new WindowOpenHandler(this));
  }

  /**
   * Recurses depth-first through c, binding Escape on every JComponent descendant with
   * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the key fires while focus is anywhere inside that
   * component. c itself is not bound, only its children and their descendants. Components added
   * after the call are not covered, so call it once the content is built.
   */
  public final void registerEscapeKey(Container c)
  {
    Component comp;
    for ( int i = 0; i < c.getComponentCount(); i++ )
    {
      if ( ( comp = c.getComponent(i) ) instanceof JComponent )
      {
        JComponent jc = (JComponent) comp;
        ActionListener oldAction;
        
        // Store off the previously registered actions for the given key.
        if ( ( oldAction = jc.getActionForKeyStroke( escapeKey ) ) != null )
	        savedActions.put( jc, oldAction );

        // Register our default action to get rid of the dialog.
        jc.unregisterKeyboardAction(escapeKey);
        // Unregistering first drops the old binding, so the shared action becomes the only one for
        // the stroke on this component.
        jc.registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }
      // A JComponent is also a Container, so Swing components are descended into here as well, not
      // only plain AWT containers.
      if ( comp instanceof Container )
      {
        registerEscapeKey( (Container) comp );
      }
    }
  }
  
  public final void centerDialog()
  {
    SwingHelper.centerWindow( this );
  }
  
  /**
   * Wraps a BevelBorder2 built from four flags in a one-pixel empty inset on the left.
   */
  public static Border createBorder()
  {
    EmptyBorder e = new EmptyBorder( 0,1,0,0 );
    BevelBorder2 b = new BevelBorder2( false, true, false, false );
    CompoundBorder cb = new CompoundBorder( e, b );
    return cb;
  }
  
  /**
   * Builds a white header row with the icon in column 0 at its natural size and the message in
   * column 1, which takes all extra width. The message font is bold and four points larger than
   * the label's default. A bevel line at the bottom, wrapped around the panel's existing border,
   * separates the header from what follows.
   */
  public static JPanel createLabelPanel( Icon icon, String message )
  {
    JLabel iconLabel = null;
    JLabel messageLabel = null;
    GridBagConstraints cs = new GridBagConstraints();
    int line = 0;
    SwingHelper Swing = SwingHelper.instance;
    
    iconLabel = new JLabel( icon );   
    iconLabel.setBackground( Color.white );
    
    messageLabel = new JLabel( message );
    messageLabel.setBackground( Color.white );
    
    messageLabel.setFont( Swing.deriveFontByStyleName( messageLabel.getFont(), null, "BOLD", messageLabel.getFont().getSize() + 4 ) );
  
    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setBackground( Color.white );
    SwingHelper.resetConstraints( cs );

    cs.gridy = line; cs.gridx = 0; cs.weightx = 0.0; cs.weighty = 0.0; cs.gridwidth = 1; cs.fill = GridBagConstraints.NONE;
    cs.insets = new Insets( 10, 10, 10, 10 );
    panel.add( iconLabel, cs );
    // line is advanced here and then reduced by one for gridy, so both labels share row 0.
    line++;
    cs.gridy = line - 1; cs.gridx = 1; cs.weightx = 1.0; cs.weighty = 0.0; cs.gridwidth = 1; cs.fill = GridBagConstraints.HORIZONTAL;
    cs.insets = new Insets( 10, 10, 10, 10 );
    panel.add( messageLabel, cs );

    panel.setBorder(BorderFactory.createCompoundBorder( new CompoundBorder(new EmptyBorder( 0,0,1,0 ), new BevelBorder2( false, true ) ), panel.getBorder()));
    return panel;
  }
  
   /**
    * When icon is null no icon cell is added, but the content still goes into column 1. Both cells
    * have weighty 1.0, so the row takes extra height, and the content fills in both directions.
    */
   public static JPanel createIconPanel( Icon icon, JPanel contentPanel )
   {
    JLabel iconLabel = null;
    GridBagConstraints cs = new GridBagConstraints();
    int line = 0;
    
    JPanel panel = new JPanel( new GridBagLayout() );
    
    SwingHelper.resetConstraints( cs );

    if ( icon != null )
    {
      iconLabel = new JLabel( icon );   
      cs.gridy = line; cs.gridx = 0; cs.weightx = 0.0; cs.weighty = 1.0; cs.gridwidth = 1; cs.fill = GridBagConstraints.NONE;
      cs.insets = new Insets( 10, 10, 10, 10 );
      panel.add( iconLabel, cs );
    }
    
    cs.gridy = line; cs.gridx = 1; cs.weightx = 1.0; cs.weighty = 1.0; cs.gridwidth = 1; cs.fill = GridBagConstraints.BOTH;
    cs.insets = new Insets( 10, 10, 10, 10 );
    panel.add( contentPanel, cs );

    return panel;
  }
  
  /**
   * Gives every button the same preferred, minimum and maximum size: the widest preferred width
   * plus 20, raised to at least 110, and the tallest preferred height. For example, buttons 70 and
   * 95 wide both become 115, while buttons 60 and 80 wide become 110. An empty list makes no
   * buttons and yields an empty bar.
   */
  public final JPanel createButtonBar( ObjectStack buttons, int minimumWidth )
  {
    JButton button = null;
    GridBagConstraints cs = new GridBagConstraints();
    int line = 0;
    int col = 0;

    int cellpadding = 7;
    int cellylen = 1;

    int labelypadding = 15;
    int minwidth = 110;
      
    int maxwidthb = 0;
    int maxheightb = 0;
    
    for ( int i = 0; i < buttons.size(); i++ )
    {
      button = (JButton) buttons.get(i);
      if ( maxwidthb < button.getPreferredSize().width ) { maxwidthb = button.getPreferredSize().width; }
      if ( maxheightb < button.getPreferredSize().height ) { maxheightb = button.getPreferredSize().height; }
    }
    
    maxwidthb = ( maxwidthb + 20 );

    // buttons are at least 110 wide
    
    if ( maxwidthb < minwidth ) { maxwidthb = minwidth; }
    Dimension dim = new Dimension( maxwidthb, maxheightb );
      
    for ( int i = 0; i < buttons.size(); i++ )
    {
      button = (JButton) buttons.get(i);
      button.setPreferredSize( dim );
      button.setMaximumSize( dim );
      button.setMinimumSize( dim );
    }
      
    JPanel panel = new JPanel( new GridBagLayout() );
    
    SwingHelper.resetConstraints( cs );

    // Buttons go left to right in row 0 with 7-pixel side gaps and 15 pixels above and below; the
    // last one gets 14 on its right.
    for ( int i = 0; i < buttons.size(); i++ )
    {
      button = (JButton) buttons.get(i);
      
      cs.gridy = line; cs.gridx = col; cs.weightx = 0.0; cs.weighty = 0.0;  
      if ( i == buttons.size() - 1 )
      {
        cs.insets = new Insets( labelypadding, cellpadding, labelypadding, 2 * cellpadding );
      }
      else
      {
        cs.insets = new Insets( labelypadding, cellpadding, labelypadding, cellpadding );
      }
      cs.anchor = GridBagConstraints.EAST;
      
      panel.add( button, cs );

      col += 1;
    }

    // The inner panel keeps its natural width. This outer panel has weightx 1.0, fill NONE and an
    // east anchor, which push the buttons to the right edge. A bevel line runs above the bar.
    JPanel container = new JPanel( new GridBagLayout() );
    SwingHelper.resetConstraints( cs );
      
    cs.gridy = line; cs.gridx = 0; cs.weightx = 1.0; cs.weighty = 0.0; cs.anchor = GridBagConstraints.EAST;
    cs.fill = GridBagConstraints.NONE;
    container.add( panel, cs );
    
    container.setBorder( BorderFactory.createCompoundBorder( new CompoundBorder( new EmptyBorder( cellylen,0,0,0 ), new BevelBorder2( true, false ) ), container.getBorder() ) );
    return container;
  }
  
  /**
   * Stacks three panels in one column, each stretched to full width. The top and bottom panels
   * keep their preferred heights, and the centre one, with weighty 1.0, takes all extra height.
   * The result has a minimum size of 600 by 600.
   */
  public static JPanel createStackPanel( JPanel topPanel, JPanel centerPanel, JPanel bottomPanel, int width, int height )
  {
    GridBagConstraints cs = new GridBagConstraints();

    JPanel panel = new JPanel( new GridBagLayout() );
    panel.setMinimumSize( new Dimension( 600, 600 ) );
    
    SwingHelper.resetConstraints( cs );

    cs.gridy = 0; cs.gridx = 0; cs.weightx = 1.0; cs.weighty = 0.0; 
    cs.fill = GridBagConstraints.BOTH;

    panel.add( topPanel, cs );

    cs.gridy = 1; cs.gridx = 0; cs.weightx = 1.0; cs.weighty = 1.0; 
    cs.fill = GridBagConstraints.BOTH;

    panel.add( centerPanel, cs );

    cs.gridy = 2; cs.gridx = 0; cs.weightx = 1.0; cs.weighty = 0.0; 
    cs.fill = GridBagConstraints.BOTH;

    panel.add( bottomPanel, cs );

    return panel;
  }
  
}
