package c.b.a.a.c.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a local binder object: it attaches itself under its descriptor, so that
 * queryLocalInterface in this process hands back the object itself.
 */
public class BaseStub extends Binder implements IInterface {
	protected BaseStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	public IBinder asBinder() {
		return this;
	}
}
