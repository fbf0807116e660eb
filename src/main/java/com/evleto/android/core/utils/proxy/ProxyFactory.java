package com.evleto.android.core.utils.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes proxies that forward an interface's calls to an object that has the same methods without
 * implementing that interface.
 */
public final class ProxyFactory {

    private ProxyFactory() {
    }

    /**
     * Each call, equals, hashCode and toString included, goes to the target's public method with
     * the same name and parameter types. A method the target lacks throws
     * UnsupportedOperationException; what the target throws is rethrown as is.
     */
    public static <T> T create(final Object target, Class<T> iface) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Method targetMethod;
                try {
                    targetMethod = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException(target.getClass().getName() + " has no " + method);
                }
                // The target is often an anonymous class, which is not public.
                targetMethod.setAccessible(true);
                try {
                    return targetMethod.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, handler));
    }
}
