package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Places the lookup preview of a pane on its window's popup layer, next to the mouse. Keys typed
 * in the preview run the pane's own actions.
 */
final class ComponentHost {

	JComponent component;
	private PreviewPanel current;

	public ComponentHost(JComponent host) {
		component = host;
	}

	/**
	 * The preview that was placed before is taken off the layer first. The preview keeps its
	 * preferred size as far as the layer allows, and is moved left and up to stay inside it.
	 */
	public final void attach(PreviewPanel panel) {
		JRootPane root = SwingUtilities.getRootPane(component);
		if (root == null) {
			return;
		}
		JLayeredPane layer = root.getLayeredPane();
		if (current != null && current.getParent() != null) {
			Container parent = current.getParent();
			Rectangle bounds = current.getBounds();
			parent.remove(current);
			parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		current = panel;
		Point position = component.getMousePosition();
		if (position == null) {
			position = new Point(0, 0);
		}
		position = SwingUtilities.convertPoint(component, position, layer);
		Dimension size = panel.getPreferredSize();
		size.width = Math.min(size.width, layer.getWidth());
		size.height = Math.min(size.height, layer.getHeight());
		position.x = Math.max(0, Math.min(position.x, layer.getWidth() - size.width));
		position.y = Math.max(0, Math.min(position.y, layer.getHeight() - size.height));
		panel.setBounds(position.x, position.y, size.width, size.height);
		layer.add(panel, JLayeredPane.POPUP_LAYER);
		panel.editor.addKeyListener(new KeyShortcutListener2(this));
		panel.addComponentListener(new ComponentHideAdapter(this));
		panel.validate();
		panel.repaint();
	}
}
