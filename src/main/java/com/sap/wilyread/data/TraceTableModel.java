/*
 * Read-only Swing table model whose column 0 of each row holds the XML element, with every cell
 * computed from it: the column name selects an attribute, except "User", which is looked up
 * through the main frame's reader.
 */
package com.sap.wilyread.data;

import com.sap.wilyread.main.Main;
import com.sap.wilyread.xml.AbstractWilyXMLElement;

import javax.swing.table.DefaultTableModel;

/**
 *
 * Contains the information displayed in the detail table.
 * 
 */
public class TraceTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	
	public Object getValueAt(int row,
            int column) {
		AbstractWilyXMLElement e = (AbstractWilyXMLElement)super.getValueAt(row, 0);
		String targetAttributeName = this.getColumnName(column);
				
		if (targetAttributeName == "User") {
			return Main.gMainFrame.wilyReader.getUserNameForElement(e);
		}
		else {
			return e.getAttributeByName(targetAttributeName);
		}
		
		
	}
	
	public boolean isCellEditable(int row,
                          int column) {  
		return false;
	}
}
