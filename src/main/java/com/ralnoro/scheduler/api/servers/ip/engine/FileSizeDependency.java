package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to fire when a file meets a certain size.  
 * For example, the file must either > 100k in size or < 1024 bytes.
 * This file depedency can test for >, >=, <, <=, =, or !=
 */

public class FileSizeDependency extends FileDependency implements FileStatusListener {

    /**
     * XML tag used to serialize a rule
     */
    static final String XML_FileSizeDependency_Tag = "FileSizeDependency";

    /**
     * Tag used to serialize the comparison size
     */
    private static final String XML_Size_Tag = "Size";
	 
	 /**
	  * This holds the comparsing code to determine
	  * when the dependency is true or not.
	  *
	  * Valid values:
	  * 
	  *   10 (greater than)
	  *   11 (less than)
	  *   12 (equals)
	  *   13 (greater than or equals)
	  *   14 (less than or equals)
	  *   15 (not equals)
	  */
     private int mComparisonCode;
     
     /**
      * Holds the comparison file size
      */
	 private long mComparisonSize;
	 
	 /**
	  * Use internally to track if the previous current statis is true or false.
	  * If user wishes to restrict firing to be only be allowed to trigger when it 
	  * transitions from false to true, then this value can be important.
	  */
	 private transient boolean mPreviousStatus;
	 
	 /**
	  * Constructor
	  * @param filePath name of file.
	  * @param comparisonCode dependency must evaluate with comparisonCode.  Can be one of
	  *   10 (greater than), 11 (less than), 12 (equals), 13 (greater than or equals),
	  *   14 (less than or equals) or 15 (not equals).
	  * @param size comparison size
	  * @param logger for erro logging
	  */
	 public FileSizeDependency(String filePath, int comparisonCode, long size, ClientLogger logger) {
	   // Unlike setComparisonCode and setSize, this constructor stores both values unchecked. A
	   // code outside 10 to 15 makes checkSize always return false.
	   super(filePath, logger);
	   mComparisonCode = comparisonCode;
	   mComparisonSize = size;
	   mPreviousStatus = false;
	 }
	    
	   /**
	    * Constructor for restoring file rule.
	    * @param logger for error logging
	    */
	   public FileSizeDependency(ClientLogger logger) {
	     // Restore defaults are greater than 100000 bytes. Attributes read in processSizeCondition
	     // override them.
	     super(logger);
	     mComparisonCode = 10;  // greater than
	     mComparisonSize = 100000;
	     mPreviousStatus = false;
	   }
	   
	  public int getComparisonCode() {
	    return mComparisonCode;
	  }
	
	  public void setComparisonCode(int comparisonCode) {
		// Codes outside 10 to 15 are ignored and the previous code is kept.
		if (comparisonCode == 15 ||
			comparisonCode == 12 ||
			comparisonCode == 10 ||
			comparisonCode == 13 ||
			comparisonCode == 11 ||
			comparisonCode == 14) {			
	      mComparisonCode = comparisonCode;
		}
	  }
	
	  public long getSize() {
	    return mComparisonSize;
	  }
	  
	  public void setSize(long size) {
		// Negative sizes are ignored and the previous size is kept.
		if (size >= 0) {
	      mComparisonSize = size;
		}
	  }

	  /**
	   * This routine is called to determine current 
	   * rule status.
	   *@param triggerChanged return whether the trigger has changed with this call or not.  Only
	   *   important if the rule is trigger restricted.
	   */
	   protected boolean isConditionSatisfied(boolean triggerChanged[]) {
	     // triggerChanged[0] is an out value and must exist. It is set true whenever the status
	     // flips in either direction, including true to false when the file disappears.
	     boolean oldStatus = mPreviousStatus;	     
	     File f = new File(getFilePath());
	     // A missing file is never satisfied, even for 11 (less than) or 15 (not equals).
	     if (!super.fileExists(f)) {
	       mPreviousStatus = false;
	       triggerChanged[0] = (mPreviousStatus != oldStatus);
	       return false;
	     }
	     long fileSize = super.fileLength(f);
	     mPreviousStatus = checkSize(fileSize);
	     triggerChanged[0] = (mPreviousStatus != oldStatus);
		 return mPreviousStatus;
	   }
	   
