/*
 * STAND-IN, test support only (not product code): a Robolectric shadow of android.webkit.WebView that
 * really runs the loaded page's JavaScript in a Node "mini WebView" (stubs/webview/host.js).
 * It extends Robolectric's ShadowWebView and calls super, so the stock shadow's behaviour (settings,
 * clients, history, getLastEvaluatedJavascript, ...) stays. On loadUrl it spawns
 * `node --experimental-vm-modules --no-warnings host.js` and speaks JSON lines with it:
 *   to node:   load {url, bridges:{name:[methods]}}, res {id,status|null,mime,encoding,headers,body(b64)},
 *              eval {id, js}, exit
 *   from node: req {id,url,method,headers,mainFrame}, call {obj,method,args}, evalResult {id,value},
 *              page {event,url}, console {level,msg}
 * Page requests are answered by getWebViewClient().shouldInterceptRequest (null -> the fetch fails,
 * a response without data -> 404);
 * bridge calls go by reflection to @JavascriptInterface methods only, in order, on one dedicated
 * thread; eval callbacks and onPageStarted/onPageFinished are posted to the main looper; node's
 * console goes to System.err with a "[webview-node]" prefix. about:blank or destroy() ends node.
 * host.js: system property torvarel.webview.host (default stubs/webview/host.js, relative to the
 * working directory, which is the project root under Maven); node binary: torvarel.webview.node.
 * Registered in src/test/resources/robolectric.properties (shadows=...ShadowNodeWebView).
 */
package com.torvarel.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.*;
import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.json.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@Implements(value = WebView.class)
public class ShadowNodeWebView extends ShadowWebView {
  private static final String TAG = "[webview-node] ";

  @RealObject private WebView view;
  private final Map<String, Object> bridges = new LinkedHashMap<>();
  private volatile Host host;

  // The stock one-argument loadUrl delegates to the two-argument one; so does this one.
  @Implementation @Override
  protected void loadUrl(String url) {
    loadUrl(url, null);
  }

