/*
 * Sends a list of string parts through a web page, one per loop pass: each part is written into a
 * form field, the page's sendData function is called, and a form field set by the server is then
 * read to decide whether to go on. The dialog's progress bar is updated after each accepted part,
 * and the dialog is disposed once every part is accepted; a rejected part stops the thread after
 * an error is reported.
 */
package talvirio.utils;

import java.util.LinkedList;

import netscape.javascript.JSObject;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.frames.SendingFilePartsDialog;

/**
 * funkcja przesyłajaca pliki przesyłana jako wątek
 */
public class SendingFilePartsThread extends Thread{
	
	private SendingFilePartsDialog sfpd;
	private LinkedList<String> splitParameter;
	private JSObject formJSObject;
	private JSObject win;
	private String dataNameParameter;
	private String isOKFromServerNameParameter;
	private String isLastNameParameter;
	
	public SendingFilePartsThread(SendingFilePartsDialog sfpd, LinkedList<String> splitParameter,
			JSObject formJSObject, JSObject win, String dataNameParameter, String isOKFromServerNameParameter, String isLastNameParameter){
		this.sfpd = sfpd;
		this.splitParameter = splitParameter;
		this.formJSObject = formJSObject;
		this.win = win;
		this.setName("SendingFilePartsThread");
	
		// A null name falls back to a default form field name; the log below prints the argument,
		// so it shows null whenever the default is used.
		if(dataNameParameter == null){
			this.dataNameParameter = "data";
		}else{
			this.dataNameParameter = dataNameParameter;
		}
		DebugHelper.logIfIsDebug("dataNameParameter: " + dataNameParameter);
		
		if(isOKFromServerNameParameter == null){
			this.isOKFromServerNameParameter = "isOKFromServer";
		}else{
			this.isOKFromServerNameParameter = isOKFromServerNameParameter;
		}
		DebugHelper.logIfIsDebug("isOKFromServerNameParameter: " + isOKFromServerNameParameter);	
		
		if(isLastNameParameter == null){
			this.isLastNameParameter = "isLast";
		}else{
			this.isLastNameParameter = isLastNameParameter;
		}
		DebugHelper.logIfIsDebug("isLastNameParameter: " + isLastNameParameter);
	}
	/**
	 * przesyła kolejne części przez pola formularza i funkcję sendData z window
	 */
	public void run(){
		
		// Integer division: 3 parts give 33 each, so the bar ends at 99; an empty list throws
		// ArithmeticException here before anything is sent.
		int percentPerPart = 100 / splitParameter.size();
		int totalProgress = 0;
		boolean isLast = false;
		long startTime, endTime;
		double timeMiliSec, timeSec, averageSpeed;
		
		for(int i = 0;i < splitParameter.size();i++){
			
			startTime = System.currentTimeMillis();
			
			JSObject currentDataField = (JSObject) formJSObject.getMember(dataNameParameter);
			JSObject isOKFromServerField = (JSObject) formJSObject.getMember(isOKFromServerNameParameter);
			JSObject isLastField = (JSObject) formJSObject.getMember(isLastNameParameter);
			
			String current = splitParameter.get(i);
			
			currentDataField.setMember("value", current);
			
			isLast = (i == splitParameter.size() - 1);
			
			if(isLast)isLastField.setMember("value", "true");
			else isLastField.setMember("value", "false");
			
			// The data and isLast fields must be set before this call, and the server answer is
			// read only after it returns.
			win.call("sendData", null);	//wywołaj funkcję z window
			
			
			// The last part counts as accepted whatever the server field holds; earlier parts fail
			// only when the field reads exactly false.
			if(isLast || !isOKFromServerField.getMember("value").toString().equals("false")){
				totalProgress += percentPerPart;
				sfpd.setProgressBarValue(totalProgress);
				
				endTime = System.currentTimeMillis();
				
				timeMiliSec = endTime - startTime;
				timeSec = timeMiliSec / 1000;
				
				// The fixed 2048 is divided by elapsed seconds: 0.5 s logs 4096, and 0 ms gives
				// Infinity because the division is on doubles.
				averageSpeed = 2048 / timeSec;
				
				DebugHelper.logIfIsDebug("total "+totalProgress + " %");
				DebugHelper.logIfIsDebug("przesłano w " + timeSec + " sekund; średnia prędkość " + averageSpeed + " kB/s ");
				
				DebugHelper.logIfIsDebug(i + " przetworzony");
				
			}else{
				// The error goes to the shared handler with no parent component, and the method
				// returns without disposing the dialog.
				ExceptionHandlerClass.HandleException(new Exception("Błąd"), null);
				DebugHelper.logIfIsDebug("Błąd w przetworzeniu pola " + i);
				return;
			}	
		}
		sfpd.dispose();
		
	}
}
