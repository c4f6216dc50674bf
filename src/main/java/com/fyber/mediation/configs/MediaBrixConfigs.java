/*
 * Declares a source-retained annotation for type declarations, grouped under the config key
 * "Mediabrix", that lists the MediaBrix settings an integration can carry. Each element's
 * ConfigKey name is the key string the adapter looks up in its config map, and its default gives
 * the value when the key is unset. With SOURCE retention the compiler drops the annotation, so
 * reflection can't read it at runtime.
 */
package com.fyber.mediation.configs;

import com.fyber.mediation.annotations.ConfigKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only type declarations may carry it, and only annotation processing at compile time can see it.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.SOURCE)
@ConfigKey(name = "Mediabrix")
public @interface MediaBrixConfigs
{
	//============================================================================
	// Interface: Methods
	//============================================================================

	@ConfigKey( name = "SPMediabrixAppId" )
	String mediabrixAppId() default "";

	// The app id, base URL and rescue zone are the three keys the adapter requires to be non-empty
	// before it starts.
	@ConfigKey( name = "SPMediabrixBaseURL" )
	String mediabrixBaseURL() default "";

	@ConfigKey( name = "SPMediabrixCalendarEnabled" )
	boolean mediabrixCalendarEnabled() default false;

	@ConfigKey( name = "SPMediabrixCameraEnabled" )
	boolean mediabrixCameraEnabled() default false;

	@ConfigKey( name = "SPMediabrixEnticeText" )
	String mediabrixEnticeText() default "";

	@ConfigKey( name = "SPMediabrixFacebookAppId" )
	String mediabrixFacebookAppId() default "";

	@ConfigKey( name = "SPMediabrixGeoEnabled" )
	boolean mediabrixGeoEnabled() default false;

	@ConfigKey( name = "SPMediabrixOptInButtonText" )
	String mediabrixOptInButtonText() default "";

	// The element name differs from its key, and the adapter reads the key string
	// "SPMediabrixOptInMessageEnabled" itself.
	@ConfigKey( name = "SPMediabrixOptInMessageEnabled" )
	boolean mediabrixRescueOptInMessageEnabled() default true;

	@ConfigKey( name = "SPMediabrixRescueText" )
	String mediabrixRescueText() default "";

	@ConfigKey( name = "SPMediabrixRescueTitle" )
	String mediabrixRescueTitle() default "";

	@ConfigKey( name = "SPMediabrixRescueZone" )
	String mediabrixRescueZone() default "";

	@ConfigKey( name = "SPMediabrixRewardIconURL" )
	String mediabrixRewardIconURL() default "";

	@ConfigKey( name = "SPMediabrixRewardText" )
	String mediabrixRewardText() default "";

	@ConfigKey( name = "SPMediabrixUID" )
	String mediabrixUID() default "";
}
