/*
 * Renders certificate table cells on a pink background when the row's certificate has expired or
 * its chain holds fewer than two certificates, and on white otherwise. It also sets an HTML
 * tooltip listing each of those problems. The expiry date is parsed from model column 3 and the
 * chain comes from kseList, both through the model row index. kseList must therefore stay in the
 * same order as the table model.
 */
package talvirio.utils;

import java.awt.Color;
import java.awt.Component;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import talvirio.keyStoreHandling.KeyStoreEntry;

/**
 * Klasa odpowiada za koloryzację komórek w obszarze certyfikatów. Jeżeli
 * certyfikat jest nieważny lub nie ma wystawcy, komórka ma różowe tło, jeżeli
 * certyfikat ważny i posiada wystawcę to białe.
 */
public class ExpireDateCellRenderer extends JLabel implements TableCellRenderer {
    /**
     * Indexed by model row, not view row.
     */
    List<KeyStoreEntry> kseList;

    public ExpireDateCellRenderer(List<KeyStoreEntry> kseList) {
        setOpaque(true);
        this.kseList = kseList;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object obj,
            boolean isSelected,
            boolean hasFocus,
            int row, int column) {
        // Column 3 must hold a two-digit day, month and year followed by hours and minutes. The
        // ParseException is ignored, so an unparsable value returns the label with the text,
        // colours and tooltip left from its previous use.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
        Date dateCert = null;
        try {
            // convertRowIndexToModel keeps the lookup pointing at the right row when the table is
            // sorted or filtered.
            dateCert = sdf.parse((String) table.getModel().getValueAt(table.convertRowIndexToModel(row), 3));
            Date dateNow = new Date();
            setForeground(Color.black);
            String tooltipMessage = "<html>";
            List<X509Certificate> chain = kseList.get(table.convertRowIndexToModel(row)).getCertificateChain();


            if (obj != null) {
                setText(obj.toString());
            }
            // zaznaczenie całego wiersza
            if (isSelected) {
                // Selected rows keep the table's selection colours, so for them problems show only
                // in the tooltip.
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
                // jeśli certyfikat utracił ważność
                if (dateCert.before(dateNow)) {
                    tooltipMessage = tooltipMessage + "Certyfikat utraci\u0142 wa\u017cno\u015b\u0107!";
                }

                // jeśli lista wystawców jest za krótka
                if (chain.size() < 2) {
                    // The <p> break is added only when the expiry message already precedes this
                    // one.
                    if (!tooltipMessage.equals("<html>")) {
                        tooltipMessage = tooltipMessage + "<p>";
                    }
                    tooltipMessage = tooltipMessage + "W systemie nie znaleziono certyfikatu wystawcy.";
                }
            } else {
                if (dateCert.before(dateNow) || chain.size() < 2) {
                    setBackground(Color.pink);
                    // jeśli certyfikat utracił ważność
                    if (dateCert.before(dateNow)) {
                        tooltipMessage = tooltipMessage + "Certyfikat utraci\u0142 wa\u017cno\u015b\u0107!";
                    }

                    // jeśli lista wystawców jest za krótka
                    if (chain.size() < 2) {
                        if (!tooltipMessage.equals("<html>")) {
                            tooltipMessage = tooltipMessage + "<p>";
                        }
                        tooltipMessage = tooltipMessage + "W systemie nie znaleziono certyfikatu wystawcy.";
                    }
                } else {
                    setBackground(Color.white);
                }
            }
            // A tooltip with no message is set to null, so no empty tooltip appears.
            if (tooltipMessage.equals("<html>")) {
                tooltipMessage = null;
            }
            this.setToolTipText(tooltipMessage);

        } catch (ParseException ex) {
        } catch (KeyStoreException ex) {
            Logger.getLogger(ExpireDateCellRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }
}
