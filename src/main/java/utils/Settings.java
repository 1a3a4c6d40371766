/*
 * Lazily built singleton that holds the application version and the barcode layout values:
 * margins, height, and narrow and wide bar widths. On first use it reads them from the classpath
 * resource /project.properties. Any IOException switches to hard-coded defaults instead.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {
	private static Settings settings = null;
	
	private String app_version;
	private int margin_left;
	private int margin_top;
	private int height;
	private int n_width;
	private int w_width;
	
	private Settings(String path) throws IOException {
		Properties properties = new Properties();
		// The path starts with "/", so it is looked up from the classpath root, not from this
		// class's package.
		InputStream stream = Settings.class.getResourceAsStream(path);
		// a missing resource falls back to the defaults like any other read error
		if(stream == null)
			throw new IOException("Resource not found: " + path);
		properties.load(stream);
		this.app_version = properties.getProperty("app.version");
		// A missing or non-numeric key makes `parseInt` throw NumberFormatException. That is not
		// an IOException, so it passes through `getInstance` without using the defaults.
		this.w_width = Integer.parseInt(properties.getProperty("barcode.wide.width"));
		this.n_width = Integer.parseInt(properties.getProperty("barcode.narrow.width"));
		this.height = Integer.parseInt(properties.getProperty("barcode.height"));
		this.margin_left = Integer.parseInt(properties.getProperty("barcode.margin.left"));
		this.margin_top = Integer.parseInt(properties.getProperty("barcode.margin.top"));	
		
	}
	/**
	 * These are the defaults used when the resource cannot be read, with version "0.0.0".
	 */
	private Settings() {
		this.app_version = "0.0.0";
		this.margin_left = 90;
		this.margin_top = 50;
		this.height = 130;
		this.n_width = 3;
		this.w_width = 9;
	}
	private static String settings_path = "/project.properties";
	public static Settings getInstance() {
		if(settings == null) {
			try {
				// The file is read only on the first call, and later calls return the same
				// instance even after a fallback.
				settings = new Settings(settings_path);
			} catch (IOException e) {
				System.out.println("Błąd wczytywania ustawień z pliku, przywracanie wartości domyslnych");
				settings = new Settings();
			}
		}
		return settings;
	}
	/**
	 * @return the app_version
	 */
	public String getApp_version() {
		return app_version;
	}
	/**
	 * @return the margin_left
	 */
	public int getMargin_left() {
		return margin_left;
	}
	/**
	 * @return the margin_top
	 */
	public int getMargin_top() {
		return margin_top;
	}
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @return the n_width
	 */
	public int getN_width() {
		return n_width;
	}
	/**
	 * @return the w_width
	 */
	public int getW_width() {
		return w_width;
	}
}
