// Stand-in for the Fyber mediation SDK's AdapterDefinition (not served): describes a mediation adapter.
package com.fyber.mediation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDefinition {
	String name();

	int apiVersion();

	String version();

	String[] sdkFeatures();
}
