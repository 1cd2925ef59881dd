/*
 * Finds FTP-answering units in IP ranges that callers queue through startSearch, using a
 * background thread started by the constructor that polls the queue once per second. Each batch of
 * ranges is expanded to single addresses, pre-filtered by ping replies where the Pinger reports
 * SP2, and passed in chunks to doNIOSearch. doNIOSearch opens non-blocking connections to port 21,
 * turns each first banner into a BoxData and delivers it under the range the address came from.
 * Every range in a batch gets searchDone once its search ends.
 */
package SearchEngine;

import App.Application;
import App.UnavailableInterface;

import BoxCache.BoxData;
import BoxCache.BoxDataFactory;

import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.IPAddressRange.IPRangeEnumerator;
import ObveLix.IPAddressRange.MalformedRange;
import ObveLix.ObveLix_2;

import com.dortedex.CommonUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

class SearchMethodPureJavaImplNIO extends SearchMethod implements Runnable
{
	private boolean iShouldShutdown = false;
	private Vector mySearchRanges = new Vector(); //collects subnets we should search
	/**
	 * Maps each address string to the range it was enumerated from, so doNIOSearch can deliver a
	 * banner under its range; cleared after each batch.
	 */
	private Hashtable myObveLixIPMapping = new Hashtable();
	private final long MAXIMUM_SEARCH_TIME = 5000;
	/**
	 * A flush happens once the list exceeds this size, so a full chunk holds 1025 addresses.
	 */
	private final int IPS_IN_ONE_CHUNK = 1024;

	public SearchMethodPureJavaImplNIO(Application anApplication,SearchEngineMgr aMgr) {
		super(anApplication,aMgr);
		DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());

