// Stand-in for the app's server (api.example:8099 and upload.example:8099), for the tests and the
// start command. It is not the product's server: one Node.js 20 program, no npm packages, state in
// memory, catalogue in catalog.json beside it. Audio is made by espeak-ng (Mandarin) and ffmpeg, OCR
// by tesseract. Files it makes or receives go to target/stub-files and are served under /files/.
//
// Run:  node stubs/server/server.js            (listens on 127.0.0.1:8099, HTTPS)
//       STUB_HOST=127.0.0.2 node stubs/server/server.js
// If the port is taken it says so and exits 0 (another stand-in already serves).
// The app reaches it as api.example / upload.example through the hosts file given to the JVM.
//
// Every answer is JSON {code, message, data}; code "200" is success. Error codes: "400" bad request,
// "401" no valid token (header Authorization = the token from login/register/getUserData),
// "404" unknown record, "356"/"358" VIP-only voice/music (users here are never VIP), "500" a tool
// failed. SMS codes are appended to target/sms-outbox.txt, one line "phone code" per SMS.
// Orders are never paid. The shape of each answer's data is noted at its route below.
'use strict';
const http = require('http'), https = require('https'), fs = require('fs'), path = require('path');
const crypto = require('crypto'), os = require('os'), { execFile, execFileSync } = require('child_process');

const PORT = 8099, HOST = process.env.STUB_HOST || '127.0.0.1';
const BASE = 'https://api.example:8099';
const TARGET = path.join(__dirname, '..', '..', 'target');
const FILES = path.join(TARGET, 'stub-files');
const OUTBOX = path.join(TARGET, 'sms-outbox.txt');
const AES_KEY = 'AES_KEY_16_BYTES'; // the key SealHttpAction encrypts sendSms/parseVideo with
const OUR_HOSTS = ['api.example', 'upload.example', 'localhost', HOST];
const cat = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));
const STARTED = Date.now();
fs.mkdirSync(FILES, { recursive: true });
// TLS: a self-signed certificate for both host names, made once per target/; the JVM of the tests
// trusts target/stub-tls.p12 (pom.xml, javax.net.ssl.trustStore)
const TLS = path.join(TARGET, 'stub-tls.p12'), TLS_PEM = path.join(TARGET, 'stub-tls.pem'), TLS_PASS = 'stand-in';
if (!fs.existsSync(TLS_PEM)) {
  fs.rmSync(TLS, { force: true });
  execFileSync('keytool', ['-genkeypair', '-keystore', TLS, '-storetype', 'PKCS12', '-storepass', TLS_PASS, '-alias', 'stand-in',
    '-keyalg', 'RSA', '-dname', 'CN=api.example', '-ext', 'SAN=dns:api.example,dns:upload.example', '-validity', '3650']);
  execFileSync('keytool', ['-exportcert', '-rfc', '-keystore', TLS, '-storepass', TLS_PASS, '-alias', 'stand-in', '-file', TLS_PEM]);
}
const TLS_CA = fs.readFileSync(TLS_PEM); // what get() trusts when it calls this server

// ---------------------------------------------------------------- state (in memory)
const users = new Map();   // phone -> {id, phone, password, name, url, gender, birthDay}
const tokens = new Map();  // token -> phone
const sms = new Map();     // smsLsh -> {phone, code, time, used}
const orders = new Map();  // outTradeNo -> {phone, plan, payType, time}
const feedback = [];
let history = [];          // dubbing records (all users)
let nextUserId = 1001, nextHistoryId = 1;

// ---------------------------------------------------------------- helpers
const log = (...a) => console.log(new Date().toISOString().slice(11, 19), ...a);
const answer = (code, message, data) => ({ code: String(code), message, data: data === undefined ? null : data });
const ok = (data, message = '成功') => answer(200, message, data);
const fail = (code, message) => answer(code, message);
const fileUrl = rel => BASE + '/files/' + encodeURI(rel);
const clamp = (v, lo, hi) => Math.max(lo, Math.min(hi, v));
const num = (v, d) => { const n = parseFloat(v); return Number.isFinite(n) ? n : d; };
const rand = n => crypto.randomBytes(n).toString('hex');

function run(cmd, args, opts = {}) {
  return new Promise((resolve, reject) => execFile(cmd, args, { maxBuffer: 64 << 20, timeout: 120000, ...opts },
    (err, stdout, stderr) => err ? reject(new Error(cmd + ': ' + (stderr || err.message).toString().slice(-300))) : resolve(stdout)));
}

function aesDecrypt(b64) {
  const d = crypto.createDecipheriv('aes-128-ecb', Buffer.from(AES_KEY, 'utf8'), null);
  return Buffer.concat([d.update(Buffer.from(b64, 'base64')), d.final()]).toString('utf8');
}

function parseQuery(qs) { // no '+'-to-space: the app's URLEncoder output is decoded as is
  const q = {};
  for (const part of (qs || '').split('&')) {
    if (!part) continue;
    const i = part.indexOf('=');
    const k = i < 0 ? part : part.slice(0, i), v = i < 0 ? '' : part.slice(i + 1);
    try { q[decodeURIComponent(k)] = decodeURIComponent(v); } catch (e) { q[k] = v; }
  }
  return q;
}

