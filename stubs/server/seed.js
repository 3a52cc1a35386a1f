// Seeds the real Parse Server that stands in for the app's hosted Parse back end, from seed.json.
// Idempotent: objects keep fixed objectIds and are created (POST) or overwritten (PUT) through the REST API with the master key.
const data = require('./seed.json');
const BASE = 'http://127.0.0.1:1337/parse';
const H = { 'X-Parse-Application-Id': 'belvirex-app', 'X-Parse-Master-Key': 'belvirex-master-key', 'Content-Type': 'application/json' };
async function call(method, path, body) {
  const r = await fetch(BASE + path, { method, headers: H, body: body && JSON.stringify(body) });
  const j = await r.json();
  if (!r.ok && r.status !== 404) throw new Error(`${method} ${path}: ${r.status} ${JSON.stringify(j)}`);
  return r.ok ? j : null;
}
async function put(path, { objectId, ...fields }) {
  if (await call('GET', `${path}/${objectId}`)) await call('PUT', `${path}/${objectId}`, fields);
  else await call('POST', path, { objectId, ...fields });
}
(async () => {
  for (const app of data.apps) await put('/classes/App', app);
  for (const { app, ...u } of data.users) await put('/users', { ...u, app: { __type: 'Pointer', className: 'App', objectId: app } });
  console.log(`seeded ${data.apps.length} App(s), ${data.users.length} user(s)`);
})().catch(e => { console.error(e.message); process.exit(1) });
