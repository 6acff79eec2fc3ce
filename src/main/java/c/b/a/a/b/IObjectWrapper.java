package c.b.a.a.b;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface{
	class a_3 extends c.b.a.a.c.c.b_2 implements IObjectWrapper{
		public a_3(){
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}
		/**
		 * A null binder gives null. A binder in the same process returns its local object
		 * directly. Otherwise it is wrapped in a proxy.
		 */
		public static IObjectWrapper R(IBinder binder){
			if(binder == null){
				return null;
			}
			// This descriptor must equal the one passed in both constructors, or the lookup fails.
			IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if(iinterface instanceof IObjectWrapper){
				return (IObjectWrapper) iinterface;
			}
			else{
				return new a_4(binder);
			}
		}
		public static final class a_4 extends c.b.a.a.c.c.a_2 implements IObjectWrapper{
			a_4(IBinder binder){
				super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
			}
		}
	}
}