// multipart/form-data (xUtils-style client): returns {fields, files: {name: {filename, type, data}}}
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  const out = { fields: {}, files: {} };
  if (!m) return out;
  const delim = Buffer.from('--' + (m[1] || m[2]).trim());
  let pos = buf.indexOf(delim);
  while (pos >= 0) {
    let start = pos + delim.length;
    if (buf.slice(start, start + 2).toString() === '--') break;
    start += buf[start] === 13 ? 2 : 1; // CRLF (or a bare LF) after the delimiter
    const next = buf.indexOf(delim, start);
    if (next < 0) break;
    const end = next - (buf[next - 2] === 13 ? 2 : 1); // without the line break before the delimiter
    const part = buf.slice(start, end);
    let he = part.indexOf('\r\n\r\n'), skip = 4;
    if (he < 0) { he = part.indexOf('\n\n'); skip = 2; }
    if (he >= 0) {
      const head = part.slice(0, he).toString('utf8'), body = part.slice(he + skip);
      const name = (/name="([^"]*)"/i.exec(head) || [])[1];
      const filename = (/filename="([^"]*)"/i.exec(head) || [])[1];
      const type = (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] || '';
      if (name !== undefined) {
        if (filename !== undefined) out.files[name] = { filename, type, data: body };
        else out.fields[name] = body.toString('utf8');
      }
    }
    pos = next;
  }
  return out;
}

// ---------------------------------------------------------------- accounts
function userOf(req) {
  const t = (req.headers['authorization'] || '').replace(/^Bearer\s+/i, '').trim();
  const phone = t && tokens.get(t);
  return phone && users.get(phone) ? { user: users.get(phone), token: t } : null;
}
function newToken(phone) { const t = rand(16); tokens.set(t, phone); return t; }
function userInfo(u) {
  return { userCode: 'U' + u.id, userPhone: u.phone, userName: u.name, userUrl: u.url, vipState: '0', vipTime: '',
    vipDay: '0', gender: u.gender, birthDay: u.birthDay };
}
function session(u, token) { return { token: token || newToken(u.phone), userInfo: userInfo(u) }; }
const NEED_LOGIN = fail(401, '请先登录');
function checkSms(b, phone) {
  const rec = sms.get(String(b.smsLsh || ''));
  if (!rec || rec.phone !== phone || rec.code !== String(b.code || '').trim()) return '验证码错误';
  if (rec.used) return '验证码已使用';
  if (Date.now() - rec.time > 10 * 60 * 1000) return '验证码已过期';
  rec.used = true;
  return null;
}
const validPhone = p => /^1\d{10}$/.test(p || '');

// ---------------------------------------------------------------- catalogue shapes
const voiceById = id => cat.voices.find(v => String(v.id) === String(id));
const musicById = id => cat.music.find(m => String(m.id) === String(id));
const styleKey = s => (s || '').trim() || 'default';
function styleDemos(v) {
  if (!v.styles.length) return [];
  return ['default', ...v.styles].map((s, i) => ({
    id: v.id * 100 + i, zhuboId: String(v.id), zhuboName: v.name, resultAudioUrl: fileUrl(`style/${v.id}-${s}.mp3`),
    isEnable: 1, historyId: '', createTime: STARTED, zhuboMoraleStyle: s === 'default' ? ' ' : s,
    reserve: '', reserve1: '', reserve2: cat.styleTexts[s] || v.sample }));
}
function voiceJson(v, withDemos = true) {
  const o = { id: v.id, zhuboFrom: v.from, zhuboName: v.name, zhuboIntro: v.intro, zhuboVoice: v.voice,
    peiyinClassId: v.classId, zhuboImageUrl: fileUrl(`img/voice-${v.id}.png`), zhuboSupportLanguage: '中文普通话',
    isEnable: 1, zhuboPingzhi: v.pingzhi, remark: '', reserve: fileUrl(`voice/${v.id}.mp3`), zhuboGender: v.gender,
    zhuboMoraleStyle: v.styles.join('&'), isVipFeatured: v.vip, peiyinSort: v.sort };
  if (withDemos && v.styles.length) o.tblPeiYinZhuboMoraleStyleDemos = styleDemos(v);
  return o;
}
const mmss = s => String(Math.floor(s / 60)).padStart(2, '0') + ':' + String(s % 60).padStart(2, '0');
function musicJson(m) {
  return { id: m.id, musicName: m.name, musicImage: fileUrl(`img/music-${m.id}.png`), musicUrl: fileUrl(`music/${m.id}.mp3`),
    musicLength: mmss(m.seconds), musicTypeId: m.typeId, isEnable: 1, remark: '', reserve: '', isVipFeatured: m.vip, peiyinSort: m.sort };
}
function demoJson(d) {
  const o = { id: d.id, zhuboId: d.voiceId, resultAudioUrl: fileUrl(`demo/${d.id}.mp3`), isEnable: 1, remark: '', reserve: '',
    demoClassId: d.classId, makeContent: d.text, createTime: STARTED, tblPeiyinZhubo: voiceJson(voiceById(d.voiceId)) };
  if (musicById(d.musicId)) o.tblPeiyinMusic = musicJson(musicById(d.musicId));
  return o;
}
const bySort = (a, b) => a.sort - b.sort || a.id - b.id;