	   /**
	    * Perform the size check.
	    * @param fileSize size to check
	    * @return whether comparisonSize of triggering size met the condition.
	    */
	   private boolean checkSize(long fileSize) {
 	     // Example: with code 13 and size 1024, a 1024-byte file passes and a 1023-byte file
 	     // fails. An unknown code falls through to false.
 	     switch(this.mComparisonCode) {
		    case 10:
			  if (fileSize > mComparisonSize) {
				 return true;
			  }
			  break;
			  
		    case 11:
			  if (fileSize < mComparisonSize) {
				return true;
			  }
			  break;
			  
		    case 12:
				  if (fileSize == mComparisonSize) {
					return true;
				  }
				  break;				  				
					  
		    case 13:
		      if (fileSize >= mComparisonSize) {
			    return true;
		      }
		      break;
			  
		    case 14:
		      if (fileSize <= mComparisonSize) {
			    return true;
		      }
		      break;

		    case 15:
					  if (fileSize != mComparisonSize) {
						return true;
					  }
					  break;
			  		  
		 }
		 return false;
	   }

	   
	   /**
	    * Serialize the rule as XML.
	    * @param doc document
	    * @param parent parent node of xml to serialize.
	    */	   
	   public void serialize(Document doc, Node parent) {
	     // Create this rule's tag.
	     Element tag = doc.createElement(XML_FileSizeDependency_Tag);
	     parent.appendChild(tag);
		 injectXML(doc, tag);
	   }
	   
	   protected void injectXML(Document doc, Element tag) {
	     super.injectXML(doc, tag);
	     // These attribute names must match the ones read back in processSizeCondition.
	     tag.setAttribute(XML_Size_Tag, Long.toString(mComparisonSize));
	     tag.setAttribute("ComparisonCode", Integer.toString(mComparisonCode));	     
	   }
	   
	   
	   public RunCondition copy() {
	     // The constructor carries path, code and size. The trigger restriction and the base-class
	     // state are copied separately.
	     FileSizeDependency dep = new FileSizeDependency(getFilePath(), getComparisonCode(), getSize(), this.mLogger);
	     dep.setTriggerRestriction(getTriggerRestriction());
	     dep.copyFrom(this);
	     return dep;
	   }
	   

	   public String toString() {
	     StringBuffer printString = new StringBuffer();
	     printString.append("Runs if file: " + getFilePath() + " ");
	     switch(mComparisonCode) {
         case 10: 
    	   printString.append(">");
    	   break;
    	 
         case 13: 
    	   printString.append(">=");
    	   break;

         case 11: 
    	   printString.append("<");
    	   break;
         case 14: 
    	   printString.append("<=");
    	   break;
    	   
    	 case 12:
    	   printString.append("=");
    	   break;

    	 case 15:
    	   printString.append("!=");
    	   break;
    	   
    	   
	     }
	     printString.append(mComparisonSize);
	     printString.append(" bytes.");
	     if (!getTriggerRestriction()) {
	    	printString.append("Trigger valid whenever the condition is true.");
	     }
	     else {
	    	 printString.append("Trigger valid only when condition becomes true.");
	     }
	     return printString.toString();
	   }
	   
	   /**
	    * Process a file size rule.
	    * @param node subtree holding rule.
	    * @param logger handle for error logging
	    */
	   public static RunCondition processSizeCondition(Node node, ClientLogger logger) {
		  // Starts from the restore defaults, so absent attributes keep them. A non-numeric Size
		  // or ComparisonCode throws NumberFormatException. An out-of-range code or a negative
		  // size silently leaves the default in place.
		  FileSizeDependency dependency = new FileSizeDependency(logger);			 
	      NamedNodeMap attributes = node.getAttributes();
	      dependency.processAttributes(attributes);
		
	      // Obtain all of the child attributes.
		  Node sizeNode = attributes.getNamedItem(XML_Size_Tag);
		  if (sizeNode != null) {
		    dependency.setSize(Long.valueOf(sizeNode.getNodeValue()));
		  }
		  Node comparisonNode = attributes.getNamedItem("ComparisonCode");
		  if (comparisonNode != null) {
			dependency.setComparisonCode(Integer.valueOf(comparisonNode.getNodeValue()));  
		  }
	      Node triggerRestrictionNode = attributes.getNamedItem("RestrictTrigger");
	      if (triggerRestrictionNode != null) {
	        dependency.setTriggerRestriction(Boolean.valueOf(triggerRestrictionNode.getNodeValue()));
	      }
		
	      // Process further children items
   		  NodeList children = node.getChildNodes();
		  for (int i = 0; i < children.getLength(); i++) {           
		     Node child = children.item(i);
		     String tagName = child.getNodeName();           
		     // Only FilePath children are read. If there are several, the last one wins.
		     if (tagName.equals("FilePath")) {
               String filePath = ExecutionItem.getCData(child);              
               dependency.setFilePath(filePath);
		     }
		  }              
	      return dependency;
       }
  
       /**
        * Compares size and code, then the base class. The transient previous status is not
        * compared.
        */
       public boolean equals(Object obj) {
 	     if (!(obj instanceof FileSizeDependency)) {
		   return false;
        }
        FileSizeDependency other = (FileSizeDependency) obj;
        if (other.mComparisonSize != mComparisonSize) {
          return false;
        }
        if (other.mComparisonCode != mComparisonCode) {
          return false;
        }        
        return super.equals(obj);
       }

}
