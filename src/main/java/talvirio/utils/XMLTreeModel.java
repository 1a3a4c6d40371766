/*
 * Presents a DOM Document as a read-only Swing tree. Each query rebuilds a node's child list
 * through children(), so getChild, getChildCount and getIndexOfChild agree on the same indexes.
 * Listener registration is ignored, so edits to the document are not reported to the tree.
 */
package talvirio.utils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTreeModel implements TreeModel {
	private Document document;

	public XMLTreeModel (Document document) {
		this.document = document;
	}

	public Object getRoot() {
		return this.document;
	}

	/** Attributes (as leaves) first, then child nodes; whitespace-only text is left out (the document is not changed). */
	private List<Node> children(Object parent) {
		List<Node> list = new ArrayList<Node>();
		// Attributes are shown as leaves, even though DOM may give them text children.
		if (((Node) parent).getNodeType() == Node.ATTRIBUTE_NODE)
			return list;
		NamedNodeMap attributes = ((Node) parent).getAttributes();
		// getAttributes() is null for nodes other than elements, which the loop condition allows
		// for.
		for (int i = 0; attributes != null && i < attributes.getLength(); i ++)
			list.add(attributes.item(i));
		NodeList nodes = ((Node) parent).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i ++) {
			Node node = nodes.item(i);
			// Text such as the indentation "\n  " between elements is hidden; non-text nodes are
			// always kept.
			if (node.getNodeType() != Node.TEXT_NODE || node.getNodeValue().trim().length() > 0)
				list.add(node);
		}
		return list;
	}

	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	public boolean isLeaf(Object node) {
		// A node is a leaf when it has neither attributes nor visible children.
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 when child is not among the visible children, which TreeModel requires.
		return children(parent).indexOf(child);
	}

	public void addTreeModelListener(TreeModelListener l) {
		// ignored
	}

	public void removeTreeModelListener(TreeModelListener l) {
		// ignored
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// ignored
	}
}
