/*
 * File export for the engine page: StmtEngine.exportFile(kind, rowsJson, baseName, preset) turns
 * the rows JSON written by ReviewDoc.rowsJson ([{date, desc, amount, balance, conf, account}])
 * into a csv, xlsx, ofx, qfx, qbo or qif file and answers AndroidBridge.onExport(kind, base64).
 * Text files are UTF-8; OFX-family text is kept to ASCII. Any failure goes to
 * AndroidBridge.onError(0, message).
 */
(function () {
  'use strict';
  const E = (window.StmtEngine = window.StmtEngine || {});

  // preset: "" and "standard" are the same CSV layout, the only one there is.
  E.exportFile = function (kind, rowsJson, baseName, preset) {
    try {
      const rows = readRows(rowsJson);
      const k = String(kind || '').toLowerCase();
      let b64;
      if (k === 'csv') b64 = textB64(csv(rows));
      else if (k === 'xlsx') b64 = xlsx(rows, baseName);
      else if (k === 'ofx' || k === 'qfx' || k === 'qbo') b64 = textB64(ofx(rows, k !== 'ofx'));
      else if (k === 'qif') b64 = textB64(qif(rows));
      else throw new Error('Unknown export format: ' + kind);
      window.AndroidBridge.onExport(kind, b64);
    } catch (err) {
      window.AndroidBridge.onError(0, (err && err.message) || String(err));
    }
  };

  function readRows(json) {
    let arr = json;
    if (typeof json === 'string') {
      try { arr = JSON.parse(json); } catch (e) { throw new Error('Export data is not valid JSON'); }
    }
    if (!Array.isArray(arr)) throw new Error('Export data is not a list of rows');
    return arr.filter((r) => r && typeof r === 'object').map((r) => ({
      date: String(r.date == null ? '' : r.date).trim(),
      desc: String(r.desc == null ? '' : r.desc).replace(/\s+/g, ' ').trim(),
      amount: Number(r.amount) || 0,
      balance: r.balance == null || r.balance === '' || !isFinite(+r.balance) ? null : +r.balance,
      account: String(r.account == null ? '' : r.account).trim(),
    }));
  }

  function textB64(s) {
    const bytes = new TextEncoder().encode(s);
    let bin = '';
    for (let i = 0; i < bytes.length; i += 0x8000) bin += String.fromCharCode.apply(null, bytes.subarray(i, i + 0x8000));
    return btoa(bin);
  }

  const money = (v) => (Math.round(v * 100) / 100 || 0).toFixed(2);
  const pad = (n) => String(n).padStart(2, '0');

  /**
   * [y, m, d] from the row's date: YYYY-MM-DD as parsed, or a hand-edited D/M/YYYY (M/D/YYYY when
   * the second part is over 12); null if neither.
   */
  function ymd(s) {
    let m = /^(\d{4})[-/.](\d{1,2})[-/.](\d{1,2})/.exec(s);
    if (m) return [+m[1], +m[2], +m[3]];
    m = /^(\d{1,2})[-/.](\d{1,2})[-/.](\d{4})/.exec(s);
    if (!m) return null;
    return +m[2] > 12 ? [+m[3], +m[1], +m[2]] : [+m[3], +m[2], +m[1]];
  }
  const today = () => { const t = new Date(); return [t.getFullYear(), t.getMonth() + 1, t.getDate()]; };
  const compact = (p) => p[0] + pad(p[1]) + pad(p[2]);

  /* ---- CSV (RFC 4180; the "standard" preset is the only one) ---- */

  function csv(rows) {
    const withAcct = rows.some((r) => r.account);
    const cell = (v) => (/[",\r\n]|^\s|\s$/.test(v) ? '"' + v.replace(/"/g, '""') + '"' : v);
    const lines = [['Date', 'Description', 'Amount', 'Balance'].concat(withAcct ? ['Account'] : [])];
    for (const r of rows) {
      const line = [r.date, r.desc, money(r.amount), r.balance === null ? '' : money(r.balance)];
      lines.push(withAcct ? line.concat(r.account) : line);
    }
    return lines.map((l) => l.map((v) => cell(String(v))).join(',')).join('\r\n') + '\r\n';
  }

  /* ---- XLSX (SheetJS) ---- */

  function xlsx(rows, baseName) {
    if (typeof XLSX === 'undefined') throw new Error('The spreadsheet library is not loaded');
    const withAcct = rows.some((r) => r.account);
    const aoa = [['Date', 'Description', 'Amount', 'Balance'].concat(withAcct ? ['Account'] : [])];
    for (const r of rows) aoa.push([r.date, r.desc, r.amount, r.balance].concat(withAcct ? [r.account] : []));
    const total = Math.round(rows.reduce((s, r) => s + r.amount, 0) * 100) / 100;
    aoa.push(['Total', null, total]);
    const ws = XLSX.utils.aoa_to_sheet(aoa);
    const last = rows.length + 1;
    if (rows.length) ws['C' + (last + 1)].f = 'SUM(C2:C' + last + ')';
    for (let i = 2; i <= last + 1; i++) for (const c of ['C', 'D']) if (ws[c + i] && ws[c + i].t === 'n') ws[c + i].z = '#,##0.00';
    ws['!cols'] = [{ wch: 12 }, { wch: 48 }, { wch: 14 }, { wch: 14 }, { wch: 20 }];
    const wb = XLSX.utils.book_new();
    const name = String(baseName || '').replace(/[\\/?*[\]:]/g, ' ').trim().slice(0, 31) || 'Statement';
    XLSX.utils.book_append_sheet(wb, ws, name);
    return XLSX.write(wb, { type: 'base64', bookType: 'xlsx' });
  }

  /* ---- OFX 1.02 SGML; QFX and QBO add the Intuit FI block and INTU.BID ---- */

  const ascii = (s) => s.normalize('NFKD').replace(/[^\x20-\x7e]/g, '').replace(/\s+/g, ' ').trim();
  const sgml = (s) => s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');

  function hash(s) {
    let h = 0x811c9dc5;
    for (let i = 0; i < s.length; i++) h = Math.imul(h ^ s.charCodeAt(i), 0x01000193) >>> 0;
    return h.toString(16).padStart(8, '0');
  }

  function ofx(rows, intuit) {
    const now = new Date();
    const stamp = now.getFullYear() + pad(now.getMonth() + 1) + pad(now.getDate()) + pad(now.getHours()) + pad(now.getMinutes()) + pad(now.getSeconds());
    const dated = rows.map((r, i) => ({ ...r, i, d: compact(ymd(r.date) || today()) }));
    const accounts = [...new Set(dated.map((r) => r.account))];
    const out = ['OFXHEADER:100', 'DATA:OFXSGML', 'VERSION:102', 'SECURITY:NONE', 'ENCODING:USASCII', 'CHARSET:1252',
      'COMPRESSION:NONE', 'OLDFILEUID:NONE', 'NEWFILEUID:NONE', '',
      '<OFX>', '<SIGNONMSGSRSV1>', '<SONRS>', '<STATUS>', '<CODE>0', '<SEVERITY>INFO', '</STATUS>',
      '<DTSERVER>' + stamp, '<LANGUAGE>ENG'];
    if (intuit) out.push('<FI>', '<ORG>Torvarel', '<FID>3000', '</FI>', '<INTU.BID>3000');
    out.push('</SONRS>', '</SIGNONMSGSRSV1>', '<BANKMSGSRSV1>');
    if (!accounts.length) accounts.push('');
    accounts.forEach((acct, n) => {
      const list = dated.filter((r) => r.account === acct);
      const days = list.map((r) => r.d).sort();
      const start = days[0] || compact(today()), end = days[days.length - 1] || start;
      const withBal = list.filter((r) => r.balance !== null);
      const lastBal = withBal[withBal.length - 1];
      out.push('<STMTTRNRS>', '<TRNUID>' + (n + 1), '<STATUS>', '<CODE>0', '<SEVERITY>INFO', '</STATUS>',
        '<STMTRS>', '<CURDEF>USD', '<BANKACCTFROM>', '<BANKID>000000000',
        '<ACCTID>' + (sgml(ascii(acct).replace(/\s/g, '').slice(0, 22)) || 'UNKNOWN'), '<ACCTTYPE>CHECKING', '</BANKACCTFROM>',
        '<BANKTRANLIST>', '<DTSTART>' + start, '<DTEND>' + end);
      list.forEach((r) => {
        const desc = ascii(r.desc) || 'Transaction';
        const fitid = r.d + String(r.i + 1).padStart(4, '0') + hash(r.d + '|' + money(r.amount) + '|' + r.desc);
        out.push('<STMTTRN>', '<TRNTYPE>' + (+money(r.amount) < 0 ? 'DEBIT' : 'CREDIT'), '<DTPOSTED>' + r.d,
          '<TRNAMT>' + money(r.amount), '<FITID>' + fitid, '<NAME>' + sgml(desc.slice(0, 32).trim()), '<MEMO>' + sgml(desc.slice(0, 255)), '</STMTTRN>');
      });
      out.push('</BANKTRANLIST>', '<LEDGERBAL>', '<BALAMT>' + (lastBal ? money(lastBal.balance) : '0.00'),
        '<DTASOF>' + (lastBal ? lastBal.d : end), '</LEDGERBAL>', '</STMTRS>', '</STMTTRNRS>');
    });
    out.push('</BANKMSGSRSV1>', '</OFX>');
    return out.join('\r\n') + '\r\n';
  }

  /* ---- QIF ---- */

  function qif(rows) {
    const out = ['!Type:Bank'];
    for (const r of rows) {
      const p = ymd(r.date) || today();
      out.push('D' + pad(p[1]) + '/' + pad(p[2]) + '/' + p[0], 'T' + money(r.amount), 'P' + r.desc.slice(0, 32).trim());
      if (r.desc) out.push('M' + r.desc);
      out.push('^');
    }
    return out.join('\r\n') + '\r\n';
  }
})();
