/*
 * Builds display profiles that pair a fund name with a color, parsed from XML elements whose color
 * child holds comma-separated red, green and blue integers; one profile is made per element, in
 * list order.
 */
package cn.ixrilin.lcbzb;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class FundProfile {
	public String name;
    public int color;

	public static List<FundProfile> FromXElements(List<Element> lst) {
    	List<FundProfile> ret = new ArrayList<FundProfile>();
    	for (Element e : lst) {
    		ret.add(FromXElement(e));
    	}
    	return ret;
    }
    
	public static FundProfile FromXElement(Element e) {
    	FundProfile ret = null;
    	if (e ==  null) {
    		ret = null;
    	} else {
    		ret = new FundProfile();
    		ret.name = Utils.GetChildElementValue(e, "name");
    	    String strColor = Utils.GetChildElementValue(e, "color");
    	    // Black stays as the color when the text has fewer than three parts or a part is not
    	    // an integer, since the catch below only logs.
    	    ret.color = Color.rgb(0, 0, 0);
    	    String[] strColors = strColor.split(",");
    	    try {
    	    	int r = Integer.parseInt(strColors[0]);
    	    	int g = Integer.parseInt(strColors[1]);
    	    	int b = Integer.parseInt(strColors[2]);
	    	    ret.color = Color.rgb(r, g, b); 	
    	    } catch (Exception ee) {
    	    	Log.d("yyj", "parse fund profile error= " + ee.getMessage());
    	    }
    	}
    	return ret;
	}
	
}
