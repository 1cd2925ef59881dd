/*
 * Performs the same SNMP v1 request flow as the Linux variant, but waits in a loop. Each receive
 * times out after 1000 ms, and it is retried until a matching reply is handled, the thread is
 * interrupted, or more than 5000 ms have passed since the send. Datagrams that do not parse or do
 * not match are skipped and flagged, so a later timeout is reported as RESULT_RESPONSE_MALFORMED.
 * A static initialiser decides from the java.vendor property whether sockets are pooled or opened
 * fresh and closed on each call. Buffers and packets are always pooled.
 */
package SNMP;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.ResourcePool;
import com.dortedex.thinwizard.ResourcePoolThreadSafe;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Enumeration;

class SNMPSyncQueryFunctionNT
    implements SNMPSyncQueryFunction
{
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive(SNMPSyncQueryFunctionNT.class);
    
    /**
     * Per-receive wait versus overall deadline. With no reply, receives time out at about 1000,
     * 2000, 3000, 4000 and 5000 ms, and the loop stops at the first one ending more than 5000 ms
     * after the send, i.e. after roughly five or six receives.
     */
    private static final int SOCKET_TIMEOUT = 1000;
    private static final int MESSAGE_TIMEOUT = 5000;

    private static final int RECEIVE_BUFFER_SIZE = 1500;
    
    private static ResourcePoolThreadSafe myBufferPool =
        new ResourcePoolThreadSafe(new BufferFactory());
    /**
     * Created only when iAmReusingSockets is set, and only used in that case.
     */
    private static ResourcePoolThreadSafe myDatagramSocketPool = null;


    private static ResourcePoolThreadSafe myDatagramPacketPool =
        new ResourcePoolThreadSafe(new DatagramPacketFactory());

    private static boolean iAmReusingSockets = false;
    

    // Sockets are pooled only when not running on the Microsoft VM
    static
    {
        // The default makes a missing java.vendor property behave like the matching vendor prefix,
        // so pooling is then off.
        String theVendor = System.getProperty("java.vendor", "Microsoft");

        if ( (theVendor != null) &&
             (theVendor.startsWith("Microsoft"))
            )
        {
            iAmReusingSockets = false;
        }
        else
        {
            iAmReusingSockets = true;

            myDatagramSocketPool =
                new ResourcePoolThreadSafe(new DatagramSocketFactory());    
        }
    }


    SNMPSyncQueryFunctionNT()
    {
    }
    
    public SNMPQueryResult getOIDItems(
        InetAddress aHost, String[] anOIDList,
        int aPDUType, String aCommunity)
    {
        if (DEBUG_INFO)
        {
            CommonUtil.debug(
                "SNMPSyncQueryFunctionNT.getOIDItems [" +
                aHost.getHostAddress() +
                "]");
        }
		
        SNMPRequestPDU pdu = new SNMPRequestPDU(aPDUType);
        
        for(int i=0; i<anOIDList.length; ++i)
            pdu.add(new BERObjectIdentifier(anOIDList[i]), new BERNull());

        int theRequestID = pdu.getRequestID();
        SNMPv1Message msg = new SNMPv1Message(aCommunity, pdu);
		SNMPQueryResult result = new SNMPQueryResult();
        byte[] msgBuffer = (byte[])myBufferPool.get();
		
		try
		{
			msg.writeToArray(msgBuffer);
		}
		catch(IOException anEx)
		{
            myBufferPool.put(msgBuffer);
            result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);

            return result;
		}

        boolean aDataAvailable = false;
        boolean bResponseMalformed = false;
        DatagramSocket  aSocket = null;
        DatagramPacket  theSendPacket = null;
        long            aMessageTimer = 0;

        // Pooled sockets come from DatagramSocketFactory; otherwise a fresh socket with the same
        // 1000 ms timeout is opened and later closed.
        if(iAmReusingSockets)
        {
            aSocket = (DatagramSocket) myDatagramSocketPool.get();    
        }
        else
        {
            try
            {
                aSocket = new DatagramSocket();
                aSocket.setSoTimeout(SOCKET_TIMEOUT);
            }
            catch(Exception e)
            {
                if (DEBUG_INFO)
                {
                    CommonUtil.debug(
                        "SNMPSyncQueryFunctionNT: error creating socket: " + e);
                }
                aSocket = null;
            }
        }

		if(aSocket == null)
        {
            if (DEBUG_INFO)
            {
                CommonUtil.debug("SNMPSyncQueryFunctionNT[" +
                                 aHost.getHostAddress() +
                                 "]: Couldn't create socket");
            }

			result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);
        }
		else
		{
            theSendPacket = (DatagramPacket) myDatagramPacketPool.get();
            theSendPacket.setAddress(aHost);
			
            theSendPacket.setData(msgBuffer);
            theSendPacket.setLength(msg.getSize());
            theSendPacket.setPort(SNMPConstants.SNMP_PORT); 
			
			try
			{
                aSocket.send(theSendPacket);

                // The overall deadline counts from after the send, not from the start of the call.
                aMessageTimer = System.currentTimeMillis();
                theSendPacket.setData(msgBuffer);
                // Restores the full buffer length before the first receive so the reply is not cut
                // to the request's size.
                theSendPacket.setLength(msgBuffer.length);

                // Keep receiving until a matching response arrives or the message timeout passes
                while (aDataAvailable == false)
                {
                    try
                    {
                        aSocket.receive(theSendPacket);
                        
                        // true means a matching reply was handled, even one with an SNMP error
                        // status. false means it was undecodable or for another request, so the
                        // loop keeps listening.
                        if(parseResult(msgBuffer, theRequestID, result))
                        {
                            aDataAvailable = true;
                        }
                        else
                        {
                            bResponseMalformed = true;
                        }                        
                    }
                    catch(InterruptedIOException aIOEx)
                    {
                        // Thread.interrupted clears the flag. An interrupt ends the loop at once,
                        // while a plain timeout only ends it once the 5000 ms deadline is
                        // exceeded.
                        if(Thread.interrupted())
                        {
                            result.setStatus(SNMPQueryResult.RESULT_INTERRUPTED);
                            aDataAvailable = true;
                        }
                        else
                        {
                            if ((System.currentTimeMillis() - aMessageTimer) > MESSAGE_TIMEOUT)
                            {
                                result.setStatus(SNMPQueryResult.RESULT_TIMEOUT);
                                aDataAvailable = true;
                            }
                        }
                    }
                }
            }
            catch(IOException anEx)
            {
                if (DEBUG_INFO)
                {
                    CommonUtil.debug("SNMPSyncQueryFunctionNT[" +
                                     aHost.getHostAddress() +
                                     "]: Error sending packet: " + anEx);
                }

                result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);
            }
        }

        // Pooled sockets go back to the pool; fresh ones are closed so none stays open past the
        // call.
        if((iAmReusingSockets) && (aSocket != null))
        {
            myDatagramSocketPool.put(aSocket);  
        }
        else if(aSocket != null)
        {
            aSocket.close();
        }

        if (msgBuffer != null)
        {
            myBufferPool.put(msgBuffer);
        }

        if (theSendPacket != null)
        {
            myDatagramPacketPool.put(theSendPacket);
        }

        // A timeout after unusable responses is reported as a malformed response
        if(( result.getStatus() == SNMPQueryResult.RESULT_TIMEOUT)&&
           (bResponseMalformed == true))
        {
            // Example: one reply carrying another request ID arrives, then nothing more, so the
            // status becomes RESULT_RESPONSE_MALFORMED instead of RESULT_TIMEOUT.
            result.setStatus(SNMPQueryResult.RESULT_RESPONSE_MALFORMED);
        }

        return result;
    }
	
    /**
     * Returns true only when the datagram decodes as a GET response with the expected request ID;
     * in that case it sets OK with the varbinds, NOSUCHNAME, or SNMP error. It returns false,
     * leaving the status untouched, for a type or ID mismatch and for any exception while decoding
     * or casting.
     */
    private boolean parseResult(byte[] aBuffer, int aRequestID,
            SNMPQueryResult aResult)
    {
		try
		{
            SNMPRequestPDU anSNMPReqPDU = 
                (SNMPRequestPDU) (new SNMPv1Message(aBuffer)).getPDU();

			if(	(anSNMPReqPDU.getPDUType() == SNMPConstants.PDUTYPE_GET_RESPONSE) && 
	    		(anSNMPReqPDU.getRequestID() == aRequestID)
	      	  )
		    {
                if(anSNMPReqPDU.getErrorStatus() == SNMPConstants.SNMPERR_NOERROR)
				{
                    Enumeration e = anSNMPReqPDU.getVarBinds().elements();
                    BERSequence aVarBind = null;
                    
                    while(e.hasMoreElements())
                    {
                        aVarBind = (BERSequence) e.nextElement();

                        aResult.addResult( 
                            ((BERObjectIdentifier)aVarBind.getItem(0)).toString(),
                            aVarBind.getItem(1));
                    }

					aResult.setStatus(SNMPQueryResult.RESULT_OK);
				}
				else
				{
					if(anSNMPReqPDU.getErrorStatus() == SNMPConstants.SNMPERR_NOSUCHNAME)
						aResult.setStatus(SNMPQueryResult.RESULT_NO_SUCH_NAME);
					else
						aResult.setStatus(SNMPQueryResult.RESULT_SNMP_ERROR);
					
					return true;
				}
	    	}
            else
                return false;
		}
		catch(Exception anEx)
		{
            return false;
		}
        // Reached only from the no-error branch after the varbinds were stored.
        return true;
    }
	
	private static class DatagramSocketFactory 
        implements ResourcePool.ResourceEntryFactory
    {
        /**
         * Returns null rather than throwing when the socket cannot be opened; getOIDItems treats a
         * null socket as RESULT_SOCKET_FAILED.
         */
        public Object newInstance()
        {
            DatagramSocket aRet = null;

            try
            {
                aRet = new DatagramSocket();
                aRet.setSoTimeout(SOCKET_TIMEOUT);
            }
            catch(SocketException anEx)
            {
                return null;
            }

            return aRet;
        }
            
        public String toString()
        {
            return "DatagramSocketFactory";
        }
    } 

	private static class DatagramPacketFactory 
		implements ResourcePool.ResourceEntryFactory
    {
		/**
		 * Zero-length placeholder; getOIDItems sets the real buffer before each send and receive.
		 */
		static byte[] myDummyBuffer = new byte[0];

        public Object newInstance()
        {
			return new DatagramPacket(myDummyBuffer, myDummyBuffer.length);
        }
            
        public String toString()
        {
            return "DatagramSocketFactory";
        }
    } 

	private static class BufferFactory
		implements ResourcePool.ResourceEntryFactory
    {
		public Object newInstance()
		{
			// Each pooled buffer holds both the outgoing request and the received reply, so 1500
			// bytes limits both.
			return new byte[RECEIVE_BUFFER_SIZE];
		}

        public String toString()
        {
            return "BufferFactory";
        }
	}
}
