/*
 * Holds one medication name for the suggestion sections built by Data.
 */
package com.calmeto.medoclock.Medication;

public class Composer {
	public final static String TAG = Composer.class.getSimpleName();

	public String name;

	public Composer(String uName)
	{
		this.name = uName;
	}

}
