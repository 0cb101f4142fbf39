package com.zaldavio.util;

/**
 * Holds constants only. speedOfLight is computed once, when the class loads.
 */
public final class PhysicsConstants
{
	// product of vacuum permeability and permittivity (1 / c^2)
	private final static double permeitivity = 1.1121237993707869e-17;

	// speed of light in meter/sec
	public final static double speedOfLight = 1.0 / (Math.sqrt(permeitivity));
}
