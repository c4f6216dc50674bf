package com.evsafen.videogames;

// Android permissions defined by this app.
public final class Manifest
{
	// Defines the Android permissions that this Android app must request.
	public static final class permission
	{
		/**
		 * Name is the package name followed by the C2D_MESSAGE suffix.
		 */
		public static final String C2D_MESSAGE="com.evsafen.videogames.permission.C2D_MESSAGE";
}
}
