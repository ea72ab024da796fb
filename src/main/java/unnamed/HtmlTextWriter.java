/*
 * Turns runs of text with Swing attributes into HTML or plain text in output, and can record each
 * run so the output can be rebuilt later. appendRun records a run, then either appends it raw or
 * hands it to writeRun. writeRun escapes the text and wraps it in the tags that AttributeToHtml
 * derives. replayRuns rebuilds output from the stored runs.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import app.ui.BatchStyledDocument;
import app.ui.ObjectStack;
import app.ui.SwingHelper;

public class HtmlTextWriter {

  BatchStyledDocument settings;
  boolean plainText;
  BibleSearch renderer;
  /**
   * When false, appendRun appends the text raw, with no escaping or tags.
   */
  boolean direct = true;
  /**
   * wrapLines, trimStart and trimEnd reach writeRun, which copies them in that order into
   * includeAnchors, includeSizes and includeStyles.
   */
  boolean wrapLines = true;
  boolean trimStart = true;
  boolean trimEnd = true;
  BibleSession defaults;
  protected SearchPattern[] styles;
  public boolean recording = false;
  public StringBuilder output;
  /**
   * Created by the first recorded append; replayRuns needs it to exist.
   */
  public ObjectStack runs;

  public HtmlTextWriter() {
    SwingHelper swingHelper = SwingHelper.instance;
    defaults = BibleSession.instance;
  }

  /**
   * Recording is off while rewriting, so the replay does not store the runs a second time.
   * Recording is left on afterwards, whatever it was before.
   */
  public final void replayRuns(boolean flag) {
    recording = false;
    output = new StringBuilder();
    for (int i = 0; i < runs.size(); i++) {
      TextRun run = (TextRun) runs.get(i);
      appendRun(run.text, run.attributes, null, false);
    }
    recording = true;
  }

  public final void append(String text, SimpleAttributeSet attributes, AttributeSet attributeSet) {
    appendRun(text, attributes, attributeSet, true);
  }

  /**
   * output must already exist. While recording, text to be escaped (flag) is encoded once, unless
   * plainText is set; markup runs (flag false) are kept as they are. That encoded text is both
   * stored and written, so neither the write nor a replay encodes it again.
   */
  public final void appendRun(String text, SimpleAttributeSet attributes, AttributeSet attributeSet, boolean flag) {
    if (recording) {
      if (runs == null) runs = new ObjectStack();
      if (!plainText && flag) {
        text = SwingHelper.encodeText(text);
        flag = false;
      }
      runs.add(new TextRun(text, attributes));
    }
    if (!direct) {
      output.append(text);
      return;
    }
    writeRun(output, text, attributes, attributeSet, flag, wrapLines, trimStart, trimEnd);
  }

  public static void writeRun(StringBuilder builder, String text, AttributeSet attributeSet, 
    AttributeSet attrSet, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
    // With no attributes, the text is appended as given and flag1 escaping is skipped.
    if (attributeSet == null) {
      builder.append(text);
      return;
    }
    if (flag1) text = SwingHelper.escapeHtml(text);
    AttributeToHtml convertor;
    (convertor = new AttributeToHtml()).attrs = attrSet;
    convertor.includeAnchors = flag2;
    convertor.includeSizes = flag3;
    convertor.includeStyles = flag4;
    convertor.convert(attributeSet);
    builder.append(convertor.openHtml);
    builder.append(text);
    builder.append(convertor.closeHtml);
  }

  public static ObjectStack splitLines(String str) {
    String lines;
    ObjectStack stack;
    lines = SwingHelper.replaceAll(SwingHelper.replaceAll(SwingHelper.replaceAll(str, "<br>", "\n"), "<br/>", "\n"), "<br />", "\n");
    stack = SwingHelper.split(lines, "\n", false);
    // A single piece means no newline was found, so carriage returns are split on instead: "a\rb"
    // gives a and b.
    if (stack.size() == 1) stack = SwingHelper.split(lines, "\r", false);
    // Strips leftover carriage returns, as "b\r\nc" first splits into b\r and c.
    for (int i = stack.size() - 1; i >= 0; i--) {
      String current;
      int pos;
      if ((pos = (current = (String) stack.get(i)).indexOf("\r")) != -1) stack.set(i, SwingHelper.replaceAll(current, "\r", ""));
    }
    return stack;
  }

}
