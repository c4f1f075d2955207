/*
 * Holds fixed server-relative paths as static UrlPath values and turns them into full URLs through
 * buildUrl on a shared instance created on first use. buildUrl joins the configured base URL and
 * an optional port with the path, strips geoapp2/ when legacyPaths is set, and turns http: into
 * https: for secure paths unless allowInsecure is set. It then appends any query that a skin
 * method stored on the path.
 */
package app.io;

import app.core2.AppRoot;

/**
 * Builds the URLs of the license server and its wiki pages
 */
public final class ServerUrls {
	public static UrlPath   getLicense          = new UrlPath("geoapp/GetLicense", true);
	public static UrlPath   createWebLicense    = new UrlPath("geoapp/CreateWebLicense", true);
	public static UrlPath   netRoot             = new UrlPath("net", true);
	public static UrlPath   tourApi             = new UrlPath("geoapp2/api/tour/", true);
	public static UrlPath   tourPacket          = new UrlPath("touren/packet", true);
	public static UrlPath   serviceRoot         = new UrlPath("geoapp", true);
	public static UrlPath   licenseApi          = new UrlPath("geoapp2/api/license", true);
	public static UrlPath   poiApi              = new UrlPath("geoapp2/pois", true);
	public static UrlPath   demoTrackSearch     = new UrlPath("geoapp/DemoTrackSearch2.jsp", true);
	public static UrlPath   routing             = new UrlPath("routing/route?", true);
	public static UrlPath   authenticate        = new UrlPath("geoapp2/authenticate", true);
	public static UrlPath   onlineMaps          = new UrlPath("downloads/onlinemaps", true);
	
	
	/**
	 * useIphoneSkin changes this same object and returns it, storing the query that buildUrl
	 * appends.
	 */
	public static UrlPath   externalMapsWiki    = new UrlPath("wiki/index.php/Externe_Karten", true).useIphoneSkin();	
	public static UrlPath   mapPackagesWiki    = new UrlPath("wiki/index.php/Map_Packages", true).useIphoneSkin();
	public static UrlPath   vectorMapsWiki      = new UrlPath("wiki/index.php/Vektor_Karten", true).useIphoneSkin();
	public static UrlPath   layerDownloadsWiki  = new UrlPath("wiki/index.php/Layer_Downloads", true).useIphoneSkin();
	/**
	 * wikiRoot is assigned inside this initializer. Static initializers run in textual order, so
	 * the following lines see it, and its later declaration has no initializer that would
	 * overwrite it.
	 */
	public static UrlPath   heartRateBeltWiki   = (wikiRoot = new UrlPath("wiki/index.php/", true).useIphone2Skin()).appendPath("Pulsgurte_verwenden");
	public static UrlPath   mainPageWiki        = ServerUrls.wikiRoot.appendPath("Hauptseite");
	public static UrlPath   faqWiki             = ServerUrls.wikiRoot.appendPath("Fragen_und_Antworten#Warum_bricht_die_Track-Aufzeichnung_auf_meinen_Huawei_Ger.C3.A4t_ab.3F");
	public static UrlPath   licenseSystemWiki   = ServerUrls.wikiRoot.appendPath("Erkl%C3%A4rung_des_Lizenzsystem");
	
	public static UrlPath   pk2Map             = new UrlPath("map/pk2", true);
	private boolean allowInsecure;
	private boolean legacyPaths;
	private String baseUrl = "https://lic.geoapp.example";
	private static ServerUrls instance;
	public static UrlPath wikiRoot;
	
	/**
	 * @return shared instance
	 */
	public static ServerUrls getInstance() {
		// Created on the first call and returned from then on.
		if(instance == null) {
			instance = new ServerUrls();
		}
		
		return instance;
	}
	
	/**
	 * @return url of the net target
	 */
	public static String getNetUrl() {
		return getInstance().buildUrl(netRoot);
	}
	
	/**
	 * Baut eine Server URl zusammen
	 * @param url manages url target
	 * @return new url
	 */
	public String buildUrl(UrlPath url) {
		// A port of 0 or less adds nothing; port 8080 adds ":8080" to the base before the path is
		// joined.
		String port = url.getPort() > 0 ? ":"+url.getPort() : "";
		// The setting "baseUrl" points the program at another server; the default is baseUrl.
		String targetUrl = FileJob.joinPath(AppRoot.getInstance().getPropertyOr("baseUrl", baseUrl)+port, url.getPath());
		
		if (legacyPaths) {
			// Under legacyPaths, ".../geoapp2/api/license" becomes ".../api/license".
			targetUrl = targetUrl.replace("geoapp2/", "");
		}
		
		if (!allowInsecure) {
			if (url.isSecure()) {
				// Only "http:" is matched, and "https:" does not contain it, so URLs that are
				// already secure stay the same.
				targetUrl = targetUrl.replace("http:", "https:");
			}
		}
		
		// The query is null except for wiki paths, which carry "?useskin=...".
		return url.query == null ? targetUrl : targetUrl + url.query;
	}

	public static class UrlPath {
		private String path; private int port; private String query;
		private boolean secure;

		public UrlPath(String path, boolean secure) {
			this.path = path;
			this.secure = secure;
		}
		
		/**
		 * Carries port and query along, so paths appended to wikiRoot keep its skin query.
		 */
		private UrlPath copy() {
			UrlPath other = new UrlPath(this.path, this.secure);
			other.port = this.port;
			other.query = this.query;
			return other;
		}
		
		public UrlPath appendPath(String path) {
			UrlPath other = this.copy();
			// Plain concatenation with no separator; wikiRoot ends in "/", so "Hauptseite" joins
			// correctly.
			other.path = this.path + path;
	
			return other;
		}
		
		public UrlPath useIphone2Skin() {
			this.query = "?useskin=iphone2";
			return this;
		}

		public UrlPath useIphoneSkin() {
			this.query = "?useskin=iphone";
			return this;
		}

		public int getPort() {
			return port;
		}

		public String getPath() {
			return path;
		}

		public boolean isSecure() {
			return secure;
		}
	}
}
