/*
 * Presents a certificate chain as a single-branch Swing tree: the last array element is the root,
 * each node's only child is the element one index lower, and element 0 is the sole leaf. The model
 * is fixed at construction, so listener registration and value edits are ignored.
 */
package talvirio.utils;

import java.security.cert.X509Certificate;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CertificateTreeModel implements TreeModel {
	private X509Certificate[] chain;

	public CertificateTreeModel (X509Certificate[] chain) {
		this.chain = chain;
	}

	public Object getRoot() {
		return this.chain[this.chain.length-1];
	}

	public Object getChild(Object parent, int index) {
		for(int i = 0; i < this.chain.length; i ++)
			if (chain[i].equals (parent))
				return i == 0 ? chain[i] : chain[i-1];
		return parent;
	}

	public int getChildCount(Object parent) {
		return this.chain[0].equals (parent) ? 0 :  1;
	}

	public boolean isLeaf(Object node) {
		return this.chain[0].equals (node);
	}

	public int getIndexOfChild(Object parent, Object child) {
		for(int i = 0; i < this.chain.length; i ++)
			if (chain[i].equals (child))
				return i;
		throw new RuntimeException ("this should never happen!");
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
