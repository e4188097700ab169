package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

/**
 * Creates sockets whose connection attempt is limited by a timeout.
 * 
 * On JDK versions 1.0 to 1.3 the connection is made in a separate socket thread while a sleep thread
 * waits for the timeout; whichever finishes first ends the wait.
 * 
 * On later JDK versions the socket is connected through Socket.connect with a timeout, which is
 * called by reflection.
 */
public class TimedSocket {
	
	//CHECKSTYLE:OFF - Sleep Thread wrapper for the creator of the Socket
	static class SleepThread extends Thread {

		/**
		 * This is volatile because the socket thread, the sleep thread and the spinning waiter all
		 * touch it.
		 */
		private volatile boolean stop; //default is false
		private long delay; //default is 0
		
		SleepThread(boolean stop, long delay) {
			this.stop = stop;  
			this.delay = delay;
		} //end SleepThread
		
		public void setStop(boolean stop){
			this.stop = stop;
			// Interrupting wakes the sleep thread early, so it finishes without waiting out the
			// rest of its delay.
			if(stop == true){
				try{
					this.interrupt();
				}catch(Exception e){}
			}
		}
		
		public boolean getStop() {
			return this.stop;
		} //end getStop
		
		public long getDelay() {
			return this.delay;
		} //end getDelay
		
		public void setDelay(long delay) {
			this.delay = delay;
		} //end setDelay
		
		public void run() {
			// inject the delay
			try {
				sleep(delay);
				// The timeout and the interrupt both end with stop true, which releases the waiter
				// in either case.
				stop = true;
			} // end try
			catch (InterruptedException e) {
				stop = true;
			} // end catch
		} //end run
	} //end SleepThread
	
	//CHECKSTYLE:ON
    //CHECKSTYLE:OFF
	static class SocketThread extends Thread {

		/**
		 * This is volatile so that the waiting thread sees the socket written by this thread.
		 */
		private volatile Socket connection = null;
		private InetAddress inet = null;
		private int port = 0;
		private IOException exception = null;
		private long timeout = 0;
		private InetAddress local = null;
		private int localPort = 0;
		private volatile boolean running = false;
		private int sendBuffer = -1;
		private int receiveBuffer = -1;
		private boolean useProxy = false;
		private String proxyHostname;
		private int proxyPort = 1080;
		private String proxyUsername;
		private String proxyPassword;
		private String proxyType = "SOCKS5";
		private String host = null;
		private Exception proxyError = null;

		private SleepThread sleepThread = null;
		
		public SocketThread(InetAddress inet, int port, long timeout) {
			this.inet = inet;
			this.port = port;
			this.timeout = timeout;
		}
		
		public SocketThread(String host, int port, long timeout) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
		} 
		
		public SocketThread(InetAddress inet, int port, long timeout, int sendBuffer, int receiveBuffer) {
			this.inet = inet;
			this.port = port;
			this.timeout = timeout;
			this.sendBuffer = sendBuffer;
			this.receiveBuffer = receiveBuffer;
		} // end SocketThread        
		
		public SocketThread(InetAddress inet, int port, InetAddress local, int localPort, long timeout) {
			this.inet = inet;       
			this.port = port;
			this.local = local;
			this.localPort = localPort;
			this.timeout = timeout;
		} // end SocketThread
		
		public SocketThread(InetAddress inet, int port, InetAddress local, int localPort, long timeout, int sendBuffer, int receiveBuffer) {
			this.inet = inet;       
			this.port = port;
			this.local = local;
			this.localPort = localPort;
			this.timeout = timeout;
			this.sendBuffer = sendBuffer;
			this.receiveBuffer = receiveBuffer;
		} // end SocketThread
		
		public SocketThread(
				InetAddress inet, 
				int port, 
				long timeout,
				String proxyHostname,
				int proxyPort,
				String proxyUsername,
				String proxyPassword,
				String proxyType) {
			
			this(inet, port, timeout);
			useProxy = true;
			this.proxyHostname = proxyHostname;
			this.proxyUsername = proxyUsername;
			this.proxyPort = proxyPort;
			this.proxyPassword = proxyPassword;
			this.proxyType = proxyType;
			
		} // end SocketThread
		