// ---------------------------------------------------------------- media making
const making = new Map(); // rel -> promise, so a file is made once even when asked for twice at once
function ensure(rel, maker) {
  const abs = path.join(FILES, rel);
  if (fs.existsSync(abs)) return Promise.resolve(abs);
  if (!making.has(rel)) {
    fs.mkdirSync(path.dirname(abs), { recursive: true });
    const tmp = abs + '.' + rand(4) + path.extname(abs);
    making.set(rel, maker(tmp).then(() => { fs.renameSync(tmp, abs); return abs; })
      .finally(() => making.delete(rel)));
  }
  return making.get(rel);
}
const duration = async f => num(await run('ffprobe', ['-v', 'error', '-show_entries', 'format=duration', '-of', 'csv=p=0', f]), 0);
const png = (color, out) => run('ffmpeg', ['-y', '-loglevel', 'error', '-f', 'lavfi', '-i', `color=c=0x${color}:s=120x120`, '-frames:v', '1', out]);

// text with pause markers (#!500ms#, as FirstFragment sends them) -> SSML for espeak-ng -m
function toSsml(text) {
  const esc = s => s.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
  const parts = String(text).split(/#!(\d+)ms#/);
  let out = '';
  parts.forEach((p, i) => { out += i % 2 ? `<break time="${clamp(parseInt(p, 10), 0, 10000)}ms"/>` : esc(p); });
  return '<speak>' + out + '</speak>';
}
const speakable = text => /[\p{L}\p{N}]/u.test(String(text).replace(/#!\d+ms#/g, ''));

// opts: text, espeak voice, speed 0-100 (50 = 1x), pitch 0-100, volume 0-100, style, music (file), musicVolume 0-100
async function synth(o, out) {
  if (!speakable(o.text)) throw new Error('配音内容没有可以朗读的文字');
  const t = cat.styleTune[styleKey(o.style)] || {};
  const s = Math.round(175 * (0.5 + clamp(num(o.speed, 50), 0, 100) / 100)) + (t.s || 0);
  const p = clamp(Math.round(num(o.pitch, 50)) + (t.p || 0), 0, 99);
  const a = clamp(Math.round(num(o.volume, 95)) + (t.a || 0), 0, 200);
  const wav = out + '.wav';
  try {
    await run('espeak-ng', ['-m', '-v', o.espeak || 'cmn', '-s', String(clamp(s, 80, 450)), '-p', String(p), '-a', String(a), '-w', wav, toSsml(o.text)]);
    const args = ['-y', '-loglevel', 'error', '-i', wav];
    if (o.music) {
      const mv = clamp(num(o.musicVolume, 20), 0, 100) / 100;
      args.push('-stream_loop', '-1', '-i', o.music, '-filter_complex',
        `[1:a]volume=${mv},aresample=22050[m];[0:a][m]amix=inputs=2:duration=first:dropout_transition=0:normalize=0`);
    }
    await run('ffmpeg', [...args, '-ac', '1', '-codec:a', 'libmp3lame', '-b:a', '64k', '-f', 'mp3', out]);
  } finally { fs.rm(wav, { force: true }, () => {}); }
}

// the files the catalogue names are made on first request
function makerFor(rel) {
  let m;
  if ((m = /^voice\/(\d+)\.mp3$/.exec(rel)) && voiceById(m[1])) {
    const v = voiceById(m[1]);
    return out => synth({ text: v.sample, espeak: v.espeak, pitch: v.pitch }, out);
  }
  if ((m = /^style\/(\d+)-([\w-]+)\.mp3$/.exec(rel)) && voiceById(m[1])) {
    const v = voiceById(m[1]), s = m[2];
    if (s !== 'default' && !v.styles.includes(s)) return null;
    return out => synth({ text: cat.styleTexts[s] || v.sample, espeak: v.espeak, pitch: v.pitch, style: s }, out);
  }
  if ((m = /^demo\/(\d+)\.mp3$/.exec(rel))) {
    const d = cat.demos.find(x => String(x.id) === m[1]);
    if (!d) return null;
    const v = voiceById(d.voiceId), mu = musicById(d.musicId);
    return async out => synth({ text: d.text, espeak: v.espeak, pitch: v.pitch,
      music: mu ? await ensure(`music/${mu.id}.mp3`, makerFor(`music/${mu.id}.mp3`)) : null, musicVolume: 20 }, out);
  }
  if ((m = /^music\/(\d+)\.mp3$/.exec(rel)) && musicById(m[1])) {
    const mu = musicById(m[1]), f = mu.freq;
    // a soft two-note tone that swells once a second
    const expr = `(0.25*sin(2*PI*${f}*t)+0.15*sin(2*PI*${f * 1.5}*t))*(0.6+0.4*sin(2*PI*t))`;
    return out => run('ffmpeg', ['-y', '-loglevel', 'error', '-f', 'lavfi', '-i', `aevalsrc=${expr}:s=22050:d=${mu.seconds}`,
      '-codec:a', 'libmp3lame', '-b:a', '64k', '-f', 'mp3', out]);
  }
  if ((m = /^img\/(voice|music)-(\d+)\.png$/.exec(rel))) {
    const item = m[1] === 'voice' ? voiceById(m[2]) : musicById(m[2]);
    return item ? out => png(item.color, out) : null;
  }
  if (rel === 'img/avatar.png') return out => png('8899aa', out);
  if (rel === 'img/cover.png') return out => png('335577', out);
  if (rel === 'video/sample.mp4') { // a short video with spoken sound, for the link tools
    return async out => {
      const voice = out + '.mp3';
      await synth({ text: cat.sampleVideoText, espeak: 'cmn' }, voice);
      try {
        const d = await duration(voice);
        await run('ffmpeg', ['-y', '-loglevel', 'error', '-f', 'lavfi', '-i', 'testsrc=size=320x240:rate=15', '-i', voice,
          '-t', String(d), '-c:v', 'libx264', '-pix_fmt', 'yuv420p', '-c:a', 'aac', '-f', 'mp4', out]);
      } finally { fs.rm(voice, { force: true }, () => {}); }
    };
  }
  return null;
}

// a local path for a /files/ URL of ours, made if needed; null if the URL is not one of ours
function ourFile(url) {
  let u;
  try { u = new URL(url); } catch (e) { return null; }
  if (!OUR_HOSTS.includes(u.hostname) || String(u.port || 80) !== String(PORT) || !u.pathname.startsWith('/files/')) return null;
  const rel = path.posix.normalize(decodeURIComponent(u.pathname.slice(7)));
  if (rel.startsWith('..') || rel.includes('\0')) return null;
  const abs = path.join(FILES, rel);
  if (fs.existsSync(abs)) return Promise.resolve(abs);
  const mk = makerFor(rel);
  return mk ? ensure(rel, mk) : Promise.reject(new Error('文件不存在'));
}

// one GET of a URL (our own host names go to this server), following no redirects
function get(url) {
  return new Promise((resolve, reject) => {
    const u = new URL(url);
    const opts = { method: 'GET', headers: { 'User-Agent': 'stand-in' }, timeout: 20000 };
    if (OUR_HOSTS.includes(u.hostname)) Object.assign(opts, { hostname: HOST, port: u.port || 443, path: u.pathname + u.search, servername: 'api.example', ca: TLS_CA });
    const req = OUR_HOSTS.includes(u.hostname) ? https.request(opts) : (u.protocol === 'https:' ? https : http).request(u, opts);
    req.on('response', resolve).on('timeout', () => req.destroy(new Error('timeout'))).on('error', reject).end();
  });
}
// follows redirects; returns {url, res} of the last answer (its body not yet read)
async function follow(url, hops = 8) {
  for (let i = 0; i <= hops; i++) {
    if (!/^https?:\/\//i.test(url)) throw new Error('不支持的链接');
    const res = await get(url);
    if (res.statusCode >= 300 && res.statusCode < 400 && res.headers.location) {
      res.resume();
      url = new URL(res.headers.location, url).toString();
      continue;
    }
    return { url, res };
  }
  throw new Error('重定向次数过多');
}
const readAll = (res, limit = 200 << 20) => new Promise((resolve, reject) => {
  const chunks = []; let n = 0;
  res.on('data', c => { n += c.length; if (n > limit) res.destroy(new Error('too large')); else chunks.push(c); });
  res.on('end', () => resolve(Buffer.concat(chunks))).on('error', reject);
});
// a local file holding the content of a URL (ours directly, others fetched into a temp file)
async function fetchToFile(url, ext) {
  const local = ourFile(url);
  if (local) return { file: await local, temp: false };
  const { res } = await follow(url);
  if (res.statusCode !== 200) { res.resume(); throw new Error('HTTP ' + res.statusCode); }
  const file = path.join(os.tmpdir(), 'stand-in-' + rand(6) + ext);
  fs.writeFileSync(file, await readAll(res));
  return { file, temp: true };
}

// ---------------------------------------------------------------- dubbing records
function historyJson(h) {
  return { id: h.id, zhuboId: h.zhuboId, resultAudioUrl: h.resultAudioUrl, makeSpeed: h.makeSpeed, makeVolume: h.makeVolume,
    makeIntonation: h.makeIntonation, makeMusicUrl: h.makeMusicUrl, userId: h.userId, userPhone: h.userPhone, isEnable: 1,
    remark: h.remark, reserve: '', makeMusicVolume: h.makeMusicVolume, makeContent: h.makeContent, createTime: h.createTime,
    zhuboMoraleStyle: h.zhuboMoraleStyle, tblPeiyinZhubo: voiceJson(voiceById(h.zhuboId) || cat.voices[0]) };
}
const ownRecord = (u, id) => history.find(h => String(h.id) === String(id).trim() && h.userPhone === u.phone);

// ---------------------------------------------------------------- routes: (ctx) -> answer object (or a promise of one)
// ctx: {req, q (query), b (JSON body), mp (multipart), me ({user, token} or null)}
const routes = {
  // ---- voice hall
  '/peiyin/getPeiYinClassList': () => ok(cat.voiceClasses.map(c => ({ id: c.id, className: c.className }))),
  // data: array of voices, one page of them (body pageNum, pageSize)
  '/peiyin/getPeiyinZhuboList2': ({ b }) => ok(page(cat.voices.filter(v => String(v.classId) === String(b.peiyin_class_id)).sort(bySort).map(v => voiceJson(v)), b.pageNum, b.pageSize).list),
  // data: {list, total, pageNum, pageSize}
  '/peiyin/getPeiYinDemoListByZhuBoId2': ({ b }) => {
    if (!voiceById(b.zhubo_id)) return fail(404, '主播不存在');
    const all = cat.demos.filter(d => String(d.voiceId) === String(b.zhubo_id)).map(demoJson);
    return ok(page(all, b.pageNum, b.pageSize));
  },
  // ---- demos and music
  '/peiyin/getPeiYinDemoClassList': () => ok(cat.demoClasses.map(c => ({ id: c.id, className: c.className }))),
  // data: array of demos, one page of them (body pageNum, pageSize)
  '/peiyin/getPeiYinDemoListByClassId2': ({ b }) => ok(page(cat.demos.filter(d => String(d.classId) === String(b.demo_class_id)).map(demoJson), b.pageNum, b.pageSize).list),
  '/peiyin/getPeiyinMusicTypeAndMusicsData': () => ok(cat.musicTypes.map(t => ({ id: t.id, className: t.className,
    musicList: cat.music.filter(m => m.typeId === t.id).sort(bySort).map(musicJson) }))),
  // multipart part "file"; data: [{fileUrl, fileName, fileSize}]
  '/file/uploadFile': ({ mp }) => {
    const f = mp && (mp.files.file || Object.values(mp.files)[0]);
    if (!f || !f.data.length) return fail(400, '没有收到文件');
    const safe = path.basename(f.filename || 'file').replace(/[^\w.\-\u4e00-\u9fa5]/g, '_').slice(-80) || 'file';
    const rel = `upload/${Date.now()}-${rand(3)}-${safe}`;
    fs.mkdirSync(path.join(FILES, 'upload'), { recursive: true });
    fs.writeFileSync(path.join(FILES, rel), f.data);
    return ok([{ fileUrl: fileUrl(rel), fileName: f.filename || safe, fileSize: f.data.length }]);
  },
  // ---- accounts
  // query data = AES({userPhone, msgNo}); data: {smsLsh}; the code goes to the SMS outbox
  '/user/sendSms': ({ q }) => {
    let p;
    try { p = JSON.parse(aesDecrypt(q.data || '')); } catch (e) { return fail(400, '参数错误'); }
    if (!validPhone(p.userPhone)) return fail(400, '手机号格式不正确');
    const code = String(crypto.randomInt(100000, 1000000)), smsLsh = rand(8);
    sms.set(smsLsh, { phone: p.userPhone, code, msgNo: p.msgNo, time: Date.now(), used: false });
    fs.mkdirSync(TARGET, { recursive: true });
    fs.appendFileSync(OUTBOX, `${p.userPhone} ${code}\n`);
    return ok({ smsLsh }, '验证码已发送');
  },
  // data: {token, userInfo}
  '/user/register': ({ b }) => {
    const phone = String(b.userPhone || '').trim();
    if (!validPhone(phone)) return fail(400, '手机号格式不正确');
    if (!b.userPassword) return fail(400, '请输入密码');
    if (users.has(phone)) return fail(400, '该手机号已注册');
    const bad = checkSms(b, phone);
    if (bad) return fail(400, bad);
    const u = { id: nextUserId++, phone, password: String(b.userPassword), name: String(b.userName || '') || '用户' + phone.slice(-4),
      url: fileUrl('img/avatar.png'), gender: String(b.gender || ''), birthDay: '' };
    users.set(phone, u);
    return ok(session(u), '注册成功');
  },
  '/user/userPhoneLogin': ({ b }) => {
    const u = users.get(String(b.userPhone || '').trim());
    if (!u) return fail(400, '该手机号未注册');
    if (u.password !== String(b.passWord || '')) return fail(400, '密码错误');
    return ok(session(u), '登录成功');
  },
  // data: {}
  '/user/resetPwd': ({ b }) => {
    const phone = String(b.userPhone || '').trim(), u = users.get(phone);
    if (!u) return fail(400, '该手机号未注册');
    if (!b.newPassword) return fail(400, '请输入新密码');
    const bad = checkSms(b, phone);
    if (bad) return fail(400, bad);
    u.password = String(b.newPassword);
    return ok({}, '密码已重置');
  },
  '/user/updatePwd': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    if (!b.passWord) return fail(400, '请输入新密码');
    me.user.password = String(b.passWord);
    return ok({}, '密码已修改');
  },
  // data: {token (the same one), userInfo}
  '/user/getUserData': ({ me }) => me ? ok(session(me.user, me.token)) : NEED_LOGIN,
  // data: userInfo
  '/user/updateUserData': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const u = me.user;
    for (const [k, f] of [['userName', 'name'], ['gender', 'gender'], ['birthDay', 'birthDay'], ['userUrl', 'url']])
      if (b[k] !== undefined && b[k] !== null) u[f] = String(b[k]);
    return ok(userInfo(u), '修改成功');
  },
  '/user/removeAccount': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    if (String(b.userPhone || '') !== me.user.phone) return fail(400, '只能注销自己的账号');
    users.delete(me.user.phone);
    for (const [t, p] of tokens) if (p === me.user.phone) tokens.delete(t);
    history = history.filter(h => h.userPhone !== me.user.phone);
    return ok({}, '账号已注销');
  },
  '/own/submitOpinionFeedback': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const text = String(b.opinionContent || '').trim();
    if (!text) return fail(400, '请填写反馈内容');
    feedback.push({ phone: me.user.phone, text, time: Date.now() });
    return ok({ id: feedback.length }, '感谢你的反馈');
  },
  // data: [{id, specsName, specsMoney (fen), createTime, isEnable, apkNo, specsDay}]
  '/pay/getPaySpecs': () => ok(cat.vipPlans.map(p => ({ id: p.id, specsName: p.specsName, specsMoney: p.specsMoney,
    createTime: String(STARTED), isEnable: 1, apkNo: 'peiyin', specsDay: p.specsDay }))),
  '/pay/getPayTypeList': () => ok(cat.payTypes),
  // data: {out_trade_no, orderLsh, ordersign (the pay page of this stand-in)}
  '/pay/unifiedOrder': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const plan = cat.vipPlans.find(p => String(p.id) === String(b.specsId));
    const pt = cat.payTypes.find(p => String(p.configId) === String(b.configId));
    if (!plan || !pt) return fail(400, '套餐或支付方式不存在');
    const no = 'PY' + Date.now() + rand(2);
    orders.set(no, { phone: me.user.phone, plan, payType: pt, time: Date.now() });
    return ok({ out_trade_no: no, orderLsh: no, ordersign: `${BASE}/page/pay.html?order=${no}` }, '下单成功');
  },
  // data: {outTradeNo, payState: "1" (unpaid; "2" would be paid, which never happens here)}
  '/pay/queryOrder': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const o = orders.get(String(b.outTradeNo || ''));
    if (!o || o.phone !== me.user.phone) return fail(404, '订单不存在');
    return ok({ outTradeNo: String(b.outTradeNo), payState: '1' }, '订单未支付');
  },
  // ---- video tools
  // body {data: AES({srcVideoUrl, userid, plat_no})}; follows the link; data: the video URL (code 200),
  // or the text as message (code 17777) when the link ends at plain text
  '/qushuiyin/videoQuShuiYinNew': async ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    let p;
    try { p = JSON.parse(aesDecrypt(b.data || '')); } catch (e) { return fail(400, '参数错误'); }
    const link = (/https?:\/\/[^\s"'<>，。]+/i.exec(String(p.srcVideoUrl || '')) || [])[0];
    if (!link) return fail(400, '没有找到链接');
    try {
      const { url, res } = await follow(link);
      const type = String(res.headers['content-type'] || '').toLowerCase();
      if (res.statusCode === 200 && (type.startsWith('video/') || /\.mp4$/i.test(new URL(url).pathname))) {
        res.destroy();
        return ok(url, '解析成功');
      }
      if (res.statusCode === 200 && type.startsWith('text/plain')) {
        const text = (await readAll(res, 1 << 20)).toString('utf8').trim();
        if (text) return answer(17777, text, null);
      }
      res.resume();
      return fail(500, '链接中没有找到视频');
    } catch (e) { return fail(500, '链接无法打开：' + e.message); }
  },
  // multipart "file"; no Mandarin recogniser is served, so the text tells what was received.
  // data: {flash_result: [{channel_id, text}], audio_duration (ms)}
  '/video/flashRecognizer2': async ({ mp, me }) => {
    if (!me) return NEED_LOGIN;
    const f = mp && mp.files.file;
    if (!f || !f.data.length) return fail(400, '没有收到音频文件');
    const tmp = path.join(os.tmpdir(), 'stand-in-' + rand(6) + path.extname(f.filename || '.mp3'));
    fs.writeFileSync(tmp, f.data);
    let ms = 0;
    try {
      const info = JSON.parse(await run('ffprobe', ['-v', 'error', '-select_streams', 'a', '-show_entries', 'stream=index:format=duration', '-of', 'json', tmp]));
      ms = info.streams && info.streams.length ? Math.round(1000 * num(info.format && info.format.duration, 0)) : 0;
    } catch (e) { ms = 0; } finally { fs.rm(tmp, { force: true }, () => {}); }
    if (!ms) return fail(500, '无法识别：不是音频文件');
    const text = `音频 ${f.data.length} 字节，时长 ${(ms / 1000).toFixed(1)} 秒`;
    return ok({ flash_result: [{ channel_id: 0, text }], audio_duration: ms }, '识别成功');
  },
  // ---- picture to text
  // body {imgUrl, mode}; the picture is fetched and read by tesseract (chi_sim, then chi_sim+eng if
  // that finds nothing). data: {content: the recognised text}. Nothing recognised: code 500.
  '/peiyin/aliOCR': async ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    if (!b.imgUrl) return fail(400, '没有图片地址');
    let got;
    try { got = await fetchToFile(String(b.imgUrl), '.img'); } catch (e) { return fail(500, '图片无法获取：' + e.message); }
    try {
      let text = '';
      for (const lang of ['chi_sim', 'chi_sim+eng']) {
        text = tidyOcr(await run('tesseract', [got.file, 'stdout', '-l', lang]));
        if (/[\p{L}\p{N}]/u.test(text)) break;
      }
      return text ? ok({ content: text }, '识别成功') : fail(500, '没有识别到文字');
    } catch (e) { return fail(500, '图片无法识别'); } finally { if (got.temp) fs.rm(got.file, { force: true }, () => {}); }
  },
  // ---- dubbing
  // body: zhubo_id, make_content (pauses as #!NNNms#), make_speed, make_volume, make_intonation,
  // make_music_volume, make_music_url, zhubo_morale_style. data: the new record's id (string).
  // A record whose audio could not be made keeps the reason in remark (the result page shows an error).
  '/peiyin/PeiYinMake': async ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const v = voiceById(b.zhubo_id);
    if (!v) return fail(400, '主播不存在');
    if (v.vip) return fail(356, `「${v.name}」是VIP专属主播，开通VIP会员后才能使用`);
    const content = String(b.make_content || '');
    if (!content.trim()) return fail(400, '请输入配音内容');
    const style = String(b.zhubo_morale_style || '').trim(); // a style the voice lacks is spoken plain
    const vipMusic = cat.music.find(m => m.vip && fileUrl(`music/${m.id}.mp3`) === String(b.make_music_url || ''));
    if (vipMusic) return fail(358, `「${vipMusic.name}」是VIP专属音乐，开通VIP会员后才能使用`);
    let music = null;
    if (b.make_music_url) {
      try { music = await fetchToFile(String(b.make_music_url), '.mp3'); } catch (e) { return fail(500, '背景音乐无法获取'); }
    }
    const id = nextHistoryId++, rel = `make/${id}-${rand(4)}.mp3`;
    const h = { id, zhuboId: String(v.id), resultAudioUrl: fileUrl(rel), makeSpeed: String(b.make_speed ?? '50'),
      makeVolume: String(b.make_volume ?? '95'), makeIntonation: String(b.make_intonation ?? '50'),
      makeMusicUrl: String(b.make_music_url || ''), makeMusicVolume: String(b.make_music_volume ?? '20'),
      userId: String(me.user.id), userPhone: me.user.phone, remark: '', makeContent: content, createTime: Date.now(),
      zhuboMoraleStyle: style };
    try {
      await ensure(rel, out => synth({ text: content, espeak: v.espeak, speed: h.makeSpeed, pitch: num(b.make_intonation, 50) + (v.pitch || 50) - 50,
        volume: h.makeVolume, style: v.styles.includes(style) ? style : '', music: music && music.file, musicVolume: h.makeMusicVolume }, out));
    } catch (e) { h.remark = e.message.slice(0, 200); h.resultAudioUrl = ''; }
    finally { if (music && music.temp) fs.rm(music.file, { force: true }, () => {}); }
    history.push(h);
    return ok(String(id), h.remark ? '配音失败' : '配音成功');
  },
  // body {history_id}; data: the record
  '/peiyin/PeiYinMakeQueryById': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const h = ownRecord(me.user, b.history_id);
    return h ? ok(historyJson(h)) : fail(404, '记录不存在');
  },
  // body {pageNum, pageSize}; data: {list (newest first), total, pageNum, pageSize}
  '/peiyin/getPeiyinHistoryList': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const mine = history.filter(h => h.userPhone === me.user.phone).reverse().map(historyJson);
    return ok(page(mine, b.pageNum, b.pageSize));
  },
  '/peiyin/PeiYinMakeDeleteById': ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    const h = ownRecord(me.user, b.history_id);
    if (!h) return fail(404, '记录不存在');
    history = history.filter(x => x !== h);
    fs.rm(path.join(FILES, h.resultAudioUrl.replace(BASE + '/files/', '')), { force: true }, () => {});
    return ok({}, '删除成功');
  },
  // query dictKey; data: {dictKey, dictContent}
  '/config/getDictList': ({ q }) => q.dictKey in cat.dicts ? ok({ dictKey: q.dictKey, dictContent: cat.dicts[q.dictKey] }) : fail(404, '没有这个配置'),
  // data: [] (no banners in the catalogue)
  '/config/getBannerList': () => ok([]),
  // body {audioUrl, imageUrl, videoHigh, videoWidth}; a still-picture video (a plain colour when the
  // picture can't be fetched); data: the video URL
  '/video/audio2video': async ({ b, me }) => {
    if (!me) return NEED_LOGIN;
    let audio, img = null;
    try { audio = await fetchToFile(String(b.audioUrl || ''), '.mp3'); } catch (e) { return fail(500, '音频无法获取'); }
    try { img = await fetchToFile(String(b.imageUrl || ''), '.img'); } catch (e) { /* a plain picture instead */ }
    const w = clamp(Math.round(num(b.videoWidth, 1280) / 2) * 2, 16, 1920), hgt = clamp(Math.round(num(b.videoHigh, 720) / 2) * 2, 16, 1080);
    const rel = `video/${Date.now()}-${rand(3)}.mp4`;
    try {
      const d = await duration(audio.file);
      await ensure(rel, out => run('ffmpeg', ['-y', '-loglevel', 'error',
        ...(img ? ['-loop', '1', '-i', img.file] : ['-f', 'lavfi', '-i', `color=c=0x335577:s=${w}x${hgt}`]),
        '-i', audio.file, '-vf', `scale=${w}:${hgt},format=yuv420p`, '-r', '5', '-c:v', 'libx264', '-tune', 'stillimage',
        '-c:a', 'aac', '-t', String(d || 1), '-f', 'mp4', out]));
      return ok(fileUrl(rel), '转换成功');
    } catch (e) { return fail(500, '视频生成失败'); } finally {
      for (const x of [audio, img]) if (x && x.temp) fs.rm(x.file, { force: true }, () => {});
    }
  },
};

