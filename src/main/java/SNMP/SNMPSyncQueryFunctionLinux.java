/*
 * Performs one blocking SNMP v1 request over UDP. It builds a PDU with a null value per OID and
 * encodes it into a pooled 1500-byte buffer. It sends the buffer to the SNMP port, then waits for
 * a single datagram on a pooled socket with a 5000 ms timeout. The same packet and buffer take the
 * reply, which parseResult decodes into the SNMPQueryResult. Buffers, packets and sockets come
 * from three static thread-safe pools shared by all callers, and each one obtained is put back
 * before returning. A reply with the wrong type or request ID leaves the status at its default 0,
 * i.e. RESULT_OK with no items.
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

class SNMPSyncQueryFunctionLinux
    implements SNMPSyncQueryFunction
{
    public static boolean DEBUG_INFO = CommonUtil.isDebugActive(SNMPSyncQueryFunctionLinux.class);

    /**
     * One receive waits at most this many milliseconds; the resulting SocketTimeoutException is an
     * InterruptedIOException and is reported as RESULT_TIMEOUT.
     */
    private static final int SOCKET_TIMEOUT = 5000;
    /**
     * Caps both the encoded request and the reply; DatagramSocket.receive truncates a longer
     * datagram to the buffer length.
     */
    private static final int RECEIVE_BUFFER_SIZE = 1500;
    /**
     * Static pools are shared by every instance and thread; what get hands out must be put back.
     */
    private static ResourcePoolThreadSafe myDatagramSocketPool =
        new ResourcePoolThreadSafe(new DatagramSocketFactory());
    private static ResourcePoolThreadSafe myBufferPool =
        new ResourcePoolThreadSafe(new BufferFactory());

    private static ResourcePoolThreadSafe myDatagramPacketPool =
        new ResourcePoolThreadSafe(new DatagramPacketFactory());


    SNMPSyncQueryFunctionLinux()
    {
    }


    public SNMPQueryResult getOIDItems(
        InetAddress aHost, String[] anOIDList,
        int aPDUType, String aCommunity)
    {
        if (DEBUG_INFO)
        {
            CommonUtil.debug("SNMPSyncQueryFunctionLinux.getOIDItems");
        }

        SNMPRequestPDU pdu = new SNMPRequestPDU(aPDUType);

        for (int i = 0; i < anOIDList.length; ++i)
        {
            // GET-style requests carry a null value in each varbind; the agent fills the values in
            // its reply.
            pdu.add(new BERObjectIdentifier(anOIDList[i]), new BERNull());
        }

        // Kept so parseResult can reject a reply meant for some other request.
        int theRequestID = pdu.getRequestID();
        SNMPv1Message msg = new SNMPv1Message(aCommunity, pdu);
        // The pooled buffer must be returned on every path, which is why the early return below
        // puts it back first.
        byte[] msgBuffer = (byte[]) myBufferPool.get();
        SNMPQueryResult result = new SNMPQueryResult();

        try
        {
            msg.writeToArray(msgBuffer);
        }
        catch (IOException anEx)
        {
            // An encoding failure is reported with the socket-failure code, since no separate
            // status exists for it.
            result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);
            myBufferPool.put(msgBuffer);

            return result;
        }

        DatagramSocket aReusableSocket = null;
        DatagramPacket theSendPacket = null;

        aReusableSocket = (DatagramSocket) myDatagramSocketPool.get();

        // DatagramSocketFactory returns null when socket creation fails; a null socket here is
        // reported as RESULT_SOCKET_FAILED.
        if (aReusableSocket == null)
        {
            if (DEBUG_INFO)
            {
                CommonUtil.debug("SNMPSyncQueryFunctionLinux: Couldn't create socket");
            }

            result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);
        }
        else
        {
            if (DEBUG_INFO)
            {
                CommonUtil.debug("Creating DatagramPacket");
            }

            theSendPacket = (DatagramPacket) myDatagramPacketPool.get();
            theSendPacket.setAddress(aHost);

            theSendPacket.setData(msgBuffer);
            // Only the encoded message bytes are sent, not the whole 1500-byte buffer.
            theSendPacket.setLength(msg.getSize());
            theSendPacket.setPort(SNMPConstants.SNMP_PORT);

            try
            {
                aReusableSocket.send(theSendPacket);

                // The same packet and buffer are reused to receive the response
                theSendPacket.setData(msgBuffer);
                // The length must be reset to the full buffer before receive; otherwise the reply
                // would be cut to the size of the request just sent.
                theSendPacket.setLength(msgBuffer.length);

                try
                {
                    aReusableSocket.receive(theSendPacket);
                    parseResult(msgBuffer, theRequestID, result);
                }
                catch (InterruptedIOException e)
                {
                    // Thread.interrupted also clears the interrupt flag. Without an interrupt, the
                    // exception is the socket timeout.
                    if (Thread.interrupted())
                    {
                        if (DEBUG_INFO)
                        {
                            CommonUtil.debug("SNMPSyncQueryFunctionLinux: thread interrupted");
                        }

                        result.setStatus(SNMPQueryResult.RESULT_INTERRUPTED);
                    }
                    else
                    {
                        if (DEBUG_INFO)
                        {
                            CommonUtil.debug("SNMPSyncQueryFunctionLinux: message timeout");
                        }

                        result.setStatus(SNMPQueryResult.RESULT_TIMEOUT);
                    }
                }
            }
            catch (IOException anEx)
            {
                if (DEBUG_INFO)
                {
                    CommonUtil.debug(
                        "SNMPSyncQueryFunctionLinux: Error sending packet: " + anEx);
                }

                result.setStatus(SNMPQueryResult.RESULT_SOCKET_FAILED);
            }
        }

        // Every resource obtained is returned here on both the success and failure paths.
        if (msgBuffer != null)
        {
            myBufferPool.put(msgBuffer);
        }

        if (theSendPacket != null)
        {
            myDatagramPacketPool.put(theSendPacket);
        }

        if (aReusableSocket != null)
        {
            myDatagramSocketPool.put(aReusableSocket);
        }

        return result;
    }

    /**
     * Decodes the reply and accepts it only when it is a GET response carrying the request ID that
     * was sent. With no error status, every varbind is stored under its OID string and the status
     * becomes OK. NOSUCHNAME and other error statuses map to their own codes. Any exception during
     * decoding or casting gives RESULT_RESPONSE_MALFORMED.
     */
    private void parseResult(byte[] aBuffer, int aRequestID, SNMPQueryResult aResult)
    {

        try
        {
            SNMPRequestPDU anSNMPReqPDU =
                (SNMPRequestPDU) (new SNMPv1Message(aBuffer)).getPDU();

            if ((anSNMPReqPDU.getPDUType() == SNMPConstants.PDUTYPE_GET_RESPONSE) &&
                (anSNMPReqPDU.getRequestID() == aRequestID))
            {
                if (anSNMPReqPDU.getErrorStatus() == SNMPConstants.SNMPERR_NOERROR)
                {
                    Enumeration e = anSNMPReqPDU.getVarBinds().elements();
                    BERSequence aVarBind = null;

                    while (e.hasMoreElements())
                    {
                        aVarBind = (BERSequence) e.nextElement();

                        // Item 0 is the OID and item 1 the value, matching the pair layout that
                        // SNMPRequestPDU.add builds.
                        aResult.addResult(
                            ((BERObjectIdentifier) aVarBind.getItem(0)).toString(),
                            aVarBind.getItem(1));
                    }

                    aResult.setStatus(SNMPQueryResult.RESULT_OK);
                }
                else
                {
                    if (DEBUG_INFO)
                    {
                        CommonUtil.debug("SNMPSyncQueryFunctionLinux: message error");
                    }

                    if (anSNMPReqPDU.getErrorStatus() == SNMPConstants.SNMPERR_NOSUCHNAME)
                    {
                        aResult.setStatus(SNMPQueryResult.RESULT_NO_SUCH_NAME);
                    }
                    else
                    {
                        aResult.setStatus(SNMPQueryResult.RESULT_SNMP_ERROR);
                    }
                }
            }
        }
        catch (Exception anEx)
        {
            if (DEBUG_INFO)
            {
                CommonUtil.debug("SNMPSyncQueryFunctionLinux.ParseError  " + anEx.toString());
            }

            aResult.setStatus(SNMPQueryResult.RESULT_RESPONSE_MALFORMED);
        }
    }
    
    /**
     * Creates pool sockets with the receive timeout already set, and returns null instead of
     * throwing when the socket cannot be opened.
     */
    private static class DatagramSocketFactory
        implements ResourcePool.ResourceEntryFactory
    {
        public Object newInstance()
        {
            DatagramSocket aRet = null;

            try
            {
                aRet = new DatagramSocket();
                aRet.setSoTimeout(SOCKET_TIMEOUT);
            }
            catch (SocketException anEx)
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
         * Zero-length placeholder; getOIDItems always calls setData before a pooled packet is sent
         * or received.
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

    /**
     * Supplies the fixed-size byte arrays used for both the encoded request and the received
     * reply.
     */
    private static class BufferFactory
        implements ResourcePool.ResourceEntryFactory
    {
        public Object newInstance()
        {
            return new byte[RECEIVE_BUFFER_SIZE];
        }

        public String toString()
        {
            return "BufferFactory";
        }
    }
}
