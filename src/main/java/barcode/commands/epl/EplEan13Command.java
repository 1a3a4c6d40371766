/*
 * Builds a three-line printer program from this command's margins, bar widths, height and input;
 * the middle line starts with B and puts the input in double quotes.
 */
package barcode.commands.epl;

import barcode.commands.PrinterAbstractCommand;

public class EplEan13Command extends PrinterAbstractCommand {

	public EplEan13Command(String input) {
		super(input);
	}

	public EplEan13Command(String input, int margin_left, int margin_top, int height, int n_width, int w_width) {
		super(input, margin_left, margin_top, height, n_width, w_width);
	}

	@Override
	public String getCommand() {
		// With margins 10 and 20, widths 2 and 5, height 100 and input 123, the middle line is
		// B10,20,0,E30,2,5,100,B,"123".
		return "N\n"
				+ "B" + this.getMargin_left() + "," + this.getMargin_top() + ",0,E30," + this.getN_width() + "," + this.getW_width() + "," + this.getHeight() + ",B,\"" + this.getInput() + "\"\n"
				+ "P1\n";
	}
}