function page(all, pageNum, pageSize) {
  const n = Math.max(1, parseInt(pageNum, 10) || 1), size = Math.max(1, parseInt(pageSize, 10) || 10);
  return { list: all.slice((n - 1) * size, n * size), total: all.length, pageNum: n, pageSize: size };
}
// tesseract puts spaces between Chinese characters; keep those between Latin words only
function tidyOcr(s) {
  return String(s).replace(/\f/g, '').split('\n').map(l => l.trim()
    .replace(/(?<=[^\x00-\x7f]) +(?=[^\x00-\x7f])/g, '').replace(/(?<=[^\x00-\x7f]) +(?=[\x00-\x7f])|(?<=[\x00-\x7f]) +(?=[^\x00-\x7f])/g, ''))
    .filter(Boolean).join('\n');
}

// ---------------------------------------------------------------- pages and files
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
function htmlPage(title, body) {
  return `<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">` +
    `<title>${esc(title)}</title></head><body><h2>${esc(title)}</h2>` +
    body.split('\n').map(l => `<p>${esc(l)}</p>`).join('') + '</body></html>';
}
function pageFor(name, q) {
  if (name === 'pay') {
    const o = orders.get(q.order || '');
    if (!o) return htmlPage('支付', '订单不存在。');
    return htmlPage('支付', `订单号：${q.order}\n商品：${o.plan.specsName}\n金额：${(o.plan.specsMoney / 100).toFixed(2)} 元\n` +
      `支付方式：${o.payType.configName}\n这是测试用的替身服务器，不收款，订单保持未支付。`);
  }
  const p = cat.pages[name];
  return p ? htmlPage(p.title, p.body) : null;
}
const TYPES = { '.mp3': 'audio/mpeg', '.mp4': 'video/mp4', '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg',
  '.wav': 'audio/wav', '.txt': 'text/plain; charset=utf-8', '.html': 'text/html; charset=utf-8', '.json': 'application/json' };
