/*
 * Opens a frame containing a TitlePanel so its rendering of a title with Polish diacritics can be
 * checked by eye.
 */
package talvirio.tests;

import java.awt.Color;

import javax.swing.JFrame;

import talvirio.frames.TitlePanel;

public class TitlePanelTest extends JFrame {
    TitlePanelTest() {
        
    }
    
    public static void main(String[] args) {
        TitlePanelTest tpt = new TitlePanelTest();
        // The colour and boolean are passed to TitlePanel as given.
        TitlePanel tp = new TitlePanel("test elo cienszko jest ąźżĆ", new Color(21, 21, 21), true);
        tpt.add(tp);
        tpt.setVisible(true);
    }
}
