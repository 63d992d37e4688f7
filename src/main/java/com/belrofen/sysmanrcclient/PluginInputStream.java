/*
 * Wraps an input stream so each block read is first gathered in full and then, if a
 * SecureVNCPlugin was given, passed through its restoreBuffer before being copied to the caller.
 * Without a plugin the bytes pass through unchanged. The single-byte read goes through the block
 * read, so it gets the same plugin handling.
 */
package com.belrofen.sysmanrcclient;

import com.belrofen.securevncplugin.SecureVNCPlugin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluginInputStream extends FilterInputStream {
	private SecureVNCPlugin plugin = null;
	
    public PluginInputStream (InputStream in) {
    	super(in);
    }

    public PluginInputStream (InputStream in, SecureVNCPlugin plugin) {
    	super(in);
    	this.plugin = plugin;
    }

    public int read(byte b[], int off, int len) throws IndexOutOfBoundsException, IOException {
    	if (off < 0 || len < 0 || (off + len) > b.length) {
    		throw new IndexOutOfBoundsException();
    	}
    	int nLen = 0;
    	byte bBuffer[] = new byte[len];
    	
    	// Keeps reading until len bytes have arrived or the source ends, so the plugin sees the
    	// whole block at once; for example, len 8 delivered as reads of 5 and then 3 ends with
    	// nLen 8.
    	while (nLen < len) {
	        int lenRead = in.read(bBuffer, nLen, len - nLen);
	        if (lenRead == -1) {
	        	// End of stream before any byte returns -1; after some bytes it returns the count
	        	// gathered so far.
	        	if (nLen == 0) return -1;
	        	break;
	        }
	        nLen += lenRead;
    	}
    	if (plugin != null ) {
    		bBuffer = plugin.restoreBuffer(bBuffer);
    	}
    	System.arraycopy(bBuffer, 0, b, off, len);
    	return nLen;
    }
    
    public int read() throws IOException {
    	byte byBuffer[] = new byte[1];
    	
    	try {
    		if (read(byBuffer, 0, 1) != 1) {
    			return -1;
    		}
    	} catch (IndexOutOfBoundsException e) {
    	}
    	// Masking to 0..255 keeps a 0xFF byte from coming back as -1, which callers would take for
    	// end of stream.
    	return byBuffer[0] & 0xFF;
    }    
}