		public SocketThread(
				String host, 
				int port, 
				long timeout,
				String proxyHostname,
				int proxyPort,
				String proxyUsername,
				String proxyPassword,
				String proxyType) {
			
			this(host, port, timeout);
			useProxy = true;
			this.proxyHostname = proxyHostname;
			this.proxyUsername = proxyUsername;
			this.proxyPort = proxyPort;
			this.proxyPassword = proxyPassword;
			this.proxyType = proxyType;
			
		} // end SocketThread		
		
		public void run() {
			Socket sock = null;
			
			running = true;
			while(running) {
				try {
					// When a local bind address is given, the proxy settings are never used.
					if(local == null) { 
						if(!useProxy) {
							sock = new Socket(inet, port);
						} else {
							sock = getSocketUsingProxy();
						}
						if(sock == null) {
							// A null socket from the proxy path means the proxy connect failed, so
							// the attempt is retried like a refused connection.
							continue;
						} // end if 
						setBufferSizes(sock);
						running = false;
						break;
					} // end if
					else {
						sock = new Socket(inet, port, local, localPort);
						setBufferSizes(sock);
						running = false;
						break;						
					} // end else
				} // end try
				catch (ConnectException ioe) {
					// A refused connection is retried rather than reported. The loop ends only on
					// success, another error, or when the waiter clears running after the timeout.
					continue;
				} // end catch
				catch (IOException ioe) {
					exception = ioe;
					running = false;
					break;
				} // end catch
				catch (Exception ex) {
					ex.printStackTrace();
					// This catches non-IO failures, such as an invalid proxy type thrown by
					// getSocketUsingProxy, and reports them to the waiter as IOException.
					exception = new IOException(ex.getMessage(), ex);
					running = false;
					break;
				} // end catch
			} // end while						
			// The connection must be published before the sleep thread is stopped. Otherwise the
			// waiter could see stop, find no socket and no error, and report a timeout for a
			// connect that succeeded.
			connection = sock;
			sleepThread.setStop(true);
		} // end run()
		
		public Socket getSocketUsingProxy() throws Exception {
			Socket sock = null;
			Proxy prx = null;
			
			// A null type falls back to SOCKS5. The match is exact and case-sensitive, so "http"
			// is rejected.
			if(proxyType == null) {
				proxyType = "SOCKS5";
			}
			
			if(proxyType.equals("HTTP")) {
				ProxyHTTP hprx = new ProxyHTTP(proxyHostname, proxyPort);
				hprx.setUserPasswd(proxyUsername, proxyPassword);
				prx = hprx;
			} // end if
			else if(proxyType.equals("SOCKS5")) {
				ProxySOCKS5 sprx = new ProxySOCKS5(proxyHostname, proxyPort);
				sprx.setUserPasswd(proxyUsername, proxyPassword);
				prx = sprx;
			} // end else if
			else {
				throw new Exception("Invalid proxy type. Valid proxy types are: HTTP, SOCKS5");
			} // end else
			
			String host = null;
			// A resolved address is preferred. The raw host name is used only when the caller
			// could not resolve it and built this thread with the String constructor.
			if(inet == null) {
				host = this.host;
			} // end if
			else {
				host = inet.getHostAddress();
			} // end else
			
			try {
				// Any proxy failure is turned into a null return and kept in proxyError. Callers must
				// treat null as a failed connect.
				prx.connect(null, host, port, (int) timeout);
				sock = prx.getSocket();
			} // end try
			catch(Exception e) {
				proxyError = e;
				sock = null;
			} // end catch
			return sock;
		} // end getSocketUsingProxy
		
		public boolean isConnected() {
			if(connection == null) {
				return false;
			} // end if
			return true;
		} // end isConnected()
		
		public boolean isRunning() {
			return running;
		} // end isRunning()
		
		public void setRunning(boolean running) {
			this.running = running;
		} // end setRunning()
		
		public boolean isError() {
			return exception != null;
		} // end isError()
		
		public Socket getSocket() {
			return connection;
		} // end getSocket()
		
		public IOException getException() {
			return exception;
		} // end getException()
		
		private void setBufferSizes(Socket sock) throws SocketException {
			// Only positive sizes are applied, so 0 and -1 both keep the platform defaults.
			if(sendBuffer > 0) {
				sock.setSendBufferSize(sendBuffer);
			} // end if
			if(receiveBuffer > 0) {
				sock.setReceiveBufferSize(receiveBuffer);
			} // end if        
		} // end setBufferSizes()
		
