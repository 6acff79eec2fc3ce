package c.b.a.a.c.c;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a proxy for a binder of another process, named by its interface descriptor: it holds
 * the remote binder and hands it on.
 */
public class BaseProxy implements IInterface {
	private final IBinder remote;

	protected BaseProxy(IBinder remote, String descriptor) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}
}
