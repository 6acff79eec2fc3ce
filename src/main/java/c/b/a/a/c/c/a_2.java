package c.b.a.a.c.c;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a proxy for a binder of another process, named by its interface descriptor: it holds
 * the remote binder and hands it on.
 */
public class a_2 implements IInterface {
	private final IBinder remote;

	protected a_2(IBinder remote, String descriptor) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}
}
