package com.quamevik.android.networking.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static helpers. They report failure by returning a default value ("" or false) instead of
 * throwing.
 */
public class TSNetworkUtil {
	
	/**
	 * Return IPAddress of Current Connection
	 *@param allowIPv6 If it is true then any non-loopback address, else only non-IPv6 addresses
	 */
	public static String getLocalIpAddress(boolean allowIPv6) {
		// Returns the first matching address in interface enumeration order, so with several
		// active interfaces that order decides the result. A SocketException or no match gives "".
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!allowIPv6) {
						if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof Inet6Address)) {
							return inetAddress.getHostAddress().toString();
						}
					} else if (!inetAddress.isLoopbackAddress())
		            {
		                return inetAddress.getHostAddress().toString();
		            }
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
	 * This method is used check network is available or not.
	 * 
	 *@param cxt
	 *@return true, if network is available, false otherwise
	 */
	public static boolean isNetworkAvailable(Context cxt) {
		ConnectivityManager connect = null;
		boolean isNetworkAvailable = false;
		// Any exception, including a null context or a missing ConnectivityManager, is swallowed
		// and reported as false. A network that is still connecting counts as available.
		try {
			connect = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo nif = connect.getActiveNetworkInfo();
			isNetworkAvailable = nif != null && nif.isConnectedOrConnecting();
		} catch (Exception e) {
		}
		return isNetworkAvailable;
	}
	
	/**
	 * This method is used to get the type of the connected network.
	 * 
	 *@param cxt
	 *@return type name for wifi, subtype name otherwise, empty string if no network is available
	 */
	public static String getConnectedNetworkType(Context cxt) {
		ConnectivityManager connect = null;
		String networkType = "";
		try {
			// The availability check runs first, so nif is expected to be non-null. If the network
			// drops between the two lookups, the catch returns "".
			if(isNetworkAvailable(cxt)){
				connect = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo nif = connect.getActiveNetworkInfo();
				// Wi-Fi yields the type name; any other network yields its subtype name.
				networkType = (nif.getType() == ConnectivityManager.TYPE_WIFI) ? nif.getTypeName() : nif.getSubtypeName();
			}else{
				networkType = "";
			}
		} catch (Exception e) {
		}
		return networkType;
	}
    
    /**
     * This method is used to encode string it escapes some predefine char
	 * 
	 * @param string
	 * @return encoded string, empty if string is null
	 */
	public static String urlEncode(String string){
		// Only the characters listed below are escaped. Others, such as '&', '=', '/', '?' and
		// non-ASCII, pass through unchanged. '%' is escaped too, so input that is already encoded
		// gets encoded again: "a b%20" becomes "a%20b%2520". Null gives "".
		StringBuffer stringBuffer=new StringBuffer();
		if(string!=null){
			for (int i = 0; i < string.length(); i++) {
				switch(string.charAt(i)){
					case '"': {stringBuffer.append("%22");break;}
					case '\'': {stringBuffer.append("%27");break;}
					case ' ': {stringBuffer.append("%20");break;}
					case '%': {stringBuffer.append("%25");break;}
					case '#': {stringBuffer.append("%23");break;}
					case '{': {stringBuffer.append("%7b");break;}
					case '}': {stringBuffer.append("%7d");break;}
					case '<': {stringBuffer.append("%3c");break;}
					case '>': {stringBuffer.append("%3e");break;}
					case '[': {stringBuffer.append("%5b");break;}
					case ']': {stringBuffer.append("%5d");break;}
					case '\\': {stringBuffer.append("%5c");break;}
					case '^': {stringBuffer.append("%5e");break;}
					case '~': {stringBuffer.append("%7e");break;}
					case '+': {stringBuffer.append("%2b");break;}
					case '\n': {stringBuffer.append("%0A");break;}
					default: {stringBuffer.append(string.charAt(i));}
				}
			}
		}
		return stringBuffer.toString();
	}
}
