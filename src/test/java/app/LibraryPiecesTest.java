/*
 * Runs under Robolectric and checks library pieces wired through a ComponentRuntime made by
 * runtime. The heartbeat test depends on shared preferences persisting between calls: the first
 * query of the day reports a combined beat, a repeat reports none, and a backdated global
 * timestamp makes the global beat due again. The user-agent test accepts both orders of the joined
 * versions. The binder test checks that asInterface gives null for null, the same object for a
 * local stub, and a proxy for a plain Binder.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;

import app.heartbeat.HeartBeatInfo;
import app.heartbeat.HeartBeatInfo.HeartBeatCode;
import app.heartbeat.HeartBeatInfoImpl;
import app.version.KotlinVersionInfo;
import app.version.LibraryVersionComponent;
import app.version.UserAgentProvider;
import app.version.UserAgentPublisher;

import c.b.a.a.b.IObjectWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library pieces, joined as the component runtime joins them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Copies the given components into an array one slot longer and puts the application Context
     * in that last slot, so every runtime built here also offers a Context; Runnable::run as the
     * executor makes queued work run on the calling thread.
     */
    private static ComponentRuntime runtime(Component<?>... components) {
        Component<?>[] all = Arrays.copyOf(components, components.length + 1);
        all[components.length] = Component.of(RuntimeEnvironment.getApplication(), Context.class);
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), all);
    }

    @Test
    public void heartBeatIsSentOncePerDayForEachSdkAndGlobally() {
        Context context = RuntimeEnvironment.getApplication();
        HeartBeatInfo info = runtime(HeartBeatInfoImpl.getComponent()).get(HeartBeatInfo.class);
        assertEquals(HeartBeatCode.COMBINED, info.getHeartBeatCode("chess"));
        assertEquals(HeartBeatCode.NONE, info.getHeartBeatCode("chess"));
        // A different sdk name on the same day reports only SDK, because the first call already
        // recorded today's global beat.
        assertEquals(HeartBeatCode.SDK, info.getHeartBeatCode("engine"));
        // A global beat two days old is due again, while the sdk's beat of today is not.
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE).edit()
                .putLong("fire-global", System.currentTimeMillis() - 2 * 86400000L).commit();
        assertEquals(HeartBeatCode.GLOBAL, info.getHeartBeatCode("chess"));
    }

    @Test
    public void userAgentJoinsEveryGivenLibraryVersion() {
        UserAgentProvider provider = runtime(UserAgentPublisher.component(),
                LibraryVersionComponent.create("chesslvt", "1.0"),
                LibraryVersionComponent.create("engine", "2")).get(UserAgentProvider.class);
        String agent = provider.getUserAgent();
        assertTrue(agent, agent.equals("chesslvt/1.0 engine/2") || agent.equals("engine/2 chesslvt/1.0"));
        assertEquals("", runtime(UserAgentPublisher.component()).get(UserAgentProvider.class).getUserAgent());
    }

    @Test
    public void kotlinVersionIsTheRuntimes() {
        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinVersionInfo.getKotlinVersion());
    }

    @Test
    public void binderIsWrappedOnlyWhenItIsNotLocal() {
        assertNull(IObjectWrapper.Stub.asInterface(null));
        IObjectWrapper.Stub local = new IObjectWrapper.Stub();
        assertSame(local, IObjectWrapper.Stub.asInterface(local));
        Binder remote = new Binder();
        IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof IObjectWrapper.Stub.Proxy);
        assertSame(remote, proxy.asBinder());
    }
}
