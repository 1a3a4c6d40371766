package talvirio.tests;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Kopiuje plik License.pdf do katalogu tymczasowego jako plik.pdf
 *
 */
public class OpenFile {

    public static void main(String[] args) throws IOException {

        Desktop desktop = Desktop.getDesktop();

        File file = new File("License.pdf");
        // License.pdf is resolved against the working directory.
        BufferedInputStream br = new BufferedInputStream(new FileInputStream(file));

        String temp = System.getProperty("java.io.tmpdir", "");

        // The copy is always named plik.pdf in the temp directory, so it replaces any earlier
        // copy.
        File fileoutput = new File(temp, "plik.pdf");

        BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(fileoutput));

        int b;
        while ((b = br.read()) != -1) {
            bw.write(b);
        }

        br.close();
        // Closing the output stream flushes its buffer. Without this the copy may be cut short.
        bw.close();
    }
}
