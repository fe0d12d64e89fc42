/*
 * Stand-in, not the real runtime: the .NET app that hosts this library provides mono.android at run
 * time, with the native code behind it. This class only lets the generated Java peers in
 * src/main/java/mono compile and be created; no managed runtime is there to create peers in.
 */
package mono.android;

/** Creation of the managed peers of Java objects in the host's runtime. */
public final class TypeManager {

    private TypeManager() {
    }

    /**
     * Creates the managed peer of a Java object that was created from Java, calling the managed
     * constructor with the given signature and arguments. The stand-in does nothing: the object
     * has no managed peer.
     */
    public static void Activate(String managedTypeName, String constructorSignature, Object instance, Object[] arguments) {
    }
}
