package cn.ixrilin.lcbzb;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/**
	 * The text of e's first child element with this name, or null when it has none.
	 */
	public static String GetChildElementValue(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	/**
	 * Every element with this tag in document order. Bad XML throws.
	 */
	public static List<Element> FromXml(String xml, String tag) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		NodeList nodes = doc.getElementsByTagName(tag);
		List<Element> ret = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			ret.add((Element) nodes.item(i));
		}
		return ret;
	}

	/**
	 * Calendar days from one date to the other in the local time zone, so a daylight-saving
	 * change does not shift the count.
	 */
	public static int daysBetween(Date from, Date to) {
		return (int) (localDay(to) - localDay(from));
	}

	private static long localDay(Date d) {
		long t = d.getTime();
		return (t + TimeZone.getDefault().getOffset(t)) / MILLIS_PER_DAY;
	}

	/**
	 * Now plus this many days.
	 */
	public static Date GetDate(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
