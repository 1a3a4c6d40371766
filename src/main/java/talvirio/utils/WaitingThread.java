package talvirio.utils;

import java.io.IOException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;

import talvirio.frames.WaitingForPreviewFrame;

/**
 * Thread used to avoid GUI lockouts while opening the document preview.
 */
public class WaitingThread extends Thread
{
	/**
	 * current document.
	 */
	XMLDocumentClass doc;
	/**
	 * parent frame.
	 */
	WaitingForPreviewFrame wfpf;

	/**
	 * Constructor.
	 * 
	 * @param doc
	 * @param wfpf
	 */
	public WaitingThread(XMLDocumentClass doc, WaitingForPreviewFrame wfpf)
	{
		this.doc = doc;
		this.wfpf = wfpf;
	}

	/**
	 * Run document at default viewer and dispose parent frame.
	 */
	@Override
	public void run()
	{
		try
		{
			doc.RunAtDefaultViever();
		}
		catch (DOMException ex)
		{
			ex.fillInStackTrace();
		}
		catch (IOException ex)
		{
			ex.fillInStackTrace();
		}
		catch (TransformerException ex)
		{
			ex.fillInStackTrace();
		}
		catch (TransformerFactoryConfigurationError ex)
		{
			ex.fillInStackTrace();
		}
		wfpf.dispose();
	}

}
