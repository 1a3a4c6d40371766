/*
 * Renders DOM nodes in a JTree as text without icons. Attributes appear as name="value" in green,
 * elements and nodes without a value by their name in dark blue, and other nodes by their trimmed
 * value. The colour is applied only to unselected rows.
 */
package talvirio.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

public class XMLCellRenderer extends DefaultTreeCellRenderer {
	Color elementColor;
	Color attributeColor;
	
	public XMLCellRenderer() {
		this.elementColor = new Color(0, 0, 128);
		this.attributeColor = new Color(0, 128, 0);
		// no node icons
		setOpenIcon(null);
		setClosedIcon(null);
		setLeafIcon(null);
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Color color = this.elementColor;
		// Values that are not DOM nodes are passed through unchanged in the element colour.
		if (value instanceof Node) {
			Node node = (Node) value;
			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				value = node.getNodeName() + "=\"" + node.getNodeValue() + "\"";
				color = this.attributeColor;
			} else if (node.getNodeType() == Node.ELEMENT_NODE || node.getNodeValue() == null) {
				value = node.getNodeName();
			} else {
				value = node.getNodeValue().trim();
			}
		}
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The selected field is set by the superclass call above, so selected rows keep the look's
		// selection colours.
		if(!selected) setForeground(color);
		return this;
	}
}
