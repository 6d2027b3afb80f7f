/*
 * Signs a user in through twitter4j's PIN-based OAuth flow and keeps the access token in a
 * serialized file, so a later start can skip signing in. Calls must go in order: getAccessTokenURL
 * first, then setAccessToken with the PIN shown at that address, because the request token is held
 * in a field between them. setAPI alone serves a later start.
 */
package application;

import java.io.IOException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * 登录Twitter：取得授权网址，用验证码换取并保存access token，之后读取保存的token
 *
 */
public class TwitterControll {

	Twitter twitter = new TwitterFactory().getInstance();
	WriteFile writeFile = new WriteFile("accessToken.ser", "data/");
	RequestToken requestToken;

	/**
	 * @param key       应用的 consumer key
	 * @param secretKey 应用的 consumer secret
	 */
	public TwitterControll(String key, String secretKey) throws IOException {
		twitter.setOAuthConsumer(key, secretKey);
	}

	/**
	 * 取得request token，返回用户认证的网址
	 */
	public String getAccessTokenURL() throws TwitterException {
		requestToken = twitter.getOAuthRequestToken();
		return requestToken.getAuthorizationURL();
	}

	/**
	 * 读取保存的access token，Twitter接受时返回true
	 */
	public boolean setAPI() throws IOException, ClassNotFoundException {
		if (!writeFile.exists()) {
			return false;
		}
		// The cast throws ClassCastException if the file holds some other type.
		twitter.setOAuthAccessToken((AccessToken) writeFile.readObject());
		try {
			// This is a network call. A refused token gives false, but it stays set on twitter and
			// the file is kept.
			twitter.verifyCredentials();
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

	/**
	 * 用验证码换取access token并保存
	 *
	 * @param code 验证码
	 */
	public void setAccessToken(String code) throws TwitterException, IOException {
		// If the exchange throws, for example on a wrong PIN, nothing is saved.
		writeFile.saveObject(twitter.getOAuthAccessToken(requestToken, code));
	}
}
