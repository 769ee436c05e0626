/*
 * STAND-IN, test support only (not product code): a "mini WebView" that really runs a page's scripts
 * in Node 20 for Robolectric runs, where android.webkit.WebView executes no JavaScript.
 * ShadowNodeWebView (stubs/java) spawns `node --experimental-vm-modules --no-warnings host.js` and
 * drives it with one JSON object per line (stdout carries protocol only):
 *   Java -> host  {"t":"load","url":..,"bridges":{"AndroidBridge":["onReady",..]}}
 *                 {"t":"res","id":7,"status":200|null,"mime":..,"encoding":..,"headers":{},"body":"<b64>"}
 *                 {"t":"eval","id":3,"js":".."}   {"t":"exit"}
 *   host -> Java  {"t":"req","id":7,"url":..,"method":"GET","headers":{},"mainFrame":false}
 *                 {"t":"call","obj":"AndroidBridge","method":"onProgress","args":[1,1,2]}
 *                 {"t":"evalResult","id":3,"value":"{}"}   {"t":"page","event":"started|finished","url":..}
 *                 {"t":"console","level":"log|info|warn|error|debug","msg":..}
 * Every request (page, <script src>, module imports, import(), fetch) is answered by Java. Scripts run
 * in Node's main realm (classic via vm.runInThisContext, modules via vm.SourceTextModule) with a
 * minimal browser surface: window/self, document, location, navigator, fetch, localStorage, bridges.
 * Written only with Node builtins; works whether Node treats this file as CommonJS or ESM.
 */
