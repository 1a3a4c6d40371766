/*
 * Builds a single ZPL label that prints the input as an EAN-13 barcode, placing it at the stored
 * margins with the stored module width, ratio and height.
 */
package barcode.commands.zpl;

import barcode.commands.PrinterAbstractCommand;

public class ZplEan13Command extends PrinterAbstractCommand {

    public ZplEan13Command(String input) {
        super(input);
    }

    public ZplEan13Command(String input, int margin_left, int margin_top, int height, int n_width, double n_ratio) {
        super(input, margin_left, margin_top, height, n_width, n_ratio);
    }

    @Override
    public String getCommand() {
        // The ^BE fields are normal orientation, bar height, then Y to print the human-readable
        // line and N to keep it below the bars; ^XA and ^XZ open and close the label.
        return "^XA" +
            "^FO" + getMargin_left() + "," + getMargin_top() +
            "^BY" + getN_width() + "," + getN_ratioString() +
            "^BEN," + getHeight() + "," + "Y,N" +
            "^FD" + getInput() + "^FS"
            + "^XZ"
            ;
    }

}
