/*
 * Splits a slash-separated path into domain, name, number and extra by position. A "#b" prefix is
 * removed first, along with anything from '-' on.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class PathSpec {

	public PathSpec(String str) {
		String bpath_head;
		ObjectStack pdata;

		// "#b" form: drop everything from '-' on
		if (str.startsWith("#b")) {
			int p;

			// For example, "#bfoo/bar/12-x" becomes "foo/bar/12" before splitting.
			str = str.substring(2);
			p = str.indexOf("-");
			if (p != -1)
				str = str.substring(0, p);
		}

		bpath_head = str;
		pdata = SwingHelper.split(bpath_head, "/", false);
		if (pdata.size() > 0)
			domain = (String) pdata.get(0);
		if (pdata.size() > 1)
			name = (String) pdata.get(1);
		if (pdata.size() > 2) {
			bpath_head = (String) pdata.get(2);
			// An empty third part leaves number at -1.
			if (!"".equals(bpath_head))
				number = SwingHelper.parseInt(bpath_head);
		}
		if (pdata.size() > 3)
			pdata.get(3);
		if (pdata.size() > 4)
			extra = (String) pdata.get(4);
	}

	/**
	 * Field initializers run before the constructor body, so any part the path lacks keeps these
	 * defaults.
	 */
	String domain = "";
	String name = "";
	int number = -1;
	String extra = "";

}
