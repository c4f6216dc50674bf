package com.fyber.mediation.mediabrix;

/**
 * Dummy R class for template placeholding.
 */
public final class R 
{
	//============================================================================
	// Classes
	//============================================================================
	public static final class attr 
	{
	}

	public static final class style
	{
	}

	public static final class color 
	{
	}

	public static final class drawable
	{
	}

	public static final class integer 
	{
	}

	public static final class id 
	{
		public static final int standard = 2131492872;
	}

	public static final class string 
	{
	}
	
	public static final class styleable
	{
	}
}
