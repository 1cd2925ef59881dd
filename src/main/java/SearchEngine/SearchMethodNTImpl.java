package SearchEngine;

import App.Application;
import App.UnavailableInterface;

import BoxCache.BoxData;
import BoxCache.BoxDataFactory;

import DeviceStatus.MIB;

import ObveLix.IPAddressRange.IPAddressHandler;
import ObveLix.IPAddressRange.IPAddressRange;
import ObveLix.IPAddressRange.IPRangeHandler;
import ObveLix.IPAddressRange.IPRangeRandomEnumerator;
import ObveLix.IPAddressRange.MalformedRange;
import ObveLix.ObveLix_2;

import ProgramSettings.Config;

import SNMP.BEROctetString;
import SNMP.BERSequence;
import SNMP.SNMPConstants;
import SNMP.SNMPRequestPDU;
import SNMP.SNMPv1Message;

import com.dortedex.CommonUtil;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	A class for searching for IP ranges

*/
class SearchMethodNTImpl extends SearchMethod implements Runnable {
	/**
	cap for addresses passed to one run of the locator program
	*/
	private static final long MAX_ADDRESSES_TO_SEARCH = 1024;

	/**
		used to stop the program
	*/
	private boolean iShouldQuit = false;

	/**
		a vector containing the jobs
	*/
	private Vector myJobs = new Vector();

	/**
	the program token to execute
	*/
	private String myProgramCommand = new String("");
	
	
	/**
	Wait for this interval for SNMP responses.
	*/
	private static final int WAIT_FOR_SNMP_ANSWERS = 10000;
    

	/**
	Number of millisecs between SNMP "bursts", those not
	having answered yet get a new packet.
	*/
	private static final int WAIT_BETWEEN_BURSTS  = 500;

	
	
	/**
	When this number of units has been contacted, wait for
	WAIT_BETWEEN_UNITS, this to prevent a burst of packets.
	*/
	private static final int UNITS_TO_CONTACT_BEFORE_WAITING = 20;
	

	/**
	Number of millisecs to wait between UNITS_TO_CONTACT_BEFORE_WAITING
	sends.
	*/
	private static final int WAIT_BETWEEN_UNITS = 200;
	

	
	
	/**
	Pre-allocated socket, used to send and receive UDP.
	*/
	private DatagramSocket myUDPSocket = null;
	
	/**
	Hashtable used to keep track of who have already answered.
	*/
	private Hashtable myAlreadySNMPAnswers = new Hashtable();

	/**
	the box data factory
	*/
	protected BoxDataFactory myBoxDataFactory = null;


	
	/**
	Constructor, reads the locator program setting and starts the worker thread.
	*/
	public SearchMethodNTImpl (Application anApplication, SearchEngineMgr aNetSegSearcher) {		
		// The base class must be set up first, because the lookups below use myAppMgr.
		super(anApplication, aNetSegSearcher);

		DEBUG_INFO = CommonUtil.isDebugActive(getClass());
		//get access to the box data factory
		try {
            // Both the factory and the locator command are needed. If either lookup fails, the
            // constructor returns without starting the worker thread.
            myBoxDataFactory = (BoxDataFactory)
				myAppMgr.getInterfaceImplementer("BoxDataFactory");
						
			//get the program executable string
			Config tmpConfig = 
				(Config)myAppMgr.getInterfaceImplementer("Config");
			myProgramCommand = tmpConfig.getSetting("NTLocatorProgram");

		} catch (UnavailableInterface ui) {
			if(DEBUG_INFO) {
				CommonUtil.debug( ui);
			}

			return;
		}
		
		// The worker thread starts in the constructor and waits for jobs queued by startSearch.
		new Thread(this).start();

		if (DEBUG_INFO) {
			CommonUtil.debug("Started SearchMethodNTImpl");
		}
	}

