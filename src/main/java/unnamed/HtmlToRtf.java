/*
 * Converts an HTML fragment into a complete RTF document string, and can pull plain text from the
 * most recently parsed fragment. toRtf parses the input into the parser field and walks its nodes,
 * emitting RTF control words into a body buffer. Along the way it collects distinct font faces and
 * colours in first-seen order. Once all nodes are walked it builds the header with font and colour
 * tables and puts it in front of the body. extractText reads the nodes of that same parser, so
 * toRtf must run first; before that the field is null.
 */
package unnamed;

import java.awt.Color;

import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.ObjectStack;
import app.ui.PropertyStore;
import app.ui.SwingHelper;

public final class HtmlToRtf {
	private HtmlParser parser;


	/**
	 * Joins the text nodes, turning &nbsp; into spaces and dropping CR and LF characters. Each br
	 * tag becomes the platform end of line, so only br tags produce line breaks in the result.
	 */
	public final String extractText() {
		StringBuilder sb = new StringBuilder(100);
		for (int a=0; a<this.parser.nodes.size(); a++) {
			HtmlTag node = (HtmlTag)this.parser.nodes.get(a);
			if (node.isText) {
				String s = node.rawText;
				s = SwingHelper.replaceAll(s, "&nbsp;", " ");
				s = SwingHelper.replaceAll(s, "\r\n", "");
				s = SwingHelper.replaceAll(s, "\r", "");
				s = SwingHelper.replaceAll(s, "\n", "");
				sb.append(s);
			} else if (node.tagName.equalsIgnoreCase("br")) {
				sb.append(SwingHelper.instance.getEndOfLine());
			}
		}
		return sb.toString();
	}

