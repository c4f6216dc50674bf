// Stand-in for the Fyber mediation SDK's TPNVideoValidationResult: the answer to a video request.
package com.fyber.ads.videos.mediation;

public enum TPNVideoValidationResult {
	Success, NoVideoAvailable, Error
}
