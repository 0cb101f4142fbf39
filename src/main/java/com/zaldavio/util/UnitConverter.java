package com.zaldavio.util;

public final class UnitConverter
{
	// the length units offered to the user
	public static String[] units = {"m", "cm", "mm", "um", "mil", "inch"};

	private static double[] metres = {1.0, 1e-2, 1e-3, 1e-6, 25.4e-6, 25.4e-3};

	// metres per unit
	public static double multiplier(String unit)
	{
		for (int i = 0; i < units.length; i++)
			if (units[i].equals(unit))
				return metres[i];
		throw new IllegalArgumentException("Unknown length unit: " + unit);
	}
}
