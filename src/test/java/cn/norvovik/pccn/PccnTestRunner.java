package cn.norvovik.pccn;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test: org.apache.http comes from httpclient 4.5 (not android-all's old copies), the
 * backend replacement is loaded once, outside the sandbox, and what a test leaves running in the
 * background ends with it.
 */
public class PccnTestRunner extends RobolectricTestRunner {

    public PccnTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("cn.norvovik.pccn.AppDriver")
                    .getMethod("endBackgroundWork").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