'use strict';
const nodeProcess = process; // kept here: the page's global `process` is deleted below
(async () => {
  const vm = (await import('node:vm')).default;
  const util = (await import('node:util')).default;
  const readline = (await import('node:readline')).default;
  const proc = nodeProcess;
  const G = globalThis;

  // ---- protocol output --------------------------------------------------------------------------
  const send = (m) => proc.stdout.write(JSON.stringify(m) + '\n');
  const con = {};
  for (const [k, level] of Object.entries({ log: 'log', info: 'info', warn: 'warn', error: 'error',
    debug: 'debug', trace: 'debug', dir: 'log', table: 'log' })) {
    con[k] = (...a) => send({ t: 'console', level, msg: util.format(...a) });
  }
  con.assert = (c, ...a) => { if (!c) con.error('Assertion failed:', ...a); };
  for (const k of ['group', 'groupCollapsed', 'groupEnd', 'time', 'timeEnd', 'timeLog', 'count']) con[k] = () => {};
  Object.defineProperty(G, 'console', { value: con, writable: true, configurable: true });
  const reportError = (e, prefix = 'Uncaught') => con.error(prefix, e);
  proc.on('unhandledRejection', (e) => reportError(e, 'Uncaught (in promise)'));
  proc.on('uncaughtException', (e) => reportError(e));

  // ---- requests answered by Java ------------------------------------------------------------------
  let reqSeq = 0;
  const pending = new Map();
  const request = (url, method = 'GET', headers = {}, mainFrame = false) => new Promise((resolve) => {
    const id = ++reqSeq;
    pending.set(id, resolve);
    send({ t: 'req', id, url, method, headers, mainFrame });
  });
  const bodyOf = (r) => Buffer.from(r.body || '', 'base64');
  const decode = (r) => {
    try { return new TextDecoder(r.encoding || 'utf-8').decode(bodyOf(r)); } catch { return bodyOf(r).toString('utf8'); }
  };
  const okStatus = (s) => (s >= 200 && s <= 599 ? s : 200); // WebResourceResponse's 3-arg form says 0
  async function getText(url) {
    const r = await request(url);
    if (r.status == null) throw new TypeError(`Failed to load ${url}`);
    if (okStatus(r.status) >= 400) throw new TypeError(`Failed to load ${url}: HTTP ${r.status}`);
    return decode(r);
  }

  // ---- page state: location, document, window -----------------------------------------------------
  let pageUrl = 'about:blank';
  let baseUrl = pageUrl;
  const location = {
    get href() { return pageUrl; },
    toString() { return pageUrl; },
    assign() {}, replace() {}, reload() {},
  };
  for (const k of ['origin', 'protocol', 'host', 'hostname', 'port', 'pathname', 'search', 'hash']) {
    Object.defineProperty(location, k, { enumerable: true, get: () => (pageUrl === 'about:blank' ? '' : new URL(pageUrl)[k]) });
  }
  const fire = (target, type) => {
    const ev = new Event(type);
    target.dispatchEvent(ev);
    if (typeof target['on' + type] === 'function') {
      try { target['on' + type].call(target, ev); } catch (e) { reportError(e); }
    }
  };

  class El extends EventTarget {
    constructor(tag) {
      super();
      this.tagName = this.nodeName = String(tag).toUpperCase();
      this.nodeType = 1;
      Object.assign(this, { children: [], attributes: {}, style: {}, dataset: {}, parentNode: null, text: '', id: '', _src: '' });
    }
    get src() { return this._src ? new URL(this._src, baseUrl).href : ''; } // absolute, as in browsers
    set src(v) { this._src = String(v); }
    get childNodes() { return this.children; }
    get textContent() { return this.text; }
    set textContent(v) { this.text = String(v); }
    get innerHTML() { return this.text; }
    set innerHTML(v) { this.text = String(v); }
    get sheet() { return this.tagName === 'STYLE' ? (this._sheet ||= { cssRules: [], insertRule(r, i = 0) { this.cssRules.splice(i, 0, r); return i; } }) : null; }
    setAttribute(k, v) { this.attributes[k] = String(v); if (['src', 'type', 'id', 'async', 'defer'].includes(k)) this[k] = String(v); }
    getAttribute(k) { return k in this.attributes ? this.attributes[k] : null; }
    hasAttribute(k) { return k in this.attributes; }
    removeAttribute(k) { delete this.attributes[k]; }
    appendChild(c) {
      if (c.parentNode) c.parentNode.removeChild(c);
      c.parentNode = this;
      this.children.push(c);
      if (c.tagName === 'SCRIPT') insertScript(c);
      return c;
    }
    append(...cs) { for (const c of cs) if (typeof c === 'object') this.appendChild(c); }
    insertBefore(c) { return this.appendChild(c); }
    removeChild(c) { const i = this.children.indexOf(c); if (i >= 0) this.children.splice(i, 1); c.parentNode = null; return c; }
    remove() { if (this.parentNode) this.parentNode.removeChild(this); }
    getElementsByTagName(t) {
      const want = String(t).toUpperCase(), out = [];
      const walk = (e) => { for (const c of e.children || []) { if (want === '*' || c.tagName === want) out.push(c); walk(c); } };
      walk(this);
      return out;
    }
    getBoundingClientRect() { return { x: 0, y: 0, top: 0, left: 0, right: 0, bottom: 0, width: 0, height: 0 }; }
  }

  const documentElement = new El('html'), head = new El('head'), body = new El('body');
  documentElement.append(head, body);
  const document = new El('#document');
  document.nodeType = 9;
  document.children.push(documentElement);
  Object.assign(document, {
    documentElement, head, body, location, readyState: 'loading', currentScript: null, cookie: '',
    hidden: true, visibilityState: 'hidden', characterSet: 'UTF-8', title: '',
    createElement: (t) => new El(t),
    createElementNS: (ns, t) => new El(t),
    createTextNode: (text) => ({ nodeType: 3, textContent: String(text) }),
    createDocumentFragment: () => new El('#fragment'),
    getElementById: (id) => document.getElementsByTagName('*').find((e) => e.id === id) || null,
    querySelector: () => null,
    querySelectorAll: () => [],
  });
  Object.defineProperties(document, {
    baseURI: { get: () => baseUrl }, URL: { get: () => pageUrl }, documentURI: { get: () => pageUrl },
  });

  const winEvents = new EventTarget();
  const storage = () => {
    const m = new Map();
    return {
      get length() { return m.size; },
      key: (i) => [...m.keys()][i] ?? null,
      getItem: (k) => (m.has(String(k)) ? m.get(String(k)) : null),
      setItem: (k, v) => { m.set(String(k), String(v)); },
      removeItem: (k) => { m.delete(String(k)); },
      clear: () => m.clear(),
    };
  };
  const define = (k, v) => Object.defineProperty(G, k, { value: v, writable: true, configurable: true, enumerable: true });
  for (const k of ['window', 'self', 'top', 'parent', 'frames']) define(k, G);
  define('document', document);
  define('location', location);
  define('navigator', {
    userAgent: 'Mozilla/5.0 (Linux; Android 15; Robolectric) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36',
    language: 'en-US', languages: ['en-US'], platform: 'Linux armv8l', onLine: true, hardwareConcurrency: 2, maxTouchPoints: 0,
  });
  define('localStorage', storage());
  define('sessionStorage', storage());
  define('addEventListener', winEvents.addEventListener.bind(winEvents));
  define('removeEventListener', winEvents.removeEventListener.bind(winEvents));
  define('dispatchEvent', winEvents.dispatchEvent.bind(winEvents));
  define('requestAnimationFrame', (cb) => setTimeout(() => cb(performance.now()), 16));
  define('cancelAnimationFrame', (h) => clearTimeout(h));
  define('getComputedStyle', () => ({ getPropertyValue: () => '' }));
  define('matchMedia', (q) => ({ matches: false, media: q, addListener() {}, removeListener() {}, addEventListener() {}, removeEventListener() {} }));
  define('devicePixelRatio', 1);
  define('innerWidth', 360);
  define('innerHeight', 640);
  define('isSecureContext', true);
  define('alert', (m) => con.log('[alert]', m));

  // ---- fetch: every http(s) request goes to Java; other schemes (data:, blob:) stay native --------
  const nativeFetch = G.fetch;
  define('fetch', async function fetch(input, init = {}) {
    const req = input instanceof Request ? input : null;
    const url = new URL(req ? req.url : String(input), baseUrl).href;
    if (!/^https?:/i.test(url)) return nativeFetch(input, init);
    const signal = init.signal || (req && req.signal);
    if (signal && signal.aborted) throw signal.reason ?? new DOMException('The operation was aborted.', 'AbortError');
    const method = String(init.method || (req && req.method) || 'GET').toUpperCase();
    const headers = {};
    new Headers(init.headers || (req && req.headers) || {}).forEach((v, k) => { headers[k] = v; });
    const r = await request(url, method, headers, false);
    if (r.status == null) throw new TypeError('Failed to fetch');
    const status = okStatus(r.status);
    const h = new Headers(r.headers || {});
    const data = bodyOf(r);
    if (r.mime && !h.has('content-type')) h.set('content-type', r.mime + (r.encoding ? `; charset=${r.encoding}` : ''));
    if (!h.has('content-length')) h.set('content-length', String(data.length));
    const nullBody = [204, 205, 304].includes(status) || method === 'HEAD';
    const resp = new Response(nullBody ? null : data, { status, statusText: r.reason || '', headers: h });
    Object.defineProperty(resp, 'url', { value: url });
    return resp;
  });

  // ---- modules (main realm; one record per URL) ---------------------------------------------------
  const modules = new Map(); // url -> Promise<SourceTextModule>
  const moduleUrl = new WeakMap(); // module -> its URL (import.meta.url and import base)
  const running = new WeakMap(); // module -> Promise of link + evaluate
  const resolveSpec = (spec, base) => {
    if (!/^(\.{0,2}\/|[a-z][a-z0-9+.-]*:)/i.test(spec)) throw new TypeError(`Failed to resolve module specifier "${spec}"`);
    return new URL(spec, base).href;
  };
  const newModule = (src, url, id) => {
    const m = new vm.SourceTextModule(src, {
      identifier: id || url,
      initializeImportMeta(meta) { meta.url = url; },
      importModuleDynamically: (spec) => importDynamic(spec, url),
    });
    moduleUrl.set(m, url);
    return m;
  };
  const loadModule = (url) => {
    if (!modules.has(url)) modules.set(url, getText(url).then((src) => newModule(src, url)));
    return modules.get(url);
  };
  const linker = (spec, ref) => loadModule(resolveSpec(spec, moduleUrl.get(ref)));
  const runModule = (m) => {
    if (!running.has(m)) {
      running.set(m, (async () => {
        if (m.status === 'unlinked') await m.link(linker);
        await m.evaluate();
        return m;
      })());
    }
    return running.get(m);
  };
  async function importDynamic(spec, base) {
    return runModule(await loadModule(resolveSpec(spec, base)));
  }

  // ---- classic scripts and script elements --------------------------------------------------------
  function runClassic(code, url, el) {
    document.currentScript = el || null;
    try {
      vm.runInThisContext(code, { filename: url, importModuleDynamically: (spec) => importDynamic(spec, url) });
    } catch (e) {
      reportError(e);
    } finally {
      document.currentScript = null;
    }
  }
  let inlineSeq = 0;
  const isModule = (el) => String(el.type || '').toLowerCase() === 'module';
  const isScriptType = (el) => isModule(el) || /^(|text\/javascript|application\/javascript|text\/ecmascript|module)$/i.test(String(el.type || '').trim());
  // Runs one script element; `source` is a prefetched promise of its source text or module record.
  async function runScript(el, source) {
    if (!isScriptType(el)) return;
    if (el.src) {
      const url = new URL(el.src, baseUrl).href;
      if (isModule(el)) await runModule(await (source || loadModule(url)));
      else runClassic(await (source || getText(url)), url, el);
    } else if (isModule(el)) {
      await runModule(newModule(el.text, baseUrl, `${pageUrl}#inline-module-${++inlineSeq}`));
    } else {
      runClassic(el.text, pageUrl, el);
    }
  }
  // Dynamically inserted scripts: inline classic ones run at once, others load async and fire load/error.
  function insertScript(el) {
    if (el._started || !isScriptType(el)) return;
    el._started = true;
    if (!el.src && !isModule(el)) return runClassic(el.text, pageUrl, el);
    runScript(el).then(() => fire(el, 'load'), (e) => { reportError(e); fire(el, 'error'); });
  }

  // ---- page load ----------------------------------------------------------------------------------
  const parseAttrs = (s) => {
    const out = {};
    for (const m of s.matchAll(/([^\s=/>]+)(?:\s*=\s*("[^"]*"|'[^']*'|[^\s>]+))?/g)) {
      out[m[1].toLowerCase()] = m[2] == null ? '' : m[2].replace(/^["']|["']$/g, '');
    }
    return out;
  };
  function installBridges(bridges) {
    for (const [name, methods] of Object.entries(bridges || {})) {
      const obj = {};
      for (const method of methods) {
        obj[method] = (...args) => {
          const a = args.map((v) => (v == null ? null : ['string', 'number', 'boolean'].includes(typeof v) ? v : String(v)));
          send({ t: 'call', obj: name, method, args: a });
          return undefined;
        };
      }
      define(name, Object.freeze(obj));
    }
  }
  async function load(msg) {
    pageUrl = baseUrl = msg.url;
    installBridges(msg.bridges);
    send({ t: 'page', event: 'started', url: pageUrl });
    const r = await request(pageUrl, 'GET', {}, true);
    if (r.status == null || okStatus(r.status) >= 400) {
      con.error(`Failed to load page ${pageUrl} (status ${r.status})`);
    } else {
      const html = decode(r).replace(/<!--[\s\S]*?-->/g, '');
      const base = /<base\s([^>]*)>/i.exec(html);
      if (base && parseAttrs(base[1]).href) baseUrl = new URL(parseAttrs(base[1]).href, pageUrl).href;
      const title = /<title[^>]*>([\s\S]*?)<\/title>/i.exec(html);
      if (title) document.title = title[1].trim();
      const deferred = [];
      for (const m of html.matchAll(/<script\b([^>]*)>([\s\S]*?)<\/script\s*>/gi)) {
        const el = new El('script');
        for (const [k, v] of Object.entries(parseAttrs(m[1]))) el.setAttribute(k, v);
        el.text = m[2];
        el._started = true;
        head.children.push(el);
        el.parentNode = head;
        if (!isScriptType(el)) continue;
        const url = el.src ? new URL(el.src, baseUrl).href : null;
        if (isModule(el) || (url && ('defer' in el.attributes || 'async' in el.attributes))) {
          // Deferred like a browser: fetched now, run in document order after parsing.
          const source = url ? (isModule(el) ? loadModule(url) : getText(url)) : null;
          if (source) source.catch(() => {});
          deferred.push([el, source]);
        } else {
          try { await runScript(el); } catch (e) { reportError(e); }
        }
      }
      document.readyState = 'interactive';
      fire(document, 'readystatechange');
      for (const [el, source] of deferred) {
        try { await runScript(el, source); } catch (e) { reportError(e); }
      }
      fire(document, 'DOMContentLoaded');
      fire(G, 'DOMContentLoaded');
    }
    document.readyState = 'complete';
    fire(document, 'readystatechange');
    fire(G, 'load');
    send({ t: 'page', event: 'finished', url: pageUrl });
  }

  // ---- evaluateJavascript: result as JSON text, like Android ("null" for undefined or errors) ----
  function evaluate(msg) {
    let value = 'null';
    try {
      const v = vm.runInThisContext(String(msg.js), {
        filename: 'evaluateJavascript', importModuleDynamically: (spec) => importDynamic(spec, baseUrl),
      });
      try { value = JSON.stringify(v) ?? 'null'; } catch { value = 'null'; }
    } catch (e) {
      reportError(e);
    }
    send({ t: 'evalResult', id: msg.id, value });
  }

  // ---- stdin loop ----------------------------------------------------------------------------------
  delete G.process; // pdf.js and friends then take their browser paths (global and Buffer stay)
  const rl = readline.createInterface({ input: proc.stdin, crlfDelay: Infinity });
  rl.on('line', (line) => {
    if (!line.trim()) return;
    let msg;
    try { msg = JSON.parse(line); } catch (e) { return con.error('host: bad protocol line', line.slice(0, 200)); }
    switch (msg.t) {
      case 'load': load(msg).catch((e) => reportError(e)); break;
      case 'res': { const r = pending.get(msg.id); if (r) { pending.delete(msg.id); r(msg); } break; }
      case 'eval': evaluate(msg); break;
      case 'exit': proc.exit(0); break;
      default: con.warn('host: unknown message', msg.t);
    }
  });
  rl.on('close', () => proc.exit(0));
})().catch((e) => {
  nodeProcess.stderr.write(`host.js failed to start: ${(e && e.stack) || e}\n`);
  nodeProcess.exit(1);
});
