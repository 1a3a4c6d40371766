/*
 * Shows a modal dialog that lists the available print services as radio buttons, so the user can
 * pick one and confirm with OK or back out with Cancel. The constructor lays out the panels and
 * buttons, sets the version text and fills the list. It throws PrinterChooseException when no
 * printer is found, so no dialog is returned in that case. After the modal `setVisible(true)`
 * returns, the caller reads `isChoosed` to tell OK from Cancel and calls
 * `GetSelectedPrintService`, which turns the selected button's label back into a `PrintService`
 * through `BarcodePrinter`.
 */
package swing;

import barcode.BarcodePrinter;
import barcode.PrinterChooseException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import utils.Settings;

public class ChoosePrinterDialog extends JDialog {

	private static final long serialVersionUID = 8152699589056427287L;
	private final JPanel contentPanel = new JPanel();
	private final ButtonGroup buttonGroup =  new ButtonGroup();
	/**
	 * Only the two button listeners set this: true for OK, false for Cancel. Closing the window
	 * with its frame control leaves it unchanged, so it stays false if neither button was ever
	 * pressed.
	 */
	private boolean choosed;
	private JLabel versionLabel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launcher that shows the dialog with the system look and feel. Any failure,
		// including an empty printer list, is only printed.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			ChoosePrinterDialog dialog = new ChoosePrinterDialog(Settings.getInstance().getApp_version());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public ChoosePrinterDialog(String version) throws PrinterChooseException {
	    
		// All layout is built before the list is filled, because `PopulatePrinterList` adds rows
		// to `contentPanel`, which must already sit inside the scroll pane.
		setTitle("Wybierz używaną drukarkę");
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		buttonPane.add(panel, BorderLayout.WEST);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		
		// This placeholder text is replaced at the end of the constructor with "v" plus the
		// version passed in.
		versionLabel = new JLabel("v1.0.0");		
		versionLabel.setForeground(Color.DARK_GRAY);
		versionLabel.setFont(new Font("Tahoma", Font.PLAIN, 9));
		versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(versionLabel);
		JPanel panel_1 = new JPanel();
		buttonPane.add(panel_1, BorderLayout.EAST);
		panel_1.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		{
			JButton okButton = new JButton("OK");
			panel_1.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// The flag is set before hiding, because hiding a modal dialog returns control
					// to whoever called `setVisible(true)`, and that caller then reads
					// `isChoosed`.
					choosed = true;
					ChoosePrinterDialog.this.setVisible(false);
				}
			});
			okButton.setActionCommand("OK");
			// Pressing Enter anywhere in the dialog triggers OK.
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton("Anuluj");
			panel_1.add(cancelButton);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					choosed = false;
					ChoosePrinterDialog.this.setVisible(false);
				}
			});
			cancelButton.setActionCommand("Cancel");
		}
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(null);
		panel_2.setLayout(new BorderLayout(0, 0));
		// The list sits at NORTH so the rows stack from the top instead of being spread over the
		// whole viewport.
		panel_2.add(contentPanel, BorderLayout.NORTH);
		contentPanel.setBorder(null);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{0};
		gbl_contentPanel.rowHeights = new int[]{0};
		gbl_contentPanel.columnWeights = new double[]{Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		// The scroll pane lets a long printer list scroll rather than grow the fixed 450x300
		// window.
		JScrollPane scrollPane = new JScrollPane(panel_2);
		scrollPane.setBorder(null);
		scrollPane.setViewportBorder(null);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, `setVisible(true)` blocks until one of the buttons hides the dialog.
		setModal(true);
		
		this.getVersionLabel().setText("v" + version);
		// If this throws, the exception leaves the constructor, so no half-built dialog reaches
		// the caller.
		PopulatePrinterList();
	}
	
	/**
	 * The ButtonGroup allows at most one selected button, so the first match is the only match.
	 * The method returns null only if no button is selected.
	 */
	public PrintService GetSelectedPrintService() throws PrinterChooseException {
		Enumeration<AbstractButton> buttons = buttonGroup.getElements();
		AbstractButton button;
		while(buttons.hasMoreElements()) {
			button = buttons.nextElement();
			if(button.isSelected()) {
				return BarcodePrinter.GetPrintServiceByName(button.getText());
			}
		}
		return null;
	}
	private void PopulatePrinterList() throws PrinterChooseException {
		// Only services that accept raw byte-array data with an auto-sensed format are listed.
		PrintService[] services =  PrintServiceLookup.lookupPrintServices(DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
		if(services.length == 0)
			throw new PrinterChooseException("Nie znaleziono żadnej drukarki");
		GridBagConstraints c = new GridBagConstraints();
		// With no name match, the first service is preselected. For example, with services [A,
		// Bzebra, C], index 1 is chosen, and the loop's break keeps the first match if several
		// names match.
		int default_index = 0;
		for(int i =0; i < services.length; i++) {
			PrintService printService = services[i];
			//jeśli znajdzie jakąkolwiek drukarkę zawierającą w nazwie stringa zebra, ustawi ją domyślnie
			if(printService.getName().toLowerCase().contains("zebra")) {
				default_index = i;
				break;
			}
		}
		for(int i =0; i < services.length; i++) {
			PrintService service =  services[i];
			JRadioButton button = new JRadioButton(service.getName());
			// Exactly one button starts selected, so OK always has a printer to resolve.
			button.setSelected(i == default_index);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			// Each service gets its own row in lookup order. Reusing `c` works because
			// GridBagLayout copies the constraints on `add`.
			c.gridy = i;
			buttonGroup.add(button);
			contentPanel.add(button,c);
		}

	}
	public boolean isChoosed() {
		return choosed;
	}
	public JLabel getVersionLabel() {
		return versionLabel;
	}
	
}
