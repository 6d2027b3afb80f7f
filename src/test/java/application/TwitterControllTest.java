/*
 * Runs TwitterControll end to end against the local stub server, which is started as a child
 * process. The tests drive the authorisation page with plain HTTP and regexes instead of a
 * browser. The stub starts once per class, and each test deletes the saved token file afterwards,
 * so one test never sees another's token.
 */
package application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Runs the sign-in jobs against stubs/TwitterStub.java, the working directory's twitter4j.properties
 * pointing at it.
 */
public class TwitterControllTest {
	static Process stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "TwitterStub.java")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the stub prints its "listening" line, so no test calls the server before it
		// is bound.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@After
	public void deleteToken() {
		new File("data/accessToken.ser").delete();
	}

	/** Fetches the authorisation page and the page behind its button, and returns the PIN shown. */
	static String authorise(String url) throws Exception {
		// Group 1 is the form's action and group 2 is the hidden token. Resolving against the
		// authorise URL turns .../oauth/authorize?oauth_token=abc into
		// .../oauth/pin?oauth_token=abc.
		Matcher form = find("action=\"(\\w+)\".*value=\"(\\w+)\"", get(URI.create(url)));
		return find("<code>(\\d{7})</code>", get(URI.create(url).resolve(form.group(1) + "?oauth_token=" + form.group(2)))).group(1);
	}

	static String get(URI uri) throws Exception {
		return new String(uri.toURL().openStream().readAllBytes());
	}

	static Matcher find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// The failure message is the whole page, so a mismatch shows what was served.
		assertTrue(text, m.find());
		return m;
	}

	@Test
	public void signInSavesTokenThatLaterStartUses() throws Exception {
		TwitterControll twitterContoller = new TwitterControll("key", "secret");
		twitterContoller.setAccessToken(authorise(twitterContoller.getAccessTokenURL()));
		// A fresh instance proves that the token is read back from the file, not held in memory.
		assertTrue(new TwitterControll("key", "secret").setAPI());
	}

	@Test
	public void errorPaths() throws Exception {
		TwitterControll twitterContoller = new TwitterControll("key", "secret");
		assertFalse("no token saved", twitterContoller.setAPI());
		String pin = authorise(twitterContoller.getAccessTokenURL());
		try {
			// Appending "0" gives an eight-digit verifier, which can never equal the seven-digit
			// PIN, so the stub answers 401.
			twitterContoller.setAccessToken(pin + "0");
			fail("wrong PIN accepted");
		} catch (TwitterException e) {
			assertFalse(twitterContoller.writeFile.exists());
		}
		// The stub never issued this token, so verify_credentials answers 401.
		twitterContoller.writeFile.saveObject(new AccessToken("refused", "secret"));
		assertFalse("refused token", twitterContoller.setAPI());
	}
}
