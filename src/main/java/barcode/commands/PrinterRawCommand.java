/*
 * Uses the input text unchanged as the command; its layout values are the Settings defaults.
 */
package barcode.commands;

public class PrinterRawCommand extends PrinterAbstractCommand {

    public PrinterRawCommand(String input) {
        super(input);
    }

    @Override
    public String getCommand() {
        return this.getInput();
    }
}
