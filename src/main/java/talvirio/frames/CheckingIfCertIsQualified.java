/*
 * Modal or modeless progress dialog that shows a status label above a progress bar while some
 * check runs. The constructor builds the layout, centres the window and applies colours from
 * shared settings. Callers then push progress through setProgressBarValue and setInfoLabelText. As
 * with any Swing component, those calls belong on the event dispatch thread.
 */
package talvirio.frames;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import talvirio.utils.Center;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

public class CheckingIfCertIsQualified extends JDialog {

    public CheckingIfCertIsQualified(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: it creates titlePanel and pnlBackground, which the lines below
        // dereference, and it packs the dialog so it has its final size before centring.
        initComponents();
        center();

        // Settings are looked up by the simple class name; null means no entry exists, and the
        // title bar keeps the black colour given in initComponents.
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName()); //ustawienie koloru paska z tytułem jeśli trzeba
        if( ls != null){
            // The cast holds because initComponents always stores a TitlePanel in this
            // JPanel-typed field.
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        this.getContentPane().setBackground(Settings.backgroundColor);
        // Both are set because pnlBackground covers most of the content pane, so colouring only
        // one would leave the default background visible.
        pnlBackground.setBackground(Settings.backgroundColor);
    }

   private void center() {
        Center.center(this);
    }

    private void initComponents() {

        titlePanel = new TitlePanel("Wysyłanie podpisanego pliku", java.awt.Color.BLACK, true);
        pnlBackground = new JPanel();
        progressBar = new JProgressBar();
        infoLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wysyłanie podpisanego pliku");

        titlePanel.setPreferredSize(new java.awt.Dimension(450, 70));

        javax.swing.GroupLayout titlePanelLayout = new javax.swing.GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
            titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 560, Short.MAX_VALUE)
        );
        titlePanelLayout.setVerticalGroup(
            titlePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 70, Short.MAX_VALUE)
        );

        // Without this, the percentage text set in setProgressBarValue would never be drawn on the
        // bar.
        progressBar.setStringPainted(true);

        infoLabel.setText("Trwa sprawdzanie");

        javax.swing.GroupLayout pnlBackgroundLayout = new javax.swing.GroupLayout(pnlBackground);
        pnlBackground.setLayout(pnlBackgroundLayout);
        pnlBackgroundLayout.setHorizontalGroup(
            pnlBackgroundLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlBackgroundLayout.createSequentialGroup()
                .addGroup(pnlBackgroundLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlBackgroundLayout.createSequentialGroup()
                        .addGap(196, 196, 196)
                        .addComponent(infoLabel))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlBackgroundLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlBackgroundLayout.setVerticalGroup(
            pnlBackgroundLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(titlePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
            .addComponent(pnlBackground, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(titlePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlBackground, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from the preferred sizes above, so the title panel's 560-pixel minimum
        // width sets the starting width.
        pack();
    }


    /**
     * The default bar range is 0 to 100, so value is treated as a percentage. For example, 42
     * fills the bar to 42% and shows "42%". Out-of-range input is clamped by the bar's model, but
     * the text still shows the raw number: 150 gives a full bar labelled "150%".
     */
    public void setProgressBarValue(int value){
        progressBar.setValue(value);
        progressBar.setString(value +"%");
    }

    public void setInfoLabelText(String text){
        infoLabel.setText(text);
    }

    private JLabel infoLabel;
    private JPanel pnlBackground;
    private JProgressBar progressBar;
    /**
     * Declared as JPanel but always holds a TitlePanel, which the constructor relies on when it
     * casts.
     */
    private JPanel titlePanel;
}
