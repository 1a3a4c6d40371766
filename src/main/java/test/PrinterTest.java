package test;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

public class PrinterTest {
	/*Prints the attributes of all the printers found, one per line
	 in the format: Attribute_name : Attribute_value*/
	public static void main(String[] args) {
		// A null flavor and null attributes list every service, not only those accepting byte
		// arrays.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null,null);
		for (PrintService printer:services)
		{
			AttributeSet att=printer.getAttributes();				
			for (Attribute attribute:att.toArray()) 
			{	
				String attributeName = attribute.getName();
				// The value is fetched again from the set, using the attribute's runtime class as
				// the category key.
				String attributeValue = att.get(attribute.getClass()).toString();
			System.out.println(attributeName + " : " + attributeValue);
			}
		}
	}
}