  @Implementation @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    super.loadUrl(url, additionalHttpHeaders);
    closeHost();
    if (url != null && !url.startsWith("about:")) host = new Host(url, new LinkedHashMap<>(bridges));
  }

  @Implementation @Override
  protected void addJavascriptInterface(Object obj, String interfaceName) {
    super.addJavascriptInterface(obj, interfaceName);
    bridges.put(interfaceName, obj); // like a WebView: takes effect with the next page load
  }

  @Implementation @Override
  protected void removeJavascriptInterface(String name) {
    super.removeJavascriptInterface(name);
    bridges.remove(name);
  }

  @Implementation @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    super.evaluateJavascript(script, callback);
    Host h = host;
    if (h != null && !h.closed) {
      h.eval(script, callback);
    } else {
      System.err.println(TAG + "evaluateJavascript with no page loaded; result is null");
      if (callback != null) postMain(() -> callback.onReceiveValue("null"));
    }
  }

  @Implementation @Override
  protected void destroy() {
    super.destroy();
    closeHost();
  }

  private void closeHost() {
    Host h = host;
    host = null;
    if (h != null) h.close();
  }

  private static void postMain(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  private static ExecutorService pool(String name, int threads) {
    AtomicInteger n = new AtomicInteger();
    return Executors.newFixedThreadPool(threads, r -> daemon(r, name + "-" + n.incrementAndGet()));
  }

  private static Thread daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    return t;
  }

  /** A JSON object from alternating keys and values (null -> JSON null; maps and lists nest). */
  private static JSONObject json(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return new JSONObject(m);
  }

  /** One node process running one page. */
  private final class Host {
    final Map<String, Object> pageBridges;
    final Map<Integer, ValueCallback<String>> evalCallbacks = new ConcurrentHashMap<>();
    final AtomicInteger evalSeq = new AtomicInteger();
    final ExecutorService calls = pool("webview-bridge", 1); // in order, never the main looper
    final ExecutorService requests = pool("webview-request", 3);
    final Process process;
    final Writer stdin;
    final Thread killer;
    volatile boolean closed;

    Host(String url, Map<String, Object> pageBridges) {
      this.pageBridges = pageBridges;
      File script = new File(System.getProperty("torvarel.webview.host", "stubs/webview/host.js")).getAbsoluteFile();
      if (!script.isFile()) throw new IllegalStateException(TAG + "no host.js at " + script + " (-Dtorvarel.webview.host)");
      String node = System.getProperty("torvarel.webview.node", "node");
      try {
        process = new ProcessBuilder(node, "--experimental-vm-modules", "--no-warnings", script.getPath()).start();
      } catch (IOException e) {
        throw new IllegalStateException(TAG + "cannot start '" + node + "' (Node 20+ needed)", e);
      }
      killer = new Thread(process::destroyForcibly, "webview-node-killer");
      Runtime.getRuntime().addShutdownHook(killer);
      stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
      daemon(() -> {
        pump(process.getInputStream(), this::onLine);
        if (!closed) System.err.println(TAG + "node exited unexpectedly");
      }, "webview-node-stdout").start();
      daemon(() -> pump(process.getErrorStream(), l -> System.err.println(TAG + "stderr: " + l)), "webview-node-stderr").start();
      Map<String, List<String>> names = new LinkedHashMap<>();
      pageBridges.forEach((name, obj) -> {
        List<String> methods = new ArrayList<>();
        for (Method m : obj.getClass().getMethods()) {
          if (m.isAnnotationPresent(JavascriptInterface.class)) methods.add(m.getName());
        }
        names.put(name, methods);
      });
      send(json("t", "load", "url", url, "bridges", names));
    }

    void eval(String js, ValueCallback<String> callback) {
      int id = evalSeq.incrementAndGet();
      if (callback != null) evalCallbacks.put(id, callback);
      send(json("t", "eval", "id", id, "js", js));
    }

    synchronized void send(JSONObject msg) {
      if (closed) return;
      try {
        stdin.write(msg.toString() + "\n");
        stdin.flush();
      } catch (IOException e) {
        System.err.println(TAG + "write to node failed: " + e);
      }
    }

    void pump(InputStream stream, Consumer<String> onLine) {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null; ) onLine.accept(line);
      } catch (IOException ignored) {
        // the process went away
      }
    }

    void onLine(String line) {
      if (closed) return;
      try {
        JSONObject m = new JSONObject(line);
        switch (m.getString("t")) {
          case "req": requests.execute(() -> answer(m)); break;
          case "call": calls.execute(() -> invokeBridge(m)); break;
          case "evalResult": {
            ValueCallback<String> cb = evalCallbacks.remove(m.getInt("id"));
            String value = m.isNull("value") ? null : m.getString("value");
            if (cb != null) postMain(() -> cb.onReceiveValue(value));
            break;
          }
          case "page": {
            String event = m.optString("event"), url = m.optString("url");
            postMain(() -> {
              WebViewClient client = getWebViewClient();
              if (closed || client == null) return;
              if ("started".equals(event)) client.onPageStarted(view, url, null);
              else if ("finished".equals(event)) client.onPageFinished(view, url);
            });
            break;
          }
          case "console": System.err.println(TAG + "console." + m.optString("level") + ": " + m.optString("msg")); break;
          default: System.err.println(TAG + "unknown message: " + line);
        }
      } catch (JSONException e) {
        System.err.println(TAG + "bad line from node: " + line);
      }
    }

    void answer(JSONObject m) {
      Object id = m.opt("id");
      try {
        WebViewClient client = getWebViewClient();
        WebResourceResponse r = client == null ? null : client.shouldInterceptRequest(view, request(m));
        if (r == null) {
          send(json("t", "res", "id", id, "status", null));
          return;
        }
        // The 3-arg constructor leaves status 0; a null stream (e.g. a missing asset) acts as a 404.
        int status = r.getStatusCode() > 0 ? r.getStatusCode() : r.getData() == null ? 404 : 200;
        byte[] body;
        try (InputStream in = r.getData()) {
          body = in == null ? new byte[0] : in.readAllBytes();
        }
        send(json("t", "res", "id", id, "status", status,
            "mime", r.getMimeType(), "encoding", r.getEncoding(), "reason", r.getReasonPhrase(),
            "headers", r.getResponseHeaders() == null ? Map.of() : r.getResponseHeaders(),
            "body", Base64.getEncoder().encodeToString(body)));
      } catch (Exception e) {
        System.err.println(TAG + "shouldInterceptRequest failed for " + m.optString("url") + ": " + e);
        send(json("t", "res", "id", id, "status", null));
      }
    }

    WebResourceRequest request(JSONObject m) throws JSONException {
      Uri url = Uri.parse(m.getString("url"));
      String method = m.optString("method", "GET");
      boolean mainFrame = m.optBoolean("mainFrame");
      Map<String, String> headers = new HashMap<>();
      JSONObject h = m.optJSONObject("headers");
      for (Iterator<String> it = h == null ? null : h.keys(); it != null && it.hasNext(); ) {
        String k = it.next();
        headers.put(k, h.getString(k));
      }
      return new WebResourceRequest() {
        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return mainFrame; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return method; }
        @Override public Map<String, String> getRequestHeaders() { return headers; }
      };
    }

    void invokeBridge(JSONObject m) {
      String name = m.optString("obj"), method = m.optString("method");
      Object target = pageBridges.get(name);
      JSONArray args = m.optJSONArray("args");
      int argc = args == null ? 0 : args.length();
      if (target == null || closed) return;
      for (Method meth : target.getClass().getMethods()) {
        if (!meth.getName().equals(method) || meth.getParameterCount() != argc
            || !meth.isAnnotationPresent(JavascriptInterface.class)) continue;
        try {
          Object[] values = new Object[argc];
          for (int i = 0; i < argc; i++) values[i] = coerce(args.opt(i), meth.getParameterTypes()[i]);
          meth.invoke(target, values);
        } catch (InvocationTargetException e) {
          System.err.println(TAG + name + "." + method + " threw:");
          e.getCause().printStackTrace();
        } catch (ReflectiveOperationException | RuntimeException e) {
          System.err.println(TAG + "cannot call " + name + "." + method + ": " + e);
        }
        return;
      }
      System.err.println(TAG + "no @JavascriptInterface " + name + "." + method + " taking " + argc + " args");
    }

    void close() {
      if (closed) return;
      send(json("t", "exit"));
      closed = true;
      try {
        stdin.close();
        if (!process.waitFor(2, TimeUnit.SECONDS)) process.destroyForcibly();
      } catch (IOException | InterruptedException e) {
        process.destroyForcibly();
      }
      calls.shutdown();
      requests.shutdownNow();
      try {
        Runtime.getRuntime().removeShutdownHook(killer);
      } catch (IllegalStateException ignored) {
        // the JVM is already shutting down: the hook does the job
      }
    }
  }

  /** JSON value -> Java parameter (int/long/double/float/boolean/String), as WebView converts. */
  static Object coerce(Object v, Class<?> type) {
    if (v == JSONObject.NULL) v = null;
    double d = v instanceof Number ? ((Number) v).doubleValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : parse(v);
    if (v == null && !type.isPrimitive()) return null;
    if (type == int.class || type == Integer.class) return (int) d;
    if (type == long.class || type == Long.class) return (long) d;
    if (type == double.class || type == Double.class) return d;
    if (type == float.class || type == Float.class) return (float) d;
    if (type == boolean.class || type == Boolean.class) return v instanceof String ? Boolean.parseBoolean((String) v) : d != 0;
    if (type == String.class && v instanceof Number && d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
    return type == String.class ? v.toString() : v;
  }

  private static double parse(Object v) {
    try {
      return v == null ? 0 : Double.parseDouble(v.toString().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