	/**
		starts the search on a particular search segment
		@param aSegment the segment to start the search
	*/
	synchronized public void startSearch(ObveLix_2 aSegment) {
		// Jobs are queued under the monitor and the worker is woken. The search itself runs on the
		// worker thread.
		myJobs.addElement(aSegment);
		notify();
	}


	/** stops the search */
	synchronized public void shutdownMethod() {
		// The worker checks this flag both before and after waiting, so a quit during the wait is
		// seen at once.
		iShouldQuit = true;
		notify();
	}

	/**
	Do our thing\!
	*/
	public void run() {

		Vector mySegments =null;	

		while (true) {

			if (DEBUG_INFO) {
				CommonUtil.debug("SearchMethodNTImpl: waiting for event");
			}

			synchronized(this) {
				if (iShouldQuit) {
					return;
				}

				if (myJobs.size() == 0) {
					try {
						if (DEBUG_INFO) {
							CommonUtil.debug("SearchMethodNTImpl: Waiting");
						}
						// One notify wakes the wait. The queue may still be empty after a quit,
						// which the check below handles.
						wait();
					} catch (InterruptedException ie) {
						return;
					}

					//and our initial test
					if (iShouldQuit) {
						return;
					}
				}

				// The queue is copied and emptied inside the monitor, so requests that arrive
				// during a search are kept for the next pass.
				mySegments = (Vector)myJobs.clone();
				myJobs.removeAllElements();
			}


			if (DEBUG_INFO) {
				CommonUtil.debug("SearchMethodNTImpl: starting search of " + mySegments);
			}
			getBoxesOnRanges(mySegments);

			
			
			// Search-done is reported for every segment of the batch, even when the locator could
			// not be started.
			for (Enumeration segmentEnum = mySegments.elements(); segmentEnum.hasMoreElements();) {
				searchDone((IPAddressRange)segmentEnum.nextElement());
			}

		}
	}
	
	
	/** runs the locator program on the ranges and reads its answers
		@param theRanges the ip ranges as a vector
	*/
	public void getBoxesOnRanges(Vector theRanges) {
		if( DEBUG_INFO) {
			CommonUtil.debug("in getBoxesOnRanges");
		}
		
		Process myNonBlockProgram = null;

		//output of the locator program
		DataInputStream aResponseStream = null;

		//addresses that answered the locator program, in any pass
		Hashtable axisUnitsResponded = new Hashtable(1);

		try {
			String commandLine = null;

			// Each run of the locator program covers at most 1024 addresses.
			long addresses = MAX_ADDRESSES_TO_SEARCH;

			for(Enumeration paramEnum = constructCommandLineParameters(theRanges, addresses).elements();
				paramEnum.hasMoreElements() && !iShouldQuit;)
			{
				try {
					// The command is the configured program followed by " low high" number pairs
					// for this pass.
					commandLine = (myProgramCommand + (String)paramEnum.nextElement());

						myNonBlockProgram = Runtime.getRuntime().exec(commandLine + "\n");
                        if( DEBUG_INFO) {
                            CommonUtil.debug( commandLine);
                        }
				} catch (Exception e) {
					if( DEBUG_INFO) {
						CommonUtil.debug("Could not start NonBlockNT: " + e);
					}
					// If one pass cannot be started, the remaining passes of this batch are
					// skipped.
					return;
				}

				// Only the standard output of the program is read. Its answers are collected
				// before the next pass starts.
				aResponseStream = new DataInputStream(myNonBlockProgram.getInputStream());
				//wait for all responses; the SNMP search follows the last pass
				waitForResponses(aResponseStream, theRanges, axisUnitsResponded, !paramEnum.hasMoreElements());
				// done with this pass's program
				aResponseStream.close();
				myNonBlockProgram.destroy();
			}
		}

		catch (Exception e) {
			if( DEBUG_INFO) {
				CommonUtil.debug("Unexpected exception in getBoxesOnRanges: " + e.toString());
                e.printStackTrace();
			}
			return;
		}
		finally {
			try {
				if( aResponseStream != null) {
					aResponseStream.close();
				}
			} catch(IOException ie) {}

			// Only the stream and process of the last pass are still referenced here.
			if( myNonBlockProgram != null) {
				myNonBlockProgram.destroy();
			}
		}
	}
    
    
    /**
    * Splits the ranges into command line parameter strings, each covering
    * at most maxNumberOfAddressPerPass addresses.
    */
    protected Vector constructCommandLineParameters(Vector theRanges, long maxNumberOfAddressPerPass) {

        // Holds the low and high address numbers of the current range, which are updated as the
        // range is split.
        long theRangesNumbers[] = new long[2];
        Vector myCommandLineParameters = new Vector();
        StringBuffer currentCommand = new StringBuffer("");
        long numCurrentNumberParsed = 0;
        long numberSearchedInRange = 0;

        
        //
        //    Loops through all the ranges in theRange
        for(Enumeration rangeEnum = theRanges.elements(); rangeEnum.hasMoreElements();) {
            try {
                IPRangeHandler.limitsToNumber(((IPAddressRange)rangeEnum.nextElement()).toString(), theRangesNumbers);
            } catch (MalformedRange mangledRange) { continue; }

            //    The number of address for this range.
            numberSearchedInRange = theRangesNumbers[1] - theRangesNumbers[0] + 1;
            
            //    Split off full commands as long as the range does not fit into the current command.
            while( ((numberSearchedInRange + numCurrentNumberParsed)) >= maxNumberOfAddressPerPass) {

                //    The addresses left in this range plus those already in the command
                // reach maxNumberOfAddressPerPass, so fill up and close this command.
                long addressesToAdd = (maxNumberOfAddressPerPass - numCurrentNumberParsed);
                currentCommand.append(  " "
                                        + theRangesNumbers[0]
                                        + " " + (theRangesNumbers[0] + addressesToAdd - 1 ));

                //    Add this command
                myCommandLineParameters.addElement(new String(currentCommand));
                //Set the current command back to empty
                currentCommand = new StringBuffer("");

                //Set the addresses parsed in this command back to null
                numCurrentNumberParsed = 0;

                //    Yes we need to roll the lower limit up also.
                theRangesNumbers[0] += addressesToAdd;

                // if the lower limit is bigger then the upper we set the number to be searched in this range
                // to null so that we dont go into this loop again
                if( theRangesNumbers[0] > theRangesNumbers[1] ) {
                    // The range has been used up exactly, so nothing of it is added below.
                    numberSearchedInRange = 0;
                } else {

                    //    We do one more pass here so the numbersSearchedInRange need to be calced here else we get
                    // the command line command int a infinite loop
                    numberSearchedInRange = theRangesNumbers[1] - theRangesNumbers[0] + 1;
                }

            }
            
            //Only add more to this command if we still have been searching this range
            // and if we still searching for a call more then we are allowed
            if( numberSearchedInRange != 0 && ((numberSearchedInRange + numCurrentNumberParsed) < maxNumberOfAddressPerPass)) {


                //    The rest of the range fits into this command, so just add the values.
                currentCommand.append( " " + theRangesNumbers[0] + " " + theRangesNumbers[1] );
                //And add the number of addresses this have plus current value parsed. This also needs to be here coz we need to know
                // if we should go into the inner loop if we have a very big range.
                numCurrentNumberParsed += numberSearchedInRange;
            }
        }

        //    Check if the current command is not null. Then just add it.
        if( !currentCommand.toString().equals("")) {
            
            //    Add this command
            myCommandLineParameters.addElement(new String(currentCommand));
        }

        return myCommandLineParameters;
    }

