package unnamed;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Test window for the Hebrew rules: text typed into the input area is shown in the output area
 * as hex codes with their rule results (see HebrewCaretListener).
 */
public final class TransliterationFrame extends JFrame {

  JTextArea inputArea = new JTextArea();
  JTextArea outputArea = new JTextArea();

  public TransliterationFrame() {
    getContentPane().setLayout(new GridLayout(2, 1));
    inputArea.addCaretListener(new HebrewCaretListener(this));
    outputArea.setEditable(false);
    getContentPane().add(new JScrollPane(inputArea));
    getContentPane().add(new JScrollPane(outputArea));
    setSize(500, 400);
  }
}
