/*
 * Debugging helpers: a text dump of the calling thread's stack, plus hex and big-endian
 * conversions of bytes and ints.
 */
package com.garbevan.devel;

public class DebugUtil
{
	public static String Trace()
	{
		
		Thread current = Thread.currentThread();
		// The frames include Trace's own frame as well as its callers.
		StackTraceElement[] ste = current.getStackTrace();
		
		StringBuffer buf = new StringBuffer();
		
		String tab = "\t";
		
		for(StackTraceElement e : ste)
		{
			buf.append(tab + e.getClassName() + "::" + e.getMethodName() + "\n");
			buf.append(tab + " " + e.getFileName() + " Line:" + e.getLineNumber() + "\n");
		}
		
		return buf.toString();
	}
	
	public static String byteToHex(byte b)
	{
	  // Masking stops sign extension, so byte -1 gives "ff", not "ffffffff"; no leading zero is
	  // added.
	  int i = b & 0xFF;
	  return Integer.toHexString(i);
	}
	
	public static String toHexString(int i)
	{
	  return Integer.toHexString(i);
	}

	public static int unsignedByteToInt(byte b) {
		int ret = (b & 0xFF);
		return (ret);
	}

	public static int bytesToInteger(byte [] buf) {
		int ret = 0;
		int pos = 0;
		// Reads buf[0..3] big-endian, e.g. {1,2,3,4} gives 0x01020304; needs at least four bytes
		// and ignores any after them.
		ret += unsignedByteToInt(buf[pos++]) << 24;
		ret += unsignedByteToInt(buf[pos++]) << 16;
		ret += unsignedByteToInt(buf[pos++]) << 8;
		ret += unsignedByteToInt(buf[pos++]) << 0;
		return ret;
	}

}
