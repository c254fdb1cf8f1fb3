/*
 * Holds one dated yearly-rate record of a named fund, read from an XML element's date1, name and
 * yearlyrate children, and orders records by date1 so a batch can be sorted oldest first.
 */
package cn.ixrilin.lcbzb;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Fund implements Comparable<Fund> {
	public String date1;
	public String name;
	public double yearlyrate;
	
	@Override 
	public int compareTo(Fund another) {
		// Plain string comparison, which gives chronological order for the yyyy-MM-dd dates used
		// throughout.
		return this.date1.compareTo(another.date1);
		
	}
	
    public static List<Fund> FromXElements(List<Element> lst) {
    	List<Fund> ret = new ArrayList<Fund>();
    	for (Element e : lst) {
    		ret.add(FromXElement(e));
    	}
    	return ret;
    }

	
	public static Fund FromXElement(Element e) {
    	Fund ret = null;
    	if (e ==  null) {
    		ret = null;
    	} else {
    		ret = new Fund();
    		ret.date1 = Utils.GetChildElementValue(e, "date1");
    		ret.name = Utils.GetChildElementValue(e, "name");
    		ret.yearlyrate = Double.parseDouble(Utils.GetChildElementValue(e, "yearlyrate"));
    	}
    	return ret;
    }
}