		private void setSleepThread(SleepThread sleepThread) {
			this.sleepThread = sleepThread;
		} // end setSleepThread
	} //end SocketThread
	
	
	
	/**    
	 * Creates a socket that will attempt to connect to the host and port given
	 * within the specified time.
	 * Throws IOException if the connection times out or an error occurs.
	 * 
	 * @param addr  The remote host.
	 * @param port  The remote port.
	 * @param local  The local bind address, or <code>null</code> for any address.
	 * @param localPort  The local bind port, or 0 for any port.
	 * @param timeout  The connection timeout in milliseconds.
	 * @return  Socket object.
	 * @throws IOException  A connection could not be established.
	 */
	
	
	public static Socket getSocket(InetAddress addr, int port,
									InetAddress local, int localPort, long timeout) throws IOException {
		Socket sock = null;
		
		String version = System.getProperty("java.version");
		
		// Only version strings starting with 1.0, 1.1, 1.2 or 1.3 use the thread pair. For
		// example, "1.4.2", "1.8.0_202" and "11.0.2" all take the reflective Socket.connect path.
		if(versionWithThreads(version)) {
			SocketThread socketThread = new SocketThread(addr, port, local, localPort, timeout);
			sock = waitForANewSocket(timeout, socketThread);
			socketThread = null;
			return sock;
		} // end if
		else {
			sock = createSpecialSocket(addr, port, timeout, 0, 0, local, localPort);
			return sock;
		} // end else
				
	} // end getSocket
	
	private static boolean versionWithThreads(String version) {		
		boolean result = false;
		
		if(version.startsWith("1.2") || 
			version.startsWith("1.3") || 
			version.startsWith("1.0") ||
			version.startsWith("1.1")
			) {
			result = true;
		}
		
		return result;
	} // end versionWithThreads()
	
	/**    
	 * Creates a socket that will attempt to connect to the host and port given
	 * within the specified time.  Buffer sizes of 0 or less keep the default
	 * JDK send and receive buffer sizes.
	 * Throws IOException if the connection times out or an error occurs.
	 * 
	 * @param addr  The remote host.
	 * @param port  The remote port.
	 * @param local  The local bind address, or <code>null</code> for any address.
	 * @param localPort  The local bind port, or 0 for any port.
	 * @param timeout  The connection timeout in milliseconds.
	 * @param sendBuffer The send buffer size.
	 * @param receiveBuffer The receive buffer size.
	 * @return  Socket object.
	 * @throws IOException  A connection could not be established.
	 */
	
	
	public static Socket getSocket(InetAddress addr, int port,
									InetAddress local, int localPort, long timeout,
									int sendBuffer, int receiveBuffer) throws IOException {
		Socket sock = null;
		
		String version = System.getProperty("java.version");
		
		if(versionWithThreads(version)) {
			SocketThread socketThread = new SocketThread(addr, port, local, localPort, timeout, sendBuffer, receiveBuffer);
			sock = waitForANewSocket(timeout, socketThread);
			socketThread = null;
			return sock;
		} // end if
		else {
			sock = createSpecialSocket(addr, port, timeout, sendBuffer, receiveBuffer, local, localPort);
			return sock;
		} // end else
				
	} // end getSocket        
	
	/**
	 * Creates a socket that will attempt to connect to the host and port given
	 * within the specified time.
	 * Throws IOException if the connection times out or an error occurs.
	 * 
	 * @param addr  The remote host.
	 * @param port  The remote port.
	 * @param timeout  The connection timeout in milliseconds.
	 * @return  Socket object.
	 * @throws IOException  A connection could not be established.
	 */
	
	public static Socket getSocket(InetAddress addr, int port, long timeout) throws IOException {
		Socket sock = null;
		
		String version = System.getProperty("java.version");
		
		if(versionWithThreads(version)) {
			SocketThread socketThread = new SocketThread(addr, port, timeout);
			sock = waitForANewSocket(timeout, socketThread);
			socketThread = null;
			return sock;
		} // end if
		else {
			sock = createSpecialSocket(addr, port, timeout, 0, 0, null, 0);
			return sock;
		} // end else
	
	} // end getSocket
	
	//CHECKSTYLE:OFF - Abstracted procedure of finding out what method to use for waiting for a socket
	private static Socket waitForANewSocket(long timeout, SocketThread socketThread) throws IOException {
		// With a timeout of 0 the sleep thread wakes almost at once, so this path gives the
		// connect no time at all. On the Socket.connect path, 0 means no limit.
		long delay = timeout;
		Socket sock = null;
		
		SleepThread sleepThread = new SleepThread(false, delay);
		// This must come before socketThread.start(), because run() always ends by calling
		// sleepThread.setStop(true) and would fail on a null reference.
		socketThread.setSleepThread(sleepThread);
		
		socketThread.start();
		sleepThread.start();
		
		// the socket thread stops the sleep thread once it has finished
		while(sleepThread.getStop() == false) {}         
		
		// Success is checked before error, so a socket that was published is returned even if an
		// error was also recorded.
		if(socketThread.isConnected()) {
			sock = socketThread.getSocket();
			sleepThread = null;
			return sock;
		} // end if
		else if(socketThread.isError()) {
			IOException e = socketThread.getException();
			// Clearing running ends the socket thread's retry loop at its next check. The thread
			// itself is not interrupted.
			socketThread.setRunning(false);
			socketThread = null;
			throw e;
		} // end else if
		else {
			socketThread.setRunning(false);
			socketThread = null;
			// Reached when the sleep thread ran out first: there is no socket and no recorded
			// error.
			throw new InterruptedIOException("Could not connect for " + delay + " milliseconds");
		}
	} // end waitForANewSocket
	//CHECKSTYLE:ON
	
	/**
	 * creates a socket that will attempt to connect to the host and port given
	 * within the specified time.  This particular method allows for setting
	 * of send and receive buffer sizes.  Pass-in -1 to indicate to keep the default
	 * JDK send and receive buffer sizes.
	 *
	 * Throws IOException if the connection times out or an error occurs.
	 *
	 * @param addr  The remote host.
	 * @param port  The remote port.
	 * @param timeout The connection timeout in milliseconds.
	 * @param sendBuffer The send buffer size.
	 * @param receiveBuffer The receive buffer size.
	 * @return  Socket object.
	 * @throws IOException  A connection could not be established.
	 */
	public static Socket getSocket(
		InetAddress addr, 
		int port, 
		long timeout, 
		int sendBuffer, 
		int receiveBuffer
	) throws IOException {
		Socket sock = null;
		
		String version = System.getProperty("java.version");
		
		if(versionWithThreads(version)) {
			SocketThread socketThread = new SocketThread(addr, port, timeout, sendBuffer, receiveBuffer);
			sock = waitForANewSocket(timeout, socketThread);
			socketThread = null;
			return sock;
		} // end if
		else {
			sock = createSpecialSocket(addr, port, timeout, sendBuffer, receiveBuffer, null, 0);
			return sock;
		} // end else
		
	} // end getSocket
	
	/**
	 * creates a socket that will attempt to connect to the host and port given
	 * within the specified time through an HTTP or SOCKS5 proxy server.
	 * If the proxy type is null, SOCKS5 is used.  If the host name cannot be
	 * resolved locally on JDK versions 1.0 to 1.3, the host name is passed to the proxy server.
	 *
	 * Throws IOException if the connection times out or an error occurs.
	 * 
	 * @param host The remote host.
	 * @param port The remote port.
	 * @param timeout The connection timeout in milliseconds.
	 * @param proxyHost The host name or IP address of the proxy server.
	 * @param proxyPort The port of the proxy server.
	 * @param proxyUsername The username for authenticating at the proxy server.
	 * @param proxyPassword The password for authenticating at the proxy server.
	 * @param proxyType The proxy type used.  Valid entries are SOCKS5 and HTTP.
	 * @return  Socket object.
	 * @throws IOException  A connection could not be established.
	 */
	
	public static Socket getSocket(String host, int port, long timeout,
								String proxyHost, int proxyPort,
								String proxyUsername, String proxyPassword, String proxyType) throws IOException {
															
		Socket sock = null;
		
		String version = System.getProperty("java.version");
		
		if(versionWithThreads(version)) {
			SocketThread socketThread = null;
			try {
				// On the thread path, a name that cannot be resolved locally is passed on to the
				// proxy as a host name.
				InetAddress addr = InetAddress.getByName(host);
				socketThread = new SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
			} // end try
			catch(Exception e) {
				socketThread = new SocketThread(host, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
			} // end catch			
			sock = waitForANewSocket(timeout, socketThread);
			socketThread = null;
			return sock;
		} // end if
		else {           
			// On this path resolution is required, so an unknown host fails here before the proxy
			// is contacted.
			InetAddress addr = InetAddress.getByName(host);
			SocketThread socketCreator = new SocketThread(addr, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
			
			try {
				sock = socketCreator.getSocketUsingProxy();
				// A null socket from the proxy is turned into an exception so this method never
				// returns null; it carries the proxy's failure.
				if(sock == null) {
					throw new IOException(socketCreator.proxyError.getMessage(), socketCreator.proxyError);
				} // end if
			} // end try
			catch(IOException e) {
				throw e;
			} // end catch
			catch(Exception e) {
				throw new IOException(e.getMessage(), e);
			} // end catch
			return sock;
		} // end else
	} // end getSocket
	
	
	public static Socket getSocket(String host, int port, long timeout) throws IOException {
		
		// The name lookup happens before the timed connect, so its time is not counted against
		// timeout.
		InetAddress inetAddr = InetAddress.getByName(host);
		return getSocket(inetAddr, port, timeout);        
		
	} // end getSocket
	
	public static Socket getSocket(
		String host, 
		int port, 
		long timeout, 
		int sendBuffer, 
		int receiveBuffer
	) throws IOException {
		// The name lookup happens before the timed connect, so its time is not counted against
		// timeout.
		InetAddress inetAddr = InetAddress.getByName(host);
		return getSocket(inetAddr, port, timeout, sendBuffer, receiveBuffer);        
	} // end getSocket        
	
	private static Socket createSpecialSocket(
		InetAddress addr, 
		int port,
		long timeout, 
		int sendBuffer, 
		int receiveBuffer, 
		InetAddress localAddr, 
		int localPort
	) throws IOException {
		Socket socket = null;
		try {
			Class socketClass = Class.forName("java.net.Socket");
			socket = (Socket) socketClass.newInstance();
			
			Class socketAddressClass = Class.forName("java.net.SocketAddress");
			
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = socketAddressClass;
			parameterTypes[1] = int.class;
			
			Class[] inetSocketTypes = new Class[2];
			
			Class inetAddressClass = Class.forName("java.net.InetAddress");
			inetSocketTypes[0] = inetAddressClass;
			inetSocketTypes[1] = int.class;
			
			Class inetSocketAddressClass = Class.forName("java.net.InetSocketAddress");
			Constructor inetSocketContructor = inetSocketAddressClass.getConstructor(inetSocketTypes);
			
			Object[] inetSocketArgs = new Object[2];
			
			// The local address is bound before connect, because a socket cannot be bound once it
			// is connected. A localPort of 0 lets the system pick the port.
			if(localAddr != null) {
				inetSocketArgs[0] = localAddr;
				inetSocketArgs[1] = new Integer(localPort);
				Object bindInetSocketInstance = inetSocketContructor.newInstance(inetSocketArgs);
				
				Object[] bindArgs = new Object[1];
				bindArgs[0] = bindInetSocketInstance;
				
				Class[] bindParameterTypes = new Class[1];
				bindParameterTypes[0] = socketAddressClass;
				
				Method bindMethod = socketClass.getMethod("bind", bindParameterTypes);
				bindMethod.invoke(socket, bindArgs);                
			} // end if                
			
			inetSocketArgs[0] = addr;
			inetSocketArgs[1] = new Integer(port);
			
			Object inetSocketInstance = inetSocketContructor.newInstance(inetSocketArgs);
			
			Object[] connectArgs = new Object[2];
			connectArgs[0] = inetSocketInstance;
			// Socket.connect takes an int of milliseconds, so the long timeout is narrowed here. A
			// value of 0 means wait without limit.
			connectArgs[1] = new Integer((int) timeout);
			
			Method connectMethod = socketClass.getMethod("connect", parameterTypes);
			connectMethod.invoke(socket, connectArgs);
			
			if(sendBuffer > 0) {
				socket.setSendBufferSize(sendBuffer);
			}
			
			if(receiveBuffer > 0) {
				socket.setReceiveBufferSize(receiveBuffer);
			}
		} // end try
		catch(Exception e) {
			// A failure of bind or connect arrives wrapped by reflection: it is rethrown as it is,
			// e.g. a ConnectException. Other failures become an IOException with their message.
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
			if(cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException(cause.getMessage(), cause);
		} // end catch
		
		return socket;        	
	} // end createSpecialSocket
} // end TimedSocket
