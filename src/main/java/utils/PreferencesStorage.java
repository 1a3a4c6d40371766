/*
 * Lazily created singleton that caches the selected printer name from the user preferences node
 * /applet/barcode_scanner. The name is read once when the instance is built, and the setter writes
 * it back straight away. `resetPreferences` clears the stored node, but an instance that already
 * exists keeps its cached name.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class PreferencesStorage {
	private static PreferencesStorage instance = null;
	
	private static Preferences getPreferencesNode() {
		return Preferences.userRoot().node("/applet/barcode_scanner");
	}
	public String getSettingsString() throws BackingStoreException,IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// `exportSubtree` writes the node and its children as an XML preferences document.
		getPreferencesNode().exportSubtree(os);
		return new String(os.toByteArray());
	}
	private PreferencesStorage() throws BackingStoreException {	
		Preferences p = getPreferencesNode();
		// The value is null when the key is absent, so `isPrinterNameSet` stays false until a name
		// is set.
		printer_name = p.get("printer_name",null);
	}
	
	/**
	 * @return the printer_name
	 */
	public String getPrinter_name() {
		return printer_name;
	}

	private String printer_name;

	public static PreferencesStorage getInstance() throws BackingStoreException{
		if(instance == null)
			instance = new PreferencesStorage();
		return instance;
	}

	/**
	 * @param printer_name the printer_name to set
	 */
	public void setPrinter_name(String printer_name) {
		this.printer_name = printer_name;
		this.SerializeAllCurrentSettings();
	}
	private void SerializeAllCurrentSettings() {
		Preferences p = getPreferencesNode();
		// `Preferences.put` throws NullPointerException for a null value, so
		// `setPrinter_name(null)` fails here after the field has already changed.
		p.put("printer_name", this.printer_name);
	}
	public static void resetPreferences() throws BackingStoreException {
		Preferences p = getPreferencesNode();
		// The child node is cleared as well as the node's own keys.
		p.node("printer_name").clear();
		p.clear();
		
	}
	public boolean isPrinterNameSet() {
		if(this.getPrinter_name() != null)
			return true;
		return false;
	}
	public static void main(String... args) throws BackingStoreException, IOException {
		PreferencesStorage.resetPreferences();
	
	}
	
}
