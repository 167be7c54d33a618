/*
 * Robolectric sandbox setup that keeps the default Android configuration but leaves the
 * org.apache.http package to the normal test class path instead of the instrumented Android jar.
 */
package com.norravel;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (META-INF/services/org.robolectric.config.AndroidConfigurer): the sandbox takes
 * org.apache.http.* from the test class path (httpclient 4.5.14) instead of from android-all, whose own
 * copies of a few of those classes (conn.ssl.SSLSocketFactory, conn.scheme.*) break DefaultHttpClient's https.
 */
public class HttpClientConfigurer extends AndroidConfigurer {
	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// The trailing dot limits the rule to org.apache.http and its subpackages, not to any
		// package whose name merely starts with that text.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
