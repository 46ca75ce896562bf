package com.yc.framework;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads this project's J2ME layer (javax.microedition.*, javax.wireless.*)
 * into the sandbox. Robolectric never loads javax.* there, so those classes would link against
 * Android classes outside the sandbox: LinkageError as soon as a sandbox class passes them an Activity or View.
 */
public class J2meTestRunner extends RobolectricTestRunner {

	public J2meTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// This starts from the parent's configuration so Robolectric's own acquire and instrument
		// rules stay in force.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// sandboxes are cached by configuration: this entry keeps them apart from the plain runner's
		b.doNotAcquireClass(J2meTestRunner.class.getName());
		// The constructor receives the builder's fields unchanged. The subclass only widens
		// shouldAcquire.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				new ArrayList<>(b.instrumentedPackages), new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// The J2ME prefixes are tested first. Every other name falls back to Robolectric's
				// rule.
				return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.") || super.shouldAcquire(name);
			}
		};
	}
}
