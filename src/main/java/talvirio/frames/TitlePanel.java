/*
 * Draws a panel with a header image at its top left and a title string over it, shrinking the text
 * when it would not fit. Both constructors open the bundled image stream first. If the static
 * Settings.imagesPath is set, they read the image from that URL and fall back to the bundled
 * stream only on a read error; otherwise they read the bundled stream directly. The four-argument
 * constructor first parses settings XML, which may set Settings.imagesPath for this and later
 * panels. The setters store a value and repaint.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

public class TitlePanel extends JPanel {

    /**
     * The same name is appended both to the web base path and to the bundled resources folder.
     */
    private final static String topImageName = "top.jpg";
    private String title;
    private Color textColor = LabelSettings.defaultColor;
    private boolean antialiasing = false;
    private BufferedImage topImage;
    private int fontStyle = Font.PLAIN;
    private int fontSize = LabelSettings.defaultSize;
    private InputStream inTopImage = null;

    public TitlePanel(String title, Color textColor, boolean antialiasing) {

        this.title = title;
        this.textColor = textColor;
        this.antialiasing = antialiasing;

        // Null when the resource is missing; loadFromLocalResources reads from this stream.
        inTopImage = this.getClass().getClassLoader().getResourceAsStream("resources/" + topImageName);

        if (Settings.imagesPath != null) {
            loadFromWeb();
        } else if (inTopImage != null) {
            loadFromLocalResources();
        } else {
            topImage = null;
        }

    }

    private void loadFromWeb() {
        try {
            // Loads top.jpg file from web
            topImage = ImageIO.read(new URL(Settings.imagesPath + topImageName));
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
            // As in the constructors, the bundled image only when it is there.
            if (inTopImage != null) {
                loadFromLocalResources();
            }
        }

    }

    private void loadFromLocalResources() {
        try {
            // Loads top.jpg file from local resources
            topImage = ImageIO.read(inTopImage);
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }

    }

    /**
     * Creates new form TitlePanel
     * @param title - tytuł ramki 
     * @param textColor - kolor tekru tytułu
     * @param antialiasing - czy wygładzać 
     * @param settings - parametry ustawień 
     */
    public TitlePanel(String title, Color textColor, boolean antialiasing, String settings) {

        // This must run before the image source is chosen, because it can set Settings.imagesPath,
        // which the check below reads.
        LoadSettings(settings);

        this.title = title;
        this.textColor = textColor;
        this.antialiasing = antialiasing;

        inTopImage = this.getClass().getClassLoader().getResourceAsStream("resources/" + topImageName);

        if (Settings.imagesPath != null) {
            loadFromWeb();
        } else if (inTopImage != null) {
            loadFromLocalResources();
        } else {
            topImage = null;
        }

    }

    /**
     * Ustwawia tytuł na ramce 
     * @param title 
     */
    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    /**
     * Ustawia rozmiar fonta w tytule 
     * @param fontSize 
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        repaint();
    }

    /**
     * Stawia styl czcionki tytułu 
     * @param fontStyle 
     */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        repaint();
    }

    /**
     * Ustawia kolor czcionki tytułu 
     * @param textColor 
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        
        g2.drawImage(topImage, 0, 0, null);
        g2.setColor(textColor);
        g2.setFont(new Font("Lucida Sans Unicode", fontStyle, fontSize));
        
        if (antialiasing) {
            g2.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING, 
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        
        // Leaves a 40 pixel left margin and places the baseline 40 pixels down, before any
        // scaling.
        Point p = scaleTitleText(g2, title, 40, 40);
        g2.drawString(title, p.x, p.y);
        
    }


    /**
     * Changes the transform of g2 itself, so the drawString that follows is drawn scaled too.
     * Example: a title 600 wide with x 40 needs 680, so in a panel 340 wide the scale is 0.5.
     */
    public Point scaleTitleText(Graphics2D g2, String title, double x, double y) {
        FontMetrics fm = g2.getFontMetrics();
        double width = fm.stringWidth(title);
        
        if (fm.stringWidth(title) + 2 * x > getWidth()) {
            double scale = getWidth() / (width + 2 * x);
            g2.scale(scale, scale);

            // With a scale of 0.5, x and y become 80, which the scaled transform maps back to 40
            // device pixels, so the margins stay the same on screen.
            x /= scale;
            y /= scale;
        }
        // Coordinates are truncated toward zero when converted to int.
        return new Point((int) x, (int) y);
    }


    private void LoadSettings(String settings) {

        // With null or empty settings, the defaults and the current Settings.imagesPath are kept.
        if (settings == null || settings.length() == 0) {
            return;
        }

        XMLDocumentClass settXML;
        try {
            settXML = new XMLDocumentClass(settings, "settings.xml");
            // Content that is not recognised as XML leaves every setting unchanged.
            if (settXML.GetType() == XMLDocumentClass.NOTXML) {
                return;
            }

            Document settDoc = settXML.GetDocument();
            // Matches the element in any namespace. Only the first match is used, and its text
            // becomes the shared image base path.
            NodeList nl = settDoc.getElementsByTagNameNS("*", "imagesPath");
            if (nl.getLength() != 0) {
                Settings.imagesPath = nl.item(0).getTextContent();
            }

            nl = settDoc.getElementsByTagNameNS("*", "labelSetting");
            nl.item(0);
        } catch (IOException ex) {
        }



    }
}
