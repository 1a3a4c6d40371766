/*
 * Describes how a title panel's label looks (colour, bold, italics, size and text) and keeps one
 * such description per class name in a static map. getSettings returns null for a class name
 * without an entry. setTitlePanel applies a description only while the static isSet flag is true.
 */
package talvirio.utils;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import talvirio.frames.TitlePanel;

public class LabelSettings {

    public static boolean isSet = false;
    public static HashMap<String, LabelSettings> settingsMap = new HashMap<String, LabelSettings>();
    public Color color;
    public boolean Bold;
    public boolean Italics;
    public int fontSize;
    public String content;
    public static Color defaultColor = Color.black;
    public static int defaultSize = 21;
    public static boolean defaultItalics = false;
    public static boolean defaultBold = false;


    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return Bold;
    }

    public void setBold(boolean Bold) {
        this.Bold = Bold;
    }

    public boolean isItalics() {
        return Italics;
    }

    public void setItalics(boolean Italics) {
        this.Italics = Italics;
    }

    /**
     * Ustawia czcionkę, kolor i treść tytułu na panelu
     * @param dlg
     */
    public void setTitlePanel(TitlePanel dlg) {
        if (isSet == false) {
            return;
        }
        // Font.PLAIN is 0, and BOLD and ITALIC are separate bits, so adding them combines the
        // styles. With both flags set, style is 3, meaning bold and italic.
        int style = Font.PLAIN;
        dlg.setFontSize(fontSize);
        if (Bold) {
            style += Font.BOLD;
        }
        if (Italics) {
            style += Font.ITALIC;
        }
        dlg.setFontStyle(style);
        dlg.setTextColor(color);
        // content must not be null. An empty string keeps the panel's current title, while font
        // and colour are still applied.
        if (!content.equals("")) {
            dlg.setTitle(content);
        }

    }

    public static LabelSettings getSettings(String className){
        LabelSettings ls = settingsMap.get(className);
        return ls;

    }
}
