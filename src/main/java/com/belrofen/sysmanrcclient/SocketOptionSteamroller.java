package com.belrofen.sysmanrcclient;

import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketImpl;

/**
 * Sets TCP keepalive options on a socket by reaching into system internals.
 * 
 * This class bypasses Android's abstraction layers and accesses the
 * <code>libcore.io.Libcore.os</code> object's
 * <code>getsockoptInt</code> / <code>setsockoptInt</code> methods via
 * reflection. It also uses reflection to obtain a file descriptor usable
 * with these methods from
 * <code>java.net.PlainSocketImpl.getFileDescriptor()</code>.
 * 
 * If the internals cannot be found, the constructor throws an
 * {@link UnsupportedOperationException}.
 */
public class SocketOptionSteamroller {
	private static final String TAG = "SocketOptionSteamroller";
	
	// Reflection references for the methods we need (still class-wide)
	private static Object libcoreOs = null;
	private static Method osGetSockOptInt = null; 
	private static Method osSetSockOptInt = null;
	private static boolean initialised = false;

	// socket level constants that we need
	private static final int SOL_SOCKET   = 1;
	/**
	 * These values go unchanged to the native socket option calls, so each must equal the
	 * platform's own constant.
	 */
	private static final int SO_KEEPALIVE = 9;
	private static final int SOL_TCP      = 6;
	private static final int TCP_KEEPIDLE = 4;
	private static final int TCP_KEEPINTVL= 5;
	private static final int TCP_KEEPCNT  = 6;
	
