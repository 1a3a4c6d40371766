/*
 * Renders each JTree node, whose value must be an X509Certificate, as the short common name of the
 * certificate subject. Nodes have no icons, and unselected nodes use black text.
 */
package talvirio.utils;

import java.awt.Color;
import java.awt.Component;
import java.security.cert.X509Certificate;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CertificateCellRenderer extends DefaultTreeCellRenderer {
	Color elementColor;
	Color attributeColor;
	
	public CertificateCellRenderer() {
		this.elementColor = new Color(0, 0, 0);
		this.attributeColor = new Color(0, 0, 0);
		// no node icons
		setOpenIcon(null);
		setClosedIcon(null);
		setLeafIcon(null);
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Any node value that is not an X509Certificate fails this cast with ClassCastException.
		X509Certificate node = (X509Certificate) value;
                value = GetShortName(node.getSubjectX500Principal().getName());
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                // selected is set by the superclass call above, so this check must follow it.
                // Selected rows keep the superclass colours.
                if(!selected) setForeground(this.elementColor);
                return this;
	}

    /**
     * Takes the text between "CN=" and the next comma, so "CN=Test CA,O=Org" gives "Test CA"; a name
     * without CN is shown whole.
     */
    private String GetShortName(String name) {
        int startIndex = name.indexOf("CN=");
        if (startIndex == -1) {
            return name;
        }
        int endIndex = name.indexOf(",", startIndex);
        if (endIndex == -1) {
            return name.substring(startIndex + 3);
        } else {
            return name.substring(startIndex + 3, endIndex);
        }
    }
}