	public final String toRtf(String htmlText) {
		StringBuilder sb = new StringBuilder(htmlText.length());

		this.parser = new HtmlParser();
		this.parser.parse(htmlText);

		ObjectStack fontNames = new ObjectStack();
		ObjectStack colorNames = new ObjectStack();

		while (this.parser.hasNext()) {
			HtmlTag node = this.parser.next();

			if (node.isText) {
				  String plainText = node.rawText;
				  plainText = SwingHelper.replaceAll(plainText, "&nbsp;", " ");
				  plainText = SwingHelper.replaceAll(plainText, "\u00A0", " "); // non-breaking space
				  boolean hebrew = false;
				  for (int k=0; k<plainText.length(); k++) {
					  char ch = plainText.charAt(k);
					  // One character in either range marks the whole text run right-to-left with
					  // \rtlch; the scan stops at the first hit.
					  if (((ch >= 0x0590) && (ch <= 0x05ff)) || (((ch >= 0xfb00) && (ch <= 0xfb4f)))) { // Hebrew range
						  hebrew = true;
						  break;
					  }
				  }
				  if (hebrew) {
					  sb.append("\\rtlch ");
				  }

				  plainText = SwingHelper.normalizeText(plainText);
				  for (int k=0; k<plainText.length(); k++) {
					  char ch = plainText.charAt(k);
					  if (ch > 127) {
						  sb.append("\\u"+((int)ch)+" ?");
					  } else {
						  sb.append(""+ch);
					  }
				  }
				  
			} else {
				if (node.tagName.equalsIgnoreCase("html") && node.isStart) {
				} else if (node.tagName.equalsIgnoreCase("body") && node.isStart) {
				} else if (node.tagName.equalsIgnoreCase("font") && node.isStart) {
					// Each opening font tag starts an RTF group that its end tag closes, so the
					// face, size and colour set here revert afterwards.
					sb.append("{");
					
					HtmlAttribute attr = node.getAttribute("face");
					if (attr != null) {
						// Face numbers are 1-based in first-seen order. The first distinct face is
						// \f1 and the second \f2, and a repeated face reuses its number.
						int fontIndex = fontNames.indexOf(attr.value);
						if (fontIndex == -1) {
							fontNames.add(attr.value);
							fontIndex = fontNames.size()-1;
						}
						sb.append("\\f"+(fontIndex+1)+" ");
					}
					
					attr = node.getAttribute("style");
					if (attr != null) {
						ObjectStack rules = SwingHelper.split(attr.value, ";");
						for (int k=0; k<rules.size(); k++) {
							String prop = (String)rules.get(k);
							int pos = prop.indexOf(":");
							if (pos != -1) {
								String name = prop.substring(0, pos).trim(), value = prop.substring(pos + 1).trim();
								
								// RTF sizes are in half-points, hence the shift. "12pt" gives 12,
								// then \fs24. A value without the pt suffix, such as "16px", first
								// goes through pointsToPixels and is then doubled.
								if (name.equalsIgnoreCase("font-size")) {
									boolean inPoints = value.toLowerCase().endsWith("pt");
									value = SwingHelper.replaceAll(value, "pt", "");
									value = SwingHelper.replaceAll(value, "px", "");
									int fontSize = SwingHelper.parseInt(value);
									if (!inPoints) {
										fontSize = SwingHelper.pointsToPixels(fontSize);
									}
									sb.append("\\fs"+(fontSize << 1)+" ");
								}
							}
						}
					}
					
					attr = node.getAttribute("color");
					if (attr != null) {
						// Colour numbers also start at 1, because the colour table below opens
						// with an empty default entry ("\colortbl ;").
						int colorIndex = colorNames.indexOf(attr.value);
						if (colorIndex == -1) {
							colorNames.add(attr.value);
							colorIndex = colorNames.size()-1;
						}
						sb.append("\\cf"+(colorIndex+1)+" ");
					}
				} else if (node.tagName.equalsIgnoreCase("font") && node.isEnd) {
					sb.append("}");
					
				} else if (node.tagName.equalsIgnoreCase("b") && node.isStart) {
					sb.append("\\b ");
				} else if (node.tagName.equalsIgnoreCase("b") && node.isEnd) {
					sb.append("\\b0 ");
				  
				} else if (node.tagName.equalsIgnoreCase("i") && node.isStart) {
					sb.append("\\i ");
				} else if (node.tagName.equalsIgnoreCase("i") && node.isEnd) {
					sb.append("\\i0 ");
				  
				} else if (node.tagName.equalsIgnoreCase("u") && node.isStart) {
					sb.append("\\ul ");
				} else if (node.tagName.equalsIgnoreCase("u") && node.isEnd) {
					sb.append("\\ul0 ");
				  
				} else if (node.tagName.equalsIgnoreCase("a") && node.isStart) {
				} else if (node.tagName.equalsIgnoreCase("a") && node.isEnd) {
				  
				} else if (node.tagName.equalsIgnoreCase("br")) {
					sb.append("\\par ");
				  
				} else if (node.tagName.equalsIgnoreCase("sup") && node.isStart) {
					sb.append("\\super ");
				} else if (node.tagName.equalsIgnoreCase("sup") && node.isEnd) {
					sb.append("\\nosupersub ");
				  
				}
			}
		}

		// Closes the group that the header opens with "{\rtf1".
		sb.append("}");

		// The header is built only now, because the font and colour tables are complete only after
		// every node has been walked.
		StringBuilder buffer = new StringBuilder(htmlText.length());
		buffer.append("{\\rtf1\\ansi\\ansicpg1250");
		buffer.append("\\deff0");
		
		buffer.append("\\deflang1033");
		if (fontNames.size() != 0) {
			buffer.append("{\\fonttbl");
			for (int k=0; k<fontNames.size(); k++) {
				buffer.append("{\\f"+(k + 1)+"\\fnil\\fcharset238 "+fontNames.get(k)+";}");
			}
			buffer.append("}\n");
		}
		if (colorNames.size() != 0) {
			buffer.append("{\\colortbl ;");
			for (int k=0; k<colorNames.size(); k++) {
				String color = (String)colorNames.get(k);
				// trim # prefix
				color = SwingHelper.replaceAll(color, "#", "");
				// The '#' is stripped and the rest is parsed as hex RGB. For example, "#FF0000"
				// gives \red255\green0\blue0.
				int rgb = PropertyStore.parseHex(color);
				Color clr = new Color(rgb);
				buffer.append("\\red"+clr.getRed()+"\\green"+clr.getGreen()+"\\blue"+clr.getBlue()+";");
			}
			buffer.append("}\n");
		}
		buffer.append("\\viewkind4\\uc1");
		buffer.append("\\pard");
		buffer.append(sb);
		String rtfText = buffer.toString();
		return rtfText;
	}

}
