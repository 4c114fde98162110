/*
 * Checks JNIDomain cookies. Values are escaped when getCookieURI joins them, they persist to a
 * file that a new domain object for the same host reads back, and deleteDomains removes them all.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
public class JNIDomainTest {
	@Test
	public void cookiesComeBackEscapedAndFromTheFile() throws Exception {
		JNIApp app = Engine.surface(Engine.launch());
		JNIDomain domain = (JNIDomain) app.createDomain("shop.example.com");
		domain.setCookie("name", "a b;é", 0, false);
		domain.setCookie("local", "x", 0, true);
		domain.setCookie("brief", "y", 1000, false);
		domain.setCookie("empty", "", 0, false);
		// Advancing the looper clock by two seconds outlasts brief's 1000, so brief is gone. The
		// cookie flagged true and the empty one are left out of the URI string as well, so only
		// name appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The space becomes %20, ';' becomes %3b and é becomes its two UTF-8 bytes, all in
		// lower-case hex.
		assertEquals("name=a%20b%3b%c3%a9", domain.getCookieURI(";"));

		JNIDomain again = (JNIDomain) app.createDomain("shop.example.com");
		assertEquals("a b;é", again.getCookie("name"));
		assertNull(again.getCookie("brief"));

		app.deleteDomains();
		assertNull(((JNIDomain) app.createDomain("shop.example.com")).getCookie("name"));
	}
}
