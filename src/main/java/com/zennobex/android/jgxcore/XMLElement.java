/*
 * Builds a tree with a pull parser. The first start tag becomes the root; each later one is
 * appended to the element on top of a stack of open elements and then pushed, and each end tag
 * pops. Text, comments and other events are skipped, so only names, attributes and children are
 * kept.
 */
package com.zennobex.android.jgxcore;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/*
 * One element of a parsed XML document, with its attributes and child elements
 */
public class XMLElement
{
	private String mName = null;
	/**
	 * Keeps the attribute names in document order, which the Hashtable does not.
	 */
	private Vector<String> mAttributeNames = new Vector<String>();
	private Hashtable<String, String> mAttributes = new Hashtable<String, String>();
	private Vector<XMLElement> mChildren = new Vector<XMLElement>();
	
	public static XMLElement parseStream(InputStream in, String encoding) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, encoding);
		
		XMLElement root = null;
		Stack<XMLElement> open = new Stack<XMLElement>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				XMLElement element = new XMLElement();
				element.mName = parser.getName();
				for (int i = 0; i < parser.getAttributeCount(); ++i) {
					element.mAttributeNames.addElement(parser.getAttributeName(i));
					element.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					root = element;
				}
				else {
					open.peek().mChildren.addElement(element);
				}
				open.push(element);
			}
			else if (event == XmlPullParser.END_TAG) {
				open.pop();
			}
		}
		// Null when the document has no element.
		return root;
	}
	
	public XMLElement findNode(String name)
	{
		// Depth-first, searching a child's subtree before that child's later siblings; the element
		// itself is not checked. In <a><b><c/></b><c/></a>, a.findNode("c") returns the c inside
		// b.
		for (XMLElement child : mChildren) {
			if (child.mName.equals(name)) {
				return child;
			}
			XMLElement found = child.findNode(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getStringAttribute(String name)
	{
		return mAttributes.get(name);
	}
	
	public Enumeration<String> enumerateAttributeNames()
	{
		return mAttributeNames.elements();
	}
	
	public Enumeration<XMLElement> enumerateChildren()
	{
		return mChildren.elements();
	}
}
