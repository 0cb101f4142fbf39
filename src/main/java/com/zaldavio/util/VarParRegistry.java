/*
 * Tracks named VarPar values. Resolved ones are stored under their expression string. Names seen
 * only unresolved, and not yet stored, are listed as unregistered until a resolved value with that
 * name arrives. It also counts how many stored entries are independent. Anonymous values are
 * ignored, and verbose mode prints each registration decision.
 */
package com.zaldavio.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VarParRegistry
{
	private Hashtable entries;

	private Vector unregistered;

	/**
	 * Equals the number of stored entries whose isIndependent is true; register keeps it in step
	 * on each put.
	 */
	private int independentCount = 0;

	private boolean verbose = true;

	public VarParRegistry()
	{
		entries = new Hashtable();
		unregistered = new Vector();
		independentCount = 0;
	}
	
	private void register(VarPar vp)
	{
		String vpname = vp.expression;

		if (verbose)
		{
			if (!vpname.equals(VarPar.anonymousName))
				System.out.println("registering " + vpname + " ...");
		}

		// Anonymous values return here, so they are neither stored nor listed as unregistered.
		if (vpname.equals(VarPar.anonymousName))
			return;

		if (!(vp.isResolved))
		{
			// An unresolved name that is already stored leaves the stored entry untouched.
			if (entries.containsKey(vpname))
			{
				if (verbose)
					System.out.println("Unresolved \"" + vpname + "\" finds a match in the registry.");
			}
			else
			{
				// The check keeps each pending name listed once, even if it is seen unresolved
				// repeatedly.
				if (!unregistered.contains(vpname))
					unregistered.add(vpname);
				if (verbose)
					System.out.println("Marking \"" + vpname + "\" being unregistered.");
			}
		}
		else
		{
			if (entries.containsKey(vpname))
			{
				if (verbose)
					System.out.println("\"" + vpname + "\" is overwritten.");
				// Replacing an independent entry takes it out of the count first. With an
				// independent replacement the net change is -1 then +1, so zero.
				if (((VarPar) entries.get(vpname)).isIndependent)
					independentCount --; // counted again below when it still is
			}

			// The map holds a VarPar built from vp by the one-argument constructor, not vp itself.
			VarPar onewclone = new VarPar(vp);
			entries.put(vpname, onewclone);

			if (vp.isIndependent)
				independentCount ++;
			
			if (unregistered.contains(vpname))
			{
				unregistered.remove(vpname);				
				if (verbose)
					System.out.println("\"" + vpname + "\" has now been registered.");
			}
		}		
	}

	// whether use a detailed format or a concise one
	private void printRegistry (boolean detailed)
	{
		System.out.println("****************** Registered Names *******************");

		// Hashtable key order is not defined, so the lines may not follow registration order.
		Enumeration keys = entries.keys();
		String key;
		VarPar vp;
		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();

			if (detailed)
			{
				vp = (VarPar) entries.get(key);
				System.out.println(
					key + "=>" + 
					vp.expression + VarPar.separator + vp.nominal +
					", isConstant:" + vp.isConstant +
					", isResolved:" + vp.isResolved +
					", isIndependent:" + vp.isIndependent +
					", needParentheses:" + vp.needParentheses
					);
			}
			else
			{
				System.out.println(
					key + "=>" + 
					((VarPar) entries.get(key)).format()
					);
			}
		}		
	}

	private void printUnregistered()
	{
		if (unregistered == null || unregistered.size() == 0)
		{
			System.out.println("Currently, there's no unregistered names.");
			return;
		}
		
		System.out.println("****************** Unregistered Names *******************");
		for (int i = 0; i < unregistered.size(); i ++)
		{	
			System.out.println((String) unregistered.elementAt(i));
		}
	}

	public static void main (String[] argv)
	{
		VarParRegistry vpr = new VarParRegistry();

		vpr.register(VarPar.parse("165.8"));
		VarPar vp1 = VarPar.parse("c1~16.34");
		vpr.register(vp1);

		vpr.register(VarPar.parse("aa~2.0:5.0"));

		vpr.register(VarPar.parse("bb~1.0:2.85:5.0"));
		vpr.printRegistry(true);

		vpr.printUnregistered();

		vpr.register(VarPar.parse("d1"));
		vpr.register(VarPar.parse("d2"));
		vpr.printRegistry(true);

		vpr.printUnregistered();

		VarPar vp2 = VarPar.parse("d1~2.0");
		vpr.register(vp2);
		vpr.printRegistry(true);
		
		vpr.printUnregistered();

		VarPar vp3 = VarPar.parse("d2~5.0:8.0:10.0");
		vpr.register(vp3);

		VarPar vp4 = VarPar.add(vp2, vp3);
		vpr.register(vp4);

		VarPar vp5 = VarPar.multiply(vp1, vp4);
		vpr.register(vp5);
		vpr.printRegistry(false);

		vpr.printUnregistered();
	}
}