	// some related reflection references
	private static Class plainSocketImpl;
	private static Method psiGetFileDescriptor;
	// obtains a libcore.io.Libcore.os instance via reflection
	// and a special socket function + a very special socket
	// implementation method
	static {
		try {
			Class libcore=Class.forName("libcore.io.Libcore");
			Field libcoreOsField=libcore.getDeclaredField("os");
			// Field.get ignores its argument for a static field, so passing the Class object here
			// reads the static os value.
			libcoreOs=libcoreOsField.get(libcore);
			Class os=libcoreOs.getClass();
			Class<?>[] gsiTypes = {FileDescriptor.class, int.class, int.class };
			Class<?>[] ssiTypes = {FileDescriptor.class, int.class, int.class, int.class };
			// getMethod finds only public methods, looked up on the runtime class of the object
			// Libcore.os holds.
			osGetSockOptInt=os.getMethod("getsockoptInt", gsiTypes);
			osSetSockOptInt=os.getMethod("setsockoptInt", ssiTypes);
			// this part hooks into Android's internal socket implementation and extracts
			// the reference to the file descriptor
			plainSocketImpl=Class.forName("java.net.PlainSocketImpl");
			// getFileDescriptor may be non-public or declared on a superclass, so the chain is
			// walked; null parameter types select the no-argument overload.
			psiGetFileDescriptor=getDeclaredMethod(plainSocketImpl, "getFileDescriptor", null);
			// Checking the return type here means the FileDescriptor cast in
			// getFileDescriptor(SocketImpl) cannot fail.
			if (psiGetFileDescriptor.getReturnType()!=FileDescriptor.class) {
				throw new NoSuchMethodException("getFileDescriptor had wrong return type!");
			}
			// Set only after every lookup succeeded; the constructor refuses to run while this is
			// false.
			initialised=true;
		} catch (ClassNotFoundException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (NoSuchFieldException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (NoSuchMethodException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		}
		// if something went wrong, clean up
		if (!initialised) {
			// A partial lookup must leave no half-set references behind.
			osGetSockOptInt=null;
			osSetSockOptInt=null;
			libcoreOs=null;
			plainSocketImpl=null;
			psiGetFileDescriptor=null;
		}
	}
	
	// attempt to acquire a declared method; walk the superclass chain
	// until we either find one or run out of superclasses
	private static Method getDeclaredMethod(Class c, String name,
			Class[] parameterTypes) throws NoSuchMethodException {
		Method m=null;
		// Stops at the first match walking upward, so a subclass declaration hides a superclass
		// one; the exception is rethrown only once the chain runs out.
		while (m==null) {
			try {
				m=c.getDeclaredMethod(name,parameterTypes);
			} catch (NoSuchMethodException e) {
				c=c.getSuperclass();
				if (c==null) { throw e; }
			}
		}
		
		return m;
	}
	
	// obtain the SocketImpl instance that backs a socket
	private static synchronized SocketImpl getSocketImpl(Socket sock) {
		SocketImpl impl = null;

		// obtain the socket's "impl" field
		Field socketImpl = null;
		try {
			// Only the runtime class's own fields are searched, so a Socket subclass without its
			// own "impl" field is rejected below.
			socketImpl = sock.getClass().getDeclaredField("impl");

		} catch (NoSuchFieldException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		}
		if (socketImpl==null || socketImpl.getType() != SocketImpl.class) {
			throw new IllegalArgumentException("Socket implementation is " +
                        "not the expected java.net.SocketImpl.");
		}
		boolean wasAccessible=socketImpl.isAccessible();
		if (!wasAccessible) { socketImpl.setAccessible(true); }
		try {
			impl=(SocketImpl)socketImpl.get(sock);
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
			}
		// Restores the previous accessibility so the change does not outlive this call.
		if (!wasAccessible) { socketImpl.setAccessible(false); }
		
		// Null when the read failed; the constructor treats that as unsupported.
		return impl;
	}
	
	private static synchronized FileDescriptor getFileDescriptor
	(SocketImpl impl) {
		if (!plainSocketImpl.isInstance(impl)) {
			throw new IllegalArgumentException("Socket implementation is"+
					" not a PlainSocketImpl.");
		}
		
		// ok, now obtain the Android socket's file descriptor in a
		// hacky way
		FileDescriptor fd=null;
		// The Method is shared static state, and the synchronized modifier keeps the accessibility
		// toggle from interleaving between threads.
		boolean wasAccessible=psiGetFileDescriptor.isAccessible();
		if (!wasAccessible) { psiGetFileDescriptor.setAccessible(true); }
		try {
			fd=(FileDescriptor)psiGetFileDescriptor.invoke(impl,(Object[])null);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		}
		if (!wasAccessible) { psiGetFileDescriptor.setAccessible(false); }
		
		// Null if the invocation failed; the failure has only been logged.
		return fd;
	}
	
	/**
	 * Construct a new class instance that is used to manipulate
	 * some socket options.
	 * @param sock the socket to be manipulated
	 * @throws UnsupportedOperationException the system or socket
	 *         internals could not be accessed
	 */
	public SocketOptionSteamroller(Socket sock) {
		if (!initialised) {
			throw new UnsupportedOperationException("Could not access" +
					" system internals.");
		}

		SocketImpl impl=getSocketImpl(sock);
		if (impl!=null) { fd=getFileDescriptor(impl); }
		if (fd==null) {
			throw new UnsupportedOperationException("Could not access" +
					" socket internals.");
		}
	}
	
	/**
	 * Field initialisers run before the constructor body, so this null never overwrites the
	 * descriptor assigned there.
	 */
	private FileDescriptor fd = null;

	// wraps the setsockoptInt function call via reflection;
	// reflection errors are logged and ignored
	private void setSockOptInt(int level, int option, int value) {
		try {
			// The ints are boxed and unboxed again by invoke to match the int parameters.
			Object[] params={fd, level, option, value };
			osSetSockOptInt.invoke(libcoreOs,params);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		}
	}
	
	// wraps the getsockoptInt function call via reflection;
	// reflection errors are logged and 0 is returned
	private int getSockOptInt(int level, int option) {
		// A failure also yields 0, so callers cannot tell it apart from a real option value of 0.
		int value=0;
		try {
			Object[] params={fd,level,option};
			Object result=osGetSockOptInt.invoke(libcoreOs,params);
			value=(Integer)result;
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			Log.d(TAG, e.toString());
			Log.v(TAG, Log.getStackTraceString(e));
		}
		
		return value;
	}
	
	/**
	 * Set the idle time for keepalives (TCP_KEEPIDLE).
	 * @param value idle time until a keepalive is sent
	 */
	public void setKeepAliveIdle(int value) {
		setSockOptInt(SOL_TCP,TCP_KEEPIDLE, value);
	}
	/**
	 * Set the interval for keepalive retransmission (TCP_KEEPINTVL).
	 * @param value interval between keepalive retransmissions
	 */
	public void setKeepAliveInterval(int value) {
		setSockOptInt(SOL_TCP,TCP_KEEPINTVL, value);
	}

	public void setKeepAliveCount(int value) {
		setSockOptInt(SOL_TCP,TCP_KEEPCNT, value);
	}
	
	public void setKeepAlive(boolean value) {
		setSockOptInt(SOL_SOCKET,SO_KEEPALIVE,value?1:0);
	}
	
	public int getKeepAliveIdle() {
		return getSockOptInt(SOL_TCP,TCP_KEEPIDLE);
	}
	
	public int getKeepAliveInterval() {
		return getSockOptInt(SOL_TCP,TCP_KEEPINTVL);
	}
	
	public int getKeepAliveCount(){
		return getSockOptInt(SOL_TCP,TCP_KEEPCNT);
	}
	
	public boolean getKeepAlive() {
		// Any value other than 1, including the 0 from a failed read, reports false.
		return getSockOptInt(SOL_SOCKET,SO_KEEPALIVE)==1;
	}
}
