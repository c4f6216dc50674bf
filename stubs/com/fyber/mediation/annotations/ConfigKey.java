// Stand-in for the Fyber mediation SDK's ConfigKey (not served): names an adapter's config key.
package com.fyber.mediation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ConfigKey {
	String name();
}
