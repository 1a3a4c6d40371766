/*
 * Holds the input text and the layout values that a printer command needs, and leaves building the
 * command text to subclasses through getCommand. Each constructor first loads the defaults from
 * the Settings singleton through the one-argument constructor; the longer ones then overwrite
 * every value, so Settings is read even when all values are passed in. The wide width and the
 * wide-to-narrow ratio stay tied together: whichever is given, the other is derived from it and
 * the narrow width.
 */
package barcode.commands;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import utils.Settings;

public abstract class PrinterAbstractCommand {

    private String input;

    private int margin_left;
    private int margin_top;
    private int height;
    private int n_width; //narrow width
    private int w_width; //wide width
    private double n_ratio; //narrow ratio (wide / narrow)

    public PrinterAbstractCommand(String input) {
        this.input = input;

        Settings s = Settings.getInstance();
        this.margin_left = s.getMargin_left();
        this.margin_top = s.getMargin_top();
        this.height = s.getHeight();
        this.n_width = s.getN_width();
        this.w_width = s.getW_width();
        // Floating-point division: wide 5 and narrow 2 give 2.5; a narrow width of 0 gives
        // Infinity or NaN, not an exception.
        this.n_ratio = (double) this.w_width / this.n_width;
    }

    public PrinterAbstractCommand(String input, int margin_left, int margin_top, int height, int n_width, double n_ratio) {
        this(input);

        this.n_width = n_width;
        // The product is truncated toward zero: narrow 3 with ratio 2.5 gives 7.5, stored as 7, so
        // the stored width and ratio can disagree slightly.
        this.w_width = (int) (n_width * n_ratio);
        this.n_ratio = n_ratio;

        this.margin_left = margin_left;
        this.margin_top = margin_top;
        this.height = height;
    }

    public PrinterAbstractCommand(String input, int margin_left, int margin_top, int height, int n_width, int w_width) {
        this(input);

        this.n_width = n_width;
        this.w_width = w_width;
        this.n_ratio = (double) w_width / n_width;

        this.margin_left = margin_left;
        this.margin_top = margin_top;
        this.height = height;
    }

    public abstract String getCommand();

    public String getInput() {
        return input;
    }

    public int getN_width() {
        return n_width;
    }

    public double getN_ratio() {
        return n_ratio;
    }

    public String getN_ratioString() {
        // At most one decimal and a dot separator whatever the default locale: 2.5 gives "2.5",
        // 3.0 gives "3" and 7/3 gives "2.3".
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return df.format(n_ratio);
    }

    public int getW_width() {
        return w_width;
    }

    public int getMargin_left() {
        return margin_left;
    }

    public int getMargin_top() {
        return margin_top;
    }

    public int getHeight() {
        return height;
    }
}