	/** Reads the answers of the locator program and delivers the found boxes.
	When the output of the last pass ends, the ranges are searched with SNMP,
	skipping the addresses that have already answered in any pass.
	*/
	protected void waitForResponses(DataInput anInputStream, Vector theRanges, Hashtable axisUnitsResponded, boolean isLastPass) {
		BoxData tmpBox = null;
		String line = null;

        IPAddressRange aRange = null;

		String theAnswer = null;

        // A copy is passed to the SNMP search, so it works on a fixed list.
        Vector theRangesCopy = (Vector)theRanges.clone();

		while( !iShouldQuit )
		{
			try {
				line = anInputStream.readLine();

				// End of output means the program has finished. Only then, after the last pass, are
				// the ranges searched with SNMP, skipping the addresses that answered.
				if( line == null ) {
					//the program output has ended, search the ranges with SNMP
					if( isLastPass)
						searchRanges(theRangesCopy, axisUnitsResponded);
					return;
				}

				if ( line.equals("")) {
					continue;
				}
				// An answer line looks like "<ip> <answer text>". Lines without a space are
				// skipped.
				int tmpIndex = line.indexOf(' ');

				if (tmpIndex == -1) {
					continue;
				}
				
				String tmpIP = line.substring(0, tmpIndex);

				//does not contain valid ip address? Ignored
				if (!IPAddressHandler.isValid(tmpIP)) {
					if (DEBUG_INFO) {
						CommonUtil.debug("Answer does not contain IP address, ignored: " + line);
					}
					continue;
				}

				theAnswer = line.substring(tmpIndex + 1);

				if( DEBUG_INFO) {
					CommonUtil.debug(tmpIP + ", answered:" + theAnswer);
				}

                // The address is marked as answered before matching, so the SNMP pass does not
                // contact it again.
                axisUnitsResponded.put(tmpIP, "");

				//if we are out
				if( iShouldQuit) {
					return;
				}

				tmpBox = myBoxDataFactory.newBoxData(theAnswer, tmpIP);

                //
                //    Not matched, skip this address.
                if( tmpBox == null) {
                    if( DEBUG_INFO) {
                        CommonUtil.debug(tmpIP + " not matched in ASD file");
                    }

                    continue;
                }

                //
                //    Unknown models are taken out of the responded list so that
                // the SNMP search will contact them.
                if( tmpBox.getModel().startsWith("unknown") ) {
                        // Unknown models are contacted again over SNMP so they can be identified.
                        axisUnitsResponded.remove(tmpIP);

                        continue;
                }


                 // If no range contains the address, aRange is left as the last range enumerated.
                 for (Enumeration rangeEnum = theRanges.elements(); rangeEnum.hasMoreElements();)
                 {
                    aRange = (IPAddressRange)rangeEnum.nextElement();

                    if( aRange.containsAddress(tmpIP)) {
                        break;
                    }
                }

                //
                // Deliver the box to the owner
                deliverFoundBox(aRange, tmpBox);

			} catch(IOException ie) {
				if (DEBUG_INFO) {
					CommonUtil.debug("SearchEngineNT::waitForResponses, exception: " + ie);
				}

				break;
			}
		}
		return;
	}

