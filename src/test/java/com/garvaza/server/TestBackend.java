package com.garvaza.server;

import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Starts the backend replacement once per JVM on port 8001 (the setting server_url). Robolectric
 * may load this class in several class loaders, so the guard is a System property. Another
 * process holding the port (a parallel test run) is waited for, up to 3 minutes.
 */
public class TestBackend {
	private static final String STARTED = "com.garvaza.server.TestBackend.started";
	private static final Random RANDOM = new Random();

	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			long end = System.nanoTime() + 180_000_000_000L;
			while (true) {
				try {
					Backend.start(8001);
					System.setProperty(STARTED, "8001");
					return;
				} catch (IOException e) {
					if (System.nanoTime() > end) {
						throw new IllegalStateException("port 8001 stays taken", e);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						throw new IllegalStateException(ie);
					}
				}
			}
		}
	}

	/** Registers a new user (fresh phone, password "pw1234") through HostService; gives its id. */
	public static int newUser() {
		return Integer.parseInt(register(newPhone(), "pw1234").getRet());
	}

	/** A phone number that no user has. */
	public static String newPhone() {
		return "137" + String.format("%08d", RANDOM.nextInt(100_000_000));
	}

	/** userMsgCode, then userRegister with its code; ret = the new id. */
	public static CommonModel register(String phone, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNumber", phone);
		String code = HostService.CommonMethod(map, "userMsgCode", "code").getRet();
		map.clear();
		map.put("phone", phone);
		map.put("code", code);
		map.put("password", password);
		return HostService.CommonMethod(map, "userRegister", "ident");
	}
}
