package SearchEngine;

import App.Application;

import BoxCache.BoxData;
import BoxCache.BoxDataFactory;

import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.IPAddressRange.IPRangeRandomEnumerator;
import ObveLix.IPAddressRange.MalformedRange;
import ObveLix.ObveLix_2;

import SNMP.SNMPConstants;
import SNMP.SNMPSimpleQuery;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.BoxUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a background thread that takes queued ranges and probes them over SNMP; answers are handled
 * by a listener thread that asks each responder for its server string.
 */
class SearchMethodPureJavaImpl extends SearchMethod implements Runnable
{
	//parameters for SNMP search
	private final static int WAIT_FOR_SNMP_ANSWERS                = 3000*4;  //12 seconds
	/**
	 * Pause after each full pass over all ranges before sending the next burst; the passes repeat
	 * until no new unit has answered for WAIT_FOR_SNMP_ANSWERS.
	 */
	private final static int WAIT_BETWEEN_BURSTS                  = 500;    // .5 sec
	/**
	 * Every 20th address the sender sleeps WAIT_BETWEEN_UNITS, so 1000 addresses add about 50
	 * pauses of 200 ms, roughly 10 seconds per pass.
	 */
	private final static int UNITS_TO_CONTACT_BEFORE_WAITING      = 20;
	private final static int WAIT_BETWEEN_UNITS                   = 200;
	//end parameters for SNMP search	