	//
	//	Listens for SNMP answers on the UDP socket and delivers the found boxes.
	private class ListenerClass implements Runnable {
		private Vector myRanges = null;

		private BoxDataFactory myBoxDataFactory = null;

		ListenerClass( BoxDataFactory aBoxDataFactory, Vector theRanges) {
			myBoxDataFactory = aBoxDataFactory;
			myRanges = theRanges;
		}
        public void run() {

			// The SNMP timeout is measured from the moment the listener starts. The time is not
			// moved forward when answers arrive.
			myLastSuccessTime = System.currentTimeMillis();

            byte[] responseBuf = new byte[1500];

            SNMPv1Message theSNMPresponse = null;

            DatagramPacket response = null;
            BoxData theBox = null;
            String theModel = null;

            response = new DatagramPacket(responseBuf, responseBuf.length);

            // the socket of this search; closing it at the end of the search ends this loop
            DatagramSocket theSocket = myUDPSocket;

            while( !theSocket.isClosed() )
            {
                response.setData(responseBuf);
                response.setLength(responseBuf.length);

                InetAddress recvFrom = null;

                try {
                    theSocket.receive(response);

					//allow other threads to run
					Thread.yield();

                    // The whole buffer is parsed, so the message must fit in 1500 bytes.
                    theSNMPresponse = new SNMPv1Message(responseBuf);

					// Once WAIT_FOR_SNMP_ANSWERS has passed, sending is stopped, and after a 2
					// second pause the sender is woken from its wait on the monitor.
					if((System.currentTimeMillis() - myLastSuccessTime) > WAIT_FOR_SNMP_ANSWERS) {

						//any thread waiting on the mutex can continue
						synchronized (SearchMethodNTImpl.SEARCH_MONITOR) {
							shouldSend = false;

							//wait before the answers are processed
							try {
								Thread.sleep(2000);
							} catch(Exception e) {
								if (DEBUG_INFO) {
									CommonUtil.debug(e);
								}
							}
							SearchMethodNTImpl.SEARCH_MONITOR.notifyAll();
						}
					}

                } catch( Exception e) {
					if (DEBUG_INFO) {
						CommonUtil.debug(e);
					}

					continue;
                }

                recvFrom = response.getAddress();
                if( DEBUG_INFO) {
                    CommonUtil.debug("Reply received from: " + recvFrom);
                }

                //skip boxes that have already answered
                if( myAlreadySNMPAnswers.containsKey(recvFrom.getHostAddress()) ) {
                    continue;
                }

                myAlreadySNMPAnswers.put(recvFrom.getHostAddress(), "");

                try {
                    SNMPRequestPDU thePDU = (SNMPRequestPDU)theSNMPresponse.getPDU();

                    BERSequence theVariablesBinding = (BERSequence)thePDU.getVarBinds().elements().nextElement();

                    //2nd element is what we want.
                    theModel = ((BEROctetString)theVariablesBinding.getItem(1)).getValue();

					if (DEBUG_INFO) {
						CommonUtil.debug("the SNMP response is: " + theModel);
					}

                    theBox = myBoxDataFactory.newBoxData(theModel, recvFrom.getHostAddress());

                    if( theBox == null) {
                        continue;
                    }

                    IPAddressRange aRange = null;

                     // If no range contains the sender, aRange is left as the last range
                     // enumerated.
                     for (Enumeration rangeEnum = myRanges.elements(); rangeEnum.hasMoreElements();)
                     {
                        aRange = (IPAddressRange)rangeEnum.nextElement();

                        if( aRange.containsAddress(recvFrom.getHostAddress())) {
                            break;
                        }
                    }

                    deliverFoundBox(aRange, theBox);

                } catch (Exception e) {
					if (DEBUG_INFO) {
						CommonUtil.debug(recvFrom + " may have sent an unreadable SNMP response, address ignored.");
					}
                }
            }
        }//endof run
    }

