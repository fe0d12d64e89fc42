/*
 * Stand-in, not the real runtime: the .NET app that hosts this library provides mono.android at run
 * time, with the native code behind it. This class only lets the generated Java peers in
 * src/main/java/mono compile and be created; no managed runtime is there to register with.
 */
package mono.android;

/** Registration of Java peer classes with the host's managed runtime. */
public final class Runtime {

    private Runtime() {
    }

    /**
     * Registers a Java peer class for a managed type with the native methods it forwards (one
     * "name:signature:handler" per line). The stand-in records nothing.
     */
    public static void register(String managedTypeName, Class<?> javaClass, String methods) {
    }
}
