package com.zaldavio.util;

import java.net.NetworkInterface;
import java.util.Collections;

public final class MacAddress
{
	// the MAC address of the first interface that is not loopback and has one,
	// as upper-case hex bytes joined by '-'; "" when there is none
	public static String getMacAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] mac = ni.getHardwareAddress();
				if (ni.isLoopback() || mac == null || mac.length == 0)
					continue;
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++)
					sb.append((i > 0 ? "-" : "") + String.format("%02X", mac[i]));
				return sb.toString();
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed in reading the MAC address. " + exc.toString());
		}
		return "";
	}
}
