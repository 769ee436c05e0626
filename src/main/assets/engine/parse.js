/*
 * Statement parsing for the engine page: StmtEngine.parse(url, maxPages, reqId) fetches a PDF,
 * reads its text with pdf.js page by page, groups the text into lines and turns dated lines that
 * carry amounts into transaction rows. The answer goes to AndroidBridge.onResult as JSON with
 * pages, totalPages, pageLines and rows (page, raw_text, bbox, conf, account, date as YYYY-MM-DD,
 * desc, amount, balance); failures go to AndroidBridge.onError with a readable message.
 */
(function () {
  'use strict';
  const E = (window.StmtEngine = window.StmtEngine || {});
  let pdfjs = null;
  E.init = function (lib) { pdfjs = lib; };

  const NOT_PDF = 'This file is not a valid PDF';
  const LOCKED = 'This PDF is password-protected; remove the password and try again';
  const NO_TEXT = 'No text layer found; scanned PDFs are not supported';

  E.parse = function (url, maxPages, reqId) {
    run(url, maxPages, reqId).then(
      (res) => window.AndroidBridge.onResult(reqId, JSON.stringify(res)),
      (err) => window.AndroidBridge.onError(reqId, errorText(err)));
  };

  function errorText(err) {
    const name = err && err.name;
    if (name === 'PasswordException') return LOCKED;
    if (name === 'InvalidPDFException') return NOT_PDF;
    return (err && err.message) || String(err) || 'engine_error';
  }

  async function run(url, maxPages, reqId) {
    if (!pdfjs) throw new Error('The PDF library is not loaded');
    const resp = await fetch(url);
    if (!resp.ok) throw new Error('Could not read the file (HTTP ' + resp.status + ')');
    const data = new Uint8Array(await resp.arrayBuffer());
    const head = String.fromCharCode.apply(null, data.subarray(0, 1024));
    if (head.indexOf('%PDF-') < 0) throw new Error(NOT_PDF);
    const doc = await pdfjs.getDocument({ data, isEvalSupported: false, disableFontFace: true, verbosity: 0 }).promise;
    try {
      const total = doc.numPages;
      const limit = Number.isFinite(+maxPages) ? Math.floor(+maxPages) : total;
      const n = Math.max(0, Math.min(total, limit));
      const pages = [];
      for (let p = 1; p <= n; p++) {
        const page = await doc.getPage(p);
        const content = await page.getTextContent();
        pages.push(buildLines(content.items, page.view));
        page.cleanup();
        window.AndroidBridge.onProgress(reqId, p, n);
      }
      if (n > 0 && pages.every((ls) => ls.length === 0)) throw new Error(NO_TEXT);
      return { pages: n, totalPages: total, pageLines: pages.map((ls) => ls.map((l) => l.text)), rows: extractRows(pages) };
    } finally {
      doc.destroy();
    }
  }

  const r2 = (v) => Math.round(v * 100) / 100;

  /* ---- text items → lines of tokens (x in points from the left, top-left bbox) ---- */

  function buildLines(items, view) {
    const vx0 = view[0], vTop = view[3];
    const parts = [];
    for (const it of items) {
      if (!it.str || !it.str.trim()) continue;
      const h = Math.abs(it.height) || Math.hypot(it.transform[2], it.transform[3]) || 10;
      parts.push({ s: it.str, x: it.transform[4] - vx0, y: it.transform[5], w: it.width || 0, h });
    }
    parts.sort((a, b) => b.y - a.y || a.x - b.x);
    const groups = [];
    for (const p of parts) {
      const g = groups[groups.length - 1];
      if (g && Math.abs(g.y - p.y) <= Math.max(2, 0.4 * Math.min(g.h, p.h))) { g.parts.push(p); g.h = Math.max(g.h, p.h); }
      else groups.push({ y: p.y, h: p.h, parts: [p] });
    }
    return groups.map((g) => {
      g.parts.sort((a, b) => a.x - b.x);
      const toks = [];
      let end = 0, spaceAfter = true;
      for (const p of g.parts) {
        const gap = spaceAfter || p.x - end > 0.15 * p.h || /^\s/.test(p.s);
        const cw = p.w / p.s.length, re = /\S+/g;
        let m;
        while ((m = re.exec(p.s))) {
          const x0 = p.x + m.index * cw, x1 = x0 + m[0].length * cw;
          const last = toks[toks.length - 1];
          if (m.index === 0 && !gap && last) { last.s += m[0]; last.x1 = x1; } else toks.push({ s: m[0], x0, x1 });
        }
        end = p.x + p.w;
        spaceAfter = /\s$/.test(p.s);
      }
      const x0 = Math.min(...toks.map((t) => t.x0)), x1 = Math.max(...toks.map((t) => t.x1));
      const bbox = [x0, vTop - (g.y + g.h), x1, vTop - g.y + 0.25 * g.h].map(r2);
      return { text: toks.map((t) => t.s).join(' '), toks, y: g.y, h: g.h, bbox };
    });
  }

  /* ---- dates ---- */

  const MON = 'jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?|july?|aug(?:ust)?|sep(?:t(?:ember)?)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?';
  const RE_YMD = /^(\d{4})([/.-])(\d{1,2})\2(\d{1,2})(?=\s|$)/;
  const RE_NUM = /^(\d{1,2})([/.-])(\d{1,2})(?:\2(\d{4}|\d{2}))?(?=\s|$)/;
  const RE_DMON = new RegExp('^(\\d{1,2})(?:st|nd|rd|th)?[\\s./-]*(' + MON + ')\\.?(?:[\\s./,-]+(\\d{4}|\\d{2}))?(?=\\s|$)', 'i');
  const RE_MOND = new RegExp('^(' + MON + ')\\.?\\s*(\\d{1,2})(?:st|nd|rd|th)?(?:,?\\s*(\\d{4}))?(?=\\s|$)', 'i');
  const RE_ANYNUM = /(?:^|[^\d/.-])(\d{1,2})([/.-])(\d{1,2})\2(\d{2}|\d{4})(?![\d/.-])/g;
  const monthNo = (s) => ['jan', 'feb', 'mar', 'apr', 'may', 'jun', 'jul', 'aug', 'sep', 'oct', 'nov', 'dec'].indexOf(s.slice(0, 3).toLowerCase()) + 1;

  /** A date at the start of s: {a, b, y} for numeric d/m or m/d, {d, m, y} when the order is known. */
  function matchDate(s) {
    let m;
    if ((m = RE_YMD.exec(s))) return { len: m[0].length, y: +m[1], m: +m[3], d: +m[4] };
    if ((m = RE_NUM.exec(s)) && (m[4] || m[2] !== '.')) return { len: m[0].length, a: +m[1], b: +m[3], y: m[4] ? +m[4] : null };
    if ((m = RE_DMON.exec(s))) return { len: m[0].length, d: +m[1], m: monthNo(m[2]), y: m[3] ? +m[3] : null };
    if ((m = RE_MOND.exec(s))) return { len: m[0].length, d: +m[2], m: monthNo(m[1]), y: m[3] ? +m[3] : null };
    return null;
  }

  /* ---- amounts ---- */

  const RE_AMT = /^(\()?([-+\u2212])?([$€£¥₹])?([-+\u2212])?(\d{1,3}(?:[,.']\d{3})+(?:[.,]\d{2})?|\d+[.,]\d{2})(-)?([$€£¥₹])?(\))?(CR|DR)?$/i;
  const RE_CUR = /^([$€£¥₹]|USD|EUR|GBP|AUD|CAD|NZD|CHF|INR|SGD|HKD|ZAR)$/i;

  function parseAmount(s) {
    const m = RE_AMT.exec(s);
    if (!m || !!m[1] !== !!m[8]) return null;
    const num = m[5], digits = +num.replace(/\D/g, '');
    const value = /[.,]\d{2}$/.test(num) ? digits / 100 : digits;
    const minus = /[-\u2212]/.test((m[2] || '') + (m[4] || '') + (m[6] || ''));
    const mark = (m[9] || '').toUpperCase();
    const neg = !!m[1] || minus || mark === 'DR';
    return { v: neg ? -value : value, signed: neg || mark === 'CR' || /\+/.test((m[2] || '') + (m[4] || '')) };
  }

  /** Amounts at the end of a line (from token index `from`), with CR/DR and currency tokens. */
  function trailingAmounts(toks, from) {
    const out = [];
    let i = toks.length - 1, mark = null, descEnd = toks.length;
    for (; i >= from; i--) {
      const s = toks[i].s;
      if (/^(CR|DR)\.?$/i.test(s)) { if (mark) break; mark = s.slice(0, 2).toUpperCase(); continue; }
      if (RE_CUR.test(s)) continue;
      const a = parseAmount(s);
      if (!a) break;
      if (mark) { a.v = mark === 'DR' ? -Math.abs(a.v) : Math.abs(a.v); a.signed = true; mark = null; }
      a.x = (toks[i].x0 + toks[i].x1) / 2;
      out.unshift(a);
      descEnd = i;
    }
    return { amounts: out, descEnd };
  }

  /* ---- line kinds: column headers, account numbers, balance lines ---- */

  const RE_COL = /\b(debits?|withdrawals?|paid out|money out|payments?|credits?|deposits?|paid in|money in|receipts?|amount|balance)\b/gi;
  const colKind = (w) => /^(deb|with|paid out|money out|pay)/i.test(w) ? 'debit'
    : /^(cred|dep|paid in|money in|rec)/i.test(w) ? 'credit' : /^amount/i.test(w) ? 'amount' : 'balance';
  const RE_ACCT = /\b(?:account|acct|a\/c)\.?\s*(?:no\.?|number|num\.?|#)?\s*[:#]?\s*([0-9Xx*•]{2,}(?:[- ][0-9Xx*•]{2,})*)(?![/.\d])/i;
  const RE_BAL_LINE = /(opening|closing|previous|starting|ending)\s+balance|balance\s+(brought|carried|b\/f|c\/f|forward)|brought forward|carried forward/i;
  const RE_BAL_SEED = /opening|previous|starting|brought|b\/f|forward/i;

  /** Column x positions from a header line such as "Date Description Debit Credit Balance". */
  function headerCols(line) {
    const cols = {};
    let m;
    RE_COL.lastIndex = 0;
    while ((m = RE_COL.exec(line.text))) {
      const kind = colKind(m[1]);
      if (cols[kind] === undefined) cols[kind] = spanX(line, m.index, m.index + m[0].length);
    }
    // A header has no digits, and either a Date column or columns spread across the line.
    const xs = Object.values(cols).sort((a, b) => a - b);
    const spread = xs.length >= 2 && xs.every((x, i) => i === 0 || x - xs[i - 1] > 40);
    return !/\d/.test(line.text) && ((xs.length && /\bdate\b/i.test(line.text)) || spread) ? cols : null;
  }

  /** Centre x of the tokens covering characters [from, to) of the line's text. */
  function spanX(line, from, to) {
    let pos = 0, x0 = null, x1 = null;
    for (const t of line.toks) {
      const end = pos + t.s.length;
      if (end > from && pos < to) { if (x0 === null) x0 = t.x0; x1 = t.x1; }
      pos = end + 1;
    }
    return (x0 + x1) / 2;
  }

  /** The token index where the first `len` characters of the line's text end. */
  function tokensIn(toks, len) {
    let pos = 0, i = 0;
    while (i < toks.length && pos < len) { pos += toks[i].s.length + 1; i++; }
    return i;
  }

  /* ---- pass 1: candidates per line; pass 2: dates, signs, balances and confidence ---- */

  function extractRows(pages) {
    const cands = [], rowPairs = [], textPairs = [], years = {};
    let account = '', firstAccount = '', cols = null, last = null;
    pages.forEach((lines, pi) => {
      for (const line of lines) {
        const text = line.text;
        for (const m of text.matchAll(RE_ANYNUM)) textPairs.push([+m[1], +m[3]]);
        for (const m of text.matchAll(/\b(19[7-9]\d|20\d\d)\b/g)) years[m[1]] = (years[m[1]] || 0) + 1;
        const date = matchDate(text);
        let start = 0;
        const acct = !date && RE_ACCT.exec(text);
        if (acct && (acct[1].match(/\d/g) || []).length >= 3) {
          account = acct[1].trim();
          firstAccount = firstAccount || account;
          last = null;
          continue;
        }
        if (date) {
          start = tokensIn(line.toks, date.len);
          const rest = line.toks.slice(start).map((t) => t.s).join(' ');
          const again = matchDate(rest);
          if (again) start += tokensIn(line.toks.slice(start), again.len);
        }
        const { amounts, descEnd } = trailingAmounts(line.toks, start);
        const desc = line.toks.slice(start, descEnd).map((t) => t.s).join(' ');
        if (!amounts.length) {
          const hc = !date && headerCols(line);
          if (hc) { cols = hc; last = null; continue; }
          // A wrapped description: close under the row, starting at or right of its description.
          if (!date && last && last.page === pi + 1 && last.extra < 2 && last.y - line.y <= 1.8 * line.h
              && line.bbox[0] >= last.descX - 3 && !RE_BAL_LINE.test(text)) {
            last.desc += ' ' + text;
            last.extra++;
            last.y = line.y;
            continue;
          }
          last = null;
          continue;
        }
        last = null;
        if (RE_BAL_LINE.test(text)) {
          if (RE_BAL_SEED.test(text)) cands.push({ seed: amounts[amounts.length - 1].v, account });
          continue;
        }
        if (!date) continue;
        if (date.a !== undefined) rowPairs.push([date.a, date.b]);
        const descX = start < line.toks.length ? line.toks[start].x0 : line.bbox[0];
        last = { page: pi + 1, line, date, desc, amounts, cols, account, descX, y: line.y, extra: 0 };
        cands.push(last);
      }
    });
    for (const c of cands) if (!c.account) c.account = firstAccount;
    const order = dateOrder(rowPairs, textPairs, cands, pages);
    // A document that marks only debits (minus, DR, brackets) prints credits bare, and one that
    // marks only credits (CR, plus) prints debits bare.
    const first = cands.filter((c) => c.amounts).map((c) => c.amounts[0]);
    const marksDebits = first.some((a) => a.signed && a.v < 0), marksCredits = first.some((a) => a.signed && a.v > 0);
    const baseYear = +(Object.keys(years).sort((a, b) => years[b] - years[a] || a - b)[0] || new Date().getFullYear());
    const rows = [];
    let prev = null, prevAccount = null, year = baseYear, prevMonth = 0;
    for (const c of cands) {
      if (c.account !== prevAccount) { prev = null; prevAccount = c.account; }
      if (c.seed !== undefined) { prev = c.seed; continue; }
      let conf = 95;
      const t = resolveAmounts(c);
      if (t.amount === null) { if (t.balance !== null) prev = t.balance; continue; }
      conf -= t.penalty;
      // Date: the document's d/m order, then a year (2-digit → 20xx, or 19xx from 70; missing →
      // the page text's most frequent year, moving on one at a Dec → Jan turn).
      let { d, m, y } = c.date;
      if (c.date.a !== undefined) {
        [d, m] = order.dm ? [c.date.a, c.date.b] : [c.date.b, c.date.a];
        if (c.date.a !== c.date.b && c.date.a <= 12 && c.date.b <= 12) conf -= order.sure ? 0 : order.weak ? 5 : 10;
      }
      if (y === null) {
        if (prevMonth >= 10 && m <= 3) year++;
        y = year;
        conf -= 5;
      } else if (y < 100) y += y < 70 ? 2000 : 1900;
      prevMonth = m;
      const valid = m >= 1 && m <= 12 && d >= 1 && d <= new Date(Date.UTC(y, m, 0)).getUTCDate();
      if (!valid) conf = Math.min(conf, 40);
      // Balance arithmetic fixes an unknown sign, or lowers confidence when it does not add up;
      // with no balance to check, the document's sign marking decides.
      let amount = t.amount, sure = t.sure;
      if (t.balance !== null && prev !== null) {
        const close = (v) => Math.abs(v - t.balance) <= 0.011;
        if (close(prev + amount)) sure = true;
        else if (close(prev - amount)) { if (!sure) amount = -amount; sure = true; } else conf = Math.min(conf, 45);
      }
      if (!sure && marksDebits !== marksCredits) { sure = true; if (marksCredits) amount = -Math.abs(amount); }
      if (!sure) conf -= 10;
      prev = t.balance !== null ? t.balance : prev !== null && sure ? r2(prev + amount) : null;
      const desc = c.desc.trim();
      if (!desc) conf -= 20;
      rows.push({
        page: c.page,
        raw_text: c.line.text,
        bbox: c.line.bbox,
        conf: Math.max(0, Math.min(100, Math.round(conf))),
        account: c.account,
        date: valid ? y + '-' + String(m).padStart(2, '0') + '-' + String(d).padStart(2, '0') : c.line.text.slice(0, c.date.len),
        desc,
        amount: r2(amount),
        balance: t.balance === null ? null : r2(t.balance),
      });
    }
    return rows;
  }

  /**
   * d/m or m/d for the whole document: a first part over 12 proves d/m, a second part over 12
   * proves m/d (row dates first, then any date on the pages); else a written hint ("MM/DD"), else the order that keeps rows chronological,
   * else d/m. sure/weak tell how much doubt ambiguous dates carry.
   */
  function dateOrder(rowPairs, textPairs, cands, pages) {
    const proof = (pairs) => {
      const ok = pairs.filter((p) => p[0] >= 1 && p[1] >= 1 && p[0] <= 31 && p[1] <= 31);
      const dm = ok.some((p) => p[0] > 12 && p[1] <= 12), md = ok.some((p) => p[1] > 12 && p[0] <= 12);
      return dm !== md ? { dm, sure: true } : null;
    };
    const found = proof(rowPairs) || proof(textPairs);
    if (found) return found;
    const all = pages.map((ls) => ls.map((l) => l.text).join('\n')).join('\n');
    if (/\bmm[/.-]dd\b/i.test(all)) return { dm: false, sure: true };
    if (/\bdd[/.-]mm\b/i.test(all)) return { dm: true, sure: true };
    const back = (first) => {
      let n = 0, before = -1;
      for (const c of cands) {
        if (!c.date || c.date.a === undefined) continue;
        const key = first ? c.date.b * 100 + c.date.a : c.date.a * 100 + c.date.b;
        if (key < before) n++;
        before = key;
      }
      return n;
    };
    const dmBack = back(true), mdBack = back(false);
    if (dmBack !== mdBack) return { dm: dmBack < mdBack, weak: true };
    return { dm: true };
  }

  /**
   * The transaction amount and balance of a row: by the header's column positions when each
   * amount falls in its own column, else by position (one amount; amount + balance; debit,
   * credit, balance). sure = the sign is known (a sign mark or a debit/credit column).
   */
  function resolveAmounts(c) {
    const A = c.amounts;
    let amount = null, balance = null, sure = false, penalty = 0;
    const kinds = c.cols ? Object.keys(c.cols) : [];
    if (kinds.length) {
      const got = A.map((a) => kinds.reduce((best, k) => Math.abs(a.x - c.cols[k]) < Math.abs(a.x - c.cols[best]) ? k : best, kinds[0]));
      if (new Set(got).size === got.length) {
        got.forEach((k, i) => {
          const a = A[i];
          if (k === 'balance') balance = a.v;
          else if (k === 'debit') { amount = (amount || 0) - Math.abs(a.v); sure = true; }
          else if (k === 'credit') { amount = (amount || 0) + Math.abs(a.v); sure = true; }
          else { amount = a.v; sure = a.signed; }
        });
        return { amount, balance, sure, penalty };
      }
      penalty = 15;
    }
    const n = A.length;
    if (n === 1) return { amount: A[0].v, balance, sure: A[0].signed, penalty };
    if (n === 2) return { amount: A[0].v, balance: A[1].v, sure: A[0].signed, penalty };
    return { amount: Math.abs(A[n - 2].v) - Math.abs(A[n - 3].v), balance: A[n - 1].v, sure: true, penalty: penalty + 10 };
  }
})();
