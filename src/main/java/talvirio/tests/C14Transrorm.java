/*
 * Decodes a hard-coded Base64 value into bytes and wraps them as OctetStreamData. It runs the IAIK
 * C14N transform service on that data with a null context. Then it creates a JAXP
 * TransformerFactory and a default Transformer.
 */
package talvirio.tests;

import iaik.xml.crypto.alg.transform.C14NTransformService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.transform.TransformerFactory;

import talvirio.utils.Base64Coder;

public class C14Transrorm
{
	public static void main(String[] args)
	throws Exception
	{
		C14NTransformService ts = new C14NTransformService();
		
		String sigval = "ExGORixhTNSNGAzScp2imgXylUVteDhu69yTzeDLFUAQhIW8Xmlpn/wXOcxc+oVKSZtovW7tclK/Hdm0OfGLZN96lTobp70JpHEY/QjPJTdBisWr6u5iOHPpiB/SzwtDLzEURrYHLe7Nx6Jks0s3+f1g+BEoZYx9IIn7rA62D5o=";
		byte[] tab = Base64Coder.decode( sigval );
		
		
		Data spis= new OctetStreamData(new BufferedInputStream( new ByteArrayInputStream(tab)));
		
		
		// The transform result is not kept, so only a thrown exception shows whether it worked.
		ts.transform(spis, null);
		
		
		TransformerFactory tf = TransformerFactory.newInstance();
		tf.newTransformer();
	}
}