	//the snmp packet
	private final static byte SNMP_PACKET[] =
	{0x30, 0x2D, 0x02, 0x01, 0x00, 0x04, 0x06, 0x70, 0x75, 0x62, 0x6C, 0x69, 0x63, (byte)0xA0, 
	0x20, 0x02, 0x03, 0x00, (byte)0xFC, (byte)0x9B, 0x02, 0x01, 0x00, 0x02, 0x01, 0x00, 0x30,
	0x13, 0x30, 0x11, 0x06, 0x0D, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte)0x82, 0x70, 0x03, 0x01, 
	0x03, (byte)0x82, 0x2D, 0x00, 0x05, 0x00};

	/**
	 * Static, so every instance shares this one monitor; the listener notifies on it and the
	 * sender waits on it.
	 */
	private static String SEARCH_MONITOR = "";       // Single object monitor for all SNMP searches

	private DatagramSocket myUDPSocket = null;
	/**
	 * Keyed by InetAddress so each responder is queried only once per search, even though it
	 * answers every pass.
	 */
	private Hashtable myAlreadyAskedFTPHashtable = new Hashtable();
	/**
	 * Keyed by the dotted address string, matching the strings the range enumerator yields, so the
	 * sender can skip units that already answered.
	 */
	private Hashtable myAlreadySNMPAnswers = new Hashtable();
	private boolean stopSearch;
	private long myLastSuccessTime;
	private Vector mySearchRanges = new Vector(); //collects subnets we should search
	private boolean iShouldShutdown = false;
	private Vector myCurrentRanges;

	private class ListenerClass implements Runnable {
		private SearchMethodPureJavaImpl myMethod = null;

		ListenerClass(SearchMethodPureJavaImpl aMethod) {
			myMethod = aMethod;
		}

		public void run() {
			// Starts the silence timer; the 12 second timeout is measured from here or from the
			// latest new unit.
			myLastSuccessTime = System.currentTimeMillis();
			byte rdata[] = new byte[100];
			DatagramPacket packet;
			packet = new DatagramPacket(rdata,rdata.length);
			// the socket of this search; closing it at the end of the search ends this loop
			DatagramSocket socket = myUDPSocket;

			while(!socket.isClosed()) {
				// The buffer and length are reset each time because receive shrinks the packet
				// length to the size of the last datagram.
				packet.setData(rdata);
				packet.setLength(rdata.length);

				try {
					socket.receive(packet);
					Thread.yield(); //late some other thread do its work

					// The timeout is only checked after a datagram arrives, so a fully silent
					// network never reaches this branch.
					if(System.currentTimeMillis()-myLastSuccessTime > WAIT_FOR_SNMP_ANSWERS) {
						//we have not seen a new box for x seconds
						synchronized(SEARCH_MONITOR) {
							stopSearch = true;
							try {
								// Sleeps while holding the monitor, which keeps the sender from
								// returning from its wait before the sender loop has seen
								// stopSearch.
								Thread.currentThread().sleep(2000); //give the main search some time to end
							} catch (Exception e) {
							}
							SEARCH_MONITOR.notifyAll(); //signal caller that search is finished
						}
					}

				} catch(Exception e) {
					//just continue
					continue;
				}

				InetAddress addr = packet.getAddress(); //check address from packet
				// Repeated answers from the same unit in later passes end here.
				if(myAlreadyAskedFTPHashtable.containsKey(addr))
					continue; //already asked or asking for FTP

				myAlreadyAskedFTPHashtable.put(addr,"");
				myAlreadySNMPAnswers.put(addr.getHostAddress(),"");
				// Only a unit not seen before resets the silence timer.
				myLastSuccessTime = System.currentTimeMillis();
				callFTP(addr,myMethod);
			}
		}


		// call ftp to get server string
		protected final void callFTP(final InetAddress unitInetAddress,
				final SearchMethodPureJavaImpl theMethod) {
			try{
				final BoxDataFactory boxDataFactory = (BoxDataFactory)myAppMgr.getInterfaceImplementer("BoxDataFactory");
				final String ipNumber = unitInetAddress.getHostAddress();
				// shutdown state at the time the unit answered
				final boolean shutdownFlag = iShouldShutdown;

				//don't block the listener: query each unit in its own thread
				Thread subthread = new Thread(
						new Runnable() {
							public void run() {
								// The flag is checked again after each slow network call so a late
								// answer delivers nothing.
								if( shutdownFlag )
									return;

								// Ask for the FTP server string
								String s = BoxUtil.getServerFTPString(ipNumber); 
								// If that gives nothing, use custom SNMP query to look for server string
								if(s == null) {
									// Fallback SNMP query for the server string when the FTP
									// banner gives none.
									s = SNMPSimpleQuery.getSNMPResponse(unitInetAddress,"1.3.6.1.4.1.11.2.4.3.1.12.1.2.1"); 
								}

								if( shutdownFlag )
									return;

								BoxData boxData = null;
								// s is assumed non-null here; an empty string means no answer from
								// either query.
								if(! s.equals("") ) {
									boxData = boxDataFactory.newBoxData(s,ipNumber);

									//if the server string is not recognized maybe it is a Intel Server
									//So, do one more search now
									if(boxData!=null  && boxData.getModel().startsWith("unknown")) {
										// A model starting with "unknown" gets one more try using
										// the standard system description value.
										String s2 = SNMPSimpleQuery.getSNMPResponse(unitInetAddress,"1.3.6.1.2.1.1.1.0"); //intel servers
										if(DEBUG_INFO)
											CommonUtil.debug("intel server: the answer string is "+s2);
										if( shutdownFlag )
											return;
										if(! s2.equals("") ) {
											boxData = boxDataFactory.newBoxData(s2,ipNumber);
										}
									}
								}

								if( shutdownFlag )
									return;

								if(boxData != null) {
									theMethod.deliverBox(boxData);
								}
							}
						}
						);
				// Daemon, so pending per-unit queries never keep the JVM alive.
				subthread.setDaemon(true);
				subthread.start();
			} catch (Exception e) {				
				if(CommonUtil.isDebugActive(this.getClass()))
					CommonUtil.debug(e);
			}
		}
	};



	public SearchMethodPureJavaImpl(Application anApplication,SearchEngineMgr aMgr) {
		super(anApplication,aMgr);
		DEBUG_INFO = CommonUtil.isDebugActive(this.getClass());

		Thread runner = new Thread(this);
		runner.start();
	}


	synchronized void shutdownMethod() {
		iShouldShutdown = true;
	}


	synchronized void startSearch(ObveLix_2 aNetSegment) {
		IPAddressRange mySubnet = (IPAddressRange) aNetSegment;
		if(DEBUG_INFO)
			CommonUtil.debug("PureJava: startSearch: "+aNetSegment);
		mySearchRanges.addElement(mySubnet);
		// Wakes run(), which sleeps in wait() while no range is queued.
		notify();
	}


	synchronized void deliverBox(BoxData aNewBox) {
		// Answers arriving before the first search or outside any current range are dropped.
		if(myCurrentRanges==null)
			return;
		IPAddressRange range = null;
		String boxIP = aNewBox.getIPNumber();
		Enumeration myEnum = myCurrentRanges.elements();
		while (myEnum.hasMoreElements()) {
			IPAddressRange nextRange = (IPAddressRange) myEnum.nextElement();
			// The first range holding the address wins when ranges overlap.
			if(nextRange.containsAddress(boxIP)) {
				range = nextRange;
				break;
			}
		}
		if(range!=null)
			deliverFoundBox(range,aNewBox);
	}


	// Wait for queries, and send SNMP queries to all addresses in the desired range
	public void run() {
		while(true) {
			synchronized(this) {
				if(iShouldShutdown)
					return;
				// A single wait; the queue is not checked again, so a wake-up with nothing queued
				// runs an empty search.
				if(mySearchRanges.size()==0) { //no range to search; go sleeping
					try {
						wait();
					} catch (Exception e) {
					}
				}
				if(iShouldShutdown)
					return;

				// Range to search
				myCurrentRanges = (Vector)mySearchRanges.clone();
				mySearchRanges.removeAllElements();
			}
			if(DEBUG_INFO) {
				Enumeration myEnum = myCurrentRanges.elements();
				while (myEnum.hasMoreElements()) {
					CommonUtil.debug("PureJava: Starting to search: "+myEnum.nextElement());
				}
			}

			searchRanges(myCurrentRanges);

			// searchDone is reported only after searchRanges returns, for every range in the
			// snapshot.
			synchronized(this) {
				Enumeration myEnum = myCurrentRanges.elements();
				while (myEnum.hasMoreElements()) {
					IPAddressRange nextRange = (IPAddressRange) myEnum.nextElement();
					searchDone(nextRange);
					if(DEBUG_INFO) {
						CommonUtil.debug("PureJava: Done searching: "+nextRange);
					}
				}
			}
		}
	}




	// Listen for SNMP answers from responders, and send SNMP reqs for FTP server string
	// to all IP addresses in the given range (except for the responders).
	protected final void searchRanges(Vector aVector) {
		boolean stoppedBySender = false; // set when the search ends by shutdown or timeout
		Thread searchListenerThread = new Thread(new ListenerClass(this));
		try {
			// Cleared per search so units found before are queried again.
			myAlreadyAskedFTPHashtable.clear();
			myAlreadySNMPAnswers.clear();
			stopSearch = false;

			//allocate all the network ressources
			try {
				myUDPSocket = new DatagramSocket();
			} catch(Exception e) {
				if(DEBUG_INFO)
					CommonUtil.debug("Could not open an UDP-Socket");
				throw e;
			}


			// The listener starts only after the socket exists; it takes myUDPSocket as it starts.
			searchListenerThread.start();

			while(!stopSearch) {
				Enumeration ranges = aVector.elements();
				// Reset each pass, so the pause every 20 units restarts per pass.
				long unitsLookedAt = 0;
				while (ranges.hasMoreElements()) {
					if(iShouldShutdown) {
						stopSearch = true;
						stoppedBySender = true;
						break;
					}
					String myCurrentIP = null;
					IPAddressRange nextRange = (IPAddressRange) ranges.nextElement();

					if(DEBUG_INFO)
						CommonUtil.debug("PureJava: sending to "+nextRange);
					Enumeration myIPEnum = null;
					try {
						myIPEnum = new IPRangeRandomEnumerator(nextRange.toString());
					}catch(MalformedRange mr) {
						// A range that cannot be enumerated is skipped but still reported done
						// afterwards.
						continue;
					}

					while( myIPEnum.hasMoreElements() ) {
						unitsLookedAt++;
						if( (unitsLookedAt%UNITS_TO_CONTACT_BEFORE_WAITING) == 0 ) {
							//after some contacts we need to wait to give the others time to answer
							try {
								Thread.currentThread().sleep(WAIT_BETWEEN_UNITS);
							} catch (InterruptedException e) {
							}
						}

						Thread.yield(); //late some other thread do its work

						try {
							myCurrentIP = (String) myIPEnum.nextElement();
							Object answerAlreadyReceived = myAlreadySNMPAnswers.get(myCurrentIP);
							// Units that already answered get no further requests in later passes.
							if(answerAlreadyReceived != null)
								continue;

							//send the SNMP request to port 161
							DatagramPacket pkt = new DatagramPacket(SNMP_PACKET,SNMP_PACKET.length,InetAddress.getByName(myCurrentIP), SNMPConstants.SNMP_PORT);
							myUDPSocket.send(pkt);
						} catch(Exception e) {
							//just continue with next packet
							continue;
						}
					}
				}

				// Uses the time the listener last saw a new unit; if this fires, the sender stops
				// itself and skips the wait below.
				if( (System.currentTimeMillis()-myLastSuccessTime) > WAIT_FOR_SNMP_ANSWERS ) {
					//no success some seconds. Stop it!
					stopSearch = true;
					stoppedBySender = true;
				}
				else { //all search-packets are sent. Now wait a little before the next search-session
					try {
						Thread.currentThread().sleep(WAIT_BETWEEN_BURSTS);
					} catch (InterruptedException e) {
					}
				}
			}

			// Reached only when the listener set stopSearch; waits up to 12 seconds for its
			// notify.
			if(!stoppedBySender) // Wait for the listener thread to finish
				try {
					synchronized (SEARCH_MONITOR) {
						SEARCH_MONITOR.wait(WAIT_FOR_SNMP_ANSWERS);
					}
				}
				catch (InterruptedException e) {
				} 
		}
		catch(Exception e) {
			if(DEBUG_INFO)
				CommonUtil.debug(e.toString());
		}
		finally {
			//cleanup all the network ressources; the listener ends when its socket is closed
			if(myUDPSocket != null)
				myUDPSocket.close();
		}
	}
};
