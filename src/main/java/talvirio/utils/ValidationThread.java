package talvirio.utils;

import javax.swing.JOptionPane;
import javax.xml.crypto.dsig.XMLSignature;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.frames.LogFrame;
import talvirio.frames.SignInfoDialog;
import talvirio.xades.XAdESVerifier;

/**
 * Thread for signature validation.
 */
public class ValidationThread extends Thread
{
	/**
	 * Proper verifier.
	 */
	XAdESVerifier verifier;
	/**
	 * Parent frame.
	 */
	LogFrame frame;
	/**
	 * Document.
	 */
	XMLDocumentClass doc;
	/**
	 * Signature.
	 */
	XMLSignature signature;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent frame.
	 * @param doc
	 *            document.
	 */
	public ValidationThread(LogFrame parent, XMLDocumentClass doc)
	{
		try
		{
			verifier = XAdESVerifier.GetInstance(parent, doc);
			frame = parent;
			this.doc = doc;
		}
		catch (Exception e)
		{

			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, parent);
			
		}
	}

	/**
	 * Constructor with the signature to validate.
	 * 
	 * @param parent
	 * @param doc
	 * @param signature
	 */
	public ValidationThread(LogFrame parent, XMLDocumentClass doc, XMLSignature signature)
	{
		try
		{
			this.signature = signature;
			verifier = XAdESVerifier.GetInstance(parent, doc);
			frame = parent;
			this.doc = doc;
		}
		catch (Exception e)
		{

			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, parent);
			
		}
	}

	/**
	 * Validate signature and, if correctly validated, ask user about additional
	 * information.
	 */
	@Override
	public void run()
	{
		try
		{
			sleep(10);
			// validations of one document (signature and counter-signatures) share its DOM: one at a time
			synchronized (doc)
			{
				verifier.ValidateSignature(this, signature);
			}
			if (JOptionPane.showConfirmDialog(null, "Czy pokazać informacje o podpisie?", "Informacje o podpisie", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				SignInfoDialog sid = new SignInfoDialog(frame, true, signature, true);
				sid.setVisible(true);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, frame);
		}
		catch (Exception e)
		{

			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, frame);
		}
	}
}
