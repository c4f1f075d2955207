/*
 * Renders tour description HTML by expanding template resources against one TemplateResolver. That
 * resolver chains the resource source from createResourceSource, a TourDescriptor read from
 * docs/main/tour.txt under the pack path, and a TourPropertyProvider. setOffline and
 * setDetailIndex change state on that shared resolver, so they must run before an expansion to
 * affect it and they stay set for later renders.
 */
package app.icons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.io.FileJob;

import app.track3.Track;

import app.pack.PackLocator;

import app.tour.TourFileSource;
import app.tour.TourPropertyProvider;

import app.tour2.Template;

import app.tour3.ChainResolver;
import app.tour3.Resolver;
import app.tour3.TemplateResolver;
import app.tour3.TourDescriptor;

import resources.ResourceLoader;

/**
 * Applies resolvers to tour description page template.
 */
public class TourHtmlRenderer {

	private TemplateResolver pageTemplate;

	private String baseUrl;

	private Track track;

	public TourHtmlRenderer(String path, Track track) {
		PackLocator locator = new PackLocator(path);
		baseUrl = locator.getPath();

		this.track = track;

		locator = new PackLocator(path);
		baseUrl = locator.getPath();

		TourDescriptor td = new TourDescriptor(FileJob.joinPath(baseUrl, "docs/main/tour.txt"), true);
		pageTemplate = new TemplateResolver(
				new ChainResolver(
						new Resolver[] {
								createResourceSource(baseUrl, track),
								td,
								new TourPropertyProvider()
				}), false, 0);
	}

	/**
	 * An IOException from close is swallowed, so it cannot replace the decoded result or an
	 * earlier exception.
	 */
	private String readUtf8(InputStream istr) throws UnsupportedEncodingException {
		try {
			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
			FileJob.copyStream(istr, ostr);
			// Reads the whole stream into memory and decodes it as UTF-8, then closes it.
			return new String(ostr.toByteArray(), "UTF8");
		} finally {
			try {
				istr.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Subclasses can override this to put a different first resolver into the chain the
	 * constructor builds.
	 */
	protected Resolver createResourceSource(String source, Track track) {
		return new TourFileSource(source, track);
	}

	public String renderPage(boolean showForOffline, String file) throws UnsupportedEncodingException {
		setOffline(showForOffline);
		InputStream cis = ResourceLoader.open(file);
		Template template = new Template(readUtf8(cis));
		String html = template.expand(pageTemplate);
		return html;
	}

	/**
	 * Returns null unless address begins with what the resolver gives for "detailimage.png". The
	 * rest must be a decimal number, e.g. that prefix followed by 3 selects detail image 3, and a
	 * non-numeric rest throws NumberFormatException.
	 */
	public String renderDetailPage(boolean showForOffline, String address) throws UnsupportedEncodingException {
		String prefix = pageTemplate.resolve("detailimage.png");
		if (address.startsWith(prefix)) {
			int num = Integer.valueOf(address.substring(prefix.length())).intValue();
			setOffline(showForOffline);
			setDetailIndex(num);
			InputStream cis = ResourceLoader.open("tourdetailtpl.html");
			Template template = new Template(readUtf8(cis));
			return template.expand(pageTemplate);
		}
		return null;
	}

	public TourHtmlRenderer setDetailIndex(int num) {
		pageTemplate.setImageIndex(num);
		return this;
	}

	public void setOffline(boolean showForOffline) {
		pageTemplate.setUseTourApi(showForOffline);
	}

}
