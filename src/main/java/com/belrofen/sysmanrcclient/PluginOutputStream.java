/*
 * Wraps an output stream so each block written passes through an optional SecureVNCPlugin's
 * transformBuffer before reaching the underlying stream. Without a plugin the bytes go out
 * unchanged. The single-byte write goes through the block write, so it gets the same plugin
 * handling.
 */
package com.belrofen.sysmanrcclient;

import com.belrofen.securevncplugin.SecureVNCPlugin;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PluginOutputStream extends FilterOutputStream {
	private SecureVNCPlugin plugin = null;
	
    public PluginOutputStream(OutputStream out) {
    	super(out);
    }
    public PluginOutputStream(OutputStream out, SecureVNCPlugin plugin) {
    	super(out);
    	this.plugin = plugin;
    }
    
    public void write(byte bBuffer[], int off, int len) throws IndexOutOfBoundsException, IOException {
    	byte bOut[] = bBuffer;
    	if (off < 0 || len < 0 || (off + len) > bBuffer.length) {
    		throw new IndexOutOfBoundsException();
    	}
    	// The slice is copied only when it is not the whole array, so the plugin always gets
    	// exactly len bytes starting at 0; for example, off 2 and len 3 on a 10-byte array give a
    	// new 3-byte array.
    	if (off != 0 || len < bBuffer.length) {
    		bOut = new byte[len];
    		System.arraycopy(bBuffer, off, bOut, 0, len);
    	}
    	if (plugin != null) {
    		// Only the first len bytes of the transformed array are written.
    		out.write(plugin.transformBuffer(bOut), 0, len);
    	} else {
    		out.write(bOut, 0, len);
    	}
    }
    
    public void write(int b) throws IOException {
    	byte byBuffer[] = new byte[1];
    	byBuffer[0] = (byte)(b & 0xFF);
    	
    	try {
    		write(byBuffer, 0, 1);
    	} catch (IndexOutOfBoundsException e) {
    	}
    }
}
