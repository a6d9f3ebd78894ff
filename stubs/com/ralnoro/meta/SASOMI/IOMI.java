/* Stand-in for the metadata server's OMI interface (SASOMI): a handle on the in-memory metadata server that
   answers GetMetadata by filling the requested attributes of the requested object. Not the real library. */
package com.ralnoro.meta.SASOMI;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdServerAccess;

public class IOMI extends org.omg.CORBA.portable.ObjectImpl {

	public String[] _ids() {
		return new String[] { "IDL:SASOMI/IOMI:1.0" };
	}

	public org.omg.CORBA.Object _duplicate() {
		return this;
	}

	/** Returns in <code>outXML</code> the element of <code>inXML</code> with its attributes read from the server. */
	public int GetMetadata(String inXML, StringHolder outXML, String ns, int flags, String options) throws GenericError {
		try {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(inXML))).getDocumentElement();
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = attrs.item(i).getNodeName();
				if (!name.equals("Id")) {
					String value = MdServerAccess.attribute(e.getAttribute("Id"), name);
					attrs.item(i).setNodeValue(value == null ? "" : value);
				}
			}
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(e), new StreamResult(out));
			outXML.value = out.toString();
			return 0;
		} catch (Exception ex) {
			throw new GenericError(ex.toString());
		}
	}
}
