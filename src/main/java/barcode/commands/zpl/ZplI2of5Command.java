/*
 * Builds a single ZPL label that prints the input as an Interleaved 2 of 5 barcode, using the
 * stored margins, module width, ratio and height.
 */
package barcode.commands.zpl;

import barcode.commands.PrinterAbstractCommand;

public class ZplI2of5Command extends PrinterAbstractCommand {

    public ZplI2of5Command(String input) {
        super(input);
    }

    public ZplI2of5Command(String input, int margin_left, int margin_top, int height, int n_width, double n_ratio) {
        super(input, margin_left, margin_top, height, n_width, n_ratio);
    }

    @Override
    public String getCommand() {
        // After normal orientation and height, ^B2 takes Y to print the readable line, N to keep
        // it below the bars, and N to add no check digit.
        return "^XA" +
            "^FO" + getMargin_left() + "," + getMargin_top() +
            "^BY" + getN_width() + "," + getN_ratioString() +
            "^B2N," + getHeight() + "," + "Y,N,N" +
            "^FD" + getInput() + "^FS"
            + "^XZ"
            ;
    }

}
