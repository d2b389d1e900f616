/*
 * Parses XML from a File, InputStream or Reader into a DOM Document, with external entities and
 * external DTD loading turned off where the parser supports it. Each constructor sets parsingOK
 * only after a successful parse; otherwise it prints the message and leaves document null. getRoot
 * wraps whatever document holds in an AdapterNode, and isParsingOK reports whether the parse
 * succeeded.
 */
package cz.i.postsignum.requesttool.common;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParserUtils
{
   private Document document = null;
   boolean parsingOK = false;
    
    /** Creates a new instance of XMLParserUtils */
    public XMLParserUtils(File file)
    {
       parsingOK = false;
      try
      {
         // This system property is JVM-wide, so later DocumentBuilderFactory.newInstance calls,
         // including those in the other two constructors, also pick the Xerces implementation.
         System.setProperty ("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        disableExternalEntities(dbf);
        document = dbf.newDocumentBuilder().parse(file);    
        parsingOK = true;
      }
      catch(Exception e)
      {
         System.out.println("XML processing exception: " + e.getMessage());
      }
    }
    
    public XMLParserUtils(InputStream is)
    {
       parsingOK = false;
       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
       disableExternalEntities(dbf);
       try
       {
         DocumentBuilder db = dbf.newDocumentBuilder();
         document = db.parse(is);
         parsingOK = true;
       }
       catch(Exception e)
       {
         System.out.println("XML processing exception: " + e.getMessage());
       }
    }
    
    public XMLParserUtils(java.io.Reader re)
    {
       parsingOK = false;
       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
       disableExternalEntities(dbf);
       try
       {
         DocumentBuilder db = dbf.newDocumentBuilder();
         document = db.parse(new org.xml.sax.InputSource(re));
         parsingOK = true;
       }
       catch(Exception e)
       {
         System.out.println("XML processing exception: " + e.getMessage());
      }
    }
    
    // Zakaze nacitani externich entit a DTD; nepodporovane vlastnosti parseru se preskoci
    private static void disableExternalEntities(DocumentBuilderFactory dbf)
    {
       String[][] features = {
          {"http://xml.org/sax/features/external-general-entities", "false"},
          {"http://xml.org/sax/features/external-parameter-entities", "false"},
          {"http://apache.org/xml/features/nonvalidating/load-external-dtd", "false"}
       };
       for (int i = 0; i < features.length; i++)
       {
          try
          {
             dbf.setFeature(features[i][0], Boolean.valueOf(features[i][1]).booleanValue());
          }
          catch(Exception e)
          {
          }
       }
       // Leaves entity reference nodes in the tree instead of replacing them with their
       // replacement text.
       dbf.setExpandEntityReferences(false);
    }

   public AdapterNode getRoot()
   {
      // After a failed parse document is null, and the AdapterNode wraps null.
      return new AdapterNode(document);
   }
   
  public boolean isParsingOK()
    {
        return parsingOK;
    }

}
