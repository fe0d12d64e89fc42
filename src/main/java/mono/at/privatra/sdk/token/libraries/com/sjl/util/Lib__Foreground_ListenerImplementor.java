/*
 * Bridges the Java Lib__Foreground.Listener callbacks to managed code in a Mono runtime: each
 * callback calls a native method, and the static block registers the class and its method table
 * with the runtime.
 */
package mono.at.privatra.sdk.token.libraries.com.sjl.util;

public class Lib__Foreground_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		at.privatra.sdk.token.libraries.com.sjl.util.Lib__Foreground.Listener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method, its JNI signature and the managed
		// handler bound to it.
		__md_methods = 
			"n_onBecameBackground:()V:GetOnBecameBackgroundHandler:AT.Privatra.Sdk.Token.Libraries.Com.Sjl.Util.Lib__Foreground/IListenerInvoker, PrivatraAndroid\n" +
			"n_onBecameForeground:()V:GetOnBecameForegroundHandler:AT.Privatra.Sdk.Token.Libraries.Com.Sjl.Util.Lib__Foreground/IListenerInvoker, PrivatraAndroid\n" +
			"";
		mono.android.Runtime.register ("AT.Privatra.Sdk.Token.Libraries.Com.Sjl.Util.Lib__Foreground+IListenerImplementor, PrivatraAndroid", Lib__Foreground_ListenerImplementor.class, __md_methods);
	}
	
	public Lib__Foreground_ListenerImplementor ()
	{
		super ();
		// The managed peer is activated only when this exact class is constructed, not a subclass.
		if (getClass () == Lib__Foreground_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("AT.Privatra.Sdk.Token.Libraries.Com.Sjl.Util.Lib__Foreground+IListenerImplementor, PrivatraAndroid", "", this, new java.lang.Object[] {  });
	}
	
	private java.util.ArrayList refList;
	public void onBecameBackground ()
	{
		n_onBecameBackground ();
	}
	
	private native void n_onBecameBackground ();
	
	public void onBecameForeground ()
	{
		n_onBecameForeground ();
	}
	
	private native void n_onBecameForeground ();
	
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so it holds each added object strongly reachable from
		// Java until it is cleared.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
