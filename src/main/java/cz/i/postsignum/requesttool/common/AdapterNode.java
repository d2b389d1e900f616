/*
 * Wraps a DOM node so its children can be walked and its subtree rendered either as indented,
 * colour-marked HTML or as plain text. getHtml and getTXT call the recursive printNode and
 * printNodeTXT, which wrap each child element in a new AdapterNode and recurse into it with a
 * deeper indent. The package-level compress flag changes only child and childCount, making them
 * count element children alone. Some getters return 0 or null for a null wrapped node, while
 * others dereference it directly.
 */
package cz.i.postsignum.requesttool.common;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdapterNode{

	/****************  Constants *******************/
	public static final int ELEMENT_TYPE=Node.ELEMENT_NODE;
	public static final int ATTR_TYPE=Node.ATTRIBUTE_NODE;
	public static final int TEXT_TYPE=Node.TEXT_NODE;
	public static final int CDATA_TYPE=Node.CDATA_SECTION_NODE;
	public static final int ENTITYREF_TYPE=Node.ENTITY_REFERENCE_NODE;
	public static final int ENTITY_TYPE=Node.ENTITY_NODE;
	public static final int PROCINSTR_TYPE=Node.PROCESSING_INSTRUCTION_NODE;
	public static final int COMMENT_TYPE=Node.COMMENT_NODE;
	public static final int DOCUMENT_TYPE=Node.DOCUMENT_NODE;
	public static final int DOCTYPE_TYPE=Node.DOCUMENT_TYPE_NODE;
	public static final int DOCFRAG_TYPE=Node.DOCUMENT_FRAGMENT_NODE;
	public static final int NOTATION_TYPE=Node.NOTATION_NODE;

	/**
	 * When true, child and childCount skip non-element children. It starts false, so by default
	 * both index every child node, text and comments included.
	 */
	boolean compress=false;

	public Node domNode=null;

	/****************  Constructors *******************/
	public AdapterNode(Node node){
		domNode=node;
	}

	public int getChildCount(){

		if (domNode==null) return 0;
		return domNode.getChildNodes().getLength();
	}
	public AdapterNode getChildNodesItem(int i){

		return  new AdapterNode(domNode.getChildNodes().item(i));
	}

	public String getNodeName(){

		if (domNode==null) return null;
		return domNode.getNodeName();
	}
	public short getNodeType(){

		return domNode.getNodeType();
	}

	public String getNodeValue(){

		if (domNode==null) return null;
		return domNode.getNodeValue();
	}
	public NamedNodeMap getAttributes(){

		if (domNode==null) return null;
		return domNode.getAttributes();
	}



	/**
	 * With compress off, this wraps the child at searchIndex among all child nodes. With compress
	 * on, it scans and counts only element children. For example, with children text, a, text, b
	 * and searchIndex 1, the scan stops at b. If there are fewer elements than searchIndex+1, the
	 * loop runs out and the last child scanned is wrapped.
	 */
	public AdapterNode child(int searchIndex){
		int index=0;
		Node node=domNode.getChildNodes().item(searchIndex);
		if (compress){
			// count only element nodes when compressed
			for (int nodeIndex=0;nodeIndex<domNode.getChildNodes().getLength();nodeIndex++){
				node=domNode.getChildNodes().item(nodeIndex);
				if (node.getNodeType()==Node.ELEMENT_NODE){
					if (index++==searchIndex)
						break;
				}
			}
		}
		return new AdapterNode(node);
	}
	/**
	 * Scans indices up to getChildCount and returns a fresh wrapper for the first child whose name
	 * equals name, or null if no child matches.
	 */
	public AdapterNode getFirstNodeNamed(String name){

		int count=getChildCount();
		for (int i=0;i<count;i++) {
			if (child(i).getNodeName().equals(name)) {
				return child(i);
			}
		}

		return null;
	}

	/**
	 * Unlike getChildCount, this honours compress and has no null check on domNode.
	 */
	public int childCount(){
		int count=0;
		if (!compress)
			return domNode.getChildNodes().getLength();

		for (int nodeIndex=0;nodeIndex<domNode.getChildNodes().getLength();nodeIndex++){
			if (domNode.getChildNodes().item(nodeIndex).getNodeType()==Node.ELEMENT_NODE){
				count++;
			}
		}
		return count;
	}

	/**
	 * Only the descendants of the wrapped node are rendered, not the node itself, and they are
	 * placed inside a bare html/head/body skeleton. An IOException from the Writer calls makes
	 * this return null.
	 */
	public final String getHtml()
	{
		try {
			StringWriter sw=new StringWriter();
			sw.write("<html>");
			sw.write("<head>");
			sw.write("</head>");
			sw.write("<body>");
			printNode(0, sw);
			sw.write("</body>");
			sw.write("</html>");
			sw.close();
			return sw.toString();
		} catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Like getHtml but with plain-text output and no wrapper. It starts at indent 0, so the first
	 * top-level element gets no leading newline.
	 */
	public final String getTXT(){
		try
		{
			StringWriter sw=new StringWriter();
			printNodeTXT(0, sw);
			sw.close();
			return sw.toString();
		} catch (IOException e)
		{
			return null;
		}
	}


	private static final void printSpaces(int spacesAmount, Writer out)
	throws IOException
	{
		// Three &nbsp; per unit, so spacesAmount 2 writes six.
		int i=spacesAmount*3;
		// The pre-decrement makes the loop run exactly i times, and it writes nothing when
		// spacesAmount is 0 or negative.
		while( --i >= 0 ){
			out.write("&nbsp;");
		}
	}

	private static final void printSpacesTXT (int spacesAmount, Writer out) throws IOException
	{
		int i=spacesAmount*3;
		while( --i >= 0 ){
			out.write(" ");
		}
	}


	/**
	 * Writes element names, attributes and non-blank text recursively; comments, CDATA and other
	 * node types are dropped. Top-level elements get no leading <br>, and each nesting level adds
	 * 2, which is six more &nbsp;.
	 */
	public final void printNode(int spacesAmount, Writer out)
	throws IOException
	{
		Node curNode;
		NodeList children = domNode.getChildNodes();
		for(int index=0; index<children.getLength(); index++){
			curNode = children.item(index);
			short type=curNode.getNodeType();
			AdapterNode anode=new AdapterNode(curNode);
			switch(type) {
			case Node.ELEMENT_NODE:
				if (spacesAmount!=0)
					out.write("<br>");
				printSpaces(spacesAmount, out);
				String name=curNode.getNodeName();
				out.write("<b><font color=red>".concat(name).concat("</b></font>"));
				printSpaces(1, out);
				for (int i=0;i<curNode.getAttributes().getLength();i++){
					out.write("&nbsp;<b><font color=blue>".concat(curNode.getAttributes().item(i).getNodeName()).concat("</b></font>"));
					// Escaping & before < keeps the &lt; produced for < from being turned into
					// &amp;lt;. Attribute names are written unescaped.
					out.write("=&quot;<i><font color=blue>".concat(curNode.getAttributes().item(i).getNodeValue().replace("&", "&amp;").replace("<", "&lt;")).concat("</i></font>&quot;"));
				}
				anode.printNode(spacesAmount+2, out);
				break;
				// print text
			case Node.TEXT_NODE:
				// Whitespace-only text, such as the indentation between elements, is dropped.
				// Other text is written untrimmed, leading and trailing blanks included.
				if(curNode.getNodeValue()!=null && curNode.getNodeValue().trim().length() > 0){
					printSpaces(1, out);
					out.write("<font color=green>[".concat(curNode.getNodeValue().replace("&", "&amp;").replace("<", "&lt;")).concat("]</font>"));
				}
				break;
				// print other
			default:
				break;

			}
		}
	}

	/**
	 * Plain-text twin of printNode: a newline and spaces replace <br> and &nbsp;, with the same
	 * three spaces per unit.
	 */
	public final void printNodeTXT (int spacesAmount, Writer out) throws IOException
	{
		Node curNode;
		NodeList children = domNode.getChildNodes();
		for (int index=0;index<children.getLength();index++){
			curNode = children.item(index);
			short type=curNode.getNodeType();
			AdapterNode anode=new AdapterNode(curNode);
			switch (type)
			{
			case Node.ELEMENT_NODE:
				if (spacesAmount!=0)
					out.write("\n");
				printSpacesTXT(spacesAmount, out);
				out.write(curNode.getNodeName());
				printSpacesTXT(1, out);
				// Each attribute adds its own leading space after the three from
				// printSpacesTXT(1). For example, an element a with x="1" at indent 0 prints a,
				// then four spaces, then x="1", and a child element of it would start on a new
				// line with six spaces.
				for (int i=0;i<curNode.getAttributes().getLength();i++){
					out.write(" ".concat(curNode.getAttributes().item(i).getNodeName()));
					out.write("=\"".concat(curNode.getAttributes().item(i).getNodeValue()).concat("\""));
				}
				anode.printNodeTXT(spacesAmount+2, out);
				break;
				// print text
			case Node.TEXT_NODE:
				if(curNode.getNodeValue()!=null && curNode.getNodeValue().trim().length() > 0){
					printSpacesTXT(1, out);
					out.write("[".concat(curNode.getNodeValue()).concat("]"));
				}
				break;
				// print other
			default:
				break;

			}
		}
	}

}