async function serveFile(req, res, rel) {
  let abs;
  try { abs = await ourFile(BASE + '/files/' + rel); } catch (e) { abs = null; }
  if (!abs || !fs.statSync(abs).isFile()) { res.writeHead(404, { 'Content-Type': 'text/plain' }); return res.end('not found'); }
  const size = fs.statSync(abs).size, type = TYPES[path.extname(abs).toLowerCase()] || 'application/octet-stream';
  const m = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || '');
  if (m && (m[1] || m[2])) {
    let start = m[1] ? +m[1] : Math.max(0, size - +m[2]), end = m[1] && m[2] ? Math.min(+m[2], size - 1) : size - 1;
    if (start >= size || start > end) { res.writeHead(416, { 'Content-Range': `bytes */${size}` }); return res.end(); }
    res.writeHead(206, { 'Content-Type': type, 'Content-Length': end - start + 1, 'Content-Range': `bytes ${start}-${end}/${size}`, 'Accept-Ranges': 'bytes' });
    return req.method === 'HEAD' ? res.end() : fs.createReadStream(abs, { start, end }).pipe(res);
  }
  res.writeHead(200, { 'Content-Type': type, 'Content-Length': size, 'Accept-Ranges': 'bytes' });
  return req.method === 'HEAD' ? res.end() : fs.createReadStream(abs).pipe(res);
}