		Thread runner = new Thread(this);
		runner.start();
	}

	public synchronized void shutdownMethod() {
		iShouldShutdown = true;
		// Wakes run out of its timed wait so the thread returns without waiting out the second.
		notify();
	}

	public synchronized void startSearch(ObveLix_2 aNetSegment) {
		IPAddressRange mySubnet = (IPAddressRange) aNetSegment;
		// No notify here: run only sees the new range when its one-second wait times out.
		mySearchRanges.addElement(mySubnet);
	}

	public void run() {
		while(true) {
			Vector currentRanges;
			synchronized(this) {
				try {
					wait(1000);
						
					if(iShouldShutdown)
						return;

					if(mySearchRanges.size()==0) { //no range to search; go sleeping
						continue;
					}
				} catch(InterruptedException ie)  {
					continue;
				}
				// Copying and clearing under the lock lets ranges queued during a search wait for
				// the next round.
				currentRanges = (Vector)mySearchRanges.clone();
				mySearchRanges.removeAllElements();
			}

			try {
				searchRanges(currentRanges);
			} catch(Exception e) {
				System.out.println(e);
				e.printStackTrace(System.out);
			}
		}
	}




	protected final void searchRanges(Vector aVector) throws Exception {
        Vector myIPsToContact = new Vector();
        try {
            for( int i = 0;i < aVector.size();i++ ) {
                IPAddressRange nextRange = (IPAddressRange) aVector.elementAt(i);

				Enumeration myIPEnum = null;
                try {
					myIPEnum = new IPRangeEnumerator(nextRange.toString());
				} catch( MalformedRange mr ) {
					continue;
                }

				// When the Pinger reports SP2, only addresses that answered a ping are probed over
				// FTP; otherwise every address in the range is probed.
				Pinger p = new Pinger();
				if( p.IsSP2Installed() )
				{
					CommonUtil.debug("SP2 installed using ping search");
					p.InitializePing();
					p.StartPingListenerThread();
	
					while( myIPEnum.hasMoreElements() ) {
						String ip = (String)myIPEnum.nextElement();
						CommonUtil.debug("Pinging: " + ip);
						p.ping(ip);
					}

					// Wait for 1 second for units to ping back
					try { Thread.sleep(1000); } catch( InterruptedException ie ) {}
					p.StopListenerThread();

					// Wait for the ping thread to exit
					int cnt = 0;
					// Polls the listener up to 100 times, 100 ms apart, so it gives up after about
					// ten seconds.
					while( p.IsListenerThreadStoped() == false )
					{
						if( ++cnt > 100)
						{
							CommonUtil.debug("Couldn't stop search thread!");
							break;
						}
						try { Thread.sleep(100);} catch( InterruptedException ie ) {}
					}

					// Store IPs into our temp ip-list
					String ip = p.GetAndRemoveIPFromList();
					int ipsInChunk=0;
					while( !ip.equals("") )
					{
						++ipsInChunk;
						myObveLixIPMapping.put(ip,nextRange);
						myIPsToContact.addElement(ip);
						CommonUtil.debug("Found unit " + ip);
						ip = p.GetAndRemoveIPFromList();
						
						// Send to NIO OS search when:
						// 1. When temp list size is greater than chunk size
						// 2. No more found IP's.
						if((ipsInChunk > IPS_IN_ONE_CHUNK) || ip.equals("") )
						{
							try {
								doNIOSearch(myIPsToContact);
							}
							catch(Exception e) {
								CommonUtil.log(e);
							}
							finally
							{
								myIPsToContact.clear();
								ipsInChunk = 0;
							}
						}
					}
				}
				else
				{
					CommonUtil.debug("SP2 not installed using FTP search");
					while( myIPEnum.hasMoreElements() ) {
						String currentIP = (String) myIPEnum.nextElement();
						myObveLixIPMapping.put(currentIP,nextRange);
						myIPsToContact.addElement(currentIP);
						// Send huge table for OS search using NIO when:
						// 1. No more IP's
						// 2. Temp table size is greater than chunk size
						if( (myIPsToContact.size()>IPS_IN_ONE_CHUNK) || !myIPEnum.hasMoreElements() ) {
							try {
								doNIOSearch(myIPsToContact);
							}
							catch(Exception e) {
								CommonUtil.log(e);
							}
							finally
							{
								CommonUtil.debug("Clear host table");
								//We clear the temp IP tablecache
								myIPsToContact.clear();
							}
						}
					}
				}
			}
		}
		finally {
			// In finally, so every range in the batch is reported done even if the search throws.
			for( int i = 0;i < aVector.size();i++ ) {
				CommonUtil.debug("Searche done");
				searchDone((ObveLix_2) aVector.elementAt(i));
			}
			myObveLixIPMapping.clear();
        }
    }

	/**
	 * Opens one connection per address, reads each banner, answers with QUIT and stops at the time
	 * limit; channels and selector are closed on every exit.
	 */
	private void doNIOSearch(Vector myIPsToContact) throws IOException,UnavailableInterface {
		Vector channelsToClose = new Vector();
		Selector selector = Selector.open();
		try {
			final BoxDataFactory boxDataFactory = (BoxDataFactory)myAppMgr.getInterfaceImplementer("BoxDataFactory");
			Set havBeenShutDown = new HashSet();

			long startTime = System.currentTimeMillis();
			for( int i=0;i<myIPsToContact.size();i++ ) {
				String ip = (String) myIPsToContact.elementAt(i);
				SocketChannel sc = SocketChannel.open();
				channelsToClose.add(sc);
				sc.configureBlocking(false);
				// Non-blocking connect returns at once; completion is reported later through
				// OP_CONNECT.
				sc.connect(new InetSocketAddress(ip, 21));
				sc.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			}

			while( true ) {
				selector.select(1000);

				// This timeout is the loop's only normal exit, so each chunk takes at least about
				// five seconds.
				if( (System.currentTimeMillis()-startTime) > MAXIMUM_SEARCH_TIME )
					return;

				Set readyKeys = selector.selectedKeys();
				Iterator i = readyKeys.iterator();
				while (i.hasNext()) {

					SelectionKey sk = (SelectionKey) i.next();
					i.remove();

					SocketChannel sc = (SocketChannel) sk.channel();

					if (sk.isReadable()) {
						ByteBuffer bb = ByteBuffer.allocate(1024);
						int read = 0;
						try {
							read = sc.read(bb);
						} catch(Exception ioe) {
							// Registering with interest 0 keeps the channel open but stops further
							// selection.
							sc.register(selector, 0);
							continue;
						}
						if( read > 0 ) { 
							// A channel not yet marked has sent no QUIT, so this data is the
							// server's greeting; replies after QUIT are ignored.
							if ( !havBeenShutDown.contains(sc) ) {
								String s = new String( bb.array(),0,read );
								// Drops the last received character, taken to be the trailing
								// newline.
								s = s.substring(0,s.length()-1); //cut the newline char
								String hostIP = sc.socket().getInetAddress().getHostAddress();
								ObveLix_2 ns = (ObveLix_2) myObveLixIPMapping.get(hostIP);

								BoxData boxData = boxDataFactory.newBoxData(s,hostIP);
								if(boxData != null)
									deliverFoundBox(ns,boxData);

								// After the banner, interest switches to write so the next pass
								// sends QUIT.
								sc.register(selector, SelectionKey.OP_WRITE);
							}
						    else {
								sc.register(selector, 0);
							}
						}
						else {
							sc.register(selector, 0);
						}
					}

					if (sk.isWritable()) {
						sc.write(ByteBuffer.wrap("QUIT\r".getBytes()));
						sc.register(selector, SelectionKey.OP_READ);
						// Marking the channel makes the reply to QUIT switch interest off instead
						// of being parsed as a banner.
						havBeenShutDown.add(sc);
					}

					if (sk.isConnectable())			{
						try {
							// On a failed connection finishConnect throws; the exception is
							// swallowed and the channel waits until the timeout closes it.
							if (sc.isConnectionPending()) {
								sc.finishConnect();
								sc.register(selector, SelectionKey.OP_READ);
							}
						} catch(Exception e) {}
					}
				}
			}
		}
		finally {
			CommonUtil.debug("Searche finally done");
			selector.close();
			for( int i = 0;i < channelsToClose.size();i++ ) {
				try {
					((SocketChannel)channelsToClose.elementAt(i)).close();
				} catch(IOException ignored) {
				}
			}
		}
	}
}
