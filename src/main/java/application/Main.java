/*
 * Signs the user in to Twitter through a JavaFX window, then ends the program. If the
 * TwitterControll reports a working API at start, the program exits at once. Otherwise a WebView
 * loads the authorization URL, and on each change of its load state the page is turned back into
 * text. That text is searched for the "CODE" marker, and the seven characters after it are handed
 * to the controller as the verification code. Once the token is stored, the program exits.
 */
package application;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jnativehook.NativeHookException;
import org.w3c.dom.Document;

import twitter4j.TwitterException;

/**
 * 打开twitter信息的主要类 开始（登录Twitter）
 *
 */
public class Main extends Application {
	/**
	 * 主要代码，启动时若尚未授权，会打开网页显示Twitter的认证界面，用户确认后读取验证码并退出全部应用
	 */
	public void start(Stage primaryStage) throws NativeHookException, ClassNotFoundException, TwitterException,
			URISyntaxException, IOException, TransformerConfigurationException {
		// 应用的 consumer key 和 consumer secret
		final String key = "YOUR_CONSUMER_KEY";
		final String secretKey = "YOUR_CONSUMER_SECRET";
		TwitterControll twitterContoller = new TwitterControll(key, secretKey);
		// The authorization URL is fetched before the check below, so it is requested in both
		// branches.
		String URL = twitterContoller.getAccessTokenURL();
		// 是否成功连接了Twitter，如果不成功继续执行，成功直接结束程序
		if (twitterContoller.setAPI()) {
			end();
		} else {
			WebView webView = new WebView();
			WebEngine webEngine = webView.getEngine();
			primaryStage.setScene(new Scene(webView, 1040, 1000));
			// The window title follows the title of whichever page is loaded.
			primaryStage.titleProperty().bind(webEngine.titleProperty());
			primaryStage.show();
			webEngine.load(URL);
			// 监听页面加载状态的变化
			Worker<Void> worker = webEngine.getLoadWorker();
			// This runs on every state change, not only when a load finishes, so the same page may
			// be searched several times.
			worker.stateProperty().addListener((observable, oldState, newState) -> {
				Document doc = webEngine.getDocument();
				String html = htmlToString(doc);
				if (html.contains("CODE")) {
					char[] list = html.toCharArray();
					int i;
					// 查找"CODE"标记的位置
					for (i = 0; i < list.length - 4; i++) {
						if (list[i] == 'C') {
							if (new String(list, i, 4).equals("CODE")) {
								i += 5;
								break;
							}
						}
					}
					// 标记之后的7个字符是验证码
					String code = html.substring(i, i + 7);

					try {
						twitterContoller.setAccessToken(code);
					} catch (TwitterException | IOException e) {
						e.printStackTrace();
						new Alert(AlertType.ERROR, e.toString()).show();
						return;
					}
					// The program exits once the token is stored; a failure is shown and the window
					// stays open.
					end();
				}
			});
		}
	}

	/**
	 * Uses an identity transformer to write the DOM out as markup. If the transform fails, it
	 * prints the trace and returns whatever was written, which may be empty.
	 */
	public String htmlToString(Document doc) {
		StringWriter stringWriter = new StringWriter();
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	/**
	 * 关闭这个Javafx关闭所有的程序
	 */
	public void end() {
		Platform.exit();
		// Platform.exit only stops the JavaFX toolkit; System.exit also ends every other thread
		// still running.
		System.exit(0);
	}

	public static void main(String[] args) {
		launch(args);
	}
}
