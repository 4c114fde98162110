/*
 * Runs one worker thread of an HTTP pool. It repeatedly takes the highest-priority stub from a
 * request queue it shares with the hub, performs the request over HttpURLConnection, and hands the
 * stub to a shared result list. Each hand-off blocks the worker until the consumer marks the stub
 * notified, so a request is reported once when it starts and again when it ends or fails. Stop and
 * cancel are called from other threads, and the volatile done flag and the connection field are
 * what let them end the loop and abort blocking I/O.
 */
package com.zennobex.android.jgxcore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class JNIHttpThread implements Runnable
{
// Http Connection Thread
	
	private HttpURLConnection oConnection = null;

	/**
	 * Set when a stub is taken off the queue and cleared only at the start of the next scan;
	 * cancel, isBusy and getInfo read it from other threads.
	 */
	private JNIHttpStub oCurStub = null;	
	private Thread oThread = null;
	/**
	 * 1 tells the loop and any pending hand-off wait to end; it is volatile because Stop writes it
	 * from another thread.
	 */
	private volatile int iDone = 0;

	private JNIHttpHub mHttpHub = null;
	private Vector<JNIHttpStub> vRequestList = null;
	private Vector<JNIHttpStub> vResultList = null;

	public JNIHttpThread(JNIHttpHub oHub, Vector<JNIHttpStub> queue, Vector<JNIHttpStub> result)
	{
		mHttpHub = oHub;
		vRequestList = queue;
		vResultList = result;
        // Created but not started; Start launches it.
        oThread = new Thread(this);
	}

    /**
     * Starting a worker that is already running first cancels its current request and waits for
     * its thread to end, then starts a new thread on the same queues. A stopped worker starts again
     * the same way.
     */
    public void Start()
    {
        if (oThread.getState() == Thread.State.NEW)
            oThread.start();
        else 
        {
            if (oThread.isAlive())
            {
                cancel();
                Stop();
                try {
                    // Waiting for the old thread keeps two threads of this worker from draining
                    // the queue at the same time.
                    oThread.join();
                } catch (InterruptedException e) {
                }
            }
            // Stop left the flag at 1, so without this reset the new thread would exit on its
            // first check.
            iDone = 0;
            oThread = new Thread(this);
            oThread.start();
        }
    }
    
    public void Stop()
    {
		// Disconnecting the shared connection unblocks a request stuck in connect or read, which
		// then fails into DoRequest's error path.
		iDone = 1;
		try {
			if (oConnection != null)
				oConnection.disconnect();
		} catch (Exception e) {
		}
    }

	public void cancel()
	{
		// The listener hears of the cancel first; the stub's flag is then picked up at DoRequest's
		// next IsCancelled check, which throws and reports the stub as an error.
		if (oCurStub != null)
		{
			if (oCurStub.getListener() != null)
				oCurStub.getListener().OnHttpCancel(oCurStub);
			oCurStub.cancel();
		}
	}
	
	public void run() 
	{
		try
		{
			// Only InterruptedException is caught inside each iteration; any other exception that
			// escapes to this level ends the thread silently.
			for( ; iDone != 1; )
			{
		    	// find one queue with highest priority
				synchronized (vRequestList)
				{
			    	oCurStub = null;
					int iPriority = -1;
					int oIndex = -1;
					
			    	int iSize = vRequestList.size();
			    	for ( int i = 0; i < iSize; i++ )
			    	{
			    		JNIHttpStub oStub = vRequestList.elementAt(i);
			    		// The strict comparison keeps the earliest of equal priorities, and a stub
			    		// with priority below 0 is never chosen; for queued priorities 2, 5, 5 the
			    		// stub at index 1 is taken.
			    		if ( oStub.iPriority > iPriority )
			    		{
			    			iPriority = oStub.iPriority;
			    			oCurStub = oStub;
			    			oIndex = i;
			    		}
			    	}
			    	if ( oCurStub != null )
			    	{
			    		// Removing inside the same lock as the scan means workers sharing this
			    		// queue never take the same stub.
			    		vRequestList.removeElementAt(oIndex);
			    	}
				}
	    		try
	    		{
	    			if ( oCurStub != null )
	    			{
	    				// Automatically retry 3 times if having nothing to retrieve
	    				int i = 0;
	    				int iResult;
			    		// DoRequest returns 1 only for a WML reply, which it has not reported; the
			    		// loop makes at most three attempts and pauses 200 ms after each one.
			    		do {
				    		iResult = DoRequest(oCurStub);
				    		i++;
				    		Thread.sleep(200);
			    		} while (iResult==1 && i<3);
			    		// Still nothing retrieved after the last attempt: reported as an error.
			    		if (iResult == 1)
			    		{
			    			oCurStub.setStatus(JNIHttpStub.JGMSHTTP_ERROR);
			    			AddNotifyList(oCurStub);
			    		}
	    			}
		    		// Polling pause, also taken when the queue was empty.
		    		Thread.sleep(200);	    			
	    		} catch(InterruptedException e2) {
        		}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Returns 1 when the reply was WML and nothing was reported; otherwise returns 0 after the
	 * stub has been reported as done or as an error.
	 */
	private int DoRequest(JNIHttpStub oStub)
	{
		int bNothingToRetrieve = 0;

    	URL oURL = null;		
    	InputStream oIS = null;
    	OutputStream oOS = null;
		ByteArrayOutputStream bs = null;
		InputStream gs = null;

		try 
		{
			// build URL
			String urlString = oStub.getURL();

	    	// Proxy
	    	if (mHttpHub.sPathProxy != null && mHttpHub.sPathProxy.length()>0)
	    	{
	    		int iDomEnd = urlString.indexOf("/",7);
	    		if (iDomEnd < 0)
	    			iDomEnd = urlString.length();
	    		int n = urlString.indexOf("gamehost.example");
	    		if (n>0 && n<iDomEnd)
	    		{
	    			int iApp = urlString.indexOf(".",7);
	    			if ( iApp >= 0 )
	    			{
	    				urlString = "http://" + mHttpHub.sPathProxy + urlString.substring(iDomEnd); 
	    			}
	    		}
	    	}
	    	
	    	int iDomainEnd = urlString.indexOf("/",7);
	    	if (iDomainEnd < 0)
	    		iDomainEnd = urlString.length();
	    	// Host may still carry a port; hostName below drops it for the lookup in the hub's
	    	// host table.
	    	String host = urlString.substring(7, iDomainEnd);
	    	String proxy = mHttpHub.getProxy();
	    	String hostName = host.split(":")[0];
	    	String hostIp = mHttpHub.htHostTable.get(hostName);
	    	if (proxy != null && proxy.length() > 0) 
	    	{
	    		// A gateway proxy receives only the path, and the real host travels in the
	    		// X-Online-Host header set below.
	    		urlString = "http://" + proxy + urlString.substring(iDomainEnd);
	    	}
	    	else if (hostIp != null)
	    	{
	    		urlString = "http://" + hostIp + urlString.substring(7 + hostName.length());
	    	}
	    	
			// A host without a dot is rejected through the error path.
			if (host.indexOf(".") < 0)
        		throw new Exception("Error of host!");
	    	
			if (oStub.IsCancelled())
        		throw new Exception("User cancel!");
			
	    	oURL = new URL(urlString);
	    	// Kept in a field so that Stop on another thread can disconnect it.
	    	oConnection = (HttpURLConnection)oURL.openConnection();
	    	oStub.setConnection(oConnection);

			oConnection.setDoInput(true);
			oConnection.setUseCaches(false);
			
			if (proxy != null && proxy.length() > 0) 
			{
				oConnection.setRequestProperty("X-Online-Host",host);
				oConnection.setRequestProperty("Accept","*/*");
			}
			else if (hostIp != null)
			{
				oConnection.setRequestProperty("Host", host);
			}

			oConnection.setRequestProperty("Content-type", "application/octet-stream");
			oConnection.setRequestProperty("Cache-Control", "no-cache");
			oConnection.setRequestProperty("Pragma", "no-cache");
			oConnection.setRequestProperty("Accept-Encoding", "gzip");
			
       		// First report, sent before connecting so the consumer sees the request start; the
       		// worker waits here until the stub is marked notified.
       		AddNotifyList(oStub);
			
       		oConnection.setRequestMethod(oStub.getMethod());
			if (oStub.getMethod().equals(JNIHttpStub.JNIHTTP_POST))
			{
				oConnection.setDoOutput(true);
			}
        	// A stored date from an earlier response turns this into a conditional request.
        	if (oStub.getDate()>0)
        	{
            	Date oDate = new Date(oStub.getDate());
            	// HTTP's date form, in GMT: "EEE, dd MMM yyyy HH:mm:ss GMT".
            	SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            	format.setTimeZone(TimeZone.getTimeZone("GMT"));
            	String date = format.format(oDate);
				oConnection.setRequestProperty("If-Modified-Since", date);
        	}
			
			if (oStub.IsCancelled())
        		throw new Exception("User cancel!");
			
        	oConnection.connect();

			// The body is written only when there is content, so a POST with none sends no body.
			if (oStub.getRequestContent() != null && oStub.getRequestContent().length > 0 ) 
			{
				// Send the POST request params
	        	oOS = oConnection.getOutputStream();
				oOS.write(oStub.getRequestContent());
				oOS.close();
				oOS = null;
			}
			
			int iStatusCode = oConnection.getResponseCode();
			oStub.setStatusCode(iStatusCode);
			oStub.setStatusMsg(oConnection.getResponseMessage());

        	String contentType = oConnection.getContentType();
        	// This range includes 304 Not Modified, which leaves the content null but is still
        	// marked done below.
        	if (iStatusCode >= 300)
        	{
        		// not handle the response content.
        		oStub.setRespondContent(null);
        	}
        	else
        	{
       	   		// A WML content type suggests a CMCC-WAP gateway rewrote the response;
       	   		// report it as nothing retrieved so the request is retried.
	            if (contentType!=null)
	            {
	            	String contentTypeLc = contentType.toLowerCase();
	            	// wmlc is tested first because it also contains wml; it is always retried,
	            	// while a plain wml type is retried only while the hub's shared count is still
	            	// 0.
	            	if(contentTypeLc.contains("wmlc"))
	            	{
	            		mHttpHub.wmlCount++;
	            		bNothingToRetrieve = 1;
	            		throw new Exception("CMCC-WAP?");
	            	}
            		else if(contentTypeLc.contains("wml") && mHttpHub.wmlCount==0)
	            	{
	            		mHttpHub.wmlCount++;
	            		bNothingToRetrieve = 1;
	            		throw new Exception("CMCC-WAP?");
	            	}
	            }

        		if (oStub.IsCancelled())
	        		throw new Exception("User cancel!");
        		
	            byte buffer[] = new byte[512];
	    		bNothingToRetrieve = 0; 
   	            int iReadCount = 0;

				oIS = oConnection.getInputStream();
				bs = new ByteArrayOutputStream();
				// Cancel is checked once per 512-byte chunk, and the whole raw body is held in
				// memory.
				while ((iReadCount = oIS.read(buffer)) != -1) 
				{
	        		if (oStub.IsCancelled())
		        		throw new Exception("User cancel!");
					bs.write(buffer, 0, iReadCount);
				}
				String contentEncoding = oConnection.getContentEncoding();
				if (contentEncoding != null && !contentEncoding.equals("")) 
				{
					// Because the request set Accept-Encoding itself, a gzip body is unpacked
					// here; any other encoding is copied through unchanged.
					if (contentEncoding.toLowerCase().indexOf("gzip") > -1)
						gs = new GZIPInputStream(new ByteArrayInputStream(bs.toByteArray()));
					else
						gs = new ByteArrayInputStream(bs.toByteArray());
					// decompress responsive stream.
		    		ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
					while ((iReadCount = gs.read(buffer)) != -1)  
			            bs1.write(buffer, 0, iReadCount);  
					oStub.setRespondContent(bs1.toByteArray());  
					gs.close();
					gs = null;
				}
				else
				{
					oStub.setRespondContent(bs.toByteArray());
				}
				bs.close();
				bs = null;
				
				// Saved so a later request on this stub can send it back as If-Modified-Since.
				oStub.setDate(oConnection.getDate());
        	}

        	if (oStub.setStatus()!=JNIHttpStub.JGMSHTTP_ERROR)
        		oStub.setStatus(JNIHttpStub.JGMSHTTP_DONE);
        	AddNotifyList(oStub);
    	}
		catch (Exception e)
		{
			// A WML reply is retried without reporting. Every other failure, including cancel,
			// sets JGMSHTTP_ERROR and reports the stub.
			if (bNothingToRetrieve==0)
			{
				try
				{
					oStub.setStatus(JNIHttpStub.JGMSHTTP_ERROR);
					AddNotifyList(oStub);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		finally
		{
			try 
			{
       			// Clearing the connection field leaves Stop nothing to disconnect once the request
       			// is over.
       			oStub.setConnection(null);
    			if (oIS != null)
    	        	oIS.close();
    			if (oOS != null)
    	        	oOS.close();
    			if (bs != null)
    	        	bs.close();
    			if (gs != null)
    	        	gs.close();
			    if (oConnection != null)
			    {
			    	oConnection.disconnect();
			    	oConnection = null;
			    }
			} 
			catch (Exception ex2) 
			{
			}
		}
		
        return bNothingToRetrieve;
	}

	/**
	 * Hands the stub to the consumer: resets its notified flag, appends it under the list's lock,
	 * then polls every 100 ms until the consumer sets the flag or Stop sets done. After Stop,
	 * nothing is added.
	 */
	private void AddNotifyList(JNIHttpStub stub) throws InterruptedException
	{
		if (1 != iDone) 
		{
			stub.setNotified(0);
    		synchronized (vResultList) 
    		{
    			vResultList.addElement(stub);
    		}
			while (stub.getNotified() == 0 && 0==iDone )
				Thread.sleep (100);
		}
	}
	
	public int isBusy()
	{
		// Stays 1 through the pause after a request, until the next scan clears the stub.
		return oCurStub!=null ? 1: 0;
	}
	
	public String getInfo()
	{
		if (oCurStub!=null)
		{
			return oCurStub.getURL();
		}
		return "Free";
	}
}
