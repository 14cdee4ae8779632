/*
 * Robolectric runner for the app's tests. For each test method it takes the default class loader
 * configuration and leaves every class under com.caucho. out of instrumentation.
 */
package com.ixdaro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Leaves Hessian to the normal class loader, whose serializers Robolectric's would break. */
public class IxdaroTestRunner extends RobolectricTestRunner {
	public IxdaroTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the method's default configuration, so this package rule is the only change.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.caucho.").build();
	}
}
