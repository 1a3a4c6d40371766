package talvirio.utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class Center {

	/** Places the (already packed) window in the middle of the screen. */
	public static void center(Window w) {
		Dimension rozmiar = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (rozmiar.width - w.getWidth()) / 2;
		int y = (rozmiar.height - w.getHeight()) / 2;
		w.setLocation(x, y);
	}
}
