/*
 * Plays the system side of media sessions under Robolectric. createSession returns a proxied
 * ISession whose controller proxy matches calls by name to the session's ISessionCallback stub and
 * keeps what the session sets for the controller to return. The Controllers shadow lets
 * MediaController's real getters read those values through the binder.
 */
package app;

import android.app.PendingIntent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The system service's part of media sessions, in process: each session gets a controller binder
 * whose transport calls (play, pause, stop, playFromMediaId, sendCustomAction, next, previous) reach
 * the session's callback stub, as Android's MediaSessionService forwards them.
 */
@Implements(MediaSessionManager.class)
public class InProcessSessions extends ShadowMediaSessionManager {

	@Implementation
	protected ISession createSession(MediaSession.CallbackStub stub, String tag, Bundle sessionInfo) {
		Binder controllerBinder = new Binder();
		// what the session sets (metadata, its activity) and its controllers read back
		Map<String, Object> kept = new HashMap<>();
		Object controller = proxy(ISessionController.class, (method, args) -> {
			if (method.getName().equals("asBinder")) return controllerBinder;
			// Holds getMetadata and getLaunchPendingIntent once the session has set them,
			// answering those getters before any forwarding.
			if (kept.containsKey(method.getName())) return kept.get(method.getName());
			if (method.getName().equals("getTag")) return tag;
			String name = method.getName().equals("sendCustomAction") ? "customAction" : method.getName();
			// For example, play becomes onPlay and sendCustomAction becomes onCustomAction.
			String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (Method callback : ISessionCallback.class.getMethods()) {
				// A call with n arguments matches only a callback taking n+2, the extra two being
				// pid and uid; calls with no arguments are never forwarded and return null or
				// zero.
				if (args == null || !callback.getName().equals(target) || callback.getParameterCount() != args.length + 2) continue;
				Object[] forwarded = new Object[args.length + 2];
				forwarded[0] = args[0];
				forwarded[1] = Process.myPid();
				forwarded[2] = Process.myUid();
				// For a 3-argument call, the first argument stays at 0, pid and uid take 1 and 2,
				// and arguments 1 and 2 land at 3 and 4.
				System.arraycopy(args, 1, forwarded, 3, args.length - 1);
				return callback.invoke(stub, forwarded);
			}
			return null;
		});
		Binder sessionBinder = new Binder();
		return (ISession) proxy(ISession.class, (method, args) -> {
			if (method.getName().equals("getController")) return controller;
			if (method.getName().equals("asBinder")) return sessionBinder;
			// setMetadata is stored under "g" plus "etMetadata", that is getMetadata, the name the
			// controller proxy looks up; setLaunchPendingIntent likewise becomes
			// getLaunchPendingIntent.
			if (method.getName().matches("set(Metadata|LaunchPendingIntent)")) kept.put("g" + method.getName().substring(1), args[0]);
			return null;
		});
	}

	/** Controllers read the metadata and activity from their session's controller binder, as Android's do. */
	@Implements(MediaController.class)
	public static class Controllers extends ShadowMediaController {
		@RealObject MediaController real;

		@Implementation
		protected MediaMetadata getMetadata() {
			return Shadow.directlyOn(real, MediaController.class, "getMetadata");
		}

		@Implementation
		protected PendingIntent getSessionActivity() {
			return Shadow.directlyOn(real, MediaController.class, "getSessionActivity");
		}
	}

	interface Handler {
		Object invoke(Method method, Object[] args) throws Exception;
	}

	static Object proxy(Class<?> type, Handler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
			Object result = handler.invoke(method, args);
			Class<?> r = method.getReturnType();
			// A null for a primitive return would fail when the proxy unboxes it, so false or zero
			// is returned instead; the last branch covers int.
			if (result != null || !r.isPrimitive() || r == void.class) return result;
			return r == boolean.class ? (Object) false : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : r == double.class ? (Object) 0d : (Object) 0;
		});
	}
}
