/*
 * Stand-in, not the real runtime: the .NET app that hosts this library provides mono.android at run
 * time. This interface only lets the generated Java peers in src/main/java/mono compile and be
 * created; there is no managed side here.
 */
package mono.android;

/** A Java object that has a peer in the host's managed runtime and keeps objects alive for it. */
public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
