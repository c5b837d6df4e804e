package net.midenix;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the plugin's RSS feed of files to tell whether a newer version is out.
 */
public class Updater {

	/**
	 * Held only to compare the feed's version with the one in this plugin's description.
	 */
	private final CustomRanks plugin;
	private final String feed;
	/**
	 * Null until a feed has been read; getVersion and getLink answer whatever the last read left.
	 */
	private String version = null;
	private String link = null;

	public Updater(CustomRanks instance, String feedUrl) {
		plugin = instance;
		feed = feedUrl;
	}

	/**
	 * Reads the feed's newest item, keeping the version in its title ("CustomRanks v1.4" gives
	 * 1.4) and its link, and answers whether that version differs from the running one. A feed
	 * that cannot be read answers false.
	 */
	public boolean updateNeeded() {
		try {
			URLConnection connection = new URL(feed).openConnection();
			// Connect and read each give up after five seconds, so a dead feed costs at most about
			// ten.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item").item(0);
			// The whole document is already parsed, so the stream can be closed before the item is
			// read.
			in.close();
			// Only ASCII letters and spaces are removed; digits, dots and any other sign stay in
			// the version.
			version = item.getElementsByTagName("title").item(0).getTextContent().replaceAll("[a-zA-Z ]", "");
			link = item.getElementsByTagName("link").item(0).getTextContent();
			// Any difference counts, so an older feed version also answers true.
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			// A feed with no item, title or link throws and lands here as well.
			return false;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}
}
