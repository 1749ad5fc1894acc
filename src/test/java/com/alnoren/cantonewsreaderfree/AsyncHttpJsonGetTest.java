/*
 * Runs AsyncHttpJsonGet against a local HttpServer and records every callback, in order, as a
 * string in calls. Each case waits for the post callback and then checks the whole sequence:
 * success then post for a 200, error then post for a 404, and exception then post when nothing
 * answers. AppTestRunner supplies the HttpClient classes that the request runs on.
 */
package com.alnoren.cantonewsreaderfree;

import static org.junit.Assert.assertEquals;

import com.alnoren.cantonesenews.net.AsyncHttpJsonGet;
import com.alnoren.cantonesenews.net.HttpJsonCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AsyncHttpJsonGetTest {

	private HttpServer server;
	private String base;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, so parallel runs don't collide; base is built
		// from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/news.json");
			// Only /news.json gets a 200 with a JSON body; any other path gets a 404 whose body
			// "missing" lets the test show that an error body never reaches onPostExecute.
			byte[] body = (found ? "{\"headline\":\"天文台\"}" : "missing").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void get(String url) throws Exception {
		new AsyncHttpJsonGet(new HttpJsonCallback() {
			public void onException(String failed, Exception e) {
				calls.add("exception " + failed);
			}

			public void onPostExecute(String result) {
				calls.add("post " + result);
			}

			public void onHttpError(int httpErrorCode) {
				calls.add("error " + httpErrorCode);
			}

			public void onHttpSuccess(String result) {
				calls.add("success " + result);
			}
		}, url).execute(url);
		// Callbacks arrive through the main looper, which waitFor keeps running; the post callback
		// comes last in every case, so its arrival means the sequence is complete.
		AppTestBase.waitFor(() -> calls.stream().anyMatch(call -> call.startsWith("post")));
	}

	@Test
	public void okBodyReachesSuccessThenPostExecute() throws Exception {
		get(base + "/news.json");
		assertEquals(List.of("success {\"headline\":\"天文台\"}", "post {\"headline\":\"天文台\"}"), calls);
	}

	@Test
	public void otherStatusAndFailureReachTheirCallbacks() throws Exception {
		get(base + "/gone.json");
		// A 404 passes only the status code, and post then gets an empty result rather than the
		// body "missing".
		assertEquals(List.of("error 404", "post "), calls);

		// Where nothing listens; over https, which runs through HttpClient's own SSL classes.
		calls.clear();
		// Stopping the server first leaves the port with no listener, so the request fails to
		// connect instead of getting a status.
		server.stop(0);
		String closed = base.replace("http:", "https:") + "/news.json";
		get(closed);
		assertEquals(List.of("exception " + closed, "post "), calls);
	}

}