	//monitor used to signal the end of the SNMP answers
	private static String SEARCH_MONITOR = "";
	private long myLastSuccessTime;
	private boolean shouldSend;

	/**
	Sends an SNMP packet to all addresses in the ranges, repeated every
	WAIT_BETWEEN_BURSTS ms. Stops when WAIT_FOR_SNMP_ANSWERS ms have passed
	since the listener started, or, when the listener stops the sending,
	waits up to WAIT_FOR_SNMP_ANSWERS ms for its signal.
	*/
	protected final void searchRanges(
			Vector theRanges,	//vector with all ips ranges to search
			Hashtable aSearchResponses //Ip addresses that has been responded but not the the listener task
			)
	{
		boolean allHaveBeenSearched = false;

        //the listener thread receives the answers on the socket.
        Thread theListenerThread = new Thread( new ListenerClass(myBoxDataFactory, theRanges));
        
        //setting up the socket for listening
	try {
			// The answers of the previous search are cleared, so every address can be delivered
			// again in this search.
			myAlreadySNMPAnswers.clear();
			shouldSend = true;
			
            try {
                myUDPSocket = new DatagramSocket();
            } catch(Exception e) {
				if (DEBUG_INFO) {
					CommonUtil.debug("Could not open an UDP Socket");
				}

				throw e;
            }

            String tmpAddrStr = null;

            //to send packets
            DatagramPacket packetToSend = null;

			IPAddressRange aRange = null;
			IPRangeRandomEnumerator aRangeEnum = null;

            // The listener is started before the first send, so early replies are not missed.
            theListenerThread.start();

			//true if we should continue
			while (shouldSend) {

				long noOfAddresses = 0;

				//go through all ranges and send an SNMP packet to each one
				for (Enumeration rangeEnum = theRanges.elements(); rangeEnum.hasMoreElements();) {
					
					aRange = (IPAddressRange)rangeEnum.nextElement();

					if (DEBUG_INFO) {
						CommonUtil.debug("NTImpl looking for non-axis: " +
											"sending to " + aRange);
					}

					try {
						aRangeEnum = new IPRangeRandomEnumerator(aRange.toString());
					} catch( MalformedRange mr) { 
                        
                        if( DEBUG_INFO) {
                            CommonUtil.debug( mr.toString());
                        }
                        
                        continue;
                    }

					while (aRangeEnum.hasMoreElements()) {
						
						noOfAddresses++;

						// After every 20 addresses the sender pauses 200 ms. For example, 1024
						// addresses give 51 pauses, about 10 s per burst.
						if((noOfAddresses % UNITS_TO_CONTACT_BEFORE_WAITING) == 0) {
							try {
								Thread.sleep(WAIT_BETWEEN_UNITS);
							} catch(InterruptedException swr) { ; }
						}

						//let others run
						Thread.currentThread().yield();

						try {
							tmpAddrStr = (String)aRangeEnum.nextElement();

							//skip addresses that have already answered
							if( myAlreadySNMPAnswers.containsKey(tmpAddrStr) ||
								aSearchResponses.containsKey(tmpAddrStr)) {

								continue;

							}

							// The same prepared SNMP packet goes to UDP port 161 of each address.
							packetToSend = new DatagramPacket( MIB.SNMP_PACKET,
								MIB.SNMP_PACKET.length, InetAddress.getByName(tmpAddrStr), SNMPConstants.SNMP_PORT);

							myUDPSocket.send(packetToSend);

						} catch (Exception e) {
							if( DEBUG_INFO) {
								CommonUtil.debug("Exception while sending SNMP packet: " + e.toString());
							}
						}
					}

				}

				// Bursts repeat every 500 ms until WAIT_FOR_SNMP_ANSWERS has passed since the
				// listener started.
				if(((System.currentTimeMillis() - myLastSuccessTime) <= WAIT_FOR_SNMP_ANSWERS)){
					
					try {
						Thread.sleep(WAIT_BETWEEN_BURSTS);
					} catch(InterruptedException ie) {
					}
				} else {
					allHaveBeenSearched = true;
					break;
				}
			}

			// The loop ended because the listener stopped sending, so this waits for its signal,
			// at most WAIT_FOR_SNMP_ANSWERS.
			if(!allHaveBeenSearched) {
				try {
					synchronized(SEARCH_MONITOR) {
						SEARCH_MONITOR.wait(WAIT_FOR_SNMP_ANSWERS);
					}
				} catch (InterruptedException shouldntHappen) {
				}
			}

		} catch (Exception e) {
			if (DEBUG_INFO) {
				CommonUtil.debug(e.toString());
			}
		} finally {
			// The listener blocks in receive until its socket is closed, which ends it when the
			// search ends.
			if( myUDPSocket != null) {
				myUDPSocket.close();
			}
		}

		return;
	}

}//endof class SearchMethodNTImpl
