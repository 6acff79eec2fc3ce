/*
 * Binder interface whose Stub turns an IBinder into an IObjectWrapper. It returns the in-process
 * object registered under the descriptor, or else wraps the binder in a Proxy that uses the same
 * descriptor.
 */
package c.b.a.a.b;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface{
	class Stub extends c.b.a.a.c.c.BaseStub implements IObjectWrapper{
		public Stub(){
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}
		public static IObjectWrapper asInterface(IBinder binder){
			// A null binder yields null rather than a Proxy.
			if(binder == null){
				return null;
			}
			IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if(iinterface instanceof IObjectWrapper){
				return (IObjectWrapper) iinterface;
			}
			else{
				return new Proxy(binder);
			}
		}
		public static final class Proxy extends c.b.a.a.c.c.BaseProxy implements IObjectWrapper{
			Proxy(IBinder binder){
				super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
			}
		}
	}
}