// ---------------------------------------------------------------- server
const server = https.createServer({ pfx: fs.readFileSync(TLS), passphrase: TLS_PASS }, (req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', async () => {
    const [pathname, qs] = req.url.split('?');
    const p = pathname.replace(/\/+$/, '') || '/';
    try {
      if (p.startsWith('/files/')) { log(req.method, p); return await serveFile(req, res, decodeURIComponent(p.slice(7))); }
      if (p.startsWith('/page/')) {
        const html = pageFor(path.basename(p, '.html'), parseQuery(qs));
        res.writeHead(html ? 200 : 404, { 'Content-Type': 'text/html; charset=utf-8' });
        return res.end(html || 'not found');
      }
      const route = routes[p];
      let out;
      if (!route) out = fail(404, '没有这个接口');
      else {
        const buf = Buffer.concat(chunks), type = req.headers['content-type'] || '';
        let b = {}, mp = null;
        if (/multipart\/form-data/i.test(type)) mp = parseMultipart(buf, type);
        else if (buf.length) { try { b = JSON.parse(buf.toString('utf8')) || {}; } catch (e) { b = {}; } }
        out = await route({ req, q: parseQuery(qs), b, mp, me: userOf(req) });
      }
      log(req.method, p, '->', out.code, out.code === '200' ? '' : out.message);
      res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(out));
    } catch (e) {
      log(req.method, p, 'error', e.message);
      if (!res.headersSent) res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(JSON.stringify(fail(500, '服务器出错：' + e.message)));
    }
  });
});
server.on('error', e => {
  if (e.code === 'EADDRINUSE') { console.log(`stand-in server: ${HOST}:${PORT} is taken, another stand-in already serves`); process.exit(0); }
  throw e;
});
process.on('uncaughtException', e => log('uncaught', e.stack || e));
process.on('unhandledRejection', e => log('unhandled', e && e.stack || e));
server.listen(PORT, HOST, () => log(`stand-in server on https://${HOST}:${PORT} (files in ${FILES})`));
